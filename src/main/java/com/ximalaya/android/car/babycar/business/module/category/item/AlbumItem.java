/*
 * Wraps an SDK Album as a card item of type 770 that spans one column. It exposes the album's
 * title, track count and cover URL for the binder. On click, through BaseAlbumItem.onClick, it
 * opens an AlbumFragment for that album.
 */
package com.ximalaya.android.car.babycar.business.module.category.item;

import com.ximalaya.android.car.babycar.business.module.album.AlbumFragment;
import com.ximalaya.android.car.babycar.tools.Navigator;
import com.ximalaya.ting.android.framework.util.EmptyUtil;
import com.ximalaya.ting.android.opensdk.model.album.Album;

public class AlbumItem extends BaseAlbumItem{

    private Album album;

    public AlbumItem(Album album){
        this.album = album;
    }

    @Override
    public int getItemType() {
        return 770;
    }

    @Override
    public int getSpanSize() {
        return 1;
    }

    @Override
    public void execute() {
        Navigator.showFragment(AlbumFragment.newInstance(null, null, album));
    }

    public long getTrackCount(){
        return album.getIncludeTrackCount();
    }

    public String getTitle() {
        return album.getAlbumTitle();
    }

    /**
     * 依次取中、小、大尺寸的封面
     */
    public String getCoverUrl() {
        String url;
        // A null album gives null. If all three sizes are empty, the large URL is returned even
        // though it is empty. For example, an empty middle URL and a non-empty small URL give the
        // small one.
        if (EmptyUtil.isEmpty(album)) url = null;
        else {
            url = album.getCoverUrlMiddle();
            if (EmptyUtil.isEmpty(url)) url = album.getCoverUrlSmall();
            if (EmptyUtil.isEmpty(url)) url = album.getCoverUrlLarge();
        }
        return url;
    }
}
