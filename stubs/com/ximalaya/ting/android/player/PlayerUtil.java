// Stand-in for the audio platform SDK's player helpers (com.ximalaya.ting.android.player), which
// no registry serves: only what the app calls.
package com.ximalaya.ting.android.player;

import java.io.File;

public class PlayerUtil {

    /** Deletes the cached sound files in dir. */
    public static void cleanUpCacheSound(String dir) {
        if (dir == null) {
            return;
        }
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }
}
