/*
 * Read-only pair of a track id and its name, both fixed at construction, and serializable so it
 * can travel inside AlbumInfo.
 */
package com.ximalaya.android.car.babycar.business.core.album.model;

import java.io.Serializable;

public class TrackItem implements Serializable {
    private long trackId = 0;

    private String trackName;

    public TrackItem(long trackId, String trackName) {
        this.trackId = trackId;
        this.trackName = trackName;
    }

    public long getTrackId() {
        return trackId;
    }

    public String getTrackName() {
        return trackName;
    }
}
