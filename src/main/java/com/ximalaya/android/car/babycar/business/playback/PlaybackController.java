/*
 * Static helpers that drive the SDK player: start a list or a single track, jump to a position,
 * look up a track near the current one, and map SDK status codes to three values. Because of the
 * single-type import, PlayerManager in this file means the SDK class, not the same-package one.
 */
package com.ximalaya.android.car.babycar.business.playback;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.PlayerManager;

import java.util.Collections;
import java.util.List;

public class PlaybackController {

    private static final String TAG = PlaybackController.class.getSimpleName();
    private static Gson gson = new Gson();

    /**
     * A null track is ignored; otherwise the track is played as a one-item list at index 0.
     */
    public static void play(Context context, Track track) {
        if (track == null) return;

        PlayerManager.getInstance(context.getApplicationContext()).playList(Collections.singletonList(track), 0);
    }

    public static void play(Context context, List<Track> tracks, int index) {
        playWithFlag(context, tracks, index, true);
    }

    public static void playWithFlag(Context context, List<Track> tracks, int index, boolean shouldPlay) {

        // A null or empty list only logs an error; index is passed on unchecked.
        if (tracks == null || tracks.isEmpty()) {
            Log.e(TAG, "playTrack: track list is null or empty");
            return;
        }
        PlayerManager.getInstance(context.getApplicationContext()).playList(tracks, index);
    }

    public static void playAt(Context context, int position) {
        if (position >= 0) {
            PlayerManager.getInstance(context.getApplicationContext()).play(position);
        }
    }

    /**
     * Returns null when context is null, when the play source is not a track list, or when index
     * plus offset is below zero. Example: with index 3, offset -1 asks for element 2, while offset
     * -4 gives null.
     */
    public static Track getTrackOffset(Context context, int offset) {
        Track target = null;
        if (context != null && PlayerManager.getInstance(context).getPlaySourceType() == PlayerManager.PLAY_SOURCE_TRACK_LIST) {
            int index = PlayerManager.getInstance(context).getCurrentIndex();
            if (index + offset > -1) {
                target = PlayerManager.getInstance(context).getTrack(index + offset);
            }
        }
        return target;
    }

    /**
     * Maps an SDK player status to three codes: 2, 5 and 9 give 1, 3 gives 0, and any other value
     * gives 2, so convertStatus(7) returns 2.
     */
    public static int convertStatus(int status) {
        switch (status) {
            case 2:
            case 5:
            case 9:
                return 1;
            case 3:
                return 0;
            default:
                return 2;

        }
    }
}
