/*
 * Checks how a single practice problem judges a typed answer: blank input, numeric results within
 * a tolerance, and stored text answers. Problems are opened directly through the activity's
 * openFragment, and the outcome is read from the submit button and from toasts.
 */
package com.nortaren.thephysicsmachine.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.nortaren.thephysicsmachine.AppTest;
import com.nortaren.thephysicsmachine.R;
import com.nortaren.thephysicsmachine.activity.PracticeProblemsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PracticeProblemFragmentTest extends AppTest {

    private static String submit(PracticeProblemsActivity practice, String guess) {
        // Clearing toasts first keeps a message from an earlier submit from being returned for
        // this one.
        ShadowToast.reset();
        ((EditText) practice.findViewById(R.id.practiceProblem_et_answer)).setText(guess);
        practice.findViewById(R.id.practiceProblem_b_submit).performClick();
        idle();
        // A disabled submit button marks an accepted answer; otherwise the newest toast gives the
        // reason for refusal.
        return practice.findViewById(R.id.practiceProblem_b_submit).isEnabled()
                ? ShadowToast.getTextOfLatestToast() : "right";
    }

    @Test
    public void storedAnswerIgnoresCaseResultAcceptsOnePercent() {
        signInAda();
        PracticeProblemsActivity practice = start(PracticeProblemsActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), PracticeProblemsActivity.class).putExtra("lessonId", "lesson1"));
        // A null last argument means the typed value is checked against the numeric result.
        practice.openFragment("", "7 / 3?", 7.0 / 3, null);
        idle();
        assertEquals("Please enter an answer", submit(practice, " "));
        // 7/3 is about 2.3333: 2.3 is about 1.4% off and is refused, while 2.33 is about 0.14% off
        // and is accepted.
        assertEquals("Not quite, try again", submit(practice, "2.3"));
        assertEquals("Not quite, try again", submit(practice, "seven thirds"));
        assertEquals("right", submit(practice, "2.33"));
        practice.openFragment("", "0?", 0, null);
        idle();
        // With a result of 0, a purely relative tolerance would accept nothing but 0, yet -0.005
        // passes and 0.02 fails.
        assertEquals("Not quite, try again", submit(practice, "0.02"));
        assertEquals("right", submit(practice, "-0.005"));
        practice.openFragment("", "Unit?", 0, "m/s^2");
        idle();
        // The stored answer takes over: 0 fails even though the result is 0, and the unit passes
        // despite different case and surrounding spaces.
        assertEquals("Not quite, try again", submit(practice, "0"));
        assertEquals("right", submit(practice, " M/S^2 "));
    }
}
