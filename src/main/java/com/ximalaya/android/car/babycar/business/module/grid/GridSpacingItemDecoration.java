/*
 * Computes padding for each card in a grid, reading span positions from the SpanSizeLookup with a
 * fixed span count of 2. By default each item gets half the spacing on every side. The first items
 * and the last items then get the edge spacing on their outer left or right side. Single-span
 * items drop their top padding in span 0 and their bottom padding in span 1, and full-width items
 * drop both.
 */
package com.ximalaya.android.car.babycar.business.module.grid;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 专辑等统一使用网格布局，公共部分提取出来
 * 1   3   4
 * 2       5
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int halfHorizontalSpacing;
    private int halfVerticalSpacing;
    private int edgeSpacing;
    private GridLayoutManager.SpanSizeLookup spanSizeLookup;
    private RecyclerView.Adapter adapter;

    public GridSpacingItemDecoration(RecyclerView.Adapter adapter, GridLayoutManager.SpanSizeLookup spanSizeLookup, int horizontalSpacing, int verticalSpacing, int edgeSpacing) {
        // Integer halving, so a spacing of 5 gives 2 on each side.
        this.halfHorizontalSpacing = horizontalSpacing / 2;
        this.halfVerticalSpacing = verticalSpacing / 2;
        this.edgeSpacing = edgeSpacing;
        this.spanSizeLookup = spanSizeLookup;
        this.adapter = adapter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        outRect.left = halfHorizontalSpacing;
        outRect.right = halfHorizontalSpacing;
        outRect.top = halfVerticalSpacing;
        outRect.bottom = halfVerticalSpacing;

        // Without a lookup, every item keeps half spacing on all four sides.
        if (spanSizeLookup != null) {

            int spanSize = spanSizeLookup.getSpanSize(position);
            int spanIndex = spanSizeLookup.getSpanIndex(position, 2);

            int itemCount = adapter.getItemCount();
            // The branches exclude each other, so with two items position 1 takes the second
            // branch and never gets the right edge spacing.
            if (position == 0) { // 第一个
                outRect.left = edgeSpacing;
            } else if (position == 1) { // 第二个
                if (spanIndex == 1) outRect.left = edgeSpacing;
            } else if (position == itemCount - 2) { // 倒数第二个
                // For example, with 6 items where position 4 is single in span 0 and position 5
                // sits in span 1, position 4 gets the edge spacing on its right.
                if (spanIndex == 0 && spanSize == 1 && spanSizeLookup.getSpanIndex(position + 1, 2) == 1)
                    outRect.right = edgeSpacing;
            } else if (position == itemCount - 1) { // 最后一个
                outRect.right = edgeSpacing;
            }

            // A single-span item in span 0 loses its top padding, and one in span 1 loses its
            // bottom padding.
            if (spanSize == 1) {
                if (spanIndex == 0) outRect.top = 0;
                else outRect.bottom = 0;
            } else {
                outRect.top = 0;
                outRect.bottom = 0;
            }

        }
    }
}
