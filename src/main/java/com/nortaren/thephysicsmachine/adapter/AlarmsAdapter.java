/*
 * Shows a list of alarms in a RecyclerView, one row per Alarm. Each row reads the alarm's next
 * date twice: once through a Calendar to name the weekday in the title, and once through a 12-hour
 * formatter for the description. The adapter keeps the list it was given and reads it on every
 * bind, so changes to that list appear only after the owner notifies the adapter.
 */
package com.nortaren.thephysicsmachine.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nortaren.thephysicsmachine.R;
import com.nortaren.thephysicsmachine.model.Alarm;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class AlarmsAdapter extends RecyclerView.Adapter<AlarmsAdapter.AlarmItem> {
    private List<Alarm> list;

    public AlarmsAdapter(List<Alarm> list){
        this.list = list;
    }

    @NonNull @Override
    public AlarmItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.alarm_item, parent, false);
        return new AlarmItem(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AlarmItem holder, int position) {
        // Calendar.getInstance uses the device's default time zone and locale, so the weekday
        // shown is the local day of the next date.
        Calendar cal = Calendar.getInstance();
        cal.setTime(list.get(position).getNextDate());
        // The cases cover every day of the week, so the title is always set.
        switch (cal.get(Calendar.DAY_OF_WEEK)){
            case Calendar.SUNDAY:
                holder.alarmTitle.setText("Sunday");
                break;

            case Calendar.MONDAY:
                holder.alarmTitle.setText("Monday");
                break;

            case Calendar.TUESDAY:
                holder.alarmTitle.setText("Tuesday");
                break;

            case Calendar.WEDNESDAY:
                holder.alarmTitle.setText("Wednesday");
                break;

            case Calendar.THURSDAY:
                holder.alarmTitle.setText("Thursday");
                break;

            case Calendar.FRIDAY:
                holder.alarmTitle.setText("Friday");
                break;

            case Calendar.SATURDAY:
                holder.alarmTitle.setText("Saturday");
                break;
        }
        // hh is the 12-hour hour and aa the am/pm marker, so a next date on a Tuesday at 19:05
        // binds as title Tuesday and description 07:05 PM.
        DateFormat dateFormat = new SimpleDateFormat("hh:mm aa");
        String date = dateFormat.format(list.get(position).getNextDate());
        holder.alarmDescription.setText(date);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class AlarmItem extends RecyclerView.ViewHolder {
        TextView alarmTitle, alarmDescription;
        public AlarmItem(@NonNull View itemView) {
            super(itemView);
            // Both views are looked up once per holder and reused whenever the row is rebound.
            alarmTitle = itemView.findViewById(R.id.alarm_tv_alarmTitle);
            alarmDescription = itemView.findViewById(R.id.alarm_tv_alarmDescription);
        }
    }
}
