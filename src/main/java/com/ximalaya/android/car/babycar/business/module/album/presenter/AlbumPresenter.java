/*
 * Runs the album screen. handleArguments reads the album and an optional track array from the
 * bundle, then reads the player's current track, status and play mode and the subscription state,
 * and passes them to the view. Track pages come through refresh, where page 1 replaces the list.
 * Calls on the player go through AsyncTasks.deliverSync: compute reads the player and its result
 * is passed to deliver, which updates the view. The tracks list and the loaded flag decide whether
 * a tap plays by index in the player's list or hands the player a new list. registerPlayerListener
 * and unregisterPlayerListener are called as a pair.
 */
package com.ximalaya.android.car.babycar.business.module.album.presenter;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import com.ximalaya.android.car.babycar.business.data.collect.CollectAlbumStore;
import com.ximalaya.android.car.babycar.business.data.store.HistoryAlbumStore;
import com.ximalaya.android.car.babycar.business.event.PlayStateChangedEvent;
import com.ximalaya.android.car.babycar.business.module.album.contract.AlbumContract;
import com.ximalaya.android.car.babycar.business.module.album.model.AlbumModelImpl;
import com.ximalaya.android.car.babycar.util.AsyncTasks;
import com.ximalaya.android.car.babycar.util.Computable;
import com.ximalaya.android.car.babycar.util.ListUtils;
import com.ximalaya.android.car.babycar.util.Task;
import com.ximalaya.android.car.babycar.util.ToastUtils;
import com.ximalaya.ting.android.framework.util.AppContextHolder;
import com.ximalaya.ting.android.framework.util.EmptyUtil;
import com.ximalaya.ting.android.opensdk.request.DataResultCallback;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;
import com.ximalaya.ting.android.opensdk.player.PlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.opensdk.player.service.PlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.PlayListControl;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AlbumPresenter extends AlbumContract.AlbumBasePresenter<AlbumModelImpl> {
    private static final int STATUS_PLAY = 100;
    private static final int STATUS_PAUSE = 101;
    /**
     * Tracks passed in through the bundle; when set, this is the list given to the player and
     * reversed when the sort order changes.
     */
    private List<Track> tracks;
    /**
     * Holds only the result for page 1; later pages are not kept here.
     */
    private TrackList trackList;
    private Album album;
    private String albumId;
    private boolean descending;
    /**
     * True once playTrack has given the player a list; toggleSortOrder clears it so that the next
     * play hands over the list again in its new order.
     */
    private boolean loaded;
    /**
     * Starts at 0, so the first call to refresh must have reset set to true to request page 1.
     */
    private int pageIndex;
    private boolean subscribed = false;

    @Override
    public com.ximalaya.ting.android.framework.mvp.model.Model createModel() {
        return createAlbumModel();
    }

    public AlbumModelImpl createAlbumModel() {
        return new AlbumModelImpl();
    }

    @Override
    public void loadData() {
    }

    /**
     * After refresh(true) asks for page 1, each refresh(false) asks for the next page, so 2, then
     * 3.
     */
    public void refresh(boolean reset) {
        if (reset) {
            pageIndex = 1;
        } else {
            pageIndex++;
        }
        loadTracks(pageIndex, descending);
    }

    private void loadAlbumInfo() {
        if (!TextUtils.isEmpty(albumId)) {
            getModel().loadAlbum(albumId, new DataResultCallback<List<Album>>() {
                @Override
                public void onSuccess(@Nullable List<Album> list) {
                    if (getView() != null && list != null && !list.isEmpty()) {
                        album = list.get(0);
                        getView().showAlbumInfo(album);
                        getView().setTrackCount(getTrackCount());
                    }
                }

                @Override
                public void onError(int i, String s) {

                }
            });
        }
    }

    /**
     * Prefers the number of bundle tracks, then the album's included track count, then 0; with 12
     * bundle tracks and an album that reports 30, the result is 12.
     */
    private long getTrackCount() {
        if (EmptyUtil.isNotEmpty(tracks)) {
            return tracks.size();
        } else if (EmptyUtil.isNotEmpty(album)) {
            return album.getIncludeTrackCount();
        } else {
            return 0;
        }
    }

    /**
     * page is captured by the callback, so a reply for page 1 stores its list and tells the view
     * to reset even if pageIndex has changed since. On error the view is shown state 1.
     */
    private void loadTracks(int page, boolean desc) {
        if (!TextUtils.isEmpty(albumId)) {
            getModel().loadTracks(albumId, page, desc ? "desc" : "asc", new DataResultCallback<TrackList>() {
                @Override
                public void onSuccess(TrackList trackList) {
                    if (getView() != null) {
                        if (page == 1) {
                            AlbumPresenter.this.trackList = trackList;
                        }
                        getView().showTracks(trackList, page == 1);
                    }
                }

                @Override
                public void onError(int i, String s) {
                    if (getView() != null) {
                        getView().showState(1);
                    }
                }
            });
        }
    }

    /**
     * A null current track leaves the view as it is.
     */
    public void syncCurrentTrack() {
        AsyncTasks.deliverSync(new Computable<Track>() {
            @Override
            public void deliver(Track track) {
                if (track != null && getView() != null) {
                    getView().showCurrentTrack(track);
                }
            }

            @Override
            public Track compute() {
                return getPlayerManager().getCurrentTrack();
            }
        });
    }

    public void onDestroy() {

    }

    /**
     * A parcelled album under "album_info" is used directly and its id becomes albumId; only when
     * it is absent is "album_id" read and the album fetched. showPlaylist is called with whatever
     * tracks holds, which may be null if no array was passed.
     */
    public void handleArguments(Bundle bundle) {
        if (bundle != null) {
            album = bundle.getParcelable("album_info");
            if (album == null) {
                albumId = bundle.getString("album_id");
                loadAlbumInfo();
            } else {
                albumId = String.valueOf(album.getId());
                getView().showAlbumInfo(album);
                getView().setTrackCount(getTrackCount());
            }
            // The array is copied into a Track[], since one that was parcelled comes back as a
            // Parcelable[]. A failed copy is logged, and tracks stays as it was.
            try {
                Parcelable[] parcelables = bundle.getParcelableArray("album_data");
                if (parcelables != null) {
                    tracks = Arrays.asList(Arrays.copyOf(parcelables, parcelables.length, Track[].class));
                    getView().setTrackCount(getTrackCount());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            getView().showPlaylist(tracks);
        }
        // A status code of 0 is shown as playing and any other code as paused; nothing is shown
        // when there is no current track.
        AsyncTasks.deliverSync(new Computable<Pair<Track, Integer>>() {
            @Override
            public void deliver(Pair<Track, Integer> trackIntegerPair) {
                if (trackIntegerPair != null && trackIntegerPair.first != null && getView() != null) {
                    getView().showCurrentTrack(trackIntegerPair.first);
                    if (trackIntegerPair.second == 0) {
                        getView().setPlayState(STATUS_PLAY);
                    } else {
                        getView().setPlayState(STATUS_PAUSE);
                    }
                }
            }

            @Override
            public Pair<Track, Integer> compute() {
                Track track = getPlayerManager().getCurrentTrack();
                int status = getPlayerManager().getStatusCode();
                return new Pair<>(track, status);
            }
        });
        // Called with false, this keeps list loop as it is and sets any other mode back to list
        // loop.
        switchPlayMode(false);
        subscribed = CollectAlbumStore.getInstance().isCollected(albumId);
        getView().setSubscribed(subscribed);
    }

    /**
     * With bundle tracks the list is reversed where it is; without them page 1 is loaded again in
     * the new order.
     */
    public void toggleSortOrder() {
        loaded = false;
        descending = !descending;
        if (tracks == null)
            refresh(true);
        else
            Collections.reverse(tracks);
        getView().setSortDescending(descending);
    }

    /**
     * A position past the last row is ignored and a negative one becomes 0; with 5 rows, 7 plays
     * nothing and -2 plays the first row. The track is added to history before playback starts.
     */
    public void playTrack(int position) {
        final List<Track> currentTracks = getView().getTracks();
        if (!ListUtils.isEmpty(currentTracks) && position <= currentTracks.size() - 1) {
            position = position < 0 ? 0 : position;
            Track track = currentTracks.get(position);
            HistoryAlbumStore.getInstance().addTrackToHistory(track);
            final int index = position;
            AsyncTasks.deliverSync(new Computable<List<Track>>() {
                @Override
                public void deliver(List<Track> playingList) {
                    // Playing by index is correct only while the player's list has the same order
                    // as the view's, which is why loaded is cleared when the sort order changes.
                    if (loaded && !ListUtils.isEmpty(playingList) && index < playingList.size()) {
                        AsyncTasks.runSync(new Task() {
                            @Override
                            public void execute() {
                                getPlayerManager().playPosition(index);
                            }
                        });
                    } else {
                        // Bundle tracks, when present, become the player's list; otherwise the
                        // view's rows are used.
                        if (tracks == null) {
                            getPlayerManager().playTrack(track, currentTracks);
                        } else {
                            getPlayerManager().playTrack(track, tracks);
                        }
                        loaded = true;
                    }
                }

                @Override
                public List<Track> compute() {
                    return getPlayerManager().getPlayList();
                }
            });
        }
    }

    /**
     * The store is changed first, then the flag is flipped and the view is updated, so the flag
     * always shows the state just written.
     */
    public void toggleSubscribe() {
        if (subscribed) {
            CollectAlbumStore.getInstance().removeCollect(albumId);
            ToastUtils.showToast("已取消订阅");
        } else {
            CollectAlbumStore.getInstance().addCollect(albumId);
            ToastUtils.showToast("订阅成功");
        }
        // Either change reloads the subscription list.
        org.greenrobot.eventbus.EventBus.getDefault().post(new PlayStateChangedEvent());
        subscribed = !subscribed;
        getView().setSubscribed(subscribed);
    }

    /**
     * Does nothing until an album has been received or passed in.
     */
    public void openAlbumDetail() {
        if (album != null) {
            getView().showAlbumDetail(album);
        }
    }

    /**
     * With toggle true, list loop becomes single loop and single loop goes back to list loop; with
     * toggle false, only a mode other than list loop changes, to list loop. The mode chosen is
     * written to the player and then shown.
     */
    public void switchPlayMode(boolean toggle) {
        AsyncTasks.deliverSync(new Computable<PlayListControl.PlayMode>() {
            @Override
            public void deliver(PlayListControl.PlayMode playMode) {
                if (getView() != null && playMode != null) {
                    getView().setPlayMode(playMode);
                }
            }

            @Override
            public PlayListControl.PlayMode compute() {
                final PlayerManager player = PlayerManager.getInstance(AppContextHolder.getContext());
                PlayListControl.PlayMode playMode = player.getPlayMode();
                // list loop switches to single loop only when asked; any other mode goes back to list loop
                if (playMode == PlayListControl.PlayMode.PLAY_MODEL_LIST_LOOP) {
                    playMode = toggle ? PlayListControl.PlayMode.PLAY_MODEL_SINGLE_LOOP : playMode;
                } else {
                    playMode = PlayListControl.PlayMode.PLAY_MODEL_LIST_LOOP;
                }
                player.setPlayMode(playMode);
                return playMode;
            }
        });
    }

    /**
     * The listener must be removed with unregisterPlayerListener when the view goes away.
     */
    public void registerPlayerListener() {
        getPlayerManager().addListener(playerListener);
    }

    public void unregisterPlayerListener() {
        getPlayerManager().removeListener(playerListener);
    }

    /**
     * With no current track the first row is played; otherwise a status of 0 pauses and any other
     * status resumes.
     */
    public void togglePlayback() {
        AsyncTasks.deliverSync(new Computable<Pair<Track, Integer>>() {
            @Override
            public void deliver(Pair<Track, Integer> trackIntegerPair) {
                if (trackIntegerPair == null || trackIntegerPair.first == null) {
                    playTrack(0);
                } else {
                    if (trackIntegerPair.second == 0) {
                        AsyncTasks.runSync(new Task() {
                            @Override
                            public void execute() {
                                getPlayerManager().pause();
                            }
                        });
                    } else {
                        AsyncTasks.runSync(new Task() {
                            @Override
                            public void execute() {
                                getPlayerManager().resume();
                            }
                        });
                    }
                }

            }

            @Override
            public Pair<Track, Integer> compute() {
                Track track = getPlayerManager().getCurrentTrack();
                int status = getPlayerManager().getStatusCode();
                return new Pair<>(track, status);
            }
        });
    }

    /**
     * Turns player events into the two states the view shows: start means playing; pause, stop,
     * completion and error mean paused. A sound switch reads the current track again so the
     * highlight follows it, and progress is passed straight to the view.
     */
    private PlayerStatusListener playerListener = new PlayerStatusListener() {
        @Override
        public void onPlayStart() {
            if (getView() != null) {
                getView().setPlayState(STATUS_PLAY);
            }
        }

        @Override
        public void onPlayPause() {
            if (getView() != null) {
                getView().setPlayState(STATUS_PAUSE);
            }
        }

        @Override
        public void onPlayStop() {
            if (getView() != null) {
                getView().setPlayState(STATUS_PAUSE);
            }
        }

        @Override
        public void onSoundPlayComplete() {
            if (getView() != null) {
                getView().setPlayState(STATUS_PAUSE);
            }
        }

        @Override
        public void onSoundPrepared() {

        }

        @Override
        public void onPlayProgress(int position, int duration) {
            getView().showProgress(position, duration);
        }

        @Override
        public boolean onError(XmPlayerException e) {
            getView().setPlayState(STATUS_PAUSE);
            return false;
        }

        @Override
        public void onSoundSwitch(PlayableModel playableModel, PlayableModel playableModel1) {
            syncCurrentTrack();
        }

        @Override
        public void onBufferingStart() {
            if (getView() == null) {
                return;
            }
        }

        @Override
        public void onBufferingStop() {
            if (getView() == null) {
                return;
            }
        }

        @Override
        public void onBufferProgress(int i) {

        }
    };

}
