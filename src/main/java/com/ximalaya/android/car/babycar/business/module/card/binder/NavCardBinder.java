/*
 * Renders a menu card with history, subscriptions and downloads entries. bind adds the layout once
 * through the shared asynchronous inflater, and renderData attaches this binder as the click
 * listener of all three entry views and tags each with the MenuItem. onClick reads the item back
 * from the tag and calls the open method that matches the clicked view's id.
 */
package com.ximalaya.android.car.babycar.business.module.card.binder;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.AsyncLayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.android.car.babycar.R;
import com.ximalaya.android.car.babycar.business.callback.holder.BaseViewHolder2;
import com.ximalaya.android.car.babycar.business.module.category.binder.CardBinder;
import com.ximalaya.android.car.babycar.business.module.common.InflaterHolder;
import com.ximalaya.android.car.babycar.business.module.page.item.MenuItem;
import com.ximalaya.ting.android.framework.util.EmptyUtil;

public class NavCardBinder implements View.OnClickListener, CardBinder<MenuItem> {
    public NavCardBinder() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_nav_card;
    }

    @Override
    public void bind(BaseViewHolder2 holder, MenuItem item, int index) {
        // The history entry view marks that the layout is already in this holder.
        if (holder.findView(R.id.v_history_in_nav_card) == null) {
            InflaterHolder.getInflater().inflate(getLayoutId(), null, new AsyncLayoutInflater.OnInflateFinishedListener() {
                @Override
                public void onInflateFinished(@NonNull View view, int resid, @Nullable ViewGroup parent) {
                    // Binding again before this inflate finished queues a second one: only the
                    // first adds the layout, and the callbacks render in bind order, so the last
                    // item bound shows.
                    if (holder.findView(R.id.v_history_in_nav_card) == null) {
                        ((ViewGroup) holder.itemView).addView(view);
                    }
                    renderData(holder, item, index);
                }
            });
        } else {
            renderData(holder, item, index);
        }
    }

    /**
     * Binding the holder again replaces the tags, so a click always acts on the item bound most
     * recently; index is not used.
     */
    private void renderData(BaseViewHolder2 holder, MenuItem navItem, int index) {
        holder.findView(R.id.v_history_in_nav_card).setOnClickListener(this);
        holder.findView(R.id.v_history_in_nav_card).setTag(navItem);
        holder.findView(R.id.v_collect_in_nav_card).setOnClickListener(this);
        holder.findView(R.id.v_collect_in_nav_card).setTag(navItem);
        holder.findView(R.id.v_download_in_nav_card).setOnClickListener(this);
        holder.findView(R.id.v_download_in_nav_card).setTag(navItem);
    }

    @Override
    public void onClick(View v) {
        // The item travels in the view's tag, so one listener serves every holder. When EmptyUtil
        // reports it empty, the click does nothing, and ids other than the three entries fall
        // through the switch with no effect.
        MenuItem navItem = (MenuItem) v.getTag();
        if (!EmptyUtil.isEmpty(navItem)) {
            switch (v.getId()) {
                case R.id.v_history_in_nav_card:
                    navItem.openHistory();
                    break;
                case R.id.v_collect_in_nav_card:
                    navItem.openSubscriptions();
                    break;
                case R.id.v_download_in_nav_card:
                    navItem.openDownloads();
                    break;
            }
        }
    }
}
