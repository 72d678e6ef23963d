/*
 * Plain holder pairing a data object with its list position and a selected flag, all public
 * fields.
 */
package com.ximalaya.android.car.babycar.business.module.holder;

public class SelectableItem {
    public Object data;
    public int position;
    public boolean selected;
    public SelectableItem(Object data, int position, boolean selected) {
        this.selected = selected;
        this.position = position;
        this.data = data;
    }
}
