/*
 * Connects a card list view to an AlbumListModel: loadData asks the model for a page and passes
 * the result to the view's showCards, and removeItem forwards deletions to the model. Results come
 * back through the wrapper from attach(this).getCallback(). Each callback checks that a view is
 * present before touching it.
 */
package com.ximalaya.android.car.babycar.business.module.album.albumlist.presenter;

import android.os.Bundle;

import com.ximalaya.android.car.babycar.business.callback.RequestCallback;
import com.ximalaya.android.car.babycar.business.module.albumlist.contract.ListContract;
import com.ximalaya.android.car.babycar.business.module.albumlist.model.AlbumListModel;
import com.ximalaya.ting.android.framework.mvp.model.Model;
import com.ximalaya.ting.android.framework.util.EmptyUtil;

import java.util.List;

public class AlbumListPresenter extends ListContract.ListPresenter<ListContract.ListView,ListContract.ListModel> {

    /**
     * Returns whatever createModel builds, here an AlbumListModel.
     */
    public Model createBaseModel() {
        return createModel();
    }

    @Override
    public void init(Bundle bundle) {

    }

    @Override
    public void loadData(int page) {
        getModel().loadPage(page, new RequestCallback() {
            @Override
            public void onSuccess(Object object) {
                if (EmptyUtil.isNotEmpty(AlbumListPresenter.this.getView())) {
                    AlbumListPresenter.this.getView().showCards((List) object);
                }
            }

            // For a later page an error only clears the cards with null. Unlike the first-page
            // load it does not call showEmpty, so a page with no ids leaves no empty state.
            @Override
            public void onError(int code, String message) {
                if (EmptyUtil.isNotEmpty(AlbumListPresenter.this.getView())) {
                    AlbumListPresenter.this.getView().showCards(null);
                }
            }
        }.attach(this).getCallback());
    }

    @Override
    public void loadData() {
        getModel().loadPage(1, new RequestCallback() {
            @Override
            public void onSuccess(Object object) {
                if (EmptyUtil.isNotEmpty(AlbumListPresenter.this.getView())) {
                    AlbumListPresenter.this.getView().showCards((List) object);
                }
            }

            // On page 1, any error clears the cards and then shows the empty state. This includes
            // AlbumListModel's -1 error for a page with no ids.
            @Override
            public void onError(int code, String message) {
                if (EmptyUtil.isNotEmpty(AlbumListPresenter.this.getView())) {
                    AlbumListPresenter.this.getView().showCards(null);
                    AlbumListPresenter.this.getView().showEmpty();
                }
            }
        }.attach(this).getCallback());
    }

    public ListContract.ListModel createModel() {
        return new AlbumListModel();
    }

    @Override
    public void removeItem(Object data) {
        getModel().removeItem(data);
    }
}
