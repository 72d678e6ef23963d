/*
 * Grid view that turns pull-downs and reaching the last item into calls on an
 * OnRefreshLoadMoreListener. The constructor registers the view as its own last-item and two-way
 * refresh listener. A pull-down resets hasMore and calls onRefresh. Reaching the end, or pulling
 * up, goes through onLastItemVisible, which starts the end refresh indicator and calls onLoadMore.
 * The loading and hasMore fields gate repeated load-more calls, and callers change hasMore through
 * setHasMore.
 */
package com.ximalaya.ting.android.framework.view.refreshload;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

/**
 * description 下拉刷新的GridView
 */
public class RefreshLoadMoreGridView extends PullToRefreshGridView implements PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener2<GridView> {
	
    private OnRefreshLoadMoreListener loadMoreListener;
    public boolean loading = false;
    private boolean hasMore = true;

    public RefreshLoadMoreGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPullToRefresh();
    }

    /**
     * Only pull from the start is enabled, so load-more is driven by the last-item callback, not
     * by a bottom pull.
     */
    private void initPullToRefresh() {
        setOnLastItemVisibleListener(this);
        setOnRefreshListener(this);
        setMode(Mode.PULL_FROM_START);
        setPullToRefreshOverScrollEnabled(false);
        setScrollingWhileRefreshingEnabled(true);
    }

    public void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    @Override
	public void onLastItemVisible() {
        // The guards run in order: no items, no more pages, or a load in flight each suppress the
        // call. loading is set before onLoadMore, so a repeated last-item event during that call
        // is ignored.
        if (isAdapterEmpty())
            return;
        if (!hasMore)
            return;
        if (loading)
            return;
        if (loadMoreListener != null) {
            setRefreshing(Mode.PULL_FROM_END);
            loading = true;
            loadMoreListener.onLoadMore();
        }
    }

    /**
     * 不要随便调用onRefreshComplete
     */
    @Override
    @Deprecated
    public void onRefreshComplete() {
        super.onRefreshComplete();
    }

    private boolean isAdapterEmpty() {
        return getRefreshableView().getAdapter() == null || getRefreshableView().getAdapter().getCount() == 0;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
        hasMore = true;
        loading = true;
        if (loadMoreListener != null) {
            loadMoreListener.onRefresh();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
        onLastItemVisible();
    }

}
