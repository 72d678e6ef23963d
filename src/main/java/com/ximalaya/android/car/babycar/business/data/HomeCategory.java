/*
 * Gson-mapped home-screen category holding an id, a title, an icon index and a list of child
 * entries. Each child has an attributes string and a title.
 */
package com.ximalaya.android.car.babycar.business.data;

import com.google.gson.annotations.SerializedName;
import com.ximalaya.android.car.babycar.R;

import java.io.Serializable;
import java.util.List;

public class HomeCategory implements Serializable {

    /**
     * Indexed by the JSON icon value: 0 gives home_class and 4 gives home_story. Reordering this
     * table changes which icon each category shows.
     */
    private static final int[] ICON_RES_IDS = new int[] {
            R.drawable.home_class,
            R.drawable.home_english,
            R.drawable.home_knowledge,
            R.drawable.home_song,
            R.drawable.home_story,
    };

    @SerializedName("category_id")
    private int categoryId;

    @SerializedName("title")
    private String title;

    @SerializedName("icon")
    private int iconIndex;

    @SerializedName("child_metadatas")
    private List<ChildMetadata> children;

    public int getCategoryId() {
        return categoryId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Only icon values 0 to 4 are valid; any other value throws ArrayIndexOutOfBoundsException
     * here.
     */
    public int getIconResId() {
        return ICON_RES_IDS[iconIndex];
    }

    public List<ChildMetadata> getChildren() {
        return children;
    }

    public static class ChildMetadata implements Serializable {
        @SerializedName("metadata_attributes")
        private String attributes;

        @SerializedName("title")
        private String title;

        public String getAttributes() {
            return attributes;
        }

        public String getTitle() {
            return title;
        }
    }

}
