package com.ximalaya.android.car.babycar.business.event;

/**
 * Mutable playback snapshot. It starts unpaused with progress 0, and enabled is left false.
 */
public class PlaybackState {
    public boolean paused = false;
    public int code;
    public int progress;
    public boolean enabled;

    public PlaybackState(int code) {
        this.paused = false;
        this.code = code;
        this.progress = 0;
    }
}
