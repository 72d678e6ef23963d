/*
 * Converts a dimension resource to whole pixels using the application context's resources.
 */
package com.ximalaya.ting.android.framework.util;

public class DimensionUtil {

    public static int dimenToPixelSize(int dimenRes) {
        return AppContextHolder.getContext().getResources().getDimensionPixelSize(dimenRes);
    }
}
