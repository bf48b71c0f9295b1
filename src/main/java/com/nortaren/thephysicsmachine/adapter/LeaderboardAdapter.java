/*
 * Fills the leaderboard rows with a rank, a username and a point value, numbering the ranks from
 * each row's position in the list it is given.
 */
package com.nortaren.thephysicsmachine.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nortaren.thephysicsmachine.R;
import com.nortaren.thephysicsmachine.model.LeaderboardItemModel;

import java.util.List;

/*
 * Fills in the Leaderboard recycler view
 */

public class LeaderboardAdapter extends RecyclerView.Adapter<LeaderboardAdapter.LeaderboardItem> {
    /**
     * Kept by reference; the order of this list decides the ranks shown.
     */
    private List<LeaderboardItemModel> list;

    public LeaderboardAdapter(List<LeaderboardItemModel> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public LeaderboardItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View leaderboardItemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.leaderboard_item, parent, false);
        return new LeaderboardItem(leaderboardItemView);
    }

    @Override
    public void onBindViewHolder(@NonNull LeaderboardItem holder, int position) {
        // Rank is the zero-based position plus one, so the first row shows "1" and the tenth shows
        // "10".
        holder.rank.setText(Integer.toString(position + 1));
        holder.username.setText(list.get(position).getUsername());
        // Point values are padded with one space on each side and shown via toString of the boxed
        // value.
        holder.pointVal.setText(" " + list.get(position).getPointVal().toString() + " ");
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The three text views are looked up once per holder and reused across binds.
     */
    public class LeaderboardItem extends RecyclerView.ViewHolder{
        TextView rank, username, pointVal;

        public LeaderboardItem(@NonNull View itemView) {
            super(itemView);
            rank = itemView.findViewById(R.id.leaderboardItem_tv_rankNumber);
            username = itemView.findViewById(R.id.leaderboardItem_tv_username);
            pointVal = itemView.findViewById(R.id.leaderboardItem_tv_pointVal);
        }
    }
}
