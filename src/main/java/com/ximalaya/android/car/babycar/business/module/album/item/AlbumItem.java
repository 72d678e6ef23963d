/*
 * Wraps one album as a one-span card of type 772 that can open the album screen, post itself as a
 * selected item on the default event bus, and pick a cover URL. Before navigating, execute copies
 * any loaded tracks into an array and sets the album's stored track count to that array's length,
 * so the album screen gets matching counts.
 */
package com.ximalaya.android.car.babycar.business.module.album.item;

import com.ximalaya.android.car.babycar.business.module.album.AlbumFragment;
import com.ximalaya.android.car.babycar.business.module.holder.SelectableItem;
import com.ximalaya.android.car.babycar.business.module.category.item.BaseAlbumItem;
import com.ximalaya.android.car.babycar.tools.Navigator;
import com.ximalaya.ting.android.framework.util.EmptyUtil;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import org.greenrobot.eventbus.EventBus;

public class AlbumItem extends BaseAlbumItem {
    private Album album;

    public AlbumItem(Album album) {
        this.album = album;
    }

    @Override
    public int getItemType() {
        return 772;
    }

    @Override
    public int getSpanSize() {
        return 1;
    }

    @Override
    public void execute() {
        Track[] tracks = null;
        if (EmptyUtil.isNotEmpty(album.getTracks())) {
            // Example: 12 loaded tracks become a 12-element array and the stored count is set to
            // 12; with no loaded tracks the count is left as it was and a null array is passed on.
            tracks = album.getTracks().toArray(new Track[album.getTracks().size()]);
            album.setIncludeTrackCount(tracks.length);
        }
        Navigator.showFragment(AlbumFragment.newInstance(null, tracks, getAlbum()));
    }

    public Album getAlbum() {
        return album;
    }

    public void postAlbumEvent() {
        EventBus.getDefault().post(new SelectableItem(getAlbum(), getIndex(), true));
    }

    public String getCoverUrl() {
        String url = null;
        // Takes the middle, then the small, then the large cover, falling through on each empty
        // value; a null album gives null.
        if (EmptyUtil.isNotEmpty(album)) {
            url = album.getCoverUrlMiddle();
            if (EmptyUtil.isEmpty(url)) {
                url = album.getCoverUrlSmall();
            }
            if (EmptyUtil.isEmpty(url)) {
                url = album.getCoverUrlLarge();
            }
        }
        return url;
    }

    public String getAlbumTitle() {
        return album.getAlbumTitle();
    }

    public long getTrackCount() {
        // Counts only the tracks loaded into the album, so an album with none loaded gives 0 even
        // when its stored count is higher.
        return EmptyUtil.isNotEmpty(album.getTracks()) ? album.getTracks().size() : 0;
    }
}
