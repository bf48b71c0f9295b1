/*
 * Tests the lesson walkthrough: a web view steps through a chain of pages with next and back, the
 * last next shows a completion dialog, and confirming it awards 25 points once and updates the
 * streak, a completion record and a challenge counter. Each test signs in the user behind isaac(),
 * whose document starts at 120 points, and opens lesson1 unless stated otherwise. The helpers read
 * what the web view last loaded and read Firestore documents after idle().
 */
package com.nortaren.thephysicsmachine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.nortaren.thephysicsmachine.AppTest;
import com.nortaren.thephysicsmachine.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Calendar;
import java.util.Map;

public class WalkthroughActivityTest extends AppTest {

    private static final String TITLE = "Kinematics in One Dimension";

    private static WalkthroughActivity walkthrough() {
        return start(WalkthroughActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                WalkthroughActivity.class).putExtra("lessonId", "lesson1").putExtra("lessonTitle", TITLE));
    }

    /**
     * Prefers the last loadDataWithBaseURL call and falls back to plain loadData, so the check
     * works whichever way the current page was loaded.
     */
    private static String page(WalkthroughActivity activity) {
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.walkthrough_wv_webview));
        ShadowWebView.LoadDataWithBaseURL withBase = web.getLastLoadDataWithBaseURL();
        return withBase != null ? withBase.data : web.getLastLoadData().data;
    }

    /**
     * The returned dialog only matters after the last page; earlier presses just advance the page.
     */
    private static AlertDialog next(WalkthroughActivity activity) {
        activity.findViewById(R.id.walkthrough_b_next).performClick();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static DocumentSnapshot read(DocumentReference doc) {
        Task<DocumentSnapshot> task = doc.get();
        idle();
        return task.getResult();
    }

    private static DocumentReference isaac() {
        return FirebaseFirestore.getInstance().collection("users").document("Isaac");
    }

    /** The first page reaches the view as UTF-8 text like the later ones, with &#39; as an apostrophe. */
    @Test
    public void firstPageIsLoadedAsUtf8Text() {
        signIn("isaac@example.com", "newton123");
        WalkthroughActivity activity = start(WalkthroughActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                WalkthroughActivity.class).putExtra("lessonId", "lesson2").putExtra("lessonTitle", "Newton's Second Law"));
        // The first page is loaded with a base URL, so the shadow records its encoding for a
        // direct check.
        ShadowWebView.LoadDataWithBaseURL first = shadowOf((WebView) activity.findViewById(R.id.walkthrough_wv_webview))
                .getLastLoadDataWithBaseURL();
        assertEquals("UTF-8", first.encoding);
        assertTrue(first.data.contains("an object's motion"));
    }

    /** A last login on the same or the previous day number a year ago restarts the streak. */
    @Test
    public void streakComparesYearsToo() {
        signIn("isaac@example.com", "newton123");
        for (int days = 0; days < 2; days++) {
            Calendar last = Calendar.getInstance();
            last.add(Calendar.DATE, -days);
            last.add(Calendar.YEAR, -1);
            // Merge overwrites only the streak fields and last_login and keeps the rest of the
            // document; each pass sets current 5 and max 9.
            isaac().set(Map.of("current_streak", 5L, "max_streak", 9L, "last_login", new Timestamp(last.getTime())),
                    SetOptions.merge());
            walkthrough();
            // Both cases reset current to 1, and max stays 9 because 1 does not exceed it.
            assertEquals(1L, (long) read(isaac()).getLong("current_streak"));
            assertEquals(9L, (long) read(isaac()).getLong("max_streak"));
        }
    }

    @Test
    public void walkingToTheEndEarns25PointsOnce() {
        // The challenge document is seeded before sign-in so the walkthrough can find it when it
        // finishes.
        isaac().collection("challenges").document("c1").set(walkthroughChallenge(3));
        signIn("isaac@example.com", "newton123");
        // The walkthrough is finished twice: points reach 145 both times (120 plus 25 only once),
        // while the challenge count rises on each run, to 1 and then 2.
        for (int time = 0; time < 2; time++) {
            WalkthroughActivity activity = walkthrough();
            assertTrue(page(activity).contains("Position and displacement"));
            next(activity);
            assertTrue(page(activity).contains("Velocity"));
            next(activity);
            assertTrue(page(activity).contains("Acceleration"));
            AlertDialog done = next(activity);
            assertTrue(done.isShowing());
            done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(145L, (long) read(isaac()).getLong("points"));
            assertTrue(read(isaac().collection("completed_walkthroughs").document(TITLE)).contains("completed_date"));
            assertEquals(time + 1L, (long) read(isaac().collection("challenges").document("c1")).getLong("count"));
            assertTrue(activity.isFinishing());
        }
        // The award toast must have been shown at least once across both runs.
        assertTrue(ShadowToast.showedToast("+25 points (Completed \"" + TITLE + "\" walkthrough)"));
    }

    /** Back steps to the previous page and, at the first, leaves; "Continue studying" at the end keeps the last page. */
    @Test
    public void backAndNextAtTheEndsOfTheChain() {
        signIn("isaac@example.com", "newton123");
        WalkthroughActivity activity = walkthrough();
        // From page two, back returns to page one; back pressed on page one finishes the activity
        // instead.
        next(activity);
        activity.findViewById(R.id.walkthrough_b_back).performClick();
        assertTrue(page(activity).contains("Position and displacement"));
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.walkthrough_b_back).performClick();
        assertTrue(activity.isFinishing());

        activity = walkthrough();
        next(activity);
        next(activity);
        AlertDialog done = next(activity);
        // The neutral button closes the dialog, keeps the last page and the activity open, and
        // awards nothing, so points stay at 120.
        done.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(done.isShowing());
        assertTrue(page(activity).contains("Acceleration"));
        assertFalse(activity.isFinishing());
        assertEquals(120L, (long) read(isaac()).getLong("points"));
    }
}
