/*
 * Binds an AlbumItem to a card holder, showing the cover, the track count with a 集 suffix and the
 * title, plus a delete icon that appears only in select mode. When the holder has no track-count
 * view yet, the card layout is inflated asynchronously and added to the holder's itemView, and the
 * fields are filled once inflation finishes. Later binds reuse the added layout directly. Tapping
 * the delete icon calls the item's postAlbumEvent.
 */
package com.ximalaya.android.car.babycar.business.module.album.card;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.AsyncLayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ximalaya.android.car.babycar.R;
import com.ximalaya.android.car.babycar.business.callback.holder.BaseViewHolder2;
import com.ximalaya.android.car.babycar.business.module.album.item.AlbumItem;
import com.ximalaya.android.car.babycar.business.module.album.selection.SelectableListAdapter;
import com.ximalaya.android.car.babycar.business.module.category.binder.CardBinder;
import com.ximalaya.android.car.babycar.business.module.common.InflaterHolder;
import com.ximalaya.ting.android.framework.image.ImageManager;
import com.ximalaya.ting.android.framework.util.AppContextHolder;

public class AlbumCardBinder implements CardBinder<AlbumItem> {

    @Override
    public int getLayoutId() {
        return R.layout.layout_func_album_data_card;
    }

    /**
     * The track-count view marks that the card layout is already in this holder. The itemView must
     * be a ViewGroup for the addView cast.
     */
    @Override
    public void bind(final BaseViewHolder2 holder, final AlbumItem item, final int position) {
        if (holder.findView(R.id.tv_num_album_card) == null) {
            InflaterHolder
                    .getInflater()
                    .inflate(getLayoutId(), null, new AsyncLayoutInflater.OnInflateFinishedListener() {
                        @Override
                        public void onInflateFinished(@NonNull View view, int i, @Nullable ViewGroup viewGroup) {
                            // Binding again before this inflate finished queues a second one:
                            // only the first adds the layout, and the callbacks render in bind
                            // order, so the last item bound shows.
                            if (holder.findView(R.id.tv_num_album_card) == null) {
                                ((ViewGroup) holder.itemView).addView(view);
                            }
                            bindCard(holder, item, position);
                        }
                    });
        } else {
            bindCard(holder, item, position);
        }
    }

    /**
     * Casts the holder's adapter to SelectableListAdapter, so this binder works only under that
     * adapter.
     */
    private void bindCard(BaseViewHolder2 holder, final AlbumItem item, int position) {

        // Without a cover URL display shows the placeholder, so a recycled cover does not stay.
        ImageManager.getInstance(AppContextHolder.getContext()).display(holder.findView(R.id.iv_album_card), item.getCoverUrl(), R.drawable.pic_null);

        ((TextView) holder.findView(R.id.tv_num_album_card)).setText(item.getTrackCount() + "集");
        ((TextView) holder.findView(R.id.tv_title_album_card)).setText(item.getAlbumTitle());

        if (((SelectableListAdapter) holder.getAdapter()).isSelectMode()) {
            holder.findView(R.id.iv_delete).setVisibility(View.VISIBLE);
        } else {
            holder.findView(R.id.iv_delete).setVisibility(View.GONE);
        }

        // The listener is replaced on every bind, so a recycled holder deletes the item it
        // currently shows and not an earlier one.
        holder.findView(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.postAlbumEvent();
            }
        });
    }

}
