/*
 * Provides one app-wide object that forwards playback calls to the SDK player through getPlayer,
 * which looks up the SDK instance from the stored application context on each call. Seeking, speed
 * changes and stop go through AsyncTasks.runSync, playTrack runs on
 * ThreadPools.executeWithTimeout, and the other calls go to the player directly. Reading the
 * current track and mapping status codes are left to PlaybackController.
 */
package com.ximalaya.android.car.babycar.business.playback;

import android.content.Context;
import android.util.Log;

import com.ximalaya.android.car.babycar.util.AsyncTasks;
import com.ximalaya.android.car.babycar.util.Task;
import com.ximalaya.android.car.babycar.util.ThreadPools;
import com.ximalaya.ting.android.framework.util.AppContextHolder;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.service.PlayerStatusListener;

import java.util.List;

public class PlayerManager {

    /**
     * volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile PlayerManager instance;

    private static final String TAG = PlayerManager.class.getSimpleName();
    private boolean isReady = false;
    private Context context;

    private PlayerManager(Context context) {
        // Only the application context is kept, so the singleton holds no Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Builds the instance lazily from AppContextHolder's context. The second null check inside the
     * lock stops two threads from each creating an instance.
     */
    public static PlayerManager getInstance() {
        if (instance == null) {
            synchronized (PlayerManager.class) {
                if (instance == null) {
                    instance = new PlayerManager(AppContextHolder.getContext());
                }
            }
        }
        return instance;
    }

    private Context getContext() {
        return context;
    }

    public void playPosition(int pos) {
        if (pos < 0) {
            Log.e(TAG, "playPosition: position < 0 ");
            return;
        }
        PlaybackController.playAt(getContext(), pos);
    }

    //若 track 不在 trackList 中，将其插入到索引为0的位置，然后播放
    public void playTrack(Track track, List<Track> trackList) {
        ThreadPools.executeWithTimeout(new Runnable() {
            @Override
            public void run() {
                if (track == null) {
                    Log.e(TAG, "playWithTrack: json convert error ");
                    return;
                }
                int index = -1;
                try {
                    for (int i = 0; i < trackList.size(); i++) {
                        Track trackInQueue = trackList.get(i);
                        if (trackInQueue.getDataId() == track.getDataId()) {
                            index = i;
                            break;
                        }
                    }
                    if (index == -1) {
                        trackList.add(0, track);
                        index = 0;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // An empty list receives the track above, so the single-track branch runs only
                // when the list could not be changed.
                if (trackList.size() > 0) {
                    PlaybackController.play(getContext(), trackList, index);
                } else {
                    PlaybackController.play(getContext(), track);
                }
            }
        });
    }

    public void pause() {
        getPlayer().pause();
    }

    /**
     * Resumes by asking the player to play its current index.
     */
    public void resume(){
        getPlayer().play(getPlayer().getCurrentIndex());
    }

    public void seekToPercent(float percent) {
        AsyncTasks.runSync(new Task() {
            @Override
            public void execute() {
                getPlayer().seekToByPercent(percent);
            }
        });
    }


    public int getDuration() {
        return getPlayer().getDuration();
    }

    // 当前正在播放第几个
    public int getPlayPosition(){
        return getPlayer().getPlayCurrPosition();
    }

    public int getStatusCode() {
        // Returns 0, 1 or 2, as mapped by PlaybackController.convertStatus.
        return PlaybackController.convertStatus(getPlayer().getPlayerStatus());

    }

    public boolean isPlaying() {
        return getPlayer().isPlaying();
    }

    public float getSpeed() {
        return getPlayer().getSpeed();
    }

    public void setSpeed(float speed) {
        // Zero or negative speeds are ignored.
        if (speed > 0) {
            AsyncTasks.runSync(new Task() {
                @Override
                public void execute() {
                    getPlayer().setSpeed(speed);
                }
            });
        }
    }


    public long getPlayCacheSize() {
        return getPlayer().getPlayCacheSize();
    }

    public void stop() {
        AsyncTasks.runSync(new Task() {
            @Override
            public void execute() {
                getPlayer().stop();
            }
        });
    }

    public List<Track> getPlayList() {
        return getPlayer().getPlayList();
    }

    public Track getCurrentTrack() {
        // Offset 0 gives the current track, or null when the play source is not a track list.
        return PlaybackController.getTrackOffset(getContext().getApplicationContext(), 0);
    }

    public void playNext() {
        getPlayer().playNext();
    }

    public void playPrevious() {
        getPlayer().playPre();
    }

    public void addListener(PlayerStatusListener listener) {
        getPlayer().addPlayerStatusListener(listener);
    }

    public void removeListener(PlayerStatusListener listener) {
        getPlayer().removePlayerStatusListener(listener);
    }

    /**
     * Fetches the SDK singleton on each call instead of caching it. The fully qualified name is
     * needed because this class has the same simple name.
     */
    private com.ximalaya.ting.android.opensdk.player.PlayerManager getPlayer() {
        return com.ximalaya.ting.android.opensdk.player.PlayerManager.getInstance(getContext().getApplicationContext());
    }

}
