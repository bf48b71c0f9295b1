/*
 * Shows the home screen's menu entries as tiles with a title and an icon, and passes a tap on a
 * tile, with its model and position, to an optional OnItemClickListener.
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
import com.nortaren.thephysicsmachine.model.MenuItemModel;

import java.util.List;

/*
 * Manages each item in the Menu on the Home screen
 */

public class HomeMenuAdapter extends RecyclerView.Adapter<HomeMenuAdapter.GadgetItem> {
    private List<MenuItemModel> list;
    /**
     * May be null, in which case tapping a tile does nothing.
     */
    private OnItemClickListener mOnItemClickListener;

    /**
     * The list is kept by reference; its size is the tile count.
     */
    public HomeMenuAdapter(List<MenuItemModel> list, OnItemClickListener mOnItemClickListener) {
        this.list = list;
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * Implemented by the host to act on the tapped entry.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, MenuItemModel menuItemModel, int position);
    }

    @NonNull
    @Override
    public GadgetItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View gadgetItemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.home_menu_item, parent, false);
        return new GadgetItem(gadgetItemView);
    }

    @Override
    public void onBindViewHolder(@NonNull GadgetItem holder, int position) {
        holder.gadgetTitle.setText(list.get(position).getTitle());
        // If there is no bitmap the layout's default icon is shown, so a recycled row does not
        // keep the previous item's icon.
        if (list.get(position).getBitmap() != null) {
            // An entry's own bitmap takes priority over the default tool icon.
            holder.gadgetIcon.setImageBitmap(list.get(position).getBitmap());
        } else {
            holder.gadgetIcon.setImageResource(R.drawable.ic_tool);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The position passed is the one captured when the tile was bound.
                    mOnItemClickListener.onItemClick(v, list.get(position), position);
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
    public class GadgetItem extends RecyclerView.ViewHolder{
        TextView gadgetTitle;
        ImageView gadgetIcon;

        public GadgetItem(@NonNull View itemView) {
            super(itemView);
            gadgetTitle = itemView.findViewById(R.id.homeMenuItem_tv_gadgetName);
            gadgetIcon = itemView.findViewById(R.id.homeMenuItem_iv_gadgetIcon);
        }
    }
}
