/*
 * Checks the badge awarding that Home's start runs for the signed-in user. The test moves Ada's
 * stored counters to exactly a threshold or one short of it and starts Home. It then compares the
 * toasts shown and the badge documents stored, so a wrong threshold, a missed badge or a repeated
 * award all show up.
 */
package com.nortaren.thephysicsmachine.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.SetOptions;
import com.nortaren.thephysicsmachine.AppTest;
import com.nortaren.thephysicsmachine.R;
import com.nortaren.thephysicsmachine.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

public class BadgeServiceTest extends AppTest {

    // Home's badge check awards at a field (points) and a collection (walkthroughs) threshold, not below one, never twice.
    @Test
    public void awardsBadgesAtThresholdsOnce() {
        signInAda();
        DocumentReference ada = FirebaseFirestore.getInstance().collection("users").document("Ada");
        // These two badges are removed so their award can be seen afresh; badges left in place
        // must not toast again.
        ada.collection("badges").document("points_100").delete();
        ada.collection("badges").document("streak_3").delete();
        // Points of exactly 100 meet the Century threshold, while a max_streak of 2 stays one
        // short of streak_3. The merge keeps Ada's other fields.
        ada.set(Map.of("points", 100L, "max_streak", 2L), SetOptions.merge());
        // a and b add to the walkthroughs Ada has already completed in storage, enough for
        // three_walkthroughs below.
        ada.collection("completed_walkthroughs").document("a").set(Map.of());
        ada.collection("completed_walkthroughs").document("b").set(Map.of());
        start(HomeActivity.class);

        String toasts = "";
        // Every toast shown in the test in order; each has a custom view with a message and a
        // badge title, joined here as "text title;".
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            toasts += ((TextView) toast.getView().findViewById(R.id.text)).getText() + " "
                    + ((TextView) toast.getView().findViewById(R.id.customToast_tv_badgeTitle)).getText() + ";";
        }
        assertEquals("Badge earned! Century;Badge earned! Explorer;", toasts);
        StringBuilder earned = new StringBuilder();
        ada.collection("badges").get().addOnSuccessListener(q -> {
            for (QueryDocumentSnapshot d : q) {
                earned.append(d.getId()).append(';');
            }
        });
        idle();
        // Firestore returns documents ordered by id, hence the alphabetical list.
        // first_walkthrough and problems_10 are stored but gave no toast, and streak_3 is absent.
        assertEquals("first_walkthrough;points_100;problems_10;three_walkthroughs;", earned.toString());
    }
}
