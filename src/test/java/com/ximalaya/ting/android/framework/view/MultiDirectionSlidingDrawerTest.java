/*
 * Tests MultiDirectionSlidingDrawer with a plain content view and a pull-down panel inside a bare
 * activity. The panel's place is read from its scrollY: the drawer height less the 100 margin when
 * sent away, 0 when pulled in. frame idles the looper and draws the root onto a bitmap, because
 * the drawer moves the panel as it draws; touch replays a vertical gesture at x 50 and then draws
 * a frame. The callback records each event name in calls, so the order of drag, closed and opened
 * can be checked.
 */
package com.ximalaya.ting.android.framework.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MultiDirectionSlidingDrawerTest {
    private final List<String> calls = new ArrayList<>();
    private MultiDirectionSlidingDrawer drawer;

    /** Lays out and draws a frame: the drawer moves its panel while drawing. */
    private void frame() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        View root = drawer.getRootView();
        // The bitmap is sized to the laid-out root; createBitmap throws for a zero width or
        // height, so the root must have been laid out first.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private void touch(int... ys) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            // The first point is DOWN, the last is UP and any between are MOVE, so two points make
            // a tap.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Each event's time lies 200 ms after the one before.
            drawer.dispatchTouchEvent(MotionEvent.obtain(t, t += 200, action, 50, ys[i], 0));
        }
        frame();
    }

    @Test
    public void dragClosesTapBelowPanelAndAnimateOpenOpen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        drawer = new MultiDirectionSlidingDrawer(activity, null);
        drawer.setContentView(new View(activity));
        View panel = new View(activity);
        drawer.setPullDownContentView(panel);
        drawer.setPullDownViewMarginBottom(100);
        drawer.setCallback(new MultiDirectionSlidingDrawer.DrawerCallback() {
            @Override
            public void onOpened() {
                calls.add("opened");
            }

            @Override
            public void onClosed() {
                calls.add("closed");
            }

            @Override
            public void onDragStart() {
                calls.add("drag");
            }
        });
        activity.setContentView(drawer);
        frame();
        // Sent-away distance: the drawer height less the 100 margin set above.
        int distance = drawer.getHeight() - 100;
        assertEquals(distance, panel.getScrollY());

        // dragging down pulls the panel in ("closed")
        touch(10, 200, 400, drawer.getHeight(), drawer.getHeight());
        assertEquals(0, panel.getScrollY());
        // One drag start, then closed once the panel reaches 0.
        assertEquals("[drag, closed]", calls.toString());

        // a tap below the shown panel sends it away ("opened")
        touch(drawer.getHeight() - 50, drawer.getHeight() - 50);
        assertEquals(distance, panel.getScrollY());
        assertEquals("opened", calls.get(calls.size() - 1));

        // Pulled in again, so animateOpen below has to move it out.
        touch(10, 200, 400, drawer.getHeight(), drawer.getHeight());
        assertEquals(0, panel.getScrollY());
        // animateOpen sends the panel back to the full distance by the frame drawn next.
        drawer.animateOpen();
        frame();
        assertEquals(distance, panel.getScrollY());
        assertEquals("opened", calls.get(calls.size() - 1));
    }

    @Test
    public void panelSetAgainReplacesTheFirst() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        drawer = new MultiDirectionSlidingDrawer(activity, null);
        drawer.setContentView(new View(activity));
        drawer.setPullDownContentView(new View(activity));
        View panel = new View(activity);
        drawer.setPullDownContentView(panel);
        activity.setContentView(drawer);
        frame();
        // Three children, with the later panel last.
        assertEquals(3, drawer.getChildCount());
        assertEquals(panel, drawer.getChildAt(2));
        touch(10, 200, 400, drawer.getHeight(), drawer.getHeight());
        // The drag moves the later panel, so it is the one the drawer drives.
        assertEquals(0, panel.getScrollY());
    }
}
