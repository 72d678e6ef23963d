/*
 * Fragment for the download list: it reuses AlbumListFragment's card display and plugs in a
 * DownloadListPresenter, whose model reads albums from DownloadRecordCache.
 */
package com.ximalaya.android.car.babycar.business.module.download;

import android.support.annotation.Nullable;

import com.ximalaya.android.car.babycar.business.module.album.AlbumListFragment;
import com.ximalaya.android.car.babycar.business.module.category.contract.CardContract;
import com.ximalaya.android.car.babycar.business.module.download.contract.DownloadContract;
import com.ximalaya.android.car.babycar.business.module.download.presenter.DownloadListPresenter;
import com.ximalaya.ting.android.framework.mvp.presenter.BasePresenter;

/**
 * 下载拉取列表
 */
public class DownloadListFragment extends AlbumListFragment implements DownloadContract.DownloadView{

    public static DownloadListFragment newInstance() {
        DownloadListFragment fragment = new DownloadListFragment();
        return fragment;
    }

    @Nullable
    protected DownloadContract.DownloadPresenter newPresenter() {
        // Builds a fresh DownloadListPresenter on each call, so both presenter hooks get separate
        // instances.
        return new DownloadListPresenter();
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
     * Assumes getPresenter returns a DownloadPresenter. Removal then reaches DownloadListModel,
     * which drops the album from DownloadRecordCache by id.
     */
    @Override
    public void removeItem(Object data) {
        ((DownloadContract.DownloadPresenter)getPresenter()).removeItem(data);
    }

    /**
     * Empty-list text telling the user that nothing has been downloaded yet.
     */
    @Override
    public String getEmptyText() {
        return "您还没有下载过哦";
    }
}
