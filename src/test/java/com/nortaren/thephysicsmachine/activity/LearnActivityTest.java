package com.nortaren.thephysicsmachine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.nortaren.thephysicsmachine.AppTest;
import com.nortaren.thephysicsmachine.R;

import org.junit.Test;

public class LearnActivityTest extends AppTest {

    /** The lesson's own hasPracticeProblems decides whether its page offers practice (issue 8.4). */
    @Test
    public void beginOpensLessonWithPracticeOnlyWhereItHasProblems() throws Exception {
        signInAda();
        LearnActivity learn = start(LearnActivity.class);
        assertTrue(open(learn, 0).findViewById(R.id.lesson_cv_practiceProblems).isShown());
        Activity lesson3 = open(learn, 2);
        assertEquals("lesson3", lesson3.getIntent().getStringExtra("lessonId"));
        assertFalse(lesson3.findViewById(R.id.lesson_cv_practiceProblems).isShown());
        assertFalse(lesson3.findViewById(R.id.lesson_cv_videoCardView).isShown());
    }

    private static Activity open(LearnActivity learn, int position) throws Exception {
        View card = ((RecyclerView) learn.findViewById(R.id.learn_rv_mainRecyclerView))
                .findViewHolderForAdapterPosition(position).itemView;
        card.performClick();
        idle();
        View begin = card.findViewById(R.id.learnLessonItem_b_beginButton);
        assertTrue(begin.isShown());
        begin.performClick();
        return startNext(learn);
    }
}
