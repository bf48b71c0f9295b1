/*
 * Robolectric tests of the Components tool, opened from Home. The tool takes a vector's magnitude,
 * angle in degrees, vertical part and horizontal part, and given exactly two of them it writes the
 * other two back into their fields. calculate() fills all four fields in IDS order and taps
 * Calculate, and value() reads a field back as a double, so results are checked in the fields
 * themselves. The first test tries every pair for one known vector, then a surplus value and a
 * lone value; the second checks the angle's quadrant and unparsable input.
 */
package com.nortaren.thephysicsmachine.fragment.tool;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.nortaren.thephysicsmachine.AppTest;
import com.nortaren.thephysicsmachine.R;
import com.nortaren.thephysicsmachine.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ComponentFragmentTest extends AppTest {
    /**
     * Field order shared by calculate(), value() and the known arrays, where bit k of a mask
     * stands for IDS[k].
     */
    private static final int[] IDS = {R.id.componentTool_et_magnitude, R.id.componentTool_et_angle,
            R.id.componentTool_et_vertical, R.id.componentTool_et_horizontal};
    private HomeActivity home;

    private void calculate(String... values) {
        for (int k = 0; k < IDS.length; k++) {
            ((EditText) home.findViewById(IDS[k])).setText(values[k]);
        }
        home.findViewById(R.id.componentTool_b_calculate).performClick();
    }

    private double value(int k) {
        return Double.parseDouble(((EditText) home.findViewById(IDS[k])).getText().toString());
    }

    @Test
    public void eachPairGivesTheRestFirstPairWinsOneIsRefused() {
        signInAda();
        home = start(HomeActivity.class);
        home.onFragmentInteraction("Components");
        idle();
        // magnitude, angle (degrees), vertical, horizontal of one vector
        double[] known = {10, 30, 5, 5 * Math.sqrt(3)};
        // Masks 0 to 15 with two bits set give the six pairs; for mask 0b0101, magnitude and
        // vertical are filled and angle and horizontal must come back.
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
        // With magnitude, angle and a wrong vertical of 99, the vertical is recomputed as 5, so
        // magnitude and angle take priority.
        calculate("10", "30", "99", "");
        assertEquals(5, value(2), 1e-9);
        calculate("", "", "", "3");
        assertEquals("Can't calculate. Please input exactly 2 values", ShadowToast.getTextOfLatestToast());
    }

    // A vector pointing left and up gets an angle in its own quadrant; a lone sign or point counts as empty.
    @Test
    public void componentsGiveAngleInTheirQuadrantAndBadNumbersCountAsEmpty() {
        signInAda();
        home = start(HomeActivity.class);
        home.onFragmentInteraction("Components");
        idle();
        // Vertical 4 and horizontal -3 give magnitude √(16 + 9) = 5 and angle 180° − atan(4/3) ≈
        // 126.87°, in the second quadrant.
        calculate("", "", "4", "-3");
        assertEquals(5, value(0), 1e-9);
        assertEquals(180 - Math.toDegrees(Math.atan(4.0 / 3)), value(1), 1e-9);
        // "-" and "." do not parse as numbers, which leaves the angle as the only value, so the
        // toast appears.
        calculate("-", "30", "", ".");
        assertEquals("Can't calculate. Please input exactly 2 values", ShadowToast.getTextOfLatestToast());
    }
}
