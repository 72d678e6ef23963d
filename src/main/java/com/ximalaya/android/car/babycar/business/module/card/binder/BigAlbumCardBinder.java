/*
 * Shows a single large album cover. bind adds the cover layout to the holder once through the
 * shared asynchronous inflater, then renderData loads the AlbumCoverItem's cover URL into the
 * image view, with the pic_null drawable given to the image manager as the placeholder.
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
import com.ximalaya.android.car.babycar.business.module.page.item.AlbumCoverItem;
import com.ximalaya.ting.android.framework.image.ImageManager;
import com.ximalaya.ting.android.framework.util.AppContextHolder;
import com.ximalaya.ting.android.framework.util.EmptyUtil;

public class BigAlbumCardBinder implements CardBinder<AlbumCoverItem> {
    public BigAlbumCardBinder() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_big_album_card;
    }

    @Override
    public void bind(BaseViewHolder2 holder, AlbumCoverItem item, int index) {
        // The cover image view marks that the layout is already in this holder; without it,
        // rendering waits for the inflate callback.
        if (holder.findView(R.id.iv_in_big_album_card) == null) {
            InflaterHolder.getInflater().inflate(getLayoutId(), null, new AsyncLayoutInflater.OnInflateFinishedListener() {
                @Override
                public void onInflateFinished(@NonNull View view, int resid, @Nullable ViewGroup parent) {
                    // Binding again before this inflate finished queues a second one: only the
                    // first adds the layout, and the callbacks render in bind order, so the last
                    // item bound shows.
                    if (holder.findView(R.id.iv_in_big_album_card) == null) {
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
     * Only the cover is rendered, and index is not used. When EmptyUtil reports the URL empty, no
     * display call is made and the image view is left as it was.
     */
    private void renderData(final BaseViewHolder2 holder, final AlbumCoverItem coverItem, int index) {
        if (!EmptyUtil.isEmpty(coverItem.getCoverUrl())) {
            ImageManager.getInstance(AppContextHolder.getContext()).display(holder.findView(R.id.iv_in_big_album_card), coverItem.getCoverUrl(), R.drawable.pic_null);
        }
    }
}
