/*
 * Tests LearnActivity's lesson list. Expanding a card reveals its begin button, which starts
 * LessonActivity with the lesson id, and the lesson page shows the practice and video cards only
 * where that lesson has them. The second test finishes a walkthrough as Isaac. It then checks that
 * only the first list item shows the completed icon and that Up is handled and leads to Home.
 */
package com.nortaren.thephysicsmachine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.nortaren.thephysicsmachine.AppTest;
import com.nortaren.thephysicsmachine.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class LearnActivityTest extends AppTest {

    /** The lesson's own hasPracticeProblems decides whether its page offers practice. */
    @Test
    public void beginOpensLessonWithPracticeOnlyWhereItHasProblems() throws Exception {
        signInAda();
        LearnActivity learn = start(LearnActivity.class);
        // Position 0 carries lesson1, whose page shows the practice card.
        assertTrue(open(learn, 0).findViewById(R.id.lesson_cv_practiceProblems).isShown());
        Activity lesson3 = open(learn, 2);
        // Position 2 must carry lessonId "lesson3", whose page hides both the practice and the
        // video cards.
        assertEquals("lesson3", lesson3.getIntent().getStringExtra("lessonId"));
        assertFalse(lesson3.findViewById(R.id.lesson_cv_practiceProblems).isShown());
        assertFalse(lesson3.findViewById(R.id.lesson_cv_videoCardView).isShown());
    }

    /** The lesson whose walkthrough the user finished shows the completed tick, the others don't; Up returns Home. */
    @Test
    public void finishedWalkthroughShowsTheTickAndUpReturnsHome() {
        signIn("isaac@example.com", "newton123");
        WalkthroughActivity walkthrough = start(WalkthroughActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                WalkthroughActivity.class).putExtra("lessonId", "lesson1").putExtra("lessonTitle", "Kinematics in One Dimension"));
        // Three presses of next go through the pages to the closing dialog; each idle() lets that
        // page's work finish.
        for (int page = 0; page < 3; page++) {
            walkthrough.findViewById(R.id.walkthrough_b_next).performClick();
            idle();
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button confirms completion; idle() lets the write land before LearnActivity
        // reads it.
        idle();
        LearnActivity learn = start(LearnActivity.class);
        RecyclerView list = learn.findViewById(R.id.learn_rv_mainRecyclerView);
        // Only position 0, the walkthrough just finished, may show the tick; positions 1 and 2
        // must not.
        for (int position = 0; position < 3; position++) {
            assertEquals(position == 0, list.findViewHolderForAdapterPosition(position).itemView
                    .findViewById(R.id.learnLessonItem_iv_completedIcon).isShown());
        }
        // Up is taken and leads to Home; the platform's navigateUpTo, which Robolectric leaves out, then returns there.
        assertTrue(shadowOf(learn).clickMenuItem(android.R.id.home));
        // Reads the declared parent of LearnActivity, checking Up's target without navigating.
        assertEquals(HomeActivity.class.getName(), learn.getSupportParentActivityIntent().getComponent().getClassName());
    }

    private static Activity open(LearnActivity learn, int position) throws Exception {
        // findViewHolderForAdapterPosition returns null for items not laid out, so the position
        // must be on screen.
        View card = ((RecyclerView) learn.findViewById(R.id.learn_rv_mainRecyclerView))
                .findViewHolderForAdapterPosition(position).itemView;
        // The first click expands the card; the begin button shows only afterwards, as the assert
        // checks.
        card.performClick();
        idle();
        View begin = card.findViewById(R.id.learnLessonItem_b_beginButton);
        assertTrue(begin.isShown());
        begin.performClick();
        // Builds LessonActivity from the intent the begin button sent.
        return startNext(learn);
    }
}
