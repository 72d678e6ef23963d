/*
 * Contract for one download: attach a callback, then start, pause or cancel it.
 */
package com.ximalaya.android.platform.download.excutor;

import com.ximalaya.android.platform.download.callback.DownloadCallback;

public interface DownloadExcutor {
    void setCallback(DownloadCallback callback);

    int start();

    boolean pause();

    boolean cancel();
}
