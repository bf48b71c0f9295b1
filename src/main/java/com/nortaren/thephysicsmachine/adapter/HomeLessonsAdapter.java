/*
 * Shows lessons on the home screen as tiles with a title and an icon, and reports a tap on a tile
 * to a LearnAdapter.OnItemClickListener, the same listener type the lesson list uses.
 */
package com.nortaren.thephysicsmachine.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nortaren.thephysicsmachine.R;
import com.nortaren.thephysicsmachine.model.LessonItemModel;

import java.util.List;

/*
 * Manages each lesson item using the home_lessons_item layout
 */

public class HomeLessonsAdapter extends RecyclerView.Adapter<HomeLessonsAdapter.LearnItem> {
    private List<LessonItemModel> list;
    /**
     * Typed as the lesson list's listener, so tiles report clicks with its four-argument
     * onItemClick.
     */
    private LearnAdapter.OnItemClickListener mOnItemClickListener;

    /**
     * The list is kept by reference, and the listener may be null, in which case taps do nothing.
     */
    public HomeLessonsAdapter(List<LessonItemModel> list, LearnAdapter.OnItemClickListener mOnItemClickListener) {
        this.list = list;
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, LessonItemModel lessonItemModel, int position);
    }

    @NonNull
    @Override
    public LearnItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View lessonItemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.home_lessons_item, parent, false);
        return new LearnItem(lessonItemView);
    }

    @Override
    public void onBindViewHolder(@NonNull LearnItem holder, int position) {
        holder.lessonTitle.setText(list.get(position).getTitle());
        // If there is no bitmap the layout's default icon is shown, so a recycled row does not
        // keep the previous lesson's icon.
        if (list.get(position).getBitmap() != null) {
            // A lesson's own bitmap takes priority over the default lesson icon.
            holder.lessonIcon.setImageBitmap(list.get(position).getBitmap());
        } else {
            holder.lessonIcon.setImageResource(R.drawable.ic_lesson);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, tapping a tile is ignored.
                if (mOnItemClickListener != null) {
                    // The practice-problems flag is always passed as true here, whatever the
                    // lesson's model holds.
                    mOnItemClickListener.onItemClick(v, list.get(position), position, true);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the tile's title and icon views, looked up once per holder.
     */
    public class LearnItem extends RecyclerView.ViewHolder{
        TextView lessonTitle;
        ImageView lessonIcon;

        public LearnItem(@NonNull View itemView) {
            super(itemView);
            lessonTitle = itemView.findViewById(R.id.homeLessonsItem_tv_lessonName);
            lessonIcon = itemView.findViewById(R.id.homeLessonsItem_iv_lessonIcon);
        }
    }
}
