package com.ximalaya.android.car.babycar.business.module.page.item;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;

import com.ximalaya.android.car.babycar.business.module.album2.AlbumListFragment;
import com.ximalaya.android.car.babycar.business.module.category.item.BaseAlbumItem;
import com.ximalaya.android.car.babycar.tools.Navigator;

/**
 * Shortcut tile whose type field selects the album list to show; this field is separate from the
 * fixed item type code returned by getItemType.
 */
public class ShortcutItem extends BaseAlbumItem {

    public int type;
    @DrawableRes public int iconRes;
    public String title;

    public ShortcutItem(int type, int iconRes, String title) {
        this.type = type;
        this.iconRes = iconRes;
        this.title = title;
    }

    @Override
    public int getItemType() {
        return 258;
    }

    @Override
    public int getSpanSize() {
        return 1;
    }

    /**
     * AlbumListFragment receives the shortcut's own type and title under the "type" and "title"
     * keys.
     */
    @Override
    public void execute() {
        Fragment fragment = AlbumListFragment.newInstance();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("type", type);
        fragment.setArguments(args);
        Navigator.showFragment(fragment);
    }
}
