/*
 * Walks the home screen's tools tab. The list must show eight tool titles in order, and each row
 * must open its tool. The calculator opens as a dialog; every other tool replaces the home frame
 * and takes its title, and back returns to the list.
 */
package com.nortaren.thephysicsmachine.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.nortaren.thephysicsmachine.AppTest;
import com.nortaren.thephysicsmachine.R;
import com.nortaren.thephysicsmachine.activity.HomeActivity;

import org.junit.Test;

public class ToolsFragmentTest extends AppTest {

    @Test
    public void homeToolsListOpensEachToolUnderItsTitle() {
        signInAda();
        HomeActivity home = start(HomeActivity.class);
        FragmentManager fm = home.getSupportFragmentManager();
        home.findViewById(R.id.navigation_tools).performClick();
        idle();
        // The list's screen text must contain these titles in this order, one per line.
        String[] tools = {"Kinematics", "Components", "Work", "Power", "Newton's 2nd Law", "Unit Chart",
                "Calculator", "Equations"};
        assertTrue(screenText(home).contains(String.join("\n", tools)));
        // Each entry is text expected for the tool at the same index: a fragment class name, input
        // hints each followed by a space, or text on the screen; the calculator's empty entry is
        // never checked.
        String[] shows = {"KinematicsCalculatorFragment", "ComponentFragment", "Work Force Displacement ",
                "Work Elapsed time Power ", "Force Mass Acceleration ", "kg·m/s²", "", "F = m·a"};
        for (int i = 0; i < tools.length; i++) {
            ((RecyclerView) home.findViewById(R.id.tools_rv_toolsRecyclerView))
                    .findViewHolderForAdapterPosition(i).itemView.performClick();
            idle();
            // Only the calculator opens as a dialog and leaves the Tools title in place.
            if (i == 6) {
                DialogFragment calculator = (DialogFragment) fm.findFragmentByTag("calc_dialog");
                assertTrue(calculator.getDialog().isShowing());
                assertEquals("Tools", home.getSupportActionBar().getTitle());
                calculator.dismiss();
                idle();
                continue;
            }
            assertEquals(tools[i], home.getSupportActionBar().getTitle());
            String text = fm.findFragmentById(R.id.home_fl_frameLayout).getClass().getSimpleName() + screenText(home);
            // Up to three input layouts may be present; a missing one adds nothing and a present
            // one adds its hint and a space, e.g. "Work Force Displacement " for the work tool.
            for (int id : new int[] {R.id.varOneTextInputLayout, R.id.varTwoTextInputLayout, R.id.varThreeTextInputLayout}) {
                text += home.findViewById(id) == null ? "" : ((TextInputLayout) home.findViewById(id)).getHint() + " ";
            }
            assertTrue(text, text.contains(shows[i]));
            // Back returns to the tools list so the next row can be clicked.
            home.onBackPressed();
            idle();
        }
    }
}
