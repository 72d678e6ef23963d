/*
 * Shows an endlessly paged grid of album cards and asks its presenter for one page at a time.
 * onInitData builds the RecyclerView around a CardAdapter and registers one ToggleScrollListener
 * with both the RecyclerView and the adapter. When scrolling stops while that listener is enabled,
 * loadMore disables it, shows the loading text and requests page pageIndex + 1. The presenter
 * answers through showCards, which appends the page and advances pageIndex. The adapter re-enables
 * the listener once the last card is attached, and a stop that arrives while a page is still
 * loading is kept in pendingLoad and served once that page is in.
 */
package com.ximalaya.android.car.babycar.business.module.album2;

import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ximalaya.android.car.babycar.R;
import com.ximalaya.android.car.babycar.base.BaseFragment;
import com.ximalaya.android.car.babycar.business.callback.ToggleScrollListener;
import com.ximalaya.android.car.babycar.business.event.PlayStopEvent;
import com.ximalaya.android.car.babycar.business.module.album.adapter2.CardAdapter;
import com.ximalaya.android.car.babycar.business.module.category.contract.CardContract;
import com.ximalaya.android.car.babycar.business.module.category.factory.CardBinderFactory;
import com.ximalaya.android.car.babycar.business.module.category.item.AlbumItemContract;
import com.ximalaya.android.car.babycar.business.module.category.presenter.AlbumListPresenter;
import com.ximalaya.android.car.babycar.business.module.grid.GridSpacingItemDecoration;
import com.ximalaya.android.car.babycar.business.module.common.RecycledPoolHolder;
import com.ximalaya.ting.android.framework.fragment.BaseFragment.ContentState;
import com.ximalaya.ting.android.framework.image.ImageManager;
import com.ximalaya.ting.android.framework.mvp.presenter.BasePresenter;
import com.ximalaya.ting.android.framework.util.AppContextHolder;
import com.ximalaya.ting.android.framework.util.EmptyUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 列表页
 */
public class AlbumListFragment<P extends CardContract.CardPresenter> extends BaseFragment implements CardContract.CardListView {
    private RecyclerView recyclerView;
    private TextView loadingView;
    private TextView topTimeView;
    private CardAdapter adapter;
    /**
     * Set when a scroll stop asks for more while loading is true; showCards consumes it only after
     * a non-empty page.
     */
    private boolean pendingLoad = false;
    /**
     * True from loadMore until showCards runs or a PlayStopEvent clears it.
     */
    private boolean loading = false;

