/*
 * Debounces clicks with one shared record of the last clicked view and its time. A click on the
 * same view within 500 ms of the previous one is rejected.
 */
package com.ximalaya.ting.android.framework.util;

import android.os.SystemClock;
import android.view.View;

/**
 * Drops a click on the same view that follows the previous one too closely.
 */
public class ViewClickFilter {

    private static final long MIN_INTERVAL = 500;
    private static final ViewClickFilter INSTANCE = new ViewClickFilter();
    private int lastViewId;
    private long lastClickTime;

    public static ViewClickFilter getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isValidClick(View view) {
        long now = SystemClock.elapsedRealtime();
        int id = System.identityHashCode(view);
        // Every click, even a rejected one, resets the timer, so taps on one view every 300 ms
        // keep being rejected. A click on a different view always passes.
        boolean valid = id != lastViewId || now - lastClickTime >= MIN_INTERVAL;
        lastViewId = id;
        lastClickTime = now;
        return valid;
    }
}
