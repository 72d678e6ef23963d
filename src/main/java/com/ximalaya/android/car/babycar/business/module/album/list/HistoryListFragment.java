/*
 * Fragment for the history list: it reuses AlbumListFragment's card display and supplies its own
 * presenter, removal path and empty text.
 */
package com.ximalaya.android.car.babycar.business.module.album.list;

import android.support.annotation.Nullable;

import com.ximalaya.android.car.babycar.business.module.album.list.contract.AlbumListContract;
import com.ximalaya.android.car.babycar.business.module.album.list.presenter.AlbumListPresenter;
import com.ximalaya.android.car.babycar.business.module.album.AlbumListFragment;
import com.ximalaya.android.car.babycar.business.module.category.contract.CardContract;
import com.ximalaya.ting.android.framework.mvp.presenter.BasePresenter;

/**
 * 历史拉取列表
 */
public class HistoryListFragment extends AlbumListFragment implements AlbumListContract.AlbumListView{

    public static HistoryListFragment newInstance() {
        HistoryListFragment fragment = new HistoryListFragment();
        return fragment;
    }

    @Nullable
    protected AlbumListContract.AlbumListBasePresenter newPresenter() {
        // Each call builds a new presenter, so the base hook and the card hook each receive a
        // separate instance.
        return new AlbumListPresenter();
    }

    /**
     * Base hook and card hook must give the same presenter type, or the cast in removeItem fails.
     */
    @Nullable
    protected BasePresenter createBasePresenter() {
        return newPresenter();
    }

    @Nullable
    @Override
    protected CardContract.CardPresenter createPresenter() {
        return newPresenter();
    }

    /**
     * Casts the active presenter to AlbumListBasePresenter; a presenter of any other type here
     * throws ClassCastException.
     */
    @Override
    public void removeItem(Object data) {
        ((AlbumListContract.AlbumListBasePresenter)getPresenter()).removeItem(data);
    }

    /**
     * Empty-list text; it tells the user that nothing has been browsed yet.
     */
    @Override
    public String getEmptyText() {
        return "您还没有浏览过哦";
    }
}
