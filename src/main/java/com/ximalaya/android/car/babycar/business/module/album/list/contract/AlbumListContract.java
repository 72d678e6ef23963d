/*
 * Declares the presenter, model and view roles for a paged album list on top of the card contract:
 * the model loads a page and removes entries, the presenter forwards removals, and the view adds
 * an empty state.
 */
package com.ximalaya.android.car.babycar.business.module.album.list.contract;

import com.ximalaya.android.car.babycar.business.module.category.contract.CardContract;
import com.ximalaya.ting.android.opensdk.request.DataResultCallback;

import java.lang.ref.Reference;

public interface AlbumListContract {

    abstract class AlbumListBasePresenter<V extends AlbumListView, M extends AlbumListModel> extends CardContract.CardPresenter<V, M> {
        public abstract void removeItem(Object item);
    }

    interface AlbumListModel extends CardContract.CardModel {

        <T extends Reference<DataResultCallback>> void loadAlbums(int page, T requestCallback);

        void removeItem(Object item);
    }

    interface AlbumListView extends CardContract.CardListView {
        void showEmpty();
    }
}
