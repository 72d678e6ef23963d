/*
 * Grid item that shows one album with its title, track count and cover, and opens the album page
 * when executed; it reports item type 771 and a span size of 2.
 */
package com.ximalaya.android.car.babycar.business.module.page.item;

import com.ximalaya.android.car.babycar.business.module.album.AlbumFragment;
import com.ximalaya.android.car.babycar.business.module.category.item.BaseAlbumItem;
import com.ximalaya.android.car.babycar.tools.Navigator;
import com.ximalaya.ting.android.framework.util.EmptyUtil;
import com.ximalaya.ting.android.opensdk.model.album.Album;

public class AlbumItem extends BaseAlbumItem {

    private Album album;

    public AlbumItem(Album album) {
        this.album = album;
    }

    @Override
    public int getItemType() {
        return 771;
    }

    @Override
    public int getSpanSize() {
        return 2;
    }

    @Override
    public void execute() {
        Navigator.showFragment(AlbumFragment.newInstance(null, null, album));
    }

    /**
     * Unlike getCoverUrl, this and getTitle dereference album directly, so they require a non-null
     * album.
     */
    public long getTrackCount() {
        return album.getIncludeTrackCount();
    }

    public String getTitle() {
        return album.getAlbumTitle();
    }

    public String getCoverUrl() {
        // Same fallback pattern as AlbumCoverItem but in a different order: with an empty middle
        // URL and a non-empty small one, the small URL wins even if a large one exists.
        String coverUrl = null;
        if (!EmptyUtil.isEmpty(album)) {
            // prefer the middle cover, then fall back to the other sizes
            coverUrl = album.getCoverUrlMiddle();
            if (EmptyUtil.isEmpty(coverUrl)) {
                coverUrl = album.getCoverUrlSmall();
            }
            if (EmptyUtil.isEmpty(coverUrl)) {
                coverUrl = album.getCoverUrlLarge();
            }
        }
        return coverUrl;
    }
}
