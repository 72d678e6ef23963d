/*
 * Renders a small horizontal shortcut card: bind adds the layout to the holder once through the
 * shared asynchronous inflater, then fills the title text and icon from the ShortcutItem.
 */
package com.ximalaya.android.car.babycar.business.module.card.binder;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.AsyncLayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.android.car.babycar.R;
import com.ximalaya.android.car.babycar.business.callback.holder.BaseViewHolder2;
import com.ximalaya.android.car.babycar.business.module.category.binder.CardBinder;
import com.ximalaya.android.car.babycar.business.module.common.InflaterHolder;
import com.ximalaya.android.car.babycar.business.module.page.item.ShortcutItem;

public class HSmallCardBinder implements CardBinder<ShortcutItem> {
    public HSmallCardBinder() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_h_small_card;
    }

    @Override
    public void bind(BaseViewHolder2 holder, ShortcutItem item, int index) {
        // The title text view marks that the layout is already in this holder. Until it exists,
        // rendering waits for the inflate callback, because the views it writes are not there yet.
        if (holder.findView(R.id.tv_in_h_small_card) == null) {
            InflaterHolder.getInflater().inflate(getLayoutId(), null, new AsyncLayoutInflater.OnInflateFinishedListener() {
                @Override
                public void onInflateFinished(@NonNull View view, int resid, @Nullable ViewGroup parent) {
                    // Binding again before this inflate finished queues a second one: only the
                    // first adds the layout, and the callbacks render in bind order, so the last
                    // item bound shows.
                    if (holder.findView(R.id.tv_in_h_small_card) == null) {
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
     * Reads the item's public title and iconRes fields. iconRes goes straight to setImageResource,
     * so it must name a drawable resource. index is not used.
     */
    private void renderData(final BaseViewHolder2 holder, final ShortcutItem shortcutItem, int index) {
        ((TextView) holder.findView(R.id.tv_in_h_small_card)).setText(shortcutItem.title);
        ((ImageView) holder.findView(R.id.iv_in_h_small_card)).setImageResource(shortcutItem.iconRes);
    }
}
