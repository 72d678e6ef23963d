/*
 * Thin helpers over android.util.Log. String.valueOf turns null messages, tags and objects into
 * "null", and the tagless methods log under the DebugLog tag.
 */
package com.ximalaya.ting.android.opensdk.util;

import android.util.Log;

public class DebugLog {

    private static final String TAG = "DebugLog";

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logError(Object tag, String msg, Throwable e) {
        Log.e(String.valueOf(tag), msg, e);
    }

    public static void logException(Throwable e) {
        Log.e(TAG, "", e);
    }

    public static void logObject(Object o) {
        Log.d(TAG, String.valueOf(o));
    }
}
