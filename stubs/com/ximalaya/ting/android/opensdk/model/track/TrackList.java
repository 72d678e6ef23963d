// Stand-in for the audio platform SDK's page of an album's tracks.
package com.ximalaya.ting.android.opensdk.model.track;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TrackList {
    @SerializedName("current_page")
    private int currentPage;
    @SerializedName("tracks")
    private List<Track> tracks;

    public int getCurrentPage() {
        return currentPage;
    }

    public List<Track> getTracks() {
        return tracks;
    }
}
