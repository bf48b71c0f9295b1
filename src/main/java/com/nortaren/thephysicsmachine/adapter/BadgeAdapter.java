/*
 * Binds a list of Badge objects to rows that show a title, a description, a coloured icon and a
 * progress bar toward earning the badge. An earned badge fills its bar at 100 of 100. An unearned
 * one uses its quantity as the bar's maximum and its stored progress, or zero when there is none,
 * as the fill. The context passed in is kept to resolve colours on each bind.
 */
package com.nortaren.thephysicsmachine.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.nortaren.thephysicsmachine.R;
import com.nortaren.thephysicsmachine.model.Badge;

import java.util.List;

public class BadgeAdapter extends RecyclerView.Adapter<BadgeAdapter.BadgeItem> {
    private OnItemClickListener mOnItemClickListener;
    private List<Badge> list;
    /**
     * Used only to resolve the icon tint colour through ContextCompat.
     */
    private Context context;


    public BadgeAdapter(List<Badge> list, Context context) {
       this.list = list;
       this.context = context;
    }

    public interface OnItemClickListener {

    }

    public class BadgeItem extends RecyclerView.ViewHolder {
        TextView badgeTitle, badgeDescription, badgePercentage;
        ProgressBar progressBar;
        ImageView icon;

        public BadgeItem(View itemView) {
            super(itemView);
            badgeTitle = itemView.findViewById(R.id.alarm_tv_alarmTitle);
            badgeDescription = itemView.findViewById(R.id.alarm_tv_alarmDescription);
            badgePercentage = itemView.findViewById(R.id.badge_tv_percentage);
            progressBar = itemView.findViewById(R.id.badge_pb_progressBar);
            // The holder finds all five views once, so binding only sets their values.
            icon = itemView.findViewById(R.id.badge_iv_badgeIcon);

        }
    }

    @NonNull
    @Override
    public BadgeItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.badge_item, parent, false);
        return new BadgeItem(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final BadgeItem holder, final int position) {
        holder.badgeTitle.setText(list.get(position).getTitle());
        holder.badgeDescription.setText(list.get(position).getDescription());
        if (list.get(position).isEarned()) {
            holder.icon.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            // The max is set back to 100, since a recycled holder may still carry the max set
            // for an unearned badge.
            holder.progressBar.setMax(100);
            holder.progressBar.setProgress(100);
        }
        else {
            holder.icon.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            // Quantity is held as text and parsed here; a value that is not an integer makes
            // parseInt throw NumberFormatException. A badge with quantity 10 and progress 4 shows
            // a bar filled 4 of 10.
            holder.progressBar.setMax(Integer.parseInt(list.get(position).getQuantity()));

            // A null progress makes intValue throw NullPointerException, which is caught so the
            // bar shows zero.
            try {
                holder.progressBar.setProgress(list.get(position).getProgress().intValue());
            } catch (NullPointerException e) {
                holder.progressBar.setProgress(0);
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

}
