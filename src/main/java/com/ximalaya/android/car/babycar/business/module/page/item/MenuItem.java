/*
 * Menu tile whose execute does nothing; instead its three open methods each create a list fragment
 * for history, subscriptions or downloads, attach a fixed Chinese "title" argument, and show it
 * through Navigator.
 */
package com.ximalaya.android.car.babycar.business.module.page.item;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ximalaya.android.car.babycar.business.module.category.item.BaseAlbumItem;
import com.ximalaya.android.car.babycar.business.module.download.DownloadListFragment;
import com.ximalaya.android.car.babycar.business.module.album.list.HistoryListFragment;
import com.ximalaya.android.car.babycar.business.module.album.subscribe.SubscribedAlbumFragment;
import com.ximalaya.android.car.babycar.tools.Navigator;

public class MenuItem extends BaseAlbumItem {

    /**
     * Type 257 with a span size of 1, the same span as BannerItem and ShortcutItem.
     */
    @Override
    public int getItemType() {
        return 257;
    }

    @Override
    public int getSpanSize() {
        return 1;
    }

    @Override
    public void execute() {

    }

    /**
     * Each open method sets its arguments before calling Navigator.showFragment, so the title is
     * in place when the fragment starts.
     */
    public void openHistory() {
        Fragment fragment = HistoryListFragment.newInstance();
        Bundle args = new Bundle();
        // The label means "History"; the subscriptions and downloads pages get "Subscribed" and
        // "Downloads" the same way.
        args.putString("title", "历史");
        fragment.setArguments(args);
        Navigator.showFragment(fragment);
    }

    public void openSubscriptions() {
        Fragment fragment = SubscribedAlbumFragment.newInstance();
        Bundle args = new Bundle();
        args.putString("title", "订阅");
        fragment.setArguments(args);
        Navigator.showFragment(fragment);
    }

    public void openDownloads() {
        Fragment fragment = DownloadListFragment.newInstance();
        Bundle args = new Bundle();
        args.putString("title", "下载");
        fragment.setArguments(args);
        Navigator.showFragment(fragment);
    }
}
