/*
 * Holds the Android context that the platform layer uses, and is built through the nested Builder.
 */
package com.ximalaya.android.platform;

import android.content.Context;

public class PlatformConfig {
    public Context context;

    public static class Builder {
        private Context context;

        public Builder(Context context) {
            // Keeps the application context rather than the caller's, so no Activity is retained.
            this.context = context.getApplicationContext();
        }

        public PlatformConfig build() {
            PlatformConfig config = new PlatformConfig();
            config.context = context;
            return config;
        }
    }
}
