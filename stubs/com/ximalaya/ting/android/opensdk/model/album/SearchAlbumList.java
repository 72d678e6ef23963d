// Stand-in for the audio platform SDK's page of album search results.
package com.ximalaya.ting.android.opensdk.model.album;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchAlbumList {
    @SerializedName("current_page")
    private int currentPage;
    @SerializedName("albums")
    private List<Album> albums;

    public int getCurrentPage() {
        return currentPage;
    }

    public List<Album> getAlbums() {
        return albums;
    }
}
