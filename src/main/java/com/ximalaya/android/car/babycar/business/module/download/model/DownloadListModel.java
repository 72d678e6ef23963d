/*
 * Loads one page of downloaded albums from DownloadRecordCache and wraps each in an AlbumItem card
 * tagged with FragmentNames.THIRD_FRAGMENT_NAME. Both success and error go to the callback held in
 * the given reference, and are skipped if it is empty. removeItem removes an album from the same
 * cache by its id.
 */
package com.ximalaya.android.car.babycar.business.module.download.model;

import android.support.annotation.Nullable;

import com.ximalaya.android.car.babycar.business.downloads.DownloadRecordCache;
import com.ximalaya.android.car.babycar.business.module.FragmentNames;
import com.ximalaya.android.car.babycar.business.module.album.item.AlbumItem;
import com.ximalaya.android.car.babycar.business.module.category.item.AlbumItemContract;
import com.ximalaya.android.car.babycar.business.module.category.model.AlbumDataLoader;
import com.ximalaya.android.car.babycar.business.module.download.contract.DownloadContract;
import com.ximalaya.ting.android.framework.util.EmptyUtil;
import com.ximalaya.ting.android.opensdk.request.DataResultCallback;
import com.ximalaya.ting.android.opensdk.model.album.Album;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.List;

public class DownloadListModel extends AlbumDataLoader implements DownloadContract.DownloadModel {

    @Override
    public <T extends Reference<DataResultCallback>> void loadPage(int page, T callbackRef) {
        DownloadRecordCache.getInstance().loadAlbums(page, new DataResultCallback<List<Album>>() {
            @Override
            public void onSuccess(@Nullable List<Album> albumList) {
                // A null album list still ends as a success with an empty list, so the presenter
                // shows no cards instead of taking its error path. For example, three albums with
                // one empty give two items.
                List cardDataList = new ArrayList();

                if (albumList != null) {
                    for (Album album: albumList) {
                        // Entries that EmptyUtil counts as empty are skipped and produce no card.
                        if (EmptyUtil.isNotEmpty(album)) {
                            AlbumItemContract dataItem = new AlbumItem(album);
                            dataItem.setTag(FragmentNames.THIRD_FRAGMENT_NAME);
                            cardDataList.add(dataItem);
                        }
                    }
                }

                // Skipped when the callback has been released before loading finished; it is read
                // once, so it cannot be cleared between the check and the call.
                DataResultCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onSuccess(cardDataList);
                }
            }

            @Override
            public void onError(int i, String s) {
                // Read once for the same reason as in onSuccess.
                DataResultCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onError(i, s);
                }
            }
        });
    }

    @Override
    public void removeItem(Object data) {
        // Expects an Album; any other type throws ClassCastException.
        DownloadRecordCache.getInstance().removeAlbum(((Album)data).getId());
    }
}
