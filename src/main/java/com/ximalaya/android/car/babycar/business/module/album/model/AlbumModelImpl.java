/*
 * Loads an album's data through AlbumRequester: loadTracks asks for one page of tracks in a given
 * sort order, and loadAlbum asks for the album by id; each result goes to the caller's callback.
 */
package com.ximalaya.android.car.babycar.business.module.album.model;

import com.ximalaya.android.car.babycar.business.callback.request.AlbumRequester;
import com.ximalaya.android.car.babycar.business.module.album.contract.AlbumContract;
import com.ximalaya.ting.android.opensdk.request.DataResultCallback;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.util.List;

public class AlbumModelImpl implements AlbumContract.AlbumModel {

    /**
     * sort is the string "asc" or "desc", as AlbumPresenter passes it.
     */
    public void loadTracks(String albumId, int pageIndex, String sort, DataResultCallback<TrackList> callback) {
        AlbumRequester.getInstance().getAlbumsBrowse(albumId, sort, pageIndex, 0, callback);
    }

    public void loadAlbum(String albumId, DataResultCallback<List<Album>> callback) {
        AlbumRequester.getInstance().getAlbumsBatch(albumId, callback);
    }

}
