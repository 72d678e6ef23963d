/*
 * Looks up a string in the manifest's application meta-data through the package manager, using the
 * context from AppContextHolder.
 */
package com.ximalaya.ting.android.framework.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the application's meta-data from the manifest.
 */
public class AppMetaData {

    public static String getMetaString(String key) {
        Context context = AppContextHolder.getContext();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = info.metaData;
            // The result is null when the application has no meta-data, when the key is absent, or
            // when the package can't be found.
            return data == null ? null : data.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
