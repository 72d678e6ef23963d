// Stand-in for the audio platform SDK's banner model.
package com.ximalaya.ting.android.opensdk.model.banner;

import com.google.gson.annotations.SerializedName;

public class BannerV2 {
    @SerializedName("banner_url")
    private String bannerUrl;
    @SerializedName("banner_title")
    private String bannerTitle;
    @SerializedName("album_id")
    private long albumId;

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getBannerTitle() {
        return bannerTitle;
    }

    public long getAlbumId() {
        return albumId;
    }
}
