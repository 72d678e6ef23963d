/*
 * Wraps one history entry as a one-span card of type 773. execute asks AlbumRequester for a batch
 * of tracks by the entry's joined track ids. On success it starts playback at the first returned
 * track with the whole batch as the queue, then opens PlayTrackFragment with the album id and
 * tracks as arguments. On failure it opens the play screen instead. postEvent posts the wrapped
 * entry as a selected item on the default event bus.
 */
package com.ximalaya.android.car.babycar.business.module.album.item;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ximalaya.android.car.babycar.business.callback.RequestCallback;
import com.ximalaya.android.car.babycar.business.core.album.model.AlbumInfo;
import com.ximalaya.android.car.babycar.business.core.album.model.TrackItem;
import com.ximalaya.android.car.babycar.business.playback.PlayerManager;
import com.ximalaya.android.car.babycar.business.callback.request.AlbumRequester;
import com.ximalaya.android.car.babycar.business.module.holder.SelectableItem;
import com.ximalaya.android.car.babycar.business.module.category.item.BaseAlbumItem;
import com.ximalaya.android.car.babycar.business.module.playtrack.PlayTrackFragment;
import com.ximalaya.android.car.babycar.tools.Navigator;
import com.ximalaya.ting.android.framework.util.EmptyUtil;
import com.ximalaya.ting.android.opensdk.model.track.BatchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import org.greenrobot.eventbus.EventBus;

public class PlaylistItem extends BaseAlbumItem {

    AlbumInfo item;

    public PlaylistItem(AlbumInfo item) {
        this.item = item;
    }

    @Override
    public int getItemType() {
        return 773;
    }

    @Override
    public int getSpanSize() {
        return 1;
    }

    public String getCoverUrl() {
        String url = null;
        // Returns the first non-empty value of the entry's introduction, cover URL and author,
        // checked in that order; null when the entry is null or all three are empty.
        if (EmptyUtil.isNotEmpty(item)) {
            url = item.getIntroduction();
            if (EmptyUtil.isEmpty(url)) {
                url = item.getCoverUrl();
            }
            if (EmptyUtil.isEmpty(url)) {
                url = item.getAuthor();
            }
        }
        return url;
    }

    public void postEvent() {
        EventBus.getDefault().post(new SelectableItem(item, getIndex(), true));
    }

    @Override
    public void execute() {
        AlbumRequester.getInstance().getTracksBatch(item.joinTrackIds(), new RequestCallback() {
            @Override
            public void onSuccess(Object result) {
                BatchTrackList tracks = (BatchTrackList) result;
                // A null batch or one with no tracks does nothing: no playback starts and no
                // screen opens.
                if (EmptyUtil.isNotEmpty(tracks) && EmptyUtil.isNotEmpty(tracks.getTracks())) {
                    // Playback starts before the fragment is created, with the first track as the
                    // starting item and the full list as the queue.
                    PlayerManager.getInstance().playTrack((Track) tracks.getTracks().get(0), tracks.getTracks());
                    Fragment currentFragment = new PlayTrackFragment();
                    Bundle data = new Bundle();
                    // The album id is stored as a string under "album_id", e.g. id 42 becomes
                    // "42".
                    data.putString("album_id", String.valueOf(getAlbumId()));
                    if (EmptyUtil.isNotEmpty(tracks.getTracks())) {
                        data.putParcelableArray("album_data", tracks.getTracks().toArray(new Track[tracks.getTracks().size()]));
                    }
                    currentFragment.setArguments(data);
                    Navigator.showFragment(currentFragment);
                }
            }

            @Override
            public void onError(int code, String message) {
                // Any request error falls back to opening the play screen with true.
                Navigator.openPlayScreen(true);
            }
        }.getCallback());
    }

    public String getFirstTrackTitle() {
        // An entry with no tracks gives an empty string; otherwise the first track is read as a
        // TrackItem and its name returned.
        return EmptyUtil.isEmpty(item.getTracks()) ? "" : ((TrackItem) item.getTracks().get(0)).getTrackName();
    }

    public long getAlbumId() {
        return item.getAlbumId();
    }

    public String getAlbumName() {
        return item.getName();
    }
}
