/*
 * Tests LessonActivity opened for lesson1 through intent extras. It checks the title and YouTube
 * player, the practice settings dialog that saves the question count, and the buttons that start
 * WalkthroughActivity and PracticeProblemsActivity with the lesson id. It also checks where Up
 * leads. The second test checks how each opening rewrites the streak fields of three users with
 * different stored histories.
 */
package com.nortaren.thephysicsmachine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.android.gms.tasks.Task;
import com.nortaren.thephysicsmachine.AppTest;
import com.nortaren.thephysicsmachine.R;
import com.nortaren.thephysicsmachine.fragment.ProblemsSettingsFragment;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class LessonActivityTest extends AppTest {

    /**
     * Supplies the id, title and video extras the assertions rely on; start() sets the activity up
     * and drains the looper.
     */
    private static LessonActivity lesson1() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LessonActivity.class)
                .putExtra("lessonId", "lesson1").putExtra("lessonTitle", "Kinematics in One Dimension")
                .putExtra("lessonVideoId", "kinematics1");
        return start(LessonActivity.class, intent);
    }

    private static DocumentSnapshot user(String name) {
        Task<DocumentSnapshot> task = FirebaseFirestore.getInstance().collection("users").document(name).get();
        idle();
        return task.getResult();
    }

    @Test
    public void lessonShowsVideoSetsPracticeCountAndOpensWalkthroughAndPractice() {
        signInAda();
        LessonActivity lesson = lesson1();
        assertTrue(screenText(lesson).contains("Kinematics in One Dimension"));
        assertTrue(lesson.findViewById(R.id.lesson_ytpv_youtubePlayerView) instanceof YouTubePlayerView);
        assertTrue(lesson.findViewById(R.id.lesson_cv_videoCardView).isShown());

        lesson.findViewById(R.id.lesson_b_practicepSettings).performClick();
        idle();
        // Assumes the settings fragment is the first fragment in the activity's manager.
        Fragment settings = lesson.getSupportFragmentManager().getFragments().get(0);
        assertTrue(settings instanceof ProblemsSettingsFragment);
        // Choosing three must store 3 under "numQuestions" in the "preference" file and close the
        // dialog; 0 is read back if nothing was stored.
        settings.getView().findViewById(R.id.problemsSettings_rb_three).performClick();
        idle();
        assertEquals(3, lesson.getSharedPreferences("preference", Context.MODE_PRIVATE).getInt("numQuestions", 0));
        assertFalse(settings.isAdded());

        lesson.findViewById(R.id.lesson_b_walkthrough).performClick();
        // getNextStartedActivity consumes the intent, so the second call below reads the practice
        // intent.
        Intent next = shadowOf(lesson).getNextStartedActivity();
        assertEquals(WalkthroughActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("lesson1", next.getStringExtra("lessonId"));
        lesson.findViewById(R.id.lesson_b_practiceProblems).performClick();
        next = shadowOf(lesson).getNextStartedActivity();
        assertEquals(PracticeProblemsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("lesson1", next.getStringExtra("lessonId"));

        // Up is taken and leads to Home; the platform's navigateUpTo, which Robolectric leaves out, then returns there.
        assertTrue(shadowOf(lesson).clickMenuItem(android.R.id.home));
        assertEquals(HomeActivity.class.getName(), lesson.getSupportParentActivityIntent().getComponent().getClassName());
    }

    /** LessonActivity's own streak rule: yesterday continues it (raising the max), today keeps it, older restarts at 1, none gives 1/1. */
    @Test
    public void openingALessonUpdatesTheStreak() {
        signInAda();
        lesson1();
        // Ada's first opening yields current 1 with max 7 kept, the "older restarts at 1" case.
        assertStreak(user("Ada"), 1, 7);
        // The merge changes only current_streak and keeps last_login at today from the previous
        // opening, so the next opening keeps 3.
        FirebaseFirestore.getInstance().collection("users").document("Ada").set(Map.of("current_streak", 3L), SetOptions.merge());
        lesson1();
        assertStreak(user("Ada"), 3, 7);

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        Map<String, Object> isaac = new HashMap<>();
        // Isaac last logged in yesterday with streak 2, so the opening continues it to 3 and
        // raises max to 3.
        isaac.put("last_login", new Timestamp(yesterday.getTime()));
        isaac.put("current_streak", 2L);
        FirebaseFirestore.getInstance().collection("users").document("Isaac").set(isaac, SetOptions.merge());
        signIn("isaac@example.com", "newton123");
        lesson1();
        assertStreak(user("Isaac"), 3, 3);

        Map<String, Object> marie = new HashMap<>();
        marie.put("points", 45L);
        // set without merge leaves Marie's document with only points, so the opening starts her at
        // 1/1.
        FirebaseFirestore.getInstance().collection("users").document("Marie").set(marie);
        signIn("marie@example.com", "curie1867");
        lesson1();
        assertStreak(user("Marie"), 1, 1);
    }

    private static void assertStreak(DocumentSnapshot user, long current, long max) {
        assertEquals(current, (long) user.getLong("current_streak"));
        assertEquals(max, (long) user.getLong("max_streak"));
        // last_login must have been written within the last minute, that is, by this opening.
        assertTrue(System.currentTimeMillis() - user.getTimestamp("last_login").toDate().getTime() < 60000);
    }
}
