/*
 * Checks the home screen's lesson list. It must show lesson titles, a row must open the lesson
 * screen with that lesson's id, title and video id as extras, and a button must open the full
 * lessons list. Other tests bind an adapter row directly to check that icons are reset, and open a
 * lesson with no problems to check its practice card.
 */
package com.nortaren.thephysicsmachine.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.nortaren.thephysicsmachine.AppTest;
import com.nortaren.thephysicsmachine.R;
import com.nortaren.thephysicsmachine.activity.HomeActivity;
import com.nortaren.thephysicsmachine.activity.LearnActivity;
import com.nortaren.thephysicsmachine.activity.LessonActivity;
import com.nortaren.thephysicsmachine.adapter.HomeLessonsAdapter;
import com.nortaren.thephysicsmachine.model.LessonItemModel;

import org.junit.Test;

import java.util.Arrays;

public class LearnFragmentTest extends AppTest {

    @Test
    public void homeListsLessonsAndOpensOneOrTheFullList() throws Exception {
        signInAda();
        HomeActivity home = start(HomeActivity.class);
        String text = screenText(home);
        assertTrue(text, text.contains("Kinematics in One Dimension") && text.contains("Work and Energy"));
        RecyclerView list = home.findViewById(R.id.learnFragment_rv_lessonsRecyclerView);
        // Position 0 is lesson1; its id, title and video id must all arrive as intent extras on
        // the lesson screen.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity lesson = startNext(home);
        Intent intent = lesson.getIntent();
        assertTrue(lesson instanceof LessonActivity);
        assertEquals("lesson1", intent.getStringExtra("lessonId"));
        assertEquals("Kinematics in One Dimension", intent.getStringExtra("lessonTitle"));
        assertEquals("kinematics1", intent.getStringExtra("lessonVideoId"));
        home.findViewById(R.id.learnFragment_b_allLessons).performClick();
        assertTrue(startNext(home) instanceof LearnActivity);
    }

    /** A recycled row bound to a lesson without an icon shows the default icon, not the previous lesson's. */
    @Test
    public void recycledRowWithoutIconDropsThePreviousIcon() {
        signInAda();
        RecyclerView list = start(HomeActivity.class).findViewById(R.id.learnFragment_rv_lessonsRecyclerView);
        // A single holder is bound twice, first to a lesson with a 4x4 bitmap and then to one
        // without, which is what recycling does to a row.
        LessonItemModel withIcon = new LessonItemModel("A", "", "a", "", "1", "1");
        withIcon.setBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        HomeLessonsAdapter adapter = new HomeLessonsAdapter(Arrays.asList(withIcon,
                new LessonItemModel("B", "", "b", "", "1", "2")), null);
        HomeLessonsAdapter.LearnItem row = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        ImageView icon = row.itemView.findViewById(R.id.homeLessonsItem_iv_lessonIcon);
        // Any drawable other than a BitmapDrawable shows that the previous lesson's bitmap was
        // replaced.
        assertFalse(icon.getDrawable() instanceof BitmapDrawable);
    }

    /** A lesson without problems (lesson3) opened from Home offers no practice: it has none to give. */
    @Test
    public void lessonWithoutProblemsOffersNoPracticeFromHome() throws Exception {
        signInAda();
        HomeActivity home = start(HomeActivity.class);
        ((RecyclerView) home.findViewById(R.id.learnFragment_rv_lessonsRecyclerView))
                .findViewHolderForAdapterPosition(2).itemView.performClick();
        // Position 2 is lesson3; the practice card on its lesson screen must not be shown.
        assertFalse(startNext(home).findViewById(R.id.lesson_cv_practiceProblems).isShown());
    }
}
