package com.ximalaya.android.car.babycar.business.downloads;

import android.support.annotation.Nullable;

import com.ximalaya.ting.android.opensdk.request.DataResultCallback;
import com.ximalaya.ting.android.opensdk.model.track.BatchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.List;

/**
 * Downloads the first track of a batch lookup, and maps any lookup error or a null result to an
 * invalid-trackId error on the view callback. Both fields must be set before use.
 */
class TrackFetchCallback implements DataResultCallback<BatchTrackList> {
    TrackDownloadManager.ViewCallback callback;
    TrackDownloadManager manager;

    @Override
    public void onSuccess(@Nullable BatchTrackList trackList) {
        if (trackList == null) {
            onError(0, null);
            return;
        }
        List<Track> tracks = trackList.getTracks();
        // An empty batch ends silently, with no callback invoked.
        if (!tracks.isEmpty()) {
            manager.downloadTrack(tracks.get(0), callback);
        }
    }

    @Override
    public void onError(int code, String message) {
        callback.onError(null, new IllegalArgumentException("invalid trackId"));
    }
}
