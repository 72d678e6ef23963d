/*
 * A card item that is its own click listener and reports its view type and span size.
 */
package com.ximalaya.android.car.babycar.business.module.category.item;

import android.view.View;

public interface AlbumItemContract extends View.OnClickListener {

    void setIndex(int index);

    void setTag(String tag);

    int getItemType();

    int getSpanSize();

    void execute();
}
