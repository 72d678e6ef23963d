/*
 * Groups the three roles of a paged card screen. A presenter is initialised from a Bundle and is
 * asked to load a page. A model loads album lists and guess-like albums for a page and reports
 * back through a Reference to a DataResultCallback. A view shows the resulting card items and
 * switches a loading indicator on and off.
 */
package com.ximalaya.android.car.babycar.business.module.category.contract;

import android.os.Bundle;

import com.ximalaya.android.car.babycar.base.BasePresenter;
import com.ximalaya.android.car.babycar.base.BaseModel;
import com.ximalaya.android.car.babycar.base.StateView;
import com.ximalaya.android.car.babycar.business.module.category.item.AlbumItemContract;
import com.ximalaya.ting.android.opensdk.request.DataResultCallback;

import java.lang.ref.Reference;
import java.util.List;

/**
 * 卡片页面中 presenter、数据加载层与视图层之间的接口
 */
public interface CardContract {

    abstract class CardPresenter<V extends CardContract.CardListView, M extends CardContract.CardModel>
            extends BasePresenter<V, M> {
        public abstract void init(Bundle bundle);

        public abstract void loadData(int page);
    }

    /**
     * Callbacks arrive wrapped in a Reference, and AlbumDataLoader checks get() for null before it
     * delivers any result, so a cleared reference receives nothing.
     */
    interface CardModel extends BaseModel {

        <T extends Reference<DataResultCallback>> void loadAlbumList(int page, T callback);

        <T extends Reference<DataResultCallback>> void loadGuessLikeAlbums(int page, T callback);
    }

    interface CardListView extends StateView {

        void showCards(List<AlbumItemContract> items);

        void showLoading();

        void hideLoading();
    }
}
