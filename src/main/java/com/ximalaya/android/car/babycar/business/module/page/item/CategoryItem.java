/*
 * Grid item for a home category entry: it exposes the metadata's name and icon for display and,
 * when executed, opens an album list page for the metadata's category.
 */
package com.ximalaya.android.car.babycar.business.module.page.item;

import android.os.Bundle;

import com.ximalaya.android.car.babycar.business.data.HomeCategory;
import com.ximalaya.android.car.babycar.business.data.HomeMetadata;
import com.ximalaya.android.car.babycar.business.module.album2.NavAlbumListFragment;
import com.ximalaya.android.car.babycar.business.module.category.item.BaseAlbumItem;
import com.ximalaya.android.car.babycar.tools.Navigator;

public class CategoryItem extends BaseAlbumItem {

    private HomeMetadata metadata;

    public CategoryItem(HomeMetadata metadata) {
        this.metadata = metadata;
    }

    @Override
    public int getItemType() {
        return 769;
    }

    @Override
    public int getSpanSize() {
        return 2;
    }

    @Override
    public void execute() {
        HomeCategory category = metadata.getCategory();
        NavAlbumListFragment fragment = NavAlbumListFragment.newInstance();
        Bundle args = new Bundle();
        // The category object travels whole in the arguments; putSerializable compiles only
        // because HomeCategory is Serializable.
        args.putSerializable("category_data", category);
        // The page title comes from the category, while getCategoryName reads the metadata's own
        // title, so the two can differ.
        args.putString("title", category.getTitle());
        // The metadata's position is passed on so the list page can identify which metadata entry
        // it came from.
        args.putInt("metadata_attributes_index", metadata.getPosition());
        // Arguments are attached before the fragment is shown so they are in place when the
        // fragment reads them.
        fragment.setArguments(args);
        Navigator.showFragment(fragment);
    }

    public String getCategoryName() {
        return metadata.getTitle();
    }

    public int getIconResId() {
        return metadata.getIconResId();
    }

}
