package com.ximalaya.android.car.babycar.business.event;

/**
 * Asks the home screen to refresh its cards: the card at position, itemCount cards from it once
 * the main queue is idle (deferred), or all of them (refreshAll). It starts as a one-card refresh.
 */
public class PlaybackState {
    public boolean deferred = false;
    public int position;
    public int itemCount;
    public boolean refreshAll;

    public PlaybackState(int position) {
        this.deferred = false;
        this.position = position;
        this.itemCount = 0;
    }
}
