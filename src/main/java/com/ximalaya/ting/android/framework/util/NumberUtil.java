/*
 * Formats play counts for display, switching to ten-thousand and hundred-million units.
 */
package com.ximalaya.ting.android.framework.util;

import java.util.Locale;

public class NumberUtil {

    /** Play counts as shown: 9999, 1.2万, 3.5亿. */
    public static String formatCount(long count) {
        // Each unit shows one decimal: 350000000 gives 3.5亿, 12345 gives 1.2万, and 9999 stays
        // 9999.
        if (count >= 100000000L) {
            return String.format(Locale.US, "%.1f亿", count / 100000000.0);
        }
        if (count >= 10000L) {
            return String.format(Locale.US, "%.1f万", count / 10000.0);
        }
        return String.valueOf(count);
    }
}
