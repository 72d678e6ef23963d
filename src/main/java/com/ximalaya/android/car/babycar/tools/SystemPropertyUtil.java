package com.ximalaya.android.car.babycar.tools;

import java.lang.reflect.Method;

/**
 * Reads system properties (android.os.SystemProperties, hidden from apps, so through reflection).
 */
public class SystemPropertyUtil {

    /**
     * False when the property is unset, not a boolean, or can't be read.
     */
    public static boolean getBoolean(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("getBoolean", String.class, boolean.class);
            // The static method is invoked with a null receiver. The false passed here is the
            // default for an unset key.
            return (Boolean) get.invoke(null, key, false);
        } catch (Exception e) {
            return false;
        }
    }
}
