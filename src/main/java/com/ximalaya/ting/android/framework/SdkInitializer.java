package com.ximalaya.ting.android.framework;

import android.app.Application;

import com.ximalaya.ting.android.framework.util.AppContextHolder;
import com.ximalaya.ting.android.opensdk.util.PreferenceUtil;

/**
 * Sets up the SDK's shared parts once per process: the context and the preference store they read.
 */
public class SdkInitializer {

    private static final SdkInitializer INSTANCE = new SdkInitializer();
    private boolean initialized;

    public static SdkInitializer getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Application application) {
        // Under the lock, every call after the first returns at once, even when it passes a
        // different Application.
        if (initialized) {
            return;
        }
        // The flag is set before the setup runs, so if the setup throws, a later call does not
        // retry it.
        initialized = true;
        AppContextHolder.init(application);
        PreferenceUtil.getInstance(application);
    }
}
