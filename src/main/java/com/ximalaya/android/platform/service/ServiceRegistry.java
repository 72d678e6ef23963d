/*
 * Lazily created singleton that hands out services by name: "download" yields one DownloadManager
 * built on the first request under the registry's lock, and any other name yields null.
 */
package com.ximalaya.android.platform.service;

import com.ximalaya.android.platform.download.callback.DownloadManager;

public class ServiceRegistry {

    private DownloadManager downloadService;

    public static ServiceRegistry getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private ServiceRegistry() {

    }

    private static class InstanceHolder {
        private static final ServiceRegistry INSTANCE = new ServiceRegistry();
    }

    /**
     * 获取service实例
     * @param name  [download]
     */
    public synchronized <T> T getService(String name) {
        if ("download".equals(name)) {
            if (downloadService == null) {
                downloadService = new com.ximalaya.android.platform.download.DownloadManager();
            }
            // Unchecked cast: the caller's T must fit the download interface, or a
            // ClassCastException arises at the call site.
            return (T) downloadService;
        }

        return null;
    }
}
