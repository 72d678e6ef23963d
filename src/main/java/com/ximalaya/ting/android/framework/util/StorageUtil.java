/*
 * Measures disk usage by summing file lengths, walking directories recursively.
 */
package com.ximalaya.ting.android.framework.util;

import java.io.File;

public class StorageUtil {

    /** Bytes in the app's cache directory (images and played sound). */
    public static long getCacheSize() {
        return getSize(AppContextHolder.getContext().getCacheDir());
    }

    public static long getSize(File file) {
        // A null or missing file counts as 0 bytes.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // listFiles returns null when a directory can't be read, and such a directory then counts
        // as 0 bytes.
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }
}
