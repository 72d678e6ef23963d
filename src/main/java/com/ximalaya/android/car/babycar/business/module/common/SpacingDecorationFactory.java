/*
 * Builds a GridSpacingItemDecoration for a grid list. Each call reads the spacing sizes in pixels
 * from the app's dimension resources and passes the caller's adapter and span lookup through
 * unchanged.
 */
package com.ximalaya.android.car.babycar.business.module.common;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ximalaya.android.car.babycar.R;
import com.ximalaya.android.car.babycar.business.module.grid.GridSpacingItemDecoration;
import com.ximalaya.ting.android.framework.util.AppContextHolder;

public class SpacingDecorationFactory {

    public static GridSpacingItemDecoration create(RecyclerView.Adapter adapter, GridLayoutManager.SpanSizeLookup spanSizeLookup){
        // getDimensionPixelOffset scales the dimension to pixels and truncates it to an int. Both
        // spacings read the same size_12px value, and the decoration height reads size_1px.
        final int horizontalSpacing = AppContextHolder.getContext().getResources().getDimensionPixelOffset(R.dimen.size_12px);
        final int verticalSpacing = AppContextHolder.getContext().getResources().getDimensionPixelOffset(R.dimen.size_12px);
        final int decorationHeight = AppContextHolder.getContext().getResources().getDimensionPixelOffset(R.dimen.size_1px);

        return new GridSpacingItemDecoration(adapter, spanSizeLookup,
                horizontalSpacing, verticalSpacing, decorationHeight);
    }
}
