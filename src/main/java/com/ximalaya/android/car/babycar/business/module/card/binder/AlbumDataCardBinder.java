/*
 * Renders an album card into a recycled view holder. The first time, bind adds the album layout to
 * the holder's item view through the shared asynchronous inflater and then fills it. Later binds
 * of the same holder skip inflation and go straight to renderData. The cover image, track-count
 * text and title all come from the AlbumItem.
 */
package com.ximalaya.android.car.babycar.business.module.card.binder;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.AsyncLayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ximalaya.android.car.babycar.R;
import com.ximalaya.android.car.babycar.business.callback.holder.BaseViewHolder2;
import com.ximalaya.android.car.babycar.business.module.category.binder.CardBinder;
import com.ximalaya.android.car.babycar.business.module.common.InflaterHolder;
import com.ximalaya.android.car.babycar.business.module.page.item.AlbumItem;
import com.ximalaya.ting.android.framework.image.ImageManager;
import com.ximalaya.ting.android.framework.util.AppContextHolder;

public class AlbumDataCardBinder implements CardBinder<AlbumItem> {
    public AlbumDataCardBinder() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_album_data_card_main;
    }

    @Override
    public void bind(BaseViewHolder2 holder, AlbumItem item, int index) {
        // The track-count text view is the marker that the layout is already in this holder. While
        // it is absent, inflation runs off the main thread and renderData waits for the callback,
        // because the views it writes do not exist yet.
        if (holder.findView(R.id.tv_num_album_card) == null) {
            InflaterHolder.getInflater().inflate(getLayoutId(), null, new AsyncLayoutInflater.OnInflateFinishedListener() {
                @Override
                public void onInflateFinished(@NonNull View view, int resid, @Nullable ViewGroup parent) {
                    // Binding again before this inflate finished queues a second one: only the
                    // first adds the layout, and the callbacks render in bind order, so the last
                    // item bound shows.
                    if (holder.findView(R.id.tv_num_album_card) == null) {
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
     * Writes into views found by id under the holder, so it must run only after the layout has
     * been added. The count is shown as the number followed by 集; for example, a track count of 12
     * gives 12集.
     */
    private void renderData(final BaseViewHolder2 holder, final AlbumItem albumItem, int index) {
        // With no cover URL display shows the placeholder, so a recycled cover does not stay.
        ImageManager.getInstance(AppContextHolder.getContext()).display(holder.findView(R.id.iv_album_card), albumItem.getCoverUrl(), R.drawable.pic_null);
        ((TextView) holder.findView(R.id.tv_num_album_card)).setText(String.valueOf(albumItem.getTrackCount()) + "集");
        ((TextView) holder.findView(R.id.tv_title_album_card)).setText(albumItem.getTitle());
    }
}
