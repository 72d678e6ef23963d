package com.ximalaya.ting.android.framework.util;

import java.util.Locale;

public class TimeUtil {

    /** A duration in seconds as "mm:ss", e.g. 75 gives "01:15". */
    public static String formatDuration(int seconds) {
        // Minutes are not capped at 59: 3725 gives "62:05".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
