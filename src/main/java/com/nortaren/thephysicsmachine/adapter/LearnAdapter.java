/*
 * Lists lessons as cards that expand on tap to show a description and a begin button. The begin
 * button reports the lesson, its position and whether it has practice problems to the host's
 * OnItemClickListener. Expanding the last card also calls expandLastOne on that listener.
 */
package com.nortaren.thephysicsmachine.adapter;

import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.nortaren.thephysicsmachine.R;
import com.nortaren.thephysicsmachine.model.LessonItemModel;

import java.util.List;

/*
 * Manages each lesson item in the lessons recycler view
 */

public class LearnAdapter extends RecyclerView.Adapter<LearnAdapter.LearnItem> {
    private List<LessonItemModel> list;
    /**
     * Null is tolerated by the begin button, but expanding the last card calls expandLastOne on it
     * without a null check.
     */
    private OnItemClickListener mOnItemClickListener;

    public LearnAdapter(List<LessonItemModel> list, OnItemClickListener mOnItemClickListener) {
        this.list = list;
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public interface OnItemClickListener {
        /**
         * hasPracticeProblems repeats the lesson model's flag so the host can pick a screen
         * without reading the model again.
         */
        void onItemClick(View view, LessonItemModel lessonItemModel, int position, boolean hasPracticeProblems);
        /**
         * Called just before the last card in the list expands.
         */
        void expandLastOne();
    }

    @NonNull
    @Override
    public LearnItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View lessonItemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.learn_lesson_item, parent, false);
        return new LearnItem(lessonItemView);
    }

    @Override
    public void onBindViewHolder(@NonNull LearnItem holder, int position) {
        holder.lessonTitle.setText(list.get(position).getTitle());
        // The unit number is shown with a "Unit " prefix, so unit 3 reads "Unit 3".
        holder.lessonUnit.setText("Unit " + list.get(position).getUnit());
        holder.lessonDescription.setText(list.get(position).getDescription());
        if (list.get(position).getBitmap() != null) {
            holder.lessonIcon.setImageBitmap(list.get(position).getBitmap());
        } else {
            // Lessons without a bitmap get the default lesson icon, so a recycled card does not
            // keep another lesson's image.
            holder.lessonIcon.setImageResource(R.drawable.ic_lesson);
        }
        // INVISIBLE rather than GONE keeps the checkmark's space, so titles line up whether or not
        // a lesson is complete.
        holder.completedIcon.setVisibility(list.get(position).isCompleted() ? View.VISIBLE : View.INVISIBLE);

        // Make the lesson item expandable, rather than just clickable
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.expandable.getVisibility() == View.GONE) {
                    // The pending visibility change on the card is animated by an AutoTransition;
                    // collapsing below has no transition.
                    TransitionManager.beginDelayedTransition(holder.baseView, new AutoTransition());
                    // Only the last row triggers the callback: with five lessons, that is position
                    // 4.
                    if (position == list.size()-1) {
                        mOnItemClickListener.expandLastOne();
                    }
                    holder.expandable.setVisibility(View.VISIBLE);
                } else {
                    // Collapsing hides the description and begin button at once.
                    holder.expandable.setVisibility(View.GONE);
                }
            }
        });

        // Begin lesson Button
        holder.beginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The lesson's practice-problems flag is passed on as the fourth argument.
                    if (list.get(position).getHasPracticeProblems()) {
                        mOnItemClickListener.onItemClick(v, list.get(position), position, true);
                    } else {
                        mOnItemClickListener.onItemClick(v, list.get(position), position, false);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the card, its expandable section and the views inside it, looked up once per holder.
     */
    public class LearnItem extends RecyclerView.ViewHolder{
        TextView lessonTitle;
        TextView lessonUnit;
        ImageView lessonIcon;
        ImageView completedIcon;
        CardView baseView;
        ConstraintLayout expandable;
        TextView lessonDescription;
        Button beginButton;

        public LearnItem(@NonNull View itemView) {
            super(itemView);
            lessonTitle = itemView.findViewById(R.id.learnLessonItem_tv_lessonTitle);
            lessonUnit = itemView.findViewById(R.id.learnLessonItem_tv_lessonUnit);
            lessonIcon = itemView.findViewById(R.id.learnLessonItem_iv_icon);
            completedIcon = itemView.findViewById(R.id.learnLessonItem_iv_completedIcon);
            baseView = itemView.findViewById(R.id.learnLessonItem_lcv_learnCardView);
            expandable = itemView.findViewById(R.id.learnLessonItem_cl_expandableConstraintLayout);
            lessonDescription = itemView.findViewById(R.id.learnLessonItem_tv_lessonDescription);
            beginButton = itemView.findViewById(R.id.learnLessonItem_b_beginButton);
        }
    }
}
