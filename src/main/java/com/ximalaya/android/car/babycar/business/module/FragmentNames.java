/*
 * Holds the fully qualified class names of three sub-page fragments, in order: subscribed albums,
 * history list and download list. The strings come from Class.getName, so renaming or moving those
 * classes updates them automatically.
 */
package com.ximalaya.android.car.babycar.business.module;

import com.ximalaya.android.car.babycar.business.module.download.DownloadListFragment;
import com.ximalaya.android.car.babycar.business.module.album.list.HistoryListFragment;
import com.ximalaya.android.car.babycar.business.module.album.subscribe.SubscribedAlbumFragment;

public class FragmentNames {
    // 第一个子页
    public static final String FIRST_FRAGMENT_NAME = SubscribedAlbumFragment.class.getName();
    // 第二个子页
    public static final String SECOND_FRAGMENT_NAME = HistoryListFragment.class.getName();
    // 第三个子页
    public static final String THIRD_FRAGMENT_NAME = DownloadListFragment.class.getName();
}
