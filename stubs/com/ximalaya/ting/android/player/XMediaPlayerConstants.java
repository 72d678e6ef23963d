// Stand-in for the audio platform SDK's player constants (com.ximalaya.ting.android.player), which
// no registry serves: only what the app calls.
package com.ximalaya.ting.android.player;

import android.content.Context;

import java.io.File;

public class XMediaPlayerConstants {

    private static String cacheDir;

    /** Puts the cache of played sound under the app's cache directory. */
    public static void resetCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "player_caching");
        dir.mkdirs();
        cacheDir = dir.getPath();
    }

    public static String getCacheDir() {
        return cacheDir;
    }
}
