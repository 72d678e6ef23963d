/*
 * Publishes the config globally, then sets up the download manager only when running in the app's
 * main process. Any exception from that setup, including a failed cast to Application, is printed
 * rather than rethrown.
 */
package com.ximalaya.android.platform;

import android.app.Application;

import com.ximalaya.android.platform.download.DownloadManager;
import com.ximalaya.android.platform.utils.ProcessUtils;

public class PlatformInitializer {
    public static void init(PlatformConfig config) {
        PlatformContext.setConfig(config);
        if (ProcessUtils.isMainProcess(PlatformContext.getContext())) {
            try {
                DownloadManager.init((Application) PlatformContext.getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
