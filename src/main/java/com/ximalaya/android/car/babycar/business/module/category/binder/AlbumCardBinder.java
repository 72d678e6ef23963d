/*
 * Binds an AlbumItem to an album card. When the holder's view does not yet contain the card's
 * track-count view, the layout is inflated asynchronously with the inflater from InflaterHolder
 * and attached to the holder's itemView, and then the data is filled in. Otherwise the data is
 * filled in at once. Either way the cover, the track count and the title are read from the item
 * and set on the card's views.
 */
package com.ximalaya.android.car.babycar.business.module.category.binder;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.AsyncLayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ximalaya.android.car.babycar.R;
import com.ximalaya.android.car.babycar.business.callback.holder.BaseViewHolder2;
import com.ximalaya.android.car.babycar.business.module.category.item.AlbumItem;
import com.ximalaya.android.car.babycar.business.module.common.InflaterHolder;
import com.ximalaya.ting.android.framework.image.ImageManager;
import com.ximalaya.ting.android.framework.util.AppContextHolder;

/**
 * Des:专辑卡片
 */
public class AlbumCardBinder implements CardBinder<AlbumItem> {
    @Override
    public int getLayoutId() {
        return R.layout.layout_album_data_card;
    }

    @Override
    public void bind(BaseViewHolder2 holder, AlbumItem item, int position) {
        // 卡片布局尚未加载时先异步加载，再填充数据
        if (holder.findView(R.id.tv_num_album_card) == null){
            // The layout is inflated without a parent and added in the callback, so the holder's
            // itemView must be a ViewGroup for that cast to succeed.
            InflaterHolder.getInflater().inflate(getLayoutId(), null,
                    new AsyncLayoutInflater.OnInflateFinishedListener() {
                        @Override
                        public void onInflateFinished(@NonNull View view, int resid,
                                                      @Nullable ViewGroup parent) {
                            // Binding again before this inflate finished queues a second one: only
                            // the first adds the layout, and the callbacks render in bind order, so
                            // the last item bound shows.
                            if (holder.findView(R.id.tv_num_album_card) == null) {
                                ((ViewGroup) holder.itemView).addView(view);
                            }
                            renderData(holder, item, position);
                        }
                    });
        }else {
            renderData(holder, item, position);
        }
    }

    /**
     * Expects the card layout to be attached already, since it looks up the cover, count and title
     * views by id. A track count of 12 is shown as "12集".
     */
    private void renderData(BaseViewHolder2 holder, AlbumItem item, int position) {
        // Without a URL display shows the placeholder, so a recycled cover does not stay.
        ImageManager.getInstance(AppContextHolder.getContext()).display
                (holder.findView(R.id.iv_album_card), item.getCoverUrl(), R
                        .drawable.pic_null);

        ((TextView) holder.findView(R.id.tv_num_album_card)).setText(String.valueOf(item
                .getTrackCount()) + "集");
        ((TextView) holder.findView(R.id.tv_title_album_card)).setText(item.getTitle());
    }
}
