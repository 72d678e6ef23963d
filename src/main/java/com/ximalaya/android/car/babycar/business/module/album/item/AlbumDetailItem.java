/*
 * An album card that reports the album's stored track count instead of counting its loaded tracks,
 * and opens the album screen without handing over a track array.
 */
package com.ximalaya.android.car.babycar.business.module.album.item;

import com.ximalaya.android.car.babycar.business.module.album.AlbumFragment;
import com.ximalaya.android.car.babycar.tools.Navigator;
import com.ximalaya.ting.android.framework.util.EmptyUtil;
import com.ximalaya.ting.android.opensdk.model.album.Album;

public class AlbumDetailItem extends AlbumItem {

    public AlbumDetailItem(Album album) {
        super(album);
    }

    @Override
    public long getTrackCount() {
        // A null album gives 0; otherwise the count comes from the album's own field, not from its
        // loaded tracks.
        return EmptyUtil.isNotEmpty(getAlbum()) ? getAlbum().getIncludeTrackCount() : 0;
    }

    @Override
    public void execute() {
        Navigator.showFragment(AlbumFragment.newInstance(null, null, getAlbum()));
    }
}
