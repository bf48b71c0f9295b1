/*
 * Drives the challenges screen: its lists of active, completed and expired challenges, the
 * new-challenge form and its checks, deletion from a row's menu, and reloads after the stored
 * challenges change. The helpers read a list as description and percentage text, click a view and
 * confirm the latest dialog. All of them use the shared home field, which each test sets first.
 * The second test changes the user's challenges collection in Firestore directly, then calls
 * reloadRecyclerView so the screen reads it again.
 */
package com.nortaren.thephysicsmachine.fragment.classroom.challenges;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;

import com.nortaren.thephysicsmachine.AppTest;
import com.nortaren.thephysicsmachine.R;
import com.nortaren.thephysicsmachine.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class ChallengesFragmentTest extends AppTest {
    private HomeActivity home;

    /**
     * Joins each visible row as "description percentage;", for example "Complete 20 practice
     * problems. 25%;".
     */
    private String list(int id) {
        RecyclerView rv = home.findViewById(id);
        String s = "";
        for (int i = 0; i < rv.getChildCount(); i++) {
            s += ((TextView) rv.getChildAt(i).findViewById(R.id.activeChallenge_tv_challengeDescription)).getText() + " "
                    + ((TextView) rv.getChildAt(i).findViewById(R.id.activeChallenge_tv_percentage)).getText() + ";";
        }
        return s;
    }

    private void click(int id) {
        home.findViewById(id).performClick();
        idle();
    }

    /**
     * android.R.id.button1 is the positive button of the dialog.
     */
    private void okDialog() {
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle();
    }

    // The list split three ways, a new one refused when empty or past, made for today, then deleted.
    @Test
    public void listsCreatesAndDeletesChallenges() {
        signInAda();
        home = start(HomeActivity.class);
        home.toChallenges();
        idle();
        int active = R.id.challenges_rv_activeChallengesRecyclerView;
        // Each seeded challenge appears in exactly one of the three lists.
        assertEquals("Complete 20 practice problems. 25%;", list(active));
        assertEquals("Complete 1 walkthroughs. 100%;", list(R.id.challenges_rv_completedChallengesRecyclerView));
        assertEquals("Complete 3 walkthroughs. 33%;", list(R.id.challenges_rv_expiredChallengesRecyclerView));

        click(R.id.challenges_fab_newChallenge);
        ((TextView) home.findViewById(R.id.filled_exposed_dropdown)).setText("Practice problems");
        click(R.id.newChallenge_b_continueButton);
        // The type is set but the number is not, so the form refuses to continue.
        assertEquals("Please enter a challenge type and number to complete.", ShadowToast.getTextOfLatestToast());
        ((TextView) home.findViewById(R.id.newchallenge_tv_numberEditText)).setText("2");
        DatePicker date = home.findViewById(R.id.newChallenge_dp_datePicker);
        // DatePicker takes a zero-based month, like Calendar.MONTH, so the fields can be passed
        // straight through.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -1);
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        click(R.id.newChallenge_b_continueButton);
        // The date check runs after the confirmation dialog, so the refusal toast appears only
        // once the dialog is accepted.
        okDialog();
        assertEquals("Cannot create challenge. Please choose an end date in the future.", ShadowToast.getTextOfLatestToast());
        // One day forward gives today, which counts as a valid end date.
        day.add(Calendar.DAY_OF_YEAR, 1);
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        click(R.id.newChallenge_b_continueButton);
        okDialog();
        // The new challenge starts at 0% and is listed before the older active one. The expired
        // list does not change.
        assertEquals("Complete 2 practice problems. 0%;Complete 20 practice problems. 25%;", list(active));
        assertEquals("Complete 3 walkthroughs. 33%;", list(R.id.challenges_rv_expiredChallengesRecyclerView));

        ((RecyclerView) home.findViewById(active)).getChildAt(0).findViewById(R.id.activeChallenge_tv_options).performClick();
        idle();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Once the dialog is confirmed, the first menu item deletes the new challenge, and only
        // the older one is left.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        idle();
        okDialog();
        assertEquals("Complete 20 practice problems. 25%;", list(active));
    }

    // A reload hides a "none" label once its group has a challenge again; a count beyond int range is refused.
    @Test
    public void reloadHidesStaleNoneLabelAndHugeCountIsRefused() {
        signInAda();
        home = start(HomeActivity.class);
        home.toChallenges();
        idle();
        // Finds the screen's fragment instance so that reloadRecyclerView can be called on it
        // directly.
        ChallengesFragment screen = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof ChallengesFragment) screen = (ChallengesFragment) f;
        }
        CollectionReference stored = FirebaseFirestore.getInstance().collection("users").document("Ada").collection("challenges");
        // The only active challenge is now gone, so a reload must show the "no active challenges"
        // label.
        stored.document("c-active").delete();
        screen.reloadRecyclerView();
        idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.challenges_tv_noActiveChallenges).getVisibility());
        stored.add(walkthroughChallenge(2));
        screen.reloadRecyclerView();
        idle();
        assertEquals("Complete 2 walkthroughs. 0%;", list(R.id.challenges_rv_activeChallengesRecyclerView));
        // After an active challenge is added back and the list reloads, the label must be hidden
        // again.
        assertEquals(View.GONE, home.findViewById(R.id.challenges_tv_noActiveChallenges).getVisibility());

        click(R.id.challenges_fab_newChallenge);
        ((TextView) home.findViewById(R.id.filled_exposed_dropdown)).setText("Walkthroughs");
        ((TextView) home.findViewById(R.id.newchallenge_tv_numberEditText)).setText("99999999999");
        Calendar day = Calendar.getInstance();
        ((DatePicker) home.findViewById(R.id.newChallenge_dp_datePicker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        click(R.id.newChallenge_b_continueButton);
        okDialog();
        assertEquals("Cannot create challenge. Please enter a smaller number to complete.", ShadowToast.getTextOfLatestToast());
    }
}
