/*
 * Robolectric tests of the Newton's 2nd Law tool, opened from Home, whose three fields hold force,
 * mass and acceleration. Given exactly two, it writes the third into its field, so calculate()
 * fills the fields in IDS order and value() reads the result back. The test tries every pair,
 * three values, one value and unparsable entries.
 */
package com.nortaren.thephysicsmachine.fragment.tool;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.nortaren.thephysicsmachine.AppTest;
import com.nortaren.thephysicsmachine.R;
import com.nortaren.thephysicsmachine.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ThreeVariableFragmentTest extends AppTest {
    private static final int[] IDS = {R.id.threeVarTool_et_varOne, R.id.threeVarTool_et_varTwp, R.id.threeVarTool_et_varThree};
    private HomeActivity home;

    private void calculate(String... values) {
        for (int k = 0; k < IDS.length; k++) {
            ((EditText) home.findViewById(IDS[k])).setText(values[k]);
        }
        home.findViewById(R.id.threeVarTool_b_calculate).performClick();
    }

    private double value(int k) {
        return Double.parseDouble(((EditText) home.findViewById(IDS[k])).getText().toString());
    }

    @Test
    public void eachPairGivesTheThirdFirstPairWinsOneIsRefused() {
        signInAda();
        home = start(HomeActivity.class);
        home.onFragmentInteraction("Newton's 2nd Law");
        idle();
        // force = mass * acceleration
        double[] known = {12, 3, 4};
        // Masks with two of three bits set give 3 pairs; mask 0b011 fills force 12 and mass 3 and
        // must yield acceleration 12/3 = 4.
        for (int given = 0; given < 1 << IDS.length; given++) {
            if (Integer.bitCount(given) == 2) {
                String[] values = new String[IDS.length];
                for (int k = 0; k < IDS.length; k++) {
                    values[k] = (given >> k & 1) == 1 ? String.valueOf(known[k]) : "";
                }
                calculate(values);
                for (int k = 0; k < IDS.length; k++) {
                    assertEquals(known[k], value(k), 1e-9);
                }
            }
        }
        // With all three given, 9 is replaced by 12/3 = 4, so force and mass take priority.
        calculate("12", "3", "9");
        assertEquals(4, value(2), 1e-9);
        calculate("12", "", "");
        assertEquals("Can't calculate. Please input exactly 2 values", ShadowToast.getTextOfLatestToast());
        // A lone sign or point counts as an empty field.
        ShadowToast.reset();
        // The previous toast was cleared just above, so this assertion needs a fresh toast from
        // this calculate.
        calculate("-", ".", "4");
        assertEquals("Can't calculate. Please input exactly 2 values", ShadowToast.getTextOfLatestToast());
    }
}
