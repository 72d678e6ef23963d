package com.ximalaya.ting.android.framework.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Holds the application context for code that has none at hand, and a handler on the main thread.
 */
public class AppContextHolder {

    private static Context context;
    private static Handler mainHandler;

    public static void init(Context ctx) {
        // Only the application context is stored. getContext returns null until this has run.
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static synchronized Handler getMainHandler() {
        // Created lazily under the lock, so every caller gets the same main-thread handler.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
