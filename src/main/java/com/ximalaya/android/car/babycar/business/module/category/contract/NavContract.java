/*
 * Extends the card contract with category navigation. The presenter is told which child category
 * is selected. The model holds a HomeCategory and the selected index, hands back its children as
 * nav cards and loads albums for a child by page. The view marks the selected position and shows
 * the tags of the child categories.
 */
package com.ximalaya.android.car.babycar.business.module.category.contract;

import com.ximalaya.android.car.babycar.business.data.HomeCategory;
import com.ximalaya.android.car.babycar.business.module.category.model.SearchTag;
import com.ximalaya.ting.android.opensdk.request.DataResultCallback;

import java.lang.ref.Reference;
import java.util.List;

/**
 * Des: 分类
 */
public interface NavContract {

    abstract class NavPresenter<V extends NavContract.NavListView, M extends NavContract.NavModel>
            extends CardContract.CardPresenter<V, M> {
        public abstract void setCategoryIndex(int index);
    }

    /**
     * In NavDataLoader, setNavData has to be called before either load; without nav data that has
     * children, both loads report error -1.
     */
    interface NavModel extends CardContract.CardModel {

        void setNavData(HomeCategory category);

        void setCategoryIndex(int index);

        <T extends Reference<DataResultCallback>> void loadNavCards(T callback);

        <T extends Reference<DataResultCallback>> void loadChildCategory(int page, T callback);
    }

    interface NavListView extends CardContract.CardListView {

        /**
         * 设置选中位置
         */
        void setSelectedIndex(int index);

        /**
         * 把获取的子类目数据更新到tags
         */
        void showSearchTags(List<SearchTag> category);

    }
}
