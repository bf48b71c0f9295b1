/*
 * Tests HomeActivity against the seed data for Ada: the drawer header values, switching screens
 * from the bottom bar and the drawer, and storing the instance token in her user document. It also
 * covers logging out from the drawer and from the toolbar, the login-streak rules and the
 * classroom subscription dialog. Helpers read users/Ada back once idle() has let the answer
 * arrive. They also compare the fragment in home_fl_frameLayout and the action bar title.
 */
package com.nortaren.thephysicsmachine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.nortaren.thephysicsmachine.AppTest;
import com.nortaren.thephysicsmachine.R;
import com.nortaren.thephysicsmachine.fragment.LearnFragment;
import com.nortaren.thephysicsmachine.fragment.ToolsFragment;
import com.nortaren.thephysicsmachine.fragment.classroom.ClassroomFragment;
import com.nortaren.thephysicsmachine.fragment.classroom.ProfileFragment;
import com.nortaren.thephysicsmachine.fragment.subscription.SubscriptionDetailsFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class HomeActivityTest extends AppTest {

    private static DocumentReference ada() {
        return FirebaseFirestore.getInstance().collection("users").document("Ada");
    }

    /**
     * The task completes only once idle() drains the main looper; Task.getResult on an unfinished
     * task throws IllegalStateException.
     */
    private static DocumentSnapshot read() {
        Task<DocumentSnapshot> t = ada().get();
        idle();
        return t.getResult();
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Checks both the fragment in the frame and the toolbar title, since a screen switch has to
     * update both.
     */
    private static void assertScreen(HomeActivity home, Class<? extends Fragment> screen, String title) {
        assertEquals(screen, home.getSupportFragmentManager().findFragmentById(R.id.home_fl_frameLayout).getClass());
        assertEquals(title, home.getSupportActionBar().getTitle());
    }

    @Test
    public void headerNavigationAndToken() {
        signInAda();
        HomeActivity home = start(HomeActivity.class);
        assertEquals("Ada", text(home, R.id.navHeaderMain_tv_name));
        assertEquals("340 points", text(home, R.id.navHeaderMain_tv_userPoints));
        assertEquals("Current streak: 3 days", text(home, R.id.navHeaderMain_tv_currentStreak));
        assertEquals("Max streak: 7 days", text(home, R.id.navHeaderMain_tv_maxStreak));
        assertScreen(home, LearnFragment.class, "Learn");
        home.findViewById(R.id.navigation_tools).performClick();
        idle();
        assertScreen(home, ToolsFragment.class, "Tools");
        home.findViewById(R.id.navigation_leaderboard).performClick();
        idle();
        assertScreen(home, ClassroomFragment.class, "Classroom");
        home.navView.getMenu().performIdentifierAction(R.id.nav_profile, 0);
        idle();
        assertScreen(home, ProfileFragment.class, "Profile");
        // Fetches the token after Home has started and compares it with what Home stored under
        // "token".
        Task<InstanceIdResult> token = FirebaseInstanceId.getInstance().getInstanceId();
        idle();
        assertEquals(token.getResult().getToken(), read().getString("token"));
    }

    @Test
    public void drawerAndToolbarLogOut() throws Exception {
        signInAda();
        HomeActivity home = start(HomeActivity.class);
        // Sign-out must happen at once, because getCurrentUser is checked with no idle() in
        // between.
        home.navView.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(LoginActivity.class, startNext(home).getClass());
        // The second round needs a fresh sign-in and a new HomeActivity, because the first logout
        // cleared the user.
        signInAda();
        home = start(HomeActivity.class);
        shadowOf(home).clickMenuItem(R.id.action_logout);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(LoginActivity.class, startNext(home).getClass());
    }

    /** Stores Ada's streak (daysAgo < 0: no streak fields), opens Home and returns the stored streak. */
    private static String streak(int daysAgo, long current, long max) {
        Map<String, Object> user = new HashMap<>();
        // A negative daysAgo leaves the map empty, so set() leaves Ada's document with no streak
        // fields, as for a first login.
        if (daysAgo >= 0) {
            Calendar last = Calendar.getInstance();
            // Moves back whole days from now, e.g. daysAgo 1 gives this time yesterday.
            last.add(Calendar.DAY_OF_YEAR, -daysAgo);
            user.put("last_login", last.getTime());
            user.put("current_streak", current);
            user.put("max_streak", max);
        }
        // set without merge replaces the whole document, so Ada's other seed fields are gone for
        // the rest of the test.
        ada().set(user);
        idle();
        start(HomeActivity.class);
        DocumentSnapshot doc = read();
        Calendar lastLogin = Calendar.getInstance();
        lastLogin.setTime(doc.getTimestamp("last_login").toDate());
        // Only the day of year is compared, so this passes only if Home rewrote last_login to
        // today.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), lastLogin.get(Calendar.DAY_OF_YEAR));
        // Returned as "current/max", e.g. "4/7".
        return doc.getLong("current_streak") + "/" + doc.getLong("max_streak");
    }

    @Test
    public void streakRules() {
        signInAda();
        // Yesterday continues the streak (3 becomes 4, max stays 7); at 7/7 it becomes 8/8; today
        // keeps 3/7; three days ago resets to 1/7; no fields give 1/1.
        assertEquals("4/7", streak(1, 3, 7));
        assertEquals("8/8", streak(1, 7, 7));
        assertEquals("3/7", streak(0, 3, 7));
        assertEquals("1/7", streak(3, 3, 7));
        assertEquals("1/1", streak(-1, 0, 0));
        // The last case left the streak at 1, and the header uses the singular "day".
        assertEquals("Current streak: 1 day", text(start(HomeActivity.class), R.id.navHeaderMain_tv_currentStreak));
    }

    @Test
    public void classroomSubscriptionAnswersUnavailable() {
        signInAda();
        HomeActivity home = start(HomeActivity.class);
        home.findViewById(R.id.navigation_leaderboard).performClick();
        idle();
        home.findViewById(R.id.classroomHub_b_subscription).performClick();
        idle();
        SubscriptionDetailsFragment details = null;
        // Keeps the last SubscriptionDetailsFragment found; if none is added, details stays null
        // and the next line throws.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof SubscriptionDetailsFragment) {
                details = (SubscriptionDetailsFragment) f;
            }
        }
        assertTrue(details.getDialog().isShowing());
        // The details fragment runs as a dialog, so its button is found through getView rather
        // than home.findViewById.
        details.getView().findViewById(R.id.subDetails_b_checkout).performClick();
        idle();
        assertEquals("The subscription is not available right now.", ShadowToast.getTextOfLatestToast());
    }
}
