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
import com.ximalaya.android.car.babycar.business.module.page.item.CategoryItem;

/**
 * Binds a category navigation card with a name and an icon, inflating its layout into the holder
 * on first use.
 */
public class AlbumNavCardBinder implements CardBinder<CategoryItem> {
    public AlbumNavCardBinder() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_album_nav_card;
    }

    @Override
    public void bind(BaseViewHolder2 holder, CategoryItem item, int index) {
        // A missing text view means this holder has no inflated layout yet; rendering then waits
        // for the asynchronous inflate.
        if (holder.findView(R.id.tv_in_album_nav_card) == null) {
            InflaterHolder.getInflater().inflate(getLayoutId(), null, new AsyncLayoutInflater.OnInflateFinishedListener() {
                @Override
                public void onInflateFinished(@NonNull View view, int resid, @Nullable ViewGroup parent) {
                    // Binding again before this inflate finished queues a second one: only the
                    // first adds the layout, and the callbacks render in bind order, so the last
                    // item bound shows.
                    if (holder.findView(R.id.tv_in_album_nav_card) == null) {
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
     * getIconResId is used directly as a drawable resource id, so it must hold a valid resource.
     */
    private void renderData(final BaseViewHolder2 holder, final CategoryItem item, int index) {
        ((TextView) holder.findView(R.id.tv_in_album_nav_card)).setText(item.getCategoryName());
        ((ImageView) holder.findView(R.id.iv_in_album_nav_card)).setImageResource(item.getIconResId());
    }
}
