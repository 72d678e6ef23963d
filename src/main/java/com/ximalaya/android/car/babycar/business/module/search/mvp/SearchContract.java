package com.ximalaya.android.car.babycar.business.module.search.mvp;

import com.ximalaya.android.car.babycar.base.BasePresenter;
import com.ximalaya.android.car.babycar.base.BaseModel;
import com.ximalaya.android.car.babycar.base.StateView;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;

import java.util.List;

public interface SearchContract {
    /**
     * Callbacks the presenter uses to push history, recommended albums and search results to the
     * screen.
     */
    interface View extends StateView {
        void showHistory(List<String> history);
        void showAlbums( AlbumList list);
        void showSearchResult(SearchAlbumList list);
    }

    interface Model extends BaseModel {
    }

    /**
     * Base for search presenters, fixing the view type to View and leaving the model type open.
     */
    abstract class Presenter<M extends Model> extends BasePresenter<View, M> {
    }
}
