/*
 * Plain holder for a tag's display name and whether it is selected; both fields are public and
 * mutable.
 */
package com.ximalaya.android.car.babycar.business.module.category.model;

/**
 * Des: 在相关类目下的tag标签
 */
public class SearchTag {

    public String name;
    public boolean selected;

    public SearchTag(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }
}
