/*
 * Gson-mapped home entry with attributes, a title and an icon index. The category and position are
 * filled in through setters.
 */
package com.ximalaya.android.car.babycar.business.data;

import com.google.gson.annotations.SerializedName;
import com.ximalaya.android.car.babycar.R;

public class HomeMetadata {

    /**
     * Indexed by the icon value, so only 0 to 3 are valid; any other value makes getIconResId
     * throw ArrayIndexOutOfBoundsException.
     */
    private static final int[] ICON_RES_IDS = new int[] {
            R.drawable.img_category_1,
            R.drawable.img_category_2,
            R.drawable.img_category_3,
            R.drawable.img_category_4,
    };

    @SerializedName("metadata_attributes")
    private String attributes;

    @SerializedName("title")
    private String title;

    @SerializedName("icon")
    private int iconIndex;

    private HomeCategory category;

    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public HomeCategory getCategory() {
        return category;
    }

    public void setCategory(HomeCategory category) {
        this.category = category;
    }

    public String getAttributes() {
        return attributes;
    }

    public String getTitle() {
        return title;
    }

    public int getIconResId() {
        return ICON_RES_IDS[iconIndex];
    }
}
