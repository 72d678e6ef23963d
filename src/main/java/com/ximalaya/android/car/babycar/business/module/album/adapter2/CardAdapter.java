/*
 * Renders album items as a grid of cards whose layout and binding come from a CardBinder chosen
 * per item type. Each item's getItemType value becomes the RecyclerView view type.
 * createAlbumHolder asks the provider for that type's binder, inflates its layout and stores the
 * binder in the new holder, and bindViewHolder later fills the card with that same binder. The
 * optional ToggleScrollListener is switched back on when the last card is attached, which is how
 * the owning list learns it may ask for another page.
 */
package com.ximalaya.android.car.babycar.business.module.album.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.android.car.babycar.business.callback.ToggleScrollListener;
import com.ximalaya.android.car.babycar.business.callback.holder.BaseViewHolder2;
import com.ximalaya.android.car.babycar.business.module.category.binder.CardBinder;
import com.ximalaya.android.car.babycar.business.module.category.factory.CardBinderProvider;
import com.ximalaya.android.car.babycar.business.module.category.item.AlbumItemContract;
import com.ximalaya.ting.android.framework.util.AppContextHolder;
import com.ximalaya.ting.android.framework.util.EmptyUtil;

import java.util.List;

public class CardAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference: setItems stores the given list itself, and callers such as the list
     * fragment append later pages into it through getItems.
     */
    private List<AlbumItemContract> items;

    private CardBinderProvider binderProvider;
    private ToggleScrollListener scrollListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAlbumHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((AlbumViewHolder) holder, position);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        attachHolder((AlbumViewHolder) holder);
    }

    public CardAdapter(CardBinderProvider binderProvider) {
        this.binderProvider = binderProvider;
    }

    public void setScrollListener(ToggleScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public List<AlbumItemContract> getItems() {
        return items;
    }

    public void setItems(List<AlbumItemContract> items) {
        this.items = items;
    }

    public AlbumViewHolder createAlbumHolder(ViewGroup parent, int viewType) {
        CardBinder binder = binderProvider.getBinder(viewType);
        // Inflated with no parent, so the root's layout_ attributes are not applied and
        // RecyclerView supplies default layout params.
        View itemView = View.inflate(AppContextHolder.getContext(), binder.getLayoutId(), null);
        return new AlbumViewHolder(this, itemView, binder);
    }

    public void bindViewHolder(final AlbumViewHolder holder, int position) {
        holder.setAdapter(this);
        AlbumItemContract item = items.get(position);
        CardBinder binder = holder.getBinder();
        // The index is stored before binding, so the item carries the position it was last bound
        // to; the item is also the card's click listener.
        item.setIndex(position);
        binder.bind(holder, item, position);
        holder.itemView.setOnClickListener(item);
    }

    public void attachHolder(AlbumViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Matches only the final position: with 20 items, the holder at layout position 19
        // re-enables the listener. With no items the target is -1, and no holder has that
        // position.
        if (scrollListener != null && holder.getLayoutPosition() == getItemCount() - 1)
            scrollListener.setEnabled(true);
    }

    @Override
    public int getItemViewType(int position) {
        // A null list or a position past its end gives -1, which is passed to the binder provider
        // like any other type.
        return items != null && items.size() > position ? items.get(position).getItemType() : -1;
    }

    @Override
    public int getItemCount() {
        return EmptyUtil.isEmpty(items) ? 0 : items.size();
    }

    public static class AlbumViewHolder extends BaseViewHolder2 {

        private CardBinder binder;

        public AlbumViewHolder(RecyclerView.Adapter adapter, View itemView, CardBinder binder) {
            super(adapter, itemView);
            this.binder = binder;
        }

        public CardBinder getBinder() {
            return binder;
        }
    }
}
