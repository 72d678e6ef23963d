/*
 * Shows a single-choice list of search tags and announces the chosen one. A tag is drawn selected
 * when its own selected flag is set or its position equals selectedIndex. Clicking another tag
 * posts an IntHolder with that position on the default EventBus, moves the selected flag from the
 * old tag to the new one, updates selectedIndex and redraws every row.
 */
package com.ximalaya.android.car.babycar.business.module.album.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ximalaya.android.car.babycar.R;
import com.ximalaya.android.car.babycar.business.event.IntHolder;
import com.ximalaya.android.car.babycar.business.module.category.model.SearchTag;
import com.ximalaya.ting.android.framework.util.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NavCardAdapter extends RecyclerView.Adapter {
    /**
     * Exposed through getItems, which callers clear and refill in place; this class never
     * reassigns it.
     */
    List<SearchTag> items = new ArrayList<>();
    private int selectedIndex = 0;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNavHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((NavCardViewHolder) holder, position);
    }

    public List<SearchTag> getItems() {
        return items;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public NavCardViewHolder createNavHolder(ViewGroup parent, int viewType) {
        View itemView = View.inflate(AppContextHolder.getContext(), R.layout.layout_item_nav_card, null);
        return new NavCardViewHolder(itemView);
    }

    public void bindViewHolder(final NavCardViewHolder holder, final int position) {
        holder.titleView.setText(items.get(position).name);
        if (!getItems().get(position).selected && position != selectedIndex)
            holder.titleView.setSelected(false);
        else
            holder.titleView.setSelected(true);
        // The listener captures the position it was bound with; the full redraw after a click
        // rebinds every row, so each listener keeps its row's current position.
        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the tag that is already selected does nothing. selectedIndex must be a
                // valid index into items here, because that tag's flag is cleared.
                if (selectedIndex != position) {
                    EventBus.getDefault().post(new IntHolder(position));
                    getItems().get(position).selected = true;
                    getItems().get(selectedIndex).selected = false;
                    selectedIndex = position;
                    // A full redraw is used because both the old row and the new row change
                    // appearance.
                    notifyDataSetChanged();
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class NavCardViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        public NavCardViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_text);
        }
    }
}
