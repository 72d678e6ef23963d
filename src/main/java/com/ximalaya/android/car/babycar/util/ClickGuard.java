/*
 * Process-wide double-click detector: a lazily created singleton compares each call with a static
 * last-click time.
 */
package com.ximalaya.android.car.babycar.util;

/**
 * Guard alternative onClick callback from double click
 */
public class ClickGuard {
    private static long lastClickTime;

    private ClickGuard() {
    }

    public static final ClickGuard getInstance() {
        return InstanceHolder.instance;
    }

    public boolean isDoubleClick() {
        long currentTime = System.currentTimeMillis();
        long timeDelay = currentTime - lastClickTime;
        // Calls less than 400 ms apart count as a double click. The time is updated either way, so
        // a run of rapid taps keeps being rejected.
        if (timeDelay < 400) {
            lastClickTime = currentTime;
            return true;
        }

        lastClickTime = currentTime;
        return false;
    }

    private static class InstanceHolder {
        private static final ClickGuard instance = new ClickGuard();
    }
}
