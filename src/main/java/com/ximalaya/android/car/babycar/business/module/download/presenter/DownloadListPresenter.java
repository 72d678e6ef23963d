/*
 * Drives the download card list: loadData asks DownloadListModel for a page and gives the result
 * to the view's showCards, and removeItem forwards to the model. Each request passes the model a
 * reference from attach(this).getCallback(). Each callback checks that a view is still present
 * before using it.
 */
package com.ximalaya.android.car.babycar.business.module.download.presenter;

import android.os.Bundle;

import com.ximalaya.android.car.babycar.business.callback.RequestCallback;
import com.ximalaya.android.car.babycar.business.module.download.contract.DownloadContract;
import com.ximalaya.android.car.babycar.business.module.download.model.DownloadListModel;
import com.ximalaya.ting.android.framework.mvp.model.Model;
import com.ximalaya.ting.android.framework.util.EmptyUtil;

import java.util.List;

public class DownloadListPresenter extends DownloadContract.DownloadPresenter<DownloadContract.DownloadView,DownloadContract.DownloadModel>{

    /**
     * Returns createModel's result, a DownloadListModel.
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
                if (EmptyUtil.isNotEmpty(DownloadListPresenter.this.getView())) {
                    DownloadListPresenter.this.getView().showCards((List) object);
                }
            }

            // For a later page an error only clears the cards; showEmpty is called only after a
            // first-page failure.
            @Override
            public void onError(int code, String message) {
                if (EmptyUtil.isNotEmpty(DownloadListPresenter.this.getView())) {
                    DownloadListPresenter.this.getView().showCards(null);
                }
            }
        }.attach(this).getCallback());
    }

    @Override
    public void loadData() {
        // Requests page 1, like loadData(1); only the error handling below differs.
        getModel().loadPage(1, new RequestCallback() {
            @Override
            public void onSuccess(Object object) {
                if (EmptyUtil.isNotEmpty(DownloadListPresenter.this.getView())) {
                    DownloadListPresenter.this.getView().showCards((List) object);
                }
            }

            // A first-page failure clears the cards and then shows the empty state. An empty
            // download list does not come here, because it arrives as a success with no items.
            @Override
            public void onError(int code, String message) {
                if (EmptyUtil.isNotEmpty(DownloadListPresenter.this.getView())) {
                    DownloadListPresenter.this.getView().showCards(null);
                    DownloadListPresenter.this.getView().showEmpty();
                }
            }
        }.attach(this).getCallback());
    }

    public DownloadContract.DownloadModel createModel() {
        return new DownloadListModel();
    }

    @Override
    public void removeItem(Object data) {
        getModel().removeItem(data);
    }
}
