/*
 * Checks how a practice answer updates Ada's challenge documents. The test writes two live
 * challenges that are one step from their goal, answers once in the practice screen for lesson1,
 * and reads back every challenge document and the last toast. Documents not written here are
 * checked as well, so the test also covers challenges that must stay untouched or be marked
 * expired.
 */
package com.nortaren.thephysicsmachine.service;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.nortaren.thephysicsmachine.AppTest;
import com.nortaren.thephysicsmachine.R;
import com.nortaren.thephysicsmachine.activity.PracticeProblemsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class ChallengeServiceTest extends AppTest {

    // A practice answer advances only live "Practice problems" challenges, completes one at its goal (toast) and expires lapsed ones.
    @Test
    public void practiceAnswerAdvancesCompletesAndExpires() {
        signInAda();
        CollectionReference challenges = FirebaseFirestore.getInstance().collection("users").document("Ada").collection("challenges");
        // 86400000 ms is one day ahead, so both challenges are live; each needs 2 and stands at 1,
        // so one more step completes it.
        Date end = new Date(System.currentTimeMillis() + 86400000L);
        for (String type : new String[] {"Practice problems", "Walkthroughs"}) {
            challenges.document(type).set(Map.of("challenge_type", type, "challenge_number", 2L, "count", 1L,
                    "end_date", new Timestamp(end), "expired", false, "complete", false));
        }
        PracticeProblemsActivity practice = start(PracticeProblemsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PracticeProblemsActivity.class).putExtra("lessonId", "lesson1"));
        // The idle lets the challenge updates reach storage before they are read.
        practice.onFragmentInteraction(5);
        idle();

        StringBuilder stored = new StringBuilder();
        // Ids come back in order, so the expected string lists them alphabetically; c-active,
        // c-done and c-lapsed were not written by this test.
        challenges.get().addOnSuccessListener(q -> {
            for (QueryDocumentSnapshot d : q) {
                stored.append(d.getId()).append(':').append(d.get("count")).append(d.get("complete")).append(d.get("expired")).append(';');
            }
        });
        idle();
        // Only Practice problems moved among the two written here: count 2 equals its goal, so
        // complete is true, while Walkthroughs stays at 1, c-done is unchanged and c-lapsed is
        // marked expired.
        assertEquals("Practice problems:2truefalse;Walkthroughs:1falsefalse;c-active:6falsefalse;"
                + "c-done:1truefalse;c-lapsed:1falsetrue;", stored.toString());
        View toast = ShadowToast.getLatestToast().getView();
        assertEquals("Challenge complete!", ((TextView) toast.findViewById(R.id.text)).getText());
        // The date uses the default locale and time zone, matching what the toast must show for
        // end.
        assertEquals("Complete 2 practice problems before " + new SimpleDateFormat("MM/dd/yy").format(end),
                ((TextView) toast.findViewById(R.id.customToast_tv_badgeTitle)).getText());
    }
}
