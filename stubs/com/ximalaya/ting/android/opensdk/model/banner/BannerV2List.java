// Stand-in for the audio platform SDK's banner list answer.
package com.ximalaya.ting.android.opensdk.model.banner;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BannerV2List {
    @SerializedName("banners")
    private List<BannerV2> bannerV2s;

    public List<BannerV2> getBannerV2s() {
        return bannerV2s;
    }
}
