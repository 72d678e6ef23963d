// Stand-in for Android-PullToRefresh's PullToRefreshGridView (com.handmark.pulltorefresh.library),
// which no registry serves: a GridView with pull-to-refresh.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {
    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        // The library gives its grid a fixed gridview id; this one leaves it with none.
        GridView gridView = new GridView(context, attrs);
        // the grid takes the layout's attributes (columns, spacing); the id stays this view's alone
        gridView.setId(NO_ID);
        return gridView;
    }
}
