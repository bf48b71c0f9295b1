/*
 * Follows one weekly alarm from the new-alarm form, through the alarms list and the alarm manager,
 * to the notification it raises. The test picks 7:30 and checks two days. It then inspects the
 * Robolectric shadows of AlarmManager and NotificationManager instead of waiting for real time.
 */
package com.nortaren.thephysicsmachine.fragment.classroom.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.TimePicker;

import com.nortaren.thephysicsmachine.AppTest;
import com.nortaren.thephysicsmachine.R;
import com.nortaren.thephysicsmachine.activity.HomeActivity;
import com.nortaren.thephysicsmachine.activity.SplashActivity;
import com.nortaren.thephysicsmachine.custom.MyBroadcastReceiver;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class AlarmsFragmentTest extends AppTest {

    // A Monday+Friday 7:30 alarm is set, listed, scheduled weekly, and when it fires the reminder opens the app.
    @Test
    public void setsListsAndFiresWeeklyAlarm() throws Exception {
        signInAda();
        HomeActivity home = start(HomeActivity.class);
        home.toAlarms();
        idle();
        home.findViewById(R.id.alarms_fab_newAlarm).performClick();
        idle();
        TimePicker time = home.findViewById(R.id.alarm_tp_timePicker);
        time.setHour(7);
        time.setMinute(30);
        ((CheckBox) home.findViewById(R.id.alarms_cb_monday)).setChecked(true);
        ((CheckBox) home.findViewById(R.id.alarms_cb_friday)).setChecked(true);
        // This is the form's save button, and a toast confirms that the alarms were stored.
        home.findViewById(R.id.alarm_b_testButton).performClick();
        idle();
        assertEquals("Alarm set successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(screenText(home).contains("Alarms\nMonday\n07:30 AM\nFriday\n07:30 AM\n"));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));
        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // There is one scheduled alarm per checked day, so two.
        assertEquals(2, scheduled.size());
        for (ScheduledAlarm alarm : scheduled) {
            // The repeat interval is one week: 7 × 24 × 3600 × 1000 = 604,800,000 ms.
            assertEquals(7 * 24 * 3600 * 1000L, alarm.getIntervalMs());
            // Each alarm's PendingIntent must target the broadcast receiver.
            assertEquals(MyBroadcastReceiver.class.getName(),
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        // Firing the first alarm delivers its saved intent to the receiver. The notification it
        // posts is the first one recorded.
        alarms.fireAlarm(scheduled.get(0));
        idle();
        Notification note = shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals(home.getString(R.string.default_notification_channel_id), note.getChannelId());
        assertEquals("Time to study physics!", note.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the reminder must start the splash activity.
        assertEquals(SplashActivity.class.getName(),
                shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
