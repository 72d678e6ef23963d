package com.ximalaya.android.car.babycar.util;

/**
 * Rejects the next action while the given interval since the last accepted one has not passed.
 */
public class Throttle {
    /**
     * This field is static, so all callers share one window.
     */
    private static long lastRunTime = 0;

    public static final boolean tryAcquire(long millisecondsDuration) {
        long now = System.currentTimeMillis();
        // The interval is clamped to 200..2000 ms; for example, 50 becomes 200 and 5000 becomes
        // 2000.
        millisecondsDuration = millisecondsDuration < 200 ? 200 : millisecondsDuration;
        millisecondsDuration = millisecondsDuration > 2000 ? 2000 : millisecondsDuration;
        // Only accepted calls move lastRunTime, so rejected attempts do not extend the window.
        if (now - lastRunTime > millisecondsDuration) {
            lastRunTime = now;
            return true;
        }

        return false;
    }
}
