/*
 * Checks how the new-alarm form turns checked days into stored and scheduled alarms. Each saved
 * alarm is a Gson JSON string in the "alarms" shared preferences and is read back as an Alarm. The
 * tests compare these alarms, and the schedule in the shadow AlarmManager, with the checked days
 * and the picked time. The helper at the end fills in the form.
 */
package com.nortaren.thephysicsmachine.fragment.classroom.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.nortaren.thephysicsmachine.AppTest;
import com.nortaren.thephysicsmachine.R;
import com.nortaren.thephysicsmachine.activity.HomeActivity;
import com.nortaren.thephysicsmachine.model.Alarm;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class NewAlarmFragmentTest extends AppTest {

    // No day stores nothing; each checked day stores its own alarm (own request code) on that weekday of this week at the picked time.
    @Test
    public void storesOneAlarmPerCheckedDay() {
        signInAda();
        HomeActivity home = start(HomeActivity.class);
        // These preferences are read after the saves, and getAll returns every stored alarm entry.
        SharedPreferences stored = home.getSharedPreferences("alarms", Context.MODE_PRIVATE);
        home.toNewAlarm();
        idle();
        // The form is saved with no day checked, so nothing may be stored.
        home.findViewById(R.id.alarm_b_testButton).performClick();
        idle();
        assertEquals(0, stored.getAll().size());

        // The save leaves the form, so it is opened again from the alarms list button before the
        // second attempt.
        home.findViewById(R.id.alarms_fab_newAlarm).performClick();
        idle();
        tickEveryDayAt(home, 21, 5);
        home.findViewById(R.id.alarm_b_testButton).performClick();
        idle();
        // A TreeSet sorts the formatted dates, so the check does not depend on the order of the
        // preferences. Pattern u gives the ISO day number, from 1 for Monday to 7 for Sunday.
        Set<String> dates = new TreeSet<>();
        Set<Integer> codes = new HashSet<>();
        for (Object json : stored.getAll().values()) {
            Alarm alarm = new Gson().fromJson((String) json, Alarm.class);
            dates.add(new SimpleDateFormat("u HH:mm:ss").format(alarm.getNextDate()));
            codes.add(alarm.getRequestCode());
            // Each next date lies within a week of now, before or after it.
            assertTrue(Math.abs(alarm.getNextDate().getTime() - System.currentTimeMillis()) < 7 * 24 * 3600 * 1000L);
        }
        assertEquals("[1 21:05:00, 2 21:05:00, 3 21:05:00, 4 21:05:00, 5 21:05:00, 6 21:05:00, 7 21:05:00]", dates.toString());
        // Seven distinct request codes mean that no alarm replaces another alarm's PendingIntent.
        assertEquals(7, codes.size());
        assertEquals(7, shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    // Midnight on every day: a day and time already past this week is first due next week, never in the past.
    @Test
    public void pastDayAndTimeIsDueNextWeek() {
        signInAda();
        HomeActivity home = start(HomeActivity.class);
        home.toNewAlarm();
        idle();
        tickEveryDayAt(home, 0, 0);
        // This is taken before the save, so every trigger must fall after this moment and at most
        // one week later.
        long now = System.currentTimeMillis();
        home.findViewById(R.id.alarm_b_testButton).performClick();
        idle();
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(7, alarms.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            // Today's midnight has already passed, so today's alarm falls almost seven days ahead
            // and still inside the bound.
            assertTrue(alarm.getTriggerAtMs() > now && alarm.getTriggerAtMs() <= now + 7 * 24 * 3600 * 1000L);
        }
    }

    /** Sets the new alarm's time and ticks every day of the week. */
    private static void tickEveryDayAt(HomeActivity home, int hour, int minute) {
        TimePicker time = home.findViewById(R.id.alarm_tp_timePicker);
        time.setHour(hour);
        time.setMinute(minute);
        int[] days = {R.id.alarms_cb_sunday, R.id.alarms_cb_monday, R.id.alarms_cb_tuesday, R.id.alarms_cb_wednesday,
                R.id.alarms_cb_thursday, R.id.alarms_cb_friday, R.id.alarms_cb_saturday};
        for (int day : days) {
            ((CheckBox) home.findViewById(day)).setChecked(true);
        }
    }
}
