/*
 * Declares the view, presenter and model roles for a paged card list that can remove items and
 * show an empty state.
 */
package com.ximalaya.android.car.babycar.business.module.albumlist.contract;

import com.ximalaya.android.car.babycar.business.module.category.contract.CardContract;
import com.ximalaya.ting.android.opensdk.request.DataResultCallback;

import java.lang.ref.Reference;

public interface ListContract {
    interface ListView extends CardContract.CardListView{
        void showEmpty();
    }

    abstract class ListPresenter<V extends ListView,M extends ListModel> extends CardContract.CardPresenter<V,M>{
        public abstract void removeItem(Object data);

        /**
         * Clears the presenter's references first, then reloads from the first page through the
         * no-argument loadData.
         */
        public void refresh() {
            clearReferences();
            loadData();
        }
    }

    /**
     * Models report each page to the callback inside the given reference, not to a callback passed
     * directly.
     */
    interface ListModel extends CardContract.CardModel {
        void removeItem(Object data);

        <T extends Reference<DataResultCallback>> void loadPage(int page, T callbackRef);

    }
}
