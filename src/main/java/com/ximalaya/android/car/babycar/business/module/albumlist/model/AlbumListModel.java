/*
 * Loads one page of albums by their ids and turns them into AlbumDetailItem cards. loadPage asks
 * CollectAlbumStore for the page's id string and requests those albums with
 * CommonRequest.getAlbumsByIds. It then hands the item list to the callback in the reference, if
 * one is still there. removeItem deletes an album's id from the same store.
 */
package com.ximalaya.android.car.babycar.business.module.albumlist.model;

import com.ximalaya.android.car.babycar.business.data.collect.CollectAlbumStore;
import com.ximalaya.android.car.babycar.business.module.album.item.AlbumDetailItem;
import com.ximalaya.android.car.babycar.business.module.albumlist.contract.ListContract;
import com.ximalaya.android.car.babycar.business.module.category.model.AlbumDataLoader;
import com.ximalaya.ting.android.framework.util.EmptyUtil;
import com.ximalaya.ting.android.opensdk.request.DataResultCallback;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.BatchAlbumList;

import java.lang.ref.Reference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AlbumListModel extends AlbumDataLoader implements ListContract.ListModel {

    @Override
    public <T extends Reference<DataResultCallback>> void loadPage(int page, T callbackRef) {
        String pageIds = CollectAlbumStore.getInstance().getPage(page);

        // An empty id string for the page ends the load as an error with code -1, not as an empty
        // success, and no request is sent.
        if (EmptyUtil.isEmpty(pageIds)) {
            if (callbackRef.get() != null) {
                callbackRef.get().onError(-1, "no more Data from " + AlbumListModel.class.getName());
            }
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("ids", pageIds);
        com.ximalaya.ting.android.opensdk.request.CommonRequest.getAlbumsByIds(params, new DataResultCallback<BatchAlbumList>() {
            @Override
            public void onSuccess(BatchAlbumList batchAlbumList) {
                if (callbackRef.get() != null) {
                    List<Album> albumList = batchAlbumList.getAlbums();

                    // Items follow the order of getAlbums(), one AlbumDetailItem per Album.
                    List cardDataList = new LinkedList();

                    for (Album album: albumList) {
                        cardDataList.add(new AlbumDetailItem(album));
                    }

                    if (callbackRef.get() != null) {
                        callbackRef.get().onSuccess(cardDataList);
                    }
                }
            }

            @Override
            public void onError(int i, String s) {
                if (callbackRef.get() != null) {
                    callbackRef.get().onError(i, s);
                }
            }
        });
    }

    @Override
    public void removeItem(Object data) {
        // Expects an Album; its id is converted to a string to match the store's keys.
        CollectAlbumStore.getInstance().removeCollect(String.valueOf(((Album)data).getId()));
    }
}
