/*
 * Robolectric tests that drive the list and grid refresh/load-more views with simulated pulls,
 * selection, scrolling and footer taps. The listener records each callback in `calls` in order, so
 * one assertion on that list checks both which callbacks ran and their sequence. Each test builds
 * its view, sets the listener and adapter, makes it the activity's content, then calls layout()
 * before touching it so the first layout pass has run. The grid test writes the view's `loading`
 * flag directly to control when a load-more may be asked for.
 */
package com.ximalaya.ting.android.framework.view.refreshload;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ximalaya.android.car.babycar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RefreshLoadMoreViewsTest {
    private Activity activity;
    /**
     * Holds "refresh" for each onRefresh and "more" for each onLoadMore; JUnit makes a new test
     * instance per test method, so each test starts with it empty.
     */
    private final List<String> calls = new ArrayList<>();
    private final OnRefreshLoadMoreListener listener = new OnRefreshLoadMoreListener() {
        @Override
        public void onRefresh() {
            calls.add("refresh");
        }

        @Override
        public void onLoadMore() {
            calls.add("more");
        }
    };

    /**
     * Each test gets a freshly created and resumed activity to host its view.
     */
    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Returns an adapter over "item 0" to "item count-1" using the platform's one-line layout; a
     * count of 0 gives an empty adapter.
     */
    private ArrayAdapter<String> items(int count) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            items.add("item " + i);
        }
        return new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items);
    }

    /**
     * Presses at y 10, drags through y 120 to y 200 and releases there, all at x 50: a 190 px pull
     * downward.
     */
    private void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 120}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 200}}) {
            // The clock value grows by 20 ms on each event, so the events arrive spaced in time
            // like a real drag.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, e[0], 50, e[1], 0));
        }
    }

    /**
     * Runs the main-looper tasks due within the next 100 ms, so pending layouts and posted work
     * finish before the next assertion.
     */
    private void layout() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void listRefreshesLoadsMoreAtTheEndAndRetriesOnFooterTap() {
        RefreshLoadMoreListView list = new RefreshLoadMoreListView(activity, null);
        list.setOnRefreshLoadMoreListener(listener);
        list.getRefreshableView().setAdapter(items(50));
        activity.setContentView(list);
        layout();
        TextView footer = list.footerText;

        // The pull must produce exactly one refresh call, and the view stays refreshing until
        // onRefreshComplete.
        pullDown(list);
        assertEquals(Collections.singletonList("refresh"), calls);
        assertTrue(list.isRefreshing());

        list.onRefreshComplete();
        list.setHasMore(true);
        assertEquals("点击加载更多", footer.getText().toString());
        // Selecting the last of the 50 items brings the end into view; after the layout pass that
        // must trigger one load-more and switch the footer to its loading text.
        list.getRefreshableView().setSelection(49);
        layout();
        assertEquals("[refresh, more]", calls.toString());
        assertEquals("正在加载…", footer.getText().toString());

        // a tap while loading asks nothing; once the owner reports the load failed, it retries
        ((View) footer.getParent()).performClick();
        assertEquals(2, calls.size());
        list.setFootViewText(R.string.ui_load_more);
        ((View) footer.getParent()).performClick();
        assertEquals("[refresh, more, more]", calls.toString());
    }

    /**
     * An empty adapter must make the footer say there is nothing, and tapping it must call neither
     * callback.
     */
    @Test
    public void listWithNoItemsSaysNoneAndLoadsNothing() {
        RefreshLoadMoreListView list = new RefreshLoadMoreListView(activity, null);
        list.setOnRefreshLoadMoreListener(listener);
        list.getRefreshableView().setAdapter(items(0));
        activity.setContentView(list);
        layout();

        // Called by hand after layout so the footer reflects the empty adapter before its text is
        // checked.
        list.refreshFooterState();
        assertEquals("暂无内容", list.footerText.getText().toString());
        ((View) list.footerText.getParent()).performClick();
        assertTrue(calls.isEmpty());
    }

    @Test
    public void gridRefreshesAndLoadsMoreAtTheEnd() {
        RefreshLoadMoreGridView grid = new RefreshLoadMoreGridView(activity, null);
        grid.setOnRefreshLoadMoreListener(listener);
        grid.getRefreshableView().setNumColumns(3);
        // 90 items in 3 columns make 30 rows.
        grid.getRefreshableView().setAdapter(items(90));
        activity.setContentView(grid);
        layout();

        pullDown(grid);
        assertEquals(Collections.singletonList("refresh"), calls);

        // Cleared by hand before scrolling; the assertion below checks that reaching the end set
        // it again.
        grid.loading = false;
        // Scrolls 3000 px in ten steps, which the assertion below expects to bring the last row
        // into view.
        for (int i = 0; i < 10; i++) {
            grid.getRefreshableView().scrollListBy(300);
        }
        assertEquals("[refresh, more]", calls.toString());
        assertTrue(grid.loading);

        // the owner has loaded all there is: back at the end, nothing more is asked
        grid.setHasMore(false);
        grid.loading = false;
        // The first ten steps go 3000 px back up and the next ten come down again, so the end is
        // reached anew while hasMore is false.
        for (int i = 0; i < 20; i++) {
            grid.getRefreshableView().scrollListBy(i < 10 ? -300 : 300);
        }
        assertEquals("[refresh, more]", calls.toString());
    }
}
