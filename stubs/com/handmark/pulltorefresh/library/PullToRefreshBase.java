// Stand-in for Android-PullToRefresh's PullToRefreshBase (com.handmark.pulltorefresh.library),
// which no registry serves: a layout around a scrolling view; pulling that view down from its top
// (or up from its end, as the mode allows) far enough and letting go starts a refresh: a bar shows
// at that end and the refresh listeners are called until onRefreshComplete.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Only two modes here. The library also has DISABLED, BOTH and MANUAL_REFRESH_ONLY.
     */
    public enum Mode {
        PULL_FROM_START, PULL_FROM_END
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private final T refreshableView;
    private final ProgressBar headerBar;
    private final ProgressBar footerBar;
    private final int touchSlop;
    private final float pullDistance;
    private Mode mode = Mode.PULL_FROM_START;
    private boolean refreshing;
    private boolean scrollingWhileRefreshing;
    private OnRefreshListener<T> refreshListener;
    private OnRefreshListener2<T> refreshListener2;
    private float downY;
    private Mode pulling;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = 64 * getResources().getDisplayMetrics().density;
        headerBar = new ProgressBar(context);
        headerBar.setVisibility(GONE);
        addView(headerBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        footerBar = new ProgressBar(context);
        footerBar.setVisibility(GONE);
        addView(footerBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the view shows its top, so a pull down may start. */
    protected abstract boolean isReadyForPullStart();

    /** Whether the view shows its end, so a pull up may start. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.refreshListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.refreshListener2 = listener;
    }

    /** Pulls start by touch only here, so a fling past the edge never starts one either way. */
    public void setPullToRefreshOverScrollEnabled(boolean enabled) {
    }

    public void setScrollingWhileRefreshingEnabled(boolean enabled) {
        this.scrollingWhileRefreshing = enabled;
    }

    /** Shows the refreshing bar at the given end, as a pull from there does. */
    public void setRefreshing(Mode end) {
        refreshing = true;
        (end == Mode.PULL_FROM_END ? footerBar : headerBar).setVisibility(VISIBLE);
    }

    public void onRefreshComplete() {
        refreshing = false;
        headerBar.setVisibility(GONE);
        footerBar.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (refreshing) {
            return !scrollingWhileRefreshing;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = null;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if (dy > touchSlop && mode == Mode.PULL_FROM_START && isReadyForPullStart()) {
                    pulling = Mode.PULL_FROM_START;
                } else if (-dy > touchSlop && mode == Mode.PULL_FROM_END && isReadyForPullEnd()) {
                    pulling = Mode.PULL_FROM_END;
                }
                break;
            default:
                break;
        }
        return pulling != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pulling == null) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP) {
            float dy = event.getY() - downY;
            Mode end = pulling;
            pulling = null;
            if ((end == Mode.PULL_FROM_START ? dy : -dy) >= pullDistance) {
                setRefreshing(end);
                callRefreshListener(end);
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            pulling = null;
        }
        return true;
    }

    /**
     * Both listeners are called when both are set. In the library, setting one listener clears the
     * other.
     */
    private void callRefreshListener(Mode end) {
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
        if (refreshListener2 != null) {
            if (end == Mode.PULL_FROM_START) {
                refreshListener2.onPullDownToRefresh(this);
            } else {
                refreshListener2.onPullUpToRefresh(this);
            }
        }
    }
}
