/*
 * Checks that the leaderboard ranks users by points, highest first, after one user's points are
 * raised above the signed-in user's.
 */
package com.nortaren.thephysicsmachine.fragment.classroom;

import static org.junit.Assert.assertTrue;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.nortaren.thephysicsmachine.AppTest;
import com.nortaren.thephysicsmachine.activity.HomeActivity;

import org.junit.Test;

import java.util.Collections;

public class LeaderboardFragmentTest extends AppTest {

    @Test
    public void listsUsersByPointsHighestFirst() {
        signInAda();
        // SetOptions.merge changes only the points field of this user document.
        FirebaseFirestore.getInstance().collection("users").document("Marie")
                .set(Collections.singletonMap("points", 500L), SetOptions.merge());
        HomeActivity home = start(HomeActivity.class);
        home.toLeaderboard();
        idle();
        // Each entry shows its rank, name and space-padded points on separate lines.
        assertTrue(screenText(home).contains("1\nMarie\n 500 \n2\nAda\n 340 \n3\nIsaac\n 120 \n"));
    }
}
