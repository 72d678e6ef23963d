/*
 * A list screen for subscribed albums backed by AlbumListPresenter. Each of the two presenter
 * hooks builds a new presenter through createSubscribePresenter. Deletions made in manage mode are
 * passed to the presenter's removeItem. Each PlayStateChangedEvent resets the adapter and asks the
 * presenter to refresh.
 */
package com.ximalaya.android.car.babycar.business.module.album.subscribe;

import android.support.annotation.Nullable;

import com.ximalaya.android.car.babycar.business.event.PlayStateChangedEvent;
import com.ximalaya.android.car.babycar.business.module.album.AlbumListFragment;
import com.ximalaya.android.car.babycar.business.module.albumlist.contract.ListContract;
import com.ximalaya.android.car.babycar.business.module.album.albumlist.presenter.AlbumListPresenter;
import com.ximalaya.android.car.babycar.business.module.category.contract.CardContract;
import com.ximalaya.ting.android.framework.mvp.presenter.BasePresenter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SubscribedAlbumFragment extends AlbumListFragment implements ListContract.ListView {

    @Nullable
    @Override
    protected BasePresenter createPresenter() {
        return createSubscribePresenter();
    }

    public static SubscribedAlbumFragment newInstance() {
        SubscribedAlbumFragment fragment = new SubscribedAlbumFragment();
        return fragment;
    }

    @Nullable
    @Override
    protected CardContract.CardPresenter newPresenter() {
        return createSubscribePresenter();
    }

    @Nullable
    protected ListContract.ListPresenter createSubscribePresenter() {
        return new AlbumListPresenter();
    }


    @Override
    public void removeItem(Object data) {
        ((ListContract.ListPresenter) getPresenter()).removeItem(data);
    }


    @Override
    public String getEmptyText() {
        return "您还没有订阅过哦";
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCollectionChangedEvent(PlayStateChangedEvent changedEvent) {
        resetAdapter();
        ((ListContract.ListPresenter) getPresenter()).refresh();
    }
}
