/*
 * Stores the index and tag set on each card item. Subclasses such as AlbumItem supply getItemType,
 * getSpanSize and the action run by execute.
 */
package com.ximalaya.android.car.babycar.business.module.category.item;

import android.view.View;

/**
 * 卡片条目的基类，点击时执行 execute()
 */

public abstract class BaseAlbumItem implements AlbumItemContract{

    private int index;
    private String tag;

    public int getIndex() {
        return index;
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public void setTag(String tag) {this.tag = tag;}

    @Override
    public void onClick(View v) {
        execute();
    }

}
