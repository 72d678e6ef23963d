/*
 * Declares the view, presenter and model roles for the download card list, like ListContract but
 * without a refresh method.
 */
package com.ximalaya.android.car.babycar.business.module.download.contract;

import com.ximalaya.android.car.babycar.business.module.category.contract.CardContract;
import com.ximalaya.ting.android.opensdk.request.DataResultCallback;

import java.lang.ref.Reference;

public interface DownloadContract {
    interface DownloadView extends CardContract.CardListView{
        void showEmpty();
    }

    abstract class DownloadPresenter<V extends DownloadView, M extends DownloadModel> extends CardContract.CardPresenter<V,M>{
        public abstract void removeItem(Object data);
    }

    /**
     * loadPage hands its result to the callback held in the reference, which may be empty by the
     * time the result arrives.
     */
    interface DownloadModel extends CardContract.CardModel {
        void removeItem(Object data);

        <T extends Reference<DataResultCallback>> void loadPage(int page, T callbackRef);

    }
}
