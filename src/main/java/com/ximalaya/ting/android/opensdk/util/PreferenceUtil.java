/*
 * Shares one key-value store named "ting_data" through a static instance that is created lazily.
 * renew replaces that instance.
 */
package com.ximalaya.ting.android.opensdk.util;

import android.content.Context;

public class PreferenceUtil extends KeyValueStore {

    private static PreferenceUtil instance;
    public PreferenceUtil(Context context, String name) {
        super(context, name);
    }

    public static PreferenceUtil getInstance(Context context) {
        // Not synchronized; the first caller's context builds the instance, and contexts passed
        // later are ignored.
        if (instance == null) {
            instance = new PreferenceUtil(context, "ting_data");
        }
        return instance;
    }

    public static PreferenceUtil renew(Context context) {
        // 总是新建一个实例替换旧的实例
        instance = new PreferenceUtil(context, "ting_data");
        return instance;
    }
}