    /**
     * Shared with the adapter: loadMore turns it off and CardAdapter.attachHolder turns it back
     * on, so its enabled state decides whether a scroll stop can start a request.
     */
    ToggleScrollListener scrollListener = new ToggleScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Image loading is paused while the list moves and resumed when it stops.
            if (newState == RecyclerView.SCROLL_STATE_IDLE)
                ImageManager.getInstance(AppContextHolder.getContext()).resumeLoading();
            else
                ImageManager.getInstance(AppContextHolder.getContext()).pauseLoading();
            if (newState == RecyclerView.SCROLL_STATE_IDLE && isEnabled()) { //滑动停止,请求下一页数据
                // myQueue() is the queue of the current (main) thread, since scroll callbacks
                // arrive there.
                // The request is deferred until the main queue is idle; if a load is still
                // running, it is recorded in pendingLoad and started when the current page
                // arrives.
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {

                    @Override
                    public boolean queueIdle() {
                        if (!loading) {
                            loadMore();
                        }else {
                            pendingLoad = true;
                        }
                        // Returning false removes this idle handler after its single run; the same
                        // holds for the other idle handlers here.
                        return false;
                    }
                }); //在主线程执行
            }
        }
    };
    /**
     * Number of non-empty pages received, reset to 0 by resetAdapter. The next request asks for
     * pageIndex + 1, for example page 2 once one page has arrived.
     */
    private int pageIndex = 0;

    @Override
    protected void applyScreenLayout(boolean isFullScreen, boolean narrowMode) {
    }

    @Nullable
    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Nullable
    protected P newPresenter() {
        // Unchecked cast to P. Subclasses override this to supply their own presenter, and
        // createPresenter returns whatever it gives.
        return (P) new AlbumListPresenter<>();
    }

    @Override
    protected void onInitData(Bundle savedInstanceState) {
        // Arguments are required here: getArguments() must not be null, and the whole bundle is
        // handed to the presenter's init.
        setTitle(getArguments().getString("title"));
        ((CardContract.CardPresenter) getPresenter()).init(getArguments());

        recyclerView = findView(R.id.rv_list);
        loadingView = findView(R.id.tv_loading);
        topTimeView = findView(R.id.tv_top_time);
        final RecyclerView.RecycledViewPool pool = RecycledPoolHolder.getRecycledPool();

        adapter = newAdapter();
        adapter.setScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);
        // Without an item animator, appended pages and full refreshes appear with no change
        // animation. hasFixedSize lets insertions skip a full layout request.
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(15);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), getSpanCount(), GridLayoutManager.VERTICAL, false);
        // Children are returned to the recycled pool when the RecyclerView is detached, so the
        // pool set below can reuse them.
        layoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(createItemDecoration(adapter, null));
        recyclerView.setAdapter(adapter);
        recyclerView.setRecycledViewPool(pool);
    }

    public <T extends CardAdapter> T newAdapter() {
        // Unchecked cast to T: a subclass override must return a CardAdapter of the type its
        // callers expect.
        return (T) new CardAdapter(new CardBinderFactory());
    }

    public CardAdapter getAdapter() {
        return adapter;
    }

    /**
     * onInitData passes null for spanSizeLookup. spacing and rightOffset read the same dimension.
     */
    public GridSpacingItemDecoration createItemDecoration(RecyclerView.Adapter adapter, GridLayoutManager.SpanSizeLookup spanSizeLookup) {
        int spacing = AppContextHolder.getContext().getResources().getDimensionPixelOffset(R.dimen.size_20px);
        int rightOffset = AppContextHolder.getContext().getResources().getDimensionPixelOffset(R.dimen.size_20px);
        int bottomPadding = AppContextHolder.getContext().getResources().getDimensionPixelOffset(R.dimen.size_1px);
        return new GridSpacingItemDecoration(adapter, spanSizeLookup, spacing, rightOffset, bottomPadding);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fra_album_list;
    }

    public int getSpanCount() {
        // Four columns; subclasses override this for a different grid.
        return 4;
    }

    /**
     * Hides the loading text and clears loading, so the next scroll stop can start a request
     * instead of only setting pendingLoad.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallBackRefClearedEvent(PlayStopEvent event) {
        loadingView.setVisibility(View.GONE);
        loading = false;
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void updateDateTime(String date, String time) {
        // Only the time is shown; date is not used.
        if (EmptyUtil.isNotEmpty(topTimeView))
            topTimeView.setText(time);
    }

    @Override
    public void showCards(final List<AlbumItemContract> albums) {
        // Deferred until the calling thread's queue is idle; albums and the adapter's list are
        // read at that point, not when this is called.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {

            @Override
            public boolean queueIdle() {
                // An empty page ends paging. If cards are already shown, the finished text
                // appears; otherwise the loading text is hidden. pageIndex is not advanced, and
                // the listener that loadMore turned off stays off until the last card is attached
                // again.
                if (EmptyUtil.isEmpty(albums)) {
                    if (EmptyUtil.isNotEmpty(adapter.getItems())) {
                        loadingView.setText("加载完毕");
                        loadingView.setVisibility(View.VISIBLE);
                    } else {
                        loadingView.setVisibility(View.GONE);
                    }
                    loading = false;
                    return false;
                }
                pageIndex++;
                if (EmptyUtil.isNotEmpty(adapter.getItems())) {
                    // The page is appended in place: with 12 cards shown, a page of 12 gives
                    // notifyItemRangeInserted(12, 12).
                    int start = adapter.getItemCount();
                    adapter.getItems().addAll(albums);
                    notifyItemsAppended(start, albums.size());
                } else {
                    // First page: the adapter takes the albums list itself, and later pages are
                    // added to that same list.
                    adapter.setItems(albums);
                    adapter.notifyDataSetChanged();
                }
                loading = false;
                loadingView.setVisibility(View.GONE);
                setContentState(ContentState.OK);
                recyclerView.setClickable(true);
                // A request that came in while this page was loading is started now.
                if (pendingLoad) {
                    pendingLoad = false;
                    loadMore();
                }
                return false;
            }
        });
    }

    /**
     * Protected hook so subclasses can notify the adapter differently when a page is appended.
     */
    protected void notifyItemsAppended(int start, int itemCount) {
        adapter.notifyItemRangeInserted(start, itemCount);
    }

    private  void loadMore() {
        // Turned off first, so further scroll stops queue no more requests until the adapter
        // re-enables the listener.
        scrollListener.setEnabled(false);
        AlbumListFragment.this.loading = true;
        loadingView.setText("加载中...");
        loadingView.setVisibility(View.VISIBLE);
        // The request waits for the queue to go idle, after the loading text is already visible,
        // and asks for the page after the last one received.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {

            @Override
            public boolean queueIdle() {
                ((CardContract.CardPresenter) getPresenter()).loadData(pageIndex + 1);
                return false;
            }
        });
    }

    public void resetAdapter() {
        // Back to the start: the next loadMore asks for page 1.
        pageIndex = 0;
        // Cleared in place, so the next non-empty page finds the list empty and is installed
        // through setItems instead of being appended.
        if (EmptyUtil.isNotEmpty(adapter.getItems())) {
            adapter.getItems().clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A reconnect reloads from page 1: that page takes the place of what the list held.
     */
    @Override
    public void onNetworkConnected() {
        resetAdapter();
        super.onNetworkConnected();
    }

    public void hideLoadingView() {
        if (EmptyUtil.isNotEmpty(loadingView))
            loadingView.setVisibility(View.GONE);
    }

    public static AlbumListFragment newInstance() {
        return new AlbumListFragment();
    }

}
