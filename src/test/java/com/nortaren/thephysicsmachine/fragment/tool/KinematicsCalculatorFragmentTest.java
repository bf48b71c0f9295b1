/*
 * Robolectric tests of the Kinematics tool, opened from Home. The tool relates acceleration, time,
 * initial velocity, final velocity and displacement, and given exactly three of them it writes the
 * other two back into their fields. calculate() fills the five fields in IDS order and taps
 * Calculate, and value() parses a field back so results are read where the tool put them. The
 * tests try every triple of one consistent motion, surplus, too few and unparsable values, and
 * zero acceleration.
 */
package com.nortaren.thephysicsmachine.fragment.tool;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.nortaren.thephysicsmachine.AppTest;
import com.nortaren.thephysicsmachine.R;
import com.nortaren.thephysicsmachine.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class KinematicsCalculatorFragmentTest extends AppTest {
    private static final int[] IDS = {R.id.kinematicsCalculator_et_acceleration, R.id.kinematicsCalculator_et_time,
            R.id.kinematicsCalculator_et_initialVelocity, R.id.kinematicsCalculator_et_finalVelocity,
            R.id.kinematicsCalculator_et_displacement};
    private HomeActivity home;

    private void calculate(String... values) {
        for (int k = 0; k < IDS.length; k++) {
            ((EditText) home.findViewById(IDS[k])).setText(values[k]);
        }
        home.findViewById(R.id.kinematicsCalculator_b_calculate).performClick();
    }

    private double value(int k) {
        return Double.parseDouble(((EditText) home.findViewById(IDS[k])).getText().toString());
    }

    @Test
    public void eachTripleGivesTheRestFirstTripleWinsFewerAreRefused() {
        signInAda();
        home = start(HomeActivity.class);
        home.onFragmentInteraction("Kinematics");
        idle();
        // a, t, u, v, s of one motion: any three give the other two
        double[] known = {2, 2, 1, 5, 6};
        // Masks with three of the five bits set give the ten triples.
        for (int given = 0; given < 1 << IDS.length; given++) {
            if (Integer.bitCount(given) == 3) {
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
        // t = 9 is replaced by 2, which s = ut + ½at² yields from a, u and s (6 = t + t²), and v
        // then comes out as 5, so here the triple without t takes priority over the one with it.
        calculate("2", "9", "1", "", "6");
        assertEquals(2, value(1), 1e-9);
        assertEquals(5, value(3), 1e-9);
        // A field holding only a space counts as empty, leaving two values.
        calculate("2", "2", "", "", " ");
        assertEquals("Can't calculate. Please input exactly 3 values", ShadowToast.getTextOfLatestToast());
    }

    // Zero acceleration is constant velocity (t = s / v); a lone point or sign counts as an empty field.
    @Test
    public void zeroAccelerationGivesTimeAndBadNumbersCountAsEmpty() {
        signInAda();
        home = start(HomeActivity.class);
        home.onFragmentInteraction("Kinematics");
        idle();
        // Three routes to the same time: a = 0 gives t = s/u = 6/2, u = v = 2 gives t = 2s/(u + v)
        // = 3, and a = 0 with v gives 6/2, and each appears as the Double string 3.0.
        String times = "";
        calculate("0", "", "2", "", "6");
        times += value(1) + " ";
        calculate("", "", "2", "2", "6");
        times += value(1) + " ";
        calculate("0", "", "", "2", "6");
        times += value(1);
        assertEquals("3.0 3.0 3.0", times);
        // With "." and "-" empty, only t and u remain.
        calculate(".", "2", "1", "", "-");
        assertEquals("Can't calculate. Please input exactly 3 values", ShadowToast.getTextOfLatestToast());
    }
}
