package com.ximalaya.android.platform.download.callback;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.ximalaya.android.platform.download.model.DownloadRecord;

/**
 * <SUMMARY>
 * 下载任务回调
 * </SUMMARY>
 *
 */
public interface DownloadListener {

    /**
     * Called with the library task at start and end of its run.
     */
    void onTaskStart(BaseDownloadTask task);

    void onTaskEnd(BaseDownloadTask task);

    /**
     * Builds the link for a stored record rather than for a library task.
     */
    String buildSecurityLink(DownloadRecord record);
}
