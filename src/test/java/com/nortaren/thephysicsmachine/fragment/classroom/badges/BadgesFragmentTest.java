package com.nortaren.thephysicsmachine.fragment.classroom.badges;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nortaren.thephysicsmachine.AppTest;
import com.nortaren.thephysicsmachine.R;
import com.nortaren.thephysicsmachine.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class BadgesFragmentTest extends AppTest {

    // Job 15: every badge in order, earned ones full, the others with Ada's progress.
    @Test
    @Config(qualifiers = "h1000dp")
    public void listsBadgesWithEarnedStateAndProgress() {
        signInAda();
        HomeActivity home = start(HomeActivity.class);
        home.toBadges();
        idle();
        RecyclerView list = home.findViewById(R.id.badges_rv_badgesRecyclerView);
        String shown = "";
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            ProgressBar bar = item.findViewById(R.id.badge_pb_progressBar);
            shown += ((TextView) item.findViewById(R.id.alarm_tv_alarmTitle)).getText() + " "
                    + bar.getProgress() + "/" + bar.getMax() + ";";
        }
        assertEquals("First Steps 100/100;Explorer 1/3;Century 100/100;Problem Solver 100/100;On a Roll 100/100;", shown);
        assertEquals(View.GONE, home.findViewById(R.id.badges_pb_progressBar).getVisibility());
    }
}
