/*
 * Declares the download events as no-op methods on an abstract class, so a subclass overrides only
 * the events it needs. Each event carries the DownloadRecord it concerns. Progress and connection
 * events also report bytes so far and total bytes as int.
 */
package com.ximalaya.android.platform.download.callback;

import com.ximalaya.android.platform.download.model.DownloadRecord;

/**
 * <SUMMARY>
 * 下载回调
 * </SUMMARY>
 *
 */

public abstract class DownloadCallback {

    public void onConnected(final DownloadRecord record, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
    }

    public void onStart(final DownloadRecord record) {
    }

    public void onProgress(DownloadRecord record, int soFarBytes, int totalBytes) {
    }

    public void onComplete(DownloadRecord record) {
    }

    public void onCancel(DownloadRecord record) {
    }

    public void onError(DownloadRecord record, Throwable e) {
    }

    public void onPause(DownloadRecord record) {
    }

    /**
     * @param record 下载记录
     */
    public void onBlockComplete(DownloadRecord record, int min, int poll) {
    }

    public void onQueueChanged(int total, int count) {
    }
}
