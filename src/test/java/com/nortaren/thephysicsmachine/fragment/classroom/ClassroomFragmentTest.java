/*
 * Checks that each of the classroom hub's five buttons opens its own screen and that back returns
 * to the hub. The bottom-navigation leaderboard item opens the hub, then each pass clicks one
 * button, checks the fragment in the frame and the action bar title, and presses back.
 */
package com.nortaren.thephysicsmachine.fragment.classroom;

import static org.junit.Assert.assertEquals;

import com.nortaren.thephysicsmachine.AppTest;
import com.nortaren.thephysicsmachine.R;
import com.nortaren.thephysicsmachine.activity.HomeActivity;
import com.nortaren.thephysicsmachine.fragment.classroom.alarms.AlarmsFragment;
import com.nortaren.thephysicsmachine.fragment.classroom.badges.BadgesFragment;
import com.nortaren.thephysicsmachine.fragment.classroom.challenges.ChallengesFragment;
import com.nortaren.thephysicsmachine.fragment.classroom.forum.ForumFragment;

import org.junit.Test;

public class ClassroomFragmentTest extends AppTest {

    @Test
    public void hubButtonsOpenTheirScreens() {
        signInAda();
        HomeActivity home = start(HomeActivity.class);
        home.findViewById(R.id.navigation_leaderboard).performClick();
        // buttons and screens are parallel arrays, so index i of one must match index i of the
        // other.
        int[] buttons = {R.id.classroomHub_b_forum, R.id.classroomHub_b_leaderboard,
                R.id.classroomHub_b_challenges, R.id.classroomHub_b_badges, R.id.classroomHub_b_alarms};
        Class<?>[] screens = {ForumFragment.class, LeaderboardFragment.class, ChallengesFragment.class,
                BadgesFragment.class, AlarmsFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            idle();
            // This is checked at the top of every pass, so it also proves that the previous back
            // press returned to the hub.
            assertEquals("Classroom", home.getSupportActionBar().getTitle());
            home.findViewById(buttons[i]).performClick();
            idle();
            assertEquals(screens[i], home.getSupportFragmentManager()
                    .findFragmentById(R.id.home_fl_frameLayout).getClass());
            // The expected title is the class name without "Fragment": ForumFragment gives
            // "Forum".
            assertEquals(screens[i].getSimpleName().replace("Fragment", ""),
                    home.getSupportActionBar().getTitle());
            home.onBackPressed();
        }
    }
}
