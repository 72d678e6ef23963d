/*
 * Serves pages of listening history from HistoryAlbumStore as PlaylistItem cards and deletes
 * entries from that store. loadAlbums reads the page and answers on the calling thread through a
 * callback held by a reference, reporting an empty page as an error with code -1 rather than as an
 * empty success.
 */
package com.ximalaya.android.car.babycar.business.module.album.list.model;

import com.ximalaya.android.car.babycar.business.data.store.HistoryAlbumStore;
import com.ximalaya.android.car.babycar.business.core.album.model.AlbumInfo;
import com.ximalaya.android.car.babycar.business.module.album.item.PlaylistItem;
import com.ximalaya.android.car.babycar.business.module.album.list.contract.AlbumListContract;
import com.ximalaya.android.car.babycar.business.module.category.model.AlbumDataLoader;
import com.ximalaya.ting.android.framework.util.EmptyUtil;
import com.ximalaya.ting.android.opensdk.request.DataResultCallback;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.List;

public class AlbumListModelImpl extends AlbumDataLoader implements AlbumListContract.AlbumListModel {

    @Override
    public <T extends Reference<DataResultCallback>> void loadAlbums(int page, T requestCallback) {

        List<AlbumInfo> items = HistoryAlbumStore.getInstance().getPage(page);
        // If the reference has already been cleared, the page is read but no result is reported.
        if (requestCallback.get() != null) {
            if (EmptyUtil.isNotEmpty(items)) {
                List albums = new ArrayList<>();
                for (AlbumInfo album : items) {
                    albums.add(new PlaylistItem(album));
                }
                requestCallback.get().onSuccess(albums);
            } else {
                // Callers see an empty history page as a failure; the presenter's error branch
                // therefore also handles the empty case.
                requestCallback.get().onError(-1, "data is empty for " + AlbumListModelImpl.class.getName());
            }
        }
    }

    @Override
    public void removeItem(Object item) {
        // item must be an AlbumInfo or the cast throws; the store receives its album id as a
        // string.
        HistoryAlbumStore.getInstance().removeAlbum(String.valueOf(((AlbumInfo) item).getAlbumId()));
    }
}
