/*
 * Defines the album screen's contract: an empty marker model, the view calls that a presenter
 * makes to show album data, track pages, the playlist, the current track, play state, progress,
 * sort order, subscription and play mode, and an abstract presenter base that ties AlbumView to a
 * model type.
 */
package com.ximalaya.android.car.babycar.business.module.album.contract;

import com.ximalaya.android.car.babycar.base.BasePresenter;
import com.ximalaya.android.car.babycar.base.BaseModel;
import com.ximalaya.android.car.babycar.base.StateView;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;
import com.ximalaya.ting.android.opensdk.player.service.PlayListControl;

import java.util.List;

public interface AlbumContract {
    interface AlbumModel extends BaseModel {
    }

    interface AlbumView extends StateView {
        void setPlayMode(PlayListControl.PlayMode playMode);

        void setSortDescending(boolean descending);

        void showAlbumInfo(Album album);

        void setTrackCount(long trackCount);

        /**
         * reset is true only for the first page, whose tracks replace the list; for later pages it
         * is false.
         */
        void showTracks(TrackList trackList, boolean reset);

        void setSubscribed(boolean subscribed);

        void showPlaylist(List<Track> tracks);

        void showAlbumDetail(Album album);

        void showCurrentTrack(Track currentTrack);

        /**
         * AlbumPresenter passes 100 for playing and 101 for paused.
         */
        void setPlayState(int playState);

        void showProgress(int position, int duration);

        /**
         * The presenter reads this list to choose a track by its position in playTrack.
         */
        List<Track> getTracks();
    }

    abstract class AlbumBasePresenter<M extends AlbumModel> extends BasePresenter<AlbumView, M> {
    }
}
