/*
 * Grid item that shows one album by its cover and opens that album's page when executed, reporting
 * item type 513 and a span size of 2.
 */
package com.ximalaya.android.car.babycar.business.module.page.item;

import com.ximalaya.android.car.babycar.business.module.album.AlbumFragment;
import com.ximalaya.android.car.babycar.business.module.category.item.BaseAlbumItem;
import com.ximalaya.android.car.babycar.tools.Navigator;
import com.ximalaya.ting.android.framework.util.EmptyUtil;
import com.ximalaya.ting.android.opensdk.model.album.Album;

public class AlbumCoverItem extends BaseAlbumItem {

    /**
     * Package-private and set only by the constructor; getCoverUrl tolerates an empty album, but
     * execute passes it on unchecked.
     */
    Album album;

    public AlbumCoverItem(Album album) {
        this.album = album;
    }

    @Override
    public int getItemType() {
        return 513;
    }

    @Override
    public int getSpanSize() {
        return 2;
    }

    @Override
    public void execute() {
        // The album object goes in as the third argument with the first two null, unlike the
        // id-based call in BannerItem.
        Navigator.showFragment(AlbumFragment.newInstance(null, null, album));
    }

    public String getCoverUrl() {
        // Stays null when the album is empty; if all three sizes are empty, the small value is
        // returned as it is.
        String coverUrl = null;
        if (!EmptyUtil.isEmpty(album)) {
            // prefer the large cover, then fall back to the smaller sizes
            coverUrl = album.getCoverUrlLarge();
            if (EmptyUtil.isEmpty(coverUrl)) {
                coverUrl = album.getCoverUrlMiddle();
            }
            if (EmptyUtil.isEmpty(coverUrl)) {
                coverUrl = album.getCoverUrlSmall();
            }
        }
        return coverUrl;
    }
}
