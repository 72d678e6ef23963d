/*
 * Static holder for the platform config; getContext throws NullPointerException until setConfig
 * has been called.
 */
package com.ximalaya.android.platform;

import android.content.Context;
import android.support.annotation.NonNull;

public class PlatformContext {
    private static PlatformConfig config;

    public static void setConfig(@NonNull PlatformConfig config) {
        PlatformContext.config = config;
    }

    public static Context getContext() {
        return config.context;
    }
}
