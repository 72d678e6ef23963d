/*
 * Contract for a group of downloads that are started together under one callback.
 */
package com.ximalaya.android.platform.download.excutor;

import com.ximalaya.android.platform.download.callback.DownloadCallback;

/**
 * 组任务执行器
 */
public interface GroupExcutor {

    void start();
    void setCallback(DownloadCallback callback);
}
