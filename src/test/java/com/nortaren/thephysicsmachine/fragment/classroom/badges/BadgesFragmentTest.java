/*
 * Checks the badges list: every badge with its earned state and its progress, and how the adapter
 * handles a reused row. The first test reads the rows laid out on screen. The second binds a
 * BadgeAdapter directly, with no activity, to a holder it creates itself.
 */
package com.nortaren.thephysicsmachine.fragment.classroom.badges;

import static org.junit.Assert.assertEquals;

import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nortaren.thephysicsmachine.AppTest;
import com.nortaren.thephysicsmachine.R;
import com.nortaren.thephysicsmachine.activity.HomeActivity;
import com.nortaren.thephysicsmachine.adapter.BadgeAdapter;
import com.nortaren.thephysicsmachine.model.Badge;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

public class BadgesFragmentTest extends AppTest {

    // Every badge in order, earned ones full, the others with Ada's progress.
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
            // Builds "title progress/max;" for each row.
            shown += ((TextView) item.findViewById(R.id.alarm_tv_alarmTitle)).getText() + " "
                    + bar.getProgress() + "/" + bar.getMax() + ";";
        }
        // Earned badges show 100/100. The badge that is not yet earned shows its progress over its
        // quantity, 1 of 3.
        assertEquals("First Steps 100/100;Explorer 1/3;Century 100/100;Problem Solver 100/100;On a Roll 100/100;", shown);
        // The loading bar is hidden once the badges have loaded.
        assertEquals(View.GONE, home.findViewById(R.id.badges_pb_progressBar).getVisibility());
    }

    // An unearned badge's icon gets the primary colour; an earned one on its recycled row fills the bar.
    @Test
    public void recycledRowShowsTheEarnedBadgeFull() {
        Badge open = new Badge(), earned = new Badge();
        open.setQuantity("3");
        open.setProgress(1L);
        earned.setEarned(true);
        BadgeAdapter adapter = new BadgeAdapter(Arrays.asList(open, earned), RuntimeEnvironment.getApplication());
        BadgeAdapter.BadgeItem row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(row, 0);
        ImageView icon = row.itemView.findViewById(R.id.badge_iv_badgeIcon);
        // The icon of the badge that is not yet earned gets a colour filter of colorPrimary.
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.colorPrimary),
                ((PorterDuffColorFilter) icon.getColorFilter()).getColor());
        // Binding the same holder again, now to the earned badge, must replace the state left from
        // the first badge.
        adapter.onBindViewHolder(row, 1);
        ProgressBar bar = row.itemView.findViewById(R.id.badge_pb_progressBar);
        assertEquals("100/100", bar.getProgress() + "/" + bar.getMax());
    }
}
