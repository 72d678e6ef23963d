/*
 * Drives the album list screen: it creates AlbumListModelImpl as its model, asks it for pages,
 * pushes the returned cards to the view, and forwards removals to the model. Every callback checks
 * that the view is still present before using it, so a result that arrives after the view is gone
 * is dropped. loadData always requests page 1 and shows the empty state on an empty or failed
 * result; loadData(page) only clears the list in those cases.
 */
package com.ximalaya.android.car.babycar.business.module.album.list.presenter;

import android.os.Bundle;

import com.ximalaya.android.car.babycar.business.callback.RequestCallback;
import com.ximalaya.android.car.babycar.business.module.album.list.contract.AlbumListContract;
import com.ximalaya.android.car.babycar.business.module.album.list.model.AlbumListModelImpl;
import com.ximalaya.ting.android.framework.mvp.model.Model;
import com.ximalaya.ting.android.framework.util.EmptyUtil;

import java.util.List;

public class AlbumListPresenter extends AlbumListContract.AlbumListBasePresenter {

    /**
     * No bundle arguments are read.
     */
    @Override
    public void init(Bundle bundle) {

    }

    @Override
    public void loadData() {

        ((AlbumListContract.AlbumListModel) getModel()).loadAlbums(1, new RequestCallback() {
            @Override
            public void onSuccess(Object items) {
                // A non-empty result is passed to showCards as a List of cards.
                if (EmptyUtil.isNotEmpty(items)) {
                    if (EmptyUtil.isNotEmpty(getView())) {
                        ((AlbumListContract.AlbumListView) getView()).showCards((List) items);
                    }
                } else {
                    // Cards are cleared with null first, then the empty state is shown.
                    if (EmptyUtil.isNotEmpty(getView())) {
                        ((AlbumListContract.AlbumListView) getView()).showCards(null);
                        ((AlbumListContract.AlbumListView) getView()).showEmpty();
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                // AlbumListModelImpl reports an empty history page through onError, so this branch
                // is the one that shows the empty state when there is no history.
                if (EmptyUtil.isNotEmpty(getView())) {
                    ((AlbumListContract.AlbumListView) getView()).showCards(null);
                    ((AlbumListContract.AlbumListView) getView()).showEmpty();
                }
            }
        }.attach(this).getCallback());
    }

    /**
     * Loads the given page. Unlike loadData(), an empty or failed
     * result only clears the list and never calls showEmpty.
     */
    @Override
    public void loadData(int page) {
        ((AlbumListContract.AlbumListModel) getModel()).loadAlbums(page, new RequestCallback() {
            @Override
            public void onSuccess(Object items) {
                if (EmptyUtil.isNotEmpty(items)) {
                    if (EmptyUtil.isNotEmpty(getView())) {
                        ((AlbumListContract.AlbumListView) getView()).showCards((List) items);
                    }
                } else {
                    if (EmptyUtil.isNotEmpty(getView())) {
                        ((AlbumListContract.AlbumListView) getView()).showCards(null);
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                if (EmptyUtil.isNotEmpty(getView())) {
                    ((AlbumListContract.AlbumListView) getView()).showCards(null);
                }
            }
        }.attach(this).getCallback());
    }

    @Override
    public Model createModel() {
        // Delegates to createListModel, so overriding that one method changes the model this
        // presenter uses.
        return createListModel();
    }

    /**
     * Public and non-final, so a subclass can supply another list model without touching
     * createModel.
     */
    public AlbumListContract.AlbumListModel createListModel() {
        return new AlbumListModelImpl();
    }

    /**
     * Only deletes from the model's store; nothing here reloads or updates the view.
     */
    @Override
    public void removeItem(Object item) {
        ((AlbumListContract.AlbumListModel) getModel()).removeItem(item);
    }
}
