/*
 * Lets the user pick a time and any set of weekdays, then schedules one weekly repeating broadcast
 * per checked day and records each one in the "alarms" preferences. onViewCreated stores the seven
 * day checkboxes and the time picker in fields, and the button's click runs startAlert, which
 * reads those fields, so scheduling only works once the view exists. Each checked day gets its own
 * random request code, a PendingIntent aimed at MyBroadcastReceiver, a first trigger within the
 * coming week and a JSON entry under a fresh UUID key. After the day blocks, a toast is shown and
 * the host activity is told to go back to the alarms screen; onAttach requires that host to
 * implement OnNewAlarmListener.
 */
package com.nortaren.thephysicsmachine.fragment.classroom.alarms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.nortaren.thephysicsmachine.R;
import com.nortaren.thephysicsmachine.activity.HomeActivity;
import com.nortaren.thephysicsmachine.custom.MyBroadcastReceiver;
import com.nortaren.thephysicsmachine.model.Alarm;

import java.util.Calendar;
import java.util.UUID;

public class NewAlarmFragment extends Fragment {
    /**
     * Host activity captured in onAttach; startAlert calls it as its last step to leave this
     * screen.
     */
    OnNewAlarmListener mListener;

    /**
     * Filled in onViewCreated and null before it. startAlert reads only the checked state of the
     * boxes and the picker's hour and minute.
     */
    CheckBox sunday, monday, tuesday, wednesday, thursday, friday, saturday;
    TimePicker timePicker;


