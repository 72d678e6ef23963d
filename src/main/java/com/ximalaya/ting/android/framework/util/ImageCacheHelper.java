/*
 * Empties the in-memory image cache of the shared ImageManager and leaves the disk cache
 * untouched.
 */
package com.ximalaya.ting.android.framework.util;

import android.content.Context;

import com.ximalaya.ting.android.framework.image.ImageManager;

public class ImageCacheHelper {

    public static void clearMemoryCache(Context context) {
        ImageManager.getInstance(context).clearMemoryCache();
    }
}
