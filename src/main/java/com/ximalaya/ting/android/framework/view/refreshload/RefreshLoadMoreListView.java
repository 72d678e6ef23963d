package com.ximalaya.ting.android.framework.view.refreshload;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ximalaya.android.car.babycar.R;

/**
 * description 带有加载更多底部布局的下拉刷新的ListView
 */
public class RefreshLoadMoreListView extends PullToRefreshListView implements PullToRefreshBase.OnLastItemVisibleListener,
        PullToRefreshBase.OnRefreshListener<ListView> {
	
    /**
     * 除了继承于PullToRefreshListView实现下拉刷新，还实现了OnLastItemVisibleListener，
     * 处理实现加载更多时的业务逻辑
     */
    private OnRefreshLoadMoreListener loadMoreListener;


    /**
     * Public so the owner can read it; refreshFooterState, setFootViewText(int) and onRefresh
     * clear it, and showLoadingFooter sets it.
     */
    public boolean loading = false;

    private boolean hasMore = true;
    /**底部布局*/
    private View footerView;
    private ProgressBar footerProgressBar;
    protected TextView footerText;

    private boolean paddingForStatusBar;
    private View cloneFloatView;
    private boolean showLastSoundInfo;
    private CloneFloatViewCallback cloneFloatCallback;

    private Context context;

    public RefreshLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initFooter();
    }

    private void initFooter() {
        //实例化一个底部View
        footerView = View.inflate(getContext(), R.layout.view_footer_refresh, null);
        //得到底部的进度条
        footerProgressBar = (ProgressBar) footerView.findViewById(R.id.ui_footer_loading_bar);
        //得到底部的文字显示View
        footerText = (TextView) footerView.findViewById(R.id.ui_footer_loading_tv);
        //给ListView添加上footerView
        getRefreshableView().addFooterView(footerView);
        // The last-item and refresh listeners are this view itself; replacing them from outside
        // bypasses the loading and hasMore guards.
        setOnLastItemVisibleListener(this);
        setOnRefreshListener(this);
        setPullToRefreshOverScrollEnabled(false);
        // Tapping the footer runs the same guards, so the tap works as a manual retry when the
        // automatic trigger was skipped.
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**就算滑到最底了，点击底部布局时会继续刷新*/
                onLastItemVisible();
            }
        });
        // The footer starts blank, with both the progress bar and the text hidden, until
        // setHasMore or a load shows it.
        resetFooterState();
    }

    public void resetFooterState() {
        setMode(Mode.PULL_FROM_START);
        footerProgressBar.setVisibility(View.GONE);
        footerText.setVisibility(View.GONE);
    }

    /**设置底部颜色*/
    public void setFooterViewColor(int color){
        if(footerView != null) {
            footerView.setBackgroundColor(color);
        }
    }

    /**设置底部文字颜色*/
    public void setFooterTextViewColor(int color){
        if(footerText != null) {
            footerText.setTextColor(color);
        }
    }

    /**设置底部是否显示*/
    public void setFooterViewVisible(int visibility){
        if(footerView != null) {
            // Footer dividers are switched off for every visibility value, including VISIBLE.
            getRefreshableView().setFooterDividersEnabled(false);
            footerView.setVisibility(visibility);
        }
    }

    public void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**显示到最底部时的业务逻辑*/
    @Override
	public void onLastItemVisible() {
        // The order matters: an empty adapter, no more data or a load in progress each stop
        // onLoadMore from being called again.
        if (isAdapterEmpty())
            return;
        if (!hasMore)
            return;
        if (loading)
            return;
        if (loadMoreListener != null) {
            // showLoadingFooter sets loading to true before the listener runs, so a re-entrant
            // trigger returns early.
            showLoadingFooter();
            loadMoreListener.onLoadMore();
        }
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        // Clears loading and may show blank or "none" text; when hasMore is true the lines below
        // then replace it with the load-more text.
        refreshFooterState();
        if (hasMore) {
            footerProgressBar.setVisibility(View.GONE);
            footerText.setVisibility(View.VISIBLE);
            footerText.setText(R.string.ui_load_more);
        }
    }

    /**有更多时显示“加载更多”文字，没有更多时隐藏底部的进度条和文字*/
    public void setHasMoreNoFooterView(boolean hasMore) {
        this.hasMore = hasMore;
        // Unlike setHasMore, a false value hides the footer text entirely, including the
        // empty-adapter text set by refreshFooterState.
        refreshFooterState();
        if (hasMore) {
            footerProgressBar.setVisibility(View.GONE);
            footerText.setVisibility(View.VISIBLE);
            footerText.setText(R.string.ui_load_more);
        }else{
            footerProgressBar.setVisibility(View.GONE);
            footerText.setVisibility(View.GONE);
        }
    }

    /**
     * This overload leaves loading unchanged; the int overload clears it.
     */
    public void setFootViewText(String txt){
        footerProgressBar.setVisibility(View.GONE);
        footerText.setVisibility(View.VISIBLE);
        footerText.setText(txt);
    }
    
    public void setFootViewText(int resId){
    	loading=false;
        footerProgressBar.setVisibility(View.GONE);
        footerText.setVisibility(View.VISIBLE);
        footerText.setText(resId);
    }

    /**实现了OnRefreshListener的接口，当界面滑动到最顶部时，自动刷新业务逻辑*/
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down reopens paging and clears loading, so a load-more can start as soon as the
        // refresh begins.
        hasMore = true;
        loading = false;
        if (loadMoreListener != null) {
            loadMoreListener.onRefresh();
        } 
    }

    /**显示正在加载的View*/
    public void showLoadingFooter() {
        loading = true;
        footerProgressBar.setVisibility(View.VISIBLE);
        footerText.setVisibility(View.VISIBLE);
        footerText.setText(R.string.ui_loading_more);
    }

    /**手动刷新底部文字*/
    public void refreshFooterState() {
        // Cleared first, so the next last-item callback is allowed through.
        loading = false;
        if (!hasMore) {
            footerProgressBar.setVisibility(View.GONE);
            footerText.setVisibility(View.VISIBLE);
            footerText.setText("");
        }

        // Checked after the hasMore branch, so the "none" text overrides the blank no-more text.
        if (isAdapterEmpty()) {
            footerProgressBar.setVisibility(View.GONE);
            footerText.setVisibility(View.VISIBLE);
            footerText.setText(R.string.ui_loading_none);
        }
    }

    /**
     * A missing adapter counts as empty.
     */
    private boolean isAdapterEmpty() {
        return getRefreshableView().getAdapter() == null || getRefreshableView().getAdapter().getCount() == 0;
    }

    public void setCloneFloatViewBackground(Drawable background) {
        if (cloneFloatView != null) {
            cloneFloatView.setBackgroundDrawable(background);
        }
    }

    public void setPaddingForStatusBar(boolean paddingForStatusBar) {
        this.paddingForStatusBar = paddingForStatusBar;
    }

    public void setOnCloneFloatViewVisibilityChangedCallback(CloneFloatViewCallback callback) {
        this.cloneFloatCallback = callback;
    }

    public void setIsShowLastSoundInfo(boolean showLastSoundInfo) {
        this.showLastSoundInfo = showLastSoundInfo;
    }

    public interface CloneFloatViewCallback {
    }
}