    /**
     * Runs each time the screen comes back to the foreground, resetting the host's back icon and
     * title; the cast means this fragment must live inside a HomeActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity) getActivity()).showBackIcon();
        ((HomeActivity) getActivity()).getSupportActionBar().setTitle("New Alarm");
    }

    public NewAlarmFragment() {
    }

    /**
     * Attaches an empty argument Bundle; onCreate reads no values from it.
     */
    public static NewAlarmFragment newInstance() {
        NewAlarmFragment fragment = new NewAlarmFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnNewAlarmListener) {
            mListener = (OnNewAlarmListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnNewAlarmListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to parent
        // itself.
        return inflater.inflate(R.layout.fragment_alarms, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button setAlarmButton = (Button) view.findViewById(R.id.alarm_b_testButton);

        sunday = (CheckBox) view.findViewById(R.id.alarms_cb_sunday);
        monday = (CheckBox) view.findViewById(R.id.alarms_cb_monday);
        tuesday = (CheckBox) view.findViewById(R.id.alarms_cb_tuesday);
        wednesday = (CheckBox) view.findViewById(R.id.alarms_cb_wednesday);
        thursday = (CheckBox) view.findViewById(R.id.alarms_cb_thursday);
        friday = (CheckBox) view.findViewById(R.id.alarms_cb_friday);
        saturday = (CheckBox) view.findViewById(R.id.alarms_cb_saturday);

        timePicker = (TimePicker) view.findViewById(R.id.alarm_tp_timePicker);



        // The click uses getActivity() and the fields found above, so it relies on the fragment
        // still being attached.
        setAlarmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startAlert();
            }
        });
    }

    /**
     * Checks the seven days one after another, Sunday to Saturday, and each block acts on its own.
     * They share the intent, the alarm manager, the editor and one Alarm object. With no box
     * checked, nothing is scheduled or stored, but the toast and the navigation still run.
     */
    private void startAlert() {
        Intent intent = new Intent(this.getActivity(), MyBroadcastReceiver.class);

        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

        SharedPreferences sPref = getActivity().getApplicationContext().getSharedPreferences("alarms", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPref.edit();

        Alarm userAlarm = new Alarm();


        // One Calendar variable serves all days; each block starts it again at the current instant,
        // sets hour, minute, second and millisecond and then moves the day, so no week carries
        // over between days.
        Calendar calendar = Calendar.getInstance();
        if(sunday.isChecked()) {
            // A different request code per day keeps the PendingIntents apart. Two getBroadcast
            // calls with the same code and an equal intent return the same PendingIntent, so the
            // later setRepeating would replace the earlier alarm.
            int requestCode = getRandomNumber(0, 400000000);
            userAlarm.setRequestCode(requestCode);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity().getApplicationContext(), requestCode, intent, 0);

            calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
            calendar.set(Calendar.MINUTE, timePicker.getMinute());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            // Setting DAY_OF_WEEK stays within the current week, so a chosen day and time earlier
            // than now is moved to next week; otherwise AlarmManager would fire it right away.
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            // For example, if it is now Wednesday 10:00 and the picker shows 09:00, Sunday 09:00
            // of this week is in the past and moves one week ahead, while Friday 09:00 would be
            // kept as is.
            if (calendar.before(Calendar.getInstance())) {
                calendar.add(Calendar.WEEK_OF_YEAR, 1);
            }

            // Seven days in milliseconds: 1000*60*60*24*7 = 604,800,000, which still fits in an
            // int before it is widened to long.
            long timeWeek = 1000*60*60*24*7;
            // RTC fires by wall-clock time and does not wake a sleeping device; after the first
            // trigger the alarm repeats every week.
            alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), timeWeek, pendingIntent);

            userAlarm.setMemo("Your memo here");
            // Stores the first trigger time computed above.
            userAlarm.setNextDate(calendar.getTime());

            Gson gson = new Gson();

            // The JSON is taken right after this block's setters run, so it carries this day's
            // request code and date even though later blocks reuse the same Alarm object.
            String json = gson.toJson(userAlarm);

            // A random UUID key makes each checked day add a new entry rather than overwrite one;
            // apply writes to disk in the background.
            editor.putString(UUID.randomUUID().toString(), json);
            editor.apply();
        }
        // Same steps as the Sunday block; only the DAY_OF_WEEK value differs, here and in each
        // block below.
        if(monday.isChecked()) {
            int requestCode = getRandomNumber(0, 400000000);
            userAlarm.setRequestCode(requestCode);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity().getApplicationContext(), requestCode, intent, 0);

            calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
            calendar.set(Calendar.MINUTE, timePicker.getMinute());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            if (calendar.before(Calendar.getInstance())) {
                calendar.add(Calendar.WEEK_OF_YEAR, 1);
            }

            long timeWeek = 1000*60*60*24*7;
            alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), timeWeek, pendingIntent);

            userAlarm.setMemo("Your memo here");
            userAlarm.setNextDate(calendar.getTime());

            Gson gson = new Gson();

            String json = gson.toJson(userAlarm);

            editor.putString(UUID.randomUUID().toString(), json);
            editor.apply();
        }
        if(tuesday.isChecked()) {
            int requestCode = getRandomNumber(0, 400000000);
            userAlarm.setRequestCode(requestCode);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity().getApplicationContext(), requestCode, intent, 0);

            calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
            calendar.set(Calendar.MINUTE, timePicker.getMinute());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            calendar.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
            if (calendar.before(Calendar.getInstance())) {
                calendar.add(Calendar.WEEK_OF_YEAR, 1);
            }

            long timeWeek = 1000*60*60*24*7;
            alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), timeWeek, pendingIntent);

            userAlarm.setMemo("Your memo here");
            userAlarm.setNextDate(calendar.getTime());

            Gson gson = new Gson();

            String json = gson.toJson(userAlarm);

            editor.putString(UUID.randomUUID().toString(), json);
            editor.apply();
        }
        if(wednesday.isChecked()) {
            int requestCode = getRandomNumber(0, 400000000);
            userAlarm.setRequestCode(requestCode);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity().getApplicationContext(), requestCode, intent, 0);

            calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
            calendar.set(Calendar.MINUTE, timePicker.getMinute());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            calendar.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
            if (calendar.before(Calendar.getInstance())) {
                calendar.add(Calendar.WEEK_OF_YEAR, 1);
            }

            long timeWeek = 1000*60*60*24*7;
            alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), timeWeek, pendingIntent);

            userAlarm.setMemo("Your memo here");
            userAlarm.setNextDate(calendar.getTime());

            Gson gson = new Gson();

            String json = gson.toJson(userAlarm);

            editor.putString(UUID.randomUUID().toString(), json);
            editor.apply();
        }
        if(thursday.isChecked()) {
            int requestCode = getRandomNumber(0, 400000000);
            userAlarm.setRequestCode(requestCode);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity().getApplicationContext(), requestCode, intent, 0);

            calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
            calendar.set(Calendar.MINUTE, timePicker.getMinute());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            calendar.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
            if (calendar.before(Calendar.getInstance())) {
                calendar.add(Calendar.WEEK_OF_YEAR, 1);
            }

            long timeWeek = 1000*60*60*24*7;
            alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), timeWeek, pendingIntent);

            userAlarm.setMemo("Your memo here");
            userAlarm.setNextDate(calendar.getTime());

            Gson gson = new Gson();

            String json = gson.toJson(userAlarm);

            editor.putString(UUID.randomUUID().toString(), json);
            editor.apply();
        }
        if(friday.isChecked()) {
            int requestCode = getRandomNumber(0, 400000000);
            userAlarm.setRequestCode(requestCode);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity().getApplicationContext(), requestCode, intent, 0);

            calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
            calendar.set(Calendar.MINUTE, timePicker.getMinute());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
            if (calendar.before(Calendar.getInstance())) {
                calendar.add(Calendar.WEEK_OF_YEAR, 1);
            }

            long timeWeek = 1000*60*60*24*7;
            alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), timeWeek, pendingIntent);

            userAlarm.setMemo("Your memo here");
            userAlarm.setNextDate(calendar.getTime());

            Gson gson = new Gson();

            String json = gson.toJson(userAlarm);

            editor.putString(UUID.randomUUID().toString(), json);
            editor.apply();
        }
        if(saturday.isChecked()) {
            int requestCode = getRandomNumber(0, 400000000);
            userAlarm.setRequestCode(requestCode);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity().getApplicationContext(), requestCode, intent, 0);

            calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
            calendar.set(Calendar.MINUTE, timePicker.getMinute());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
            if (calendar.before(Calendar.getInstance())) {
                calendar.add(Calendar.WEEK_OF_YEAR, 1);
            }

            long timeWeek = 1000*60*60*24*7;
            alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), timeWeek, pendingIntent);

            userAlarm.setMemo("Your memo here");
            userAlarm.setNextDate(calendar.getTime());

            Gson gson = new Gson();

            String json = gson.toJson(userAlarm);

            editor.putString(UUID.randomUUID().toString(), json);
            editor.apply();
        }

        // Shown whenever the method reaches its end, including when no day was checked.
        Toast.makeText(getContext(), "Alarm set successfully", Toast.LENGTH_SHORT).show();

        // Hands navigation back to the host activity captured in onAttach.
        mListener.toAlarms();
    }

    /**
     * Returns an int in [min, max), because Math.random() is in [0, 1) and the cast drops the
     * fraction. With min 0 and max 400000000, a draw of 0.25 gives 100000000.
     */
    public int getRandomNumber(int min,int max) {
        return (int) ((Math.random()*(max-min))+min);
    }

    /**
     * Implemented by the host activity; toAlarms is called once, after scheduling finishes.
     */
    public interface OnNewAlarmListener {
        void toAlarms();
    }
}
