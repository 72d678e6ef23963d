/*
 * Holds a list of banners given through setBanners and derives from it, on demand, parallel lists
 * of image URLs and titles for display; a tap is handled by openAlbum with the banner's index
 * rather than by execute, which does nothing.
 */
package com.ximalaya.android.car.babycar.business.module.page.item;

import com.ximalaya.android.car.babycar.business.module.album.AlbumFragment;
import com.ximalaya.android.car.babycar.business.module.category.item.BaseAlbumItem;
import com.ximalaya.android.car.babycar.tools.Navigator;
import com.ximalaya.ting.android.framework.util.EmptyUtil;
import com.ximalaya.ting.android.opensdk.model.banner.BannerV2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BannerItem extends BaseAlbumItem {

    /**
     * Stays null until setBanners is called; every getter and openAlbum reads from it.
     */
    private List<BannerV2> banners;
    private List<String> bannerUrls;
    private List<String> bannerTitles;

    @Override
    public int getItemType() {
        return 259;
    }

    @Override
    public int getSpanSize() {
        return 1;
    }


    @Override
    public void execute() {

    }

    public List<String> getBannerUrls() {
        // built lazily from the banners on first access
        if (EmptyUtil.isEmpty(bannerUrls) && EmptyUtil.isNotEmpty(banners)){
            bannerUrls = new ArrayList<>();
            for (BannerV2 banner : banners) {
                bannerUrls.add(banner.getBannerUrl());
            }
        }
        // With no banners an immutable empty list is returned, so callers must not add to the
        // result in that case.
        return EmptyUtil.isEmpty(bannerUrls) ? Collections.<String>emptyList() : bannerUrls;
    }

    public List<String> getBannerTitles() {
        // Built in the same order as the URLs, so index i in both lists and openAlbum(i) all refer
        // to banners.get(i).
        if (EmptyUtil.isEmpty(bannerTitles) && EmptyUtil.isNotEmpty(banners)){
            bannerTitles = new ArrayList<>();
            for (BannerV2 banner : banners) {
                bannerTitles.add(banner.getBannerTitle());
            }
        }
        return EmptyUtil.isEmpty(bannerTitles) ? Collections.<String>emptyList() : bannerTitles;
    }

    public void openAlbum(int position) {
        // The album id is turned into a string by concatenation, e.g. 42 becomes "42"; position
        // must be a valid index into banners.
        Navigator.showFragment(AlbumFragment.newInstance("" + banners.get(position).getAlbumId(), null, null));
    }

    public void setBanners(List<BannerV2> banners) {
        this.banners = banners;
    }
}
