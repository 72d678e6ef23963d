/*
 * Wraps the platform download service to download single tracks, report storage use and wipe all
 * downloads. The service is looked up by name from ServiceRegistry on every call.
 * downloadTrackWithStart builds a DownloadRecord from the track and, on a parallel worker thread,
 * checks a 1 GB storage budget before asking the service for an executor. Service events are
 * forwarded to a ViewCallback, and completed records are also added to DownloadRecordCache.
 * Storage warnings are posted to the main thread, and clearDownloads cancels tasks, deletes files
 * and releases the service and cache.
 */
package com.ximalaya.android.car.babycar.business.downloads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ximalaya.android.car.babycar.business.playback.PlayerManager;
import com.ximalaya.android.car.babycar.util.ThreadPools;
import com.ximalaya.android.platform.download.callback.DownloadCallback;
import com.ximalaya.android.platform.download.callback.DownloadManager;
import com.ximalaya.android.platform.download.excutor.DownloadExcutor;
import com.ximalaya.android.platform.download.model.DownloadRecord;
import com.ximalaya.android.platform.service.ServiceRegistry;
import com.ximalaya.ting.android.framework.image.ImageManager;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class TrackDownloadManager {
    private static final String tag = TrackDownloadManager.class.getSimpleName();
    /**
     * Bound to the main looper so onStorageLow and onStorageFull reach the callback on the UI
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private TrackDownloadManager() {

    }

    private static class DownloadManagerHolder {
        private static TrackDownloadManager INSTANCE = new TrackDownloadManager();
    }

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static TrackDownloadManager getInstance() {
        return DownloadManagerHolder.INSTANCE;
    }

    /**
     * Gets download service.
     *
     * @return the download service
     */
    private DownloadManager getDownloadService() {
        // Cast without a check: the registry must hold a DownloadManager under the name
        // "download".
        return (DownloadManager) ServiceRegistry.getInstance().getService("download");
    }

    /**
     * Gets download path.
     *
     * @return the download path
     */
    public String getDownloadPath() {
        return getDownloadService().getSavePath();
    }

    /**
     * Gets download dir size.
     *
     * @return the download dir size
     */
    public long getDownloadDirSize() {
        // Size of the service's save directory, which checkStorageSpace counts toward the 1 GB
        // budget.
        return DownloadUtils.getFileSize(getDownloadService().getSavePath());
    }

    /**
     * Download track.
     *
     * @param track    the track
     * @param callback the callback
     */
    public void downloadTrack(Track track, final ViewCallback<?> callback) {
        // Passes start = true, which downloadTrackWithStart hands on to createExecutor.
        downloadTrackWithStart(track, true, callback);
    }

    public void downloadTrackWithStart(Track track, final boolean start, final ViewCallback<?> callback) {
        String downloadUrl = track.getDownloadUrl();
        // A missing URL fails at once on the caller's thread, before any worker is used; the
        // record passed to onError is null.
        if (TextUtils.isEmpty(downloadUrl)) {
            callback.onError(null, new IllegalArgumentException("downloadUrl is empty"));
            return;
        }
        long dataId = track.getDataId();
        String kind = track.getKind();
        // track.getAlbum() must be non-null here, or this line throws before anything is queued.
        long albumId = track.getAlbum().getAlbumId();
        getDownloadService().getRecord(com.ximalaya.android.platform.utils.DownloadUtils.generateTaskId(kind, dataId));
        // The record identifies the task by content id and media type (kind), with the album id as
        // its group id.
        final DownloadRecord record = new DownloadRecord();
        record.setDownloadUrl(downloadUrl);
        record.setContentId(dataId);
        record.setMediaType(kind);
        record.setGroupId(albumId);
        // The storage check and executor creation run on a parallel worker rather than the
        // caller's thread.
        ThreadPools.executeParallel(new Runnable() {
            @Override
            public void run() {
                // checkStorageSpace returns true only when the budget is used up; then no executor
                // is created and onStorageFull is the only signal.
                if (!checkStorageSpace(record, callback)) {
                    getDownloadService().createExecutor(start, new DownloadCallback() {
                                                            @Override
                                                            public void onProgress(DownloadRecord downloadRecord, int soFarBytes, int totalBytes) {
                                                                callback.onProgress(downloadRecord, soFarBytes, totalBytes);
                                                            }

                                                            @Override
                                                            public void onStart(DownloadRecord downloadRecord) {
                                                                callback.onStart(downloadRecord);
                                                            }

                                                            @Override
                                                            public void onQueueChanged(int total, int count) {
                                                                callback.onQueueChanged(total, count);
                                                            }

                                                            @Override
                                                            public void onComplete(DownloadRecord downloadRecord) {
                                                                // The cache is updated before the view callback, so
                                                                // it already holds the record when onComplete runs.
                                                                DownloadRecordCache.getInstance().addDownload(downloadRecord);
                                                                callback.onComplete(downloadRecord);
                                                            }

                                                            @Override
                                                            public void onBlockComplete(DownloadRecord downloadRecord, int min, int poll) {
                                                                callback.onBlockComplete(downloadRecord, min, poll);
                                                            }

                                                            @Override
                                                            public void onError(DownloadRecord downloadRecord, Throwable throwable) {
                                                                callback.onError(downloadRecord, throwable);
                                                            }

                                                            @Override
                                                            public void onPause(DownloadRecord downloadRecord) {
                                                                callback.onPause(downloadRecord);
                                                            }

                                                            @Override
                                                            public void onCancel(DownloadRecord downloadRecord) {
                                                                callback.onCancel(downloadRecord);
                                                            }

                                                            @Override
                                                            public void onConnected(DownloadRecord downloadRecord, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                                                                callback.onConnected(downloadRecord, etag, isContinue, soFarBytes, totalBytes);
                                                            }
                                                        }
                            , record);
                }
            }
        });
    }

    /**
     * Returns true when the 1 GB limit is reached and the download must not start;
     * warns the callback once 80% of the limit is used.
     */
    private boolean checkStorageSpace(final DownloadRecord record, final ViewCallback<?> callback) {
        // The total counts downloads, the image cache and the player cache size together
        // against one 1 GB budget.
        final long usedSize = getDownloadDirSize();
        boolean result = true;
        final long cacheSize = ImageManager.getCacheSize();

        final long otherSize = cacheSize + PlayerManager.getInstance().getPlayCacheSize();
        // Float arithmetic: 1073741824 * 0.8f is about 858993459 bytes, and the long total is
        // widened to float for the compare.
        boolean nearLimit = usedSize + otherSize >= 1024 * 1024 * 1024 * 0.8f;
        boolean limitExceeded = usedSize + otherSize >= 1 * 1024 * 1024 * 1024L;
        // Example: 700 MB of downloads plus 200 MB of caches is 943718400 bytes. That is past 80%
        // but under 1 GB, so onStorageLow gets 130023424 and the download still goes ahead.
        if (limitExceeded) {
            // If the service already has a task for this record, it is paused.
            DownloadExcutor task = getDownloadService().getTask(record);
            if (task != null) {
                task.pause();
            }
            // Posted to the main thread, while the method returns true right away.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onStorageFull();
                }
            });
        } else if (nearLimit) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onStorageLow(1024 * 1024 * 1024L - (usedSize + otherSize));
                }
            });
            result = false;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Clear downloads.
     */
    public void clearDownloads() {
        // Stops every task before deleting files, so no executor keeps writing into a file being
        // removed.
        List<DownloadExcutor> downloadExcutors = getDownloadService().getAllTasks();
        if (downloadExcutors != null && !downloadExcutors.isEmpty()) {
            for (DownloadExcutor executor : downloadExcutors) {
                if (executor != null) {
                    executor.pause();
                    executor.cancel();
                }
            }
        }
        // Deletes each recorded file, then sweeps the save directory for anything left over.
        for (DownloadRecord record : getDownloadService().getAllRecords()) {
            String filePath = record.getFilePath();
            if (TextUtils.isEmpty(filePath)) continue;
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
        String savePath = getDownloadPath();
        if (!TextUtils.isEmpty(savePath)) {
            File file = new File(savePath);
            if (file.exists() && file.isDirectory()) {
                // Only direct children are deleted; File.delete does not remove a directory that
                // still has entries.
                File[] files = file.listFiles();
                if (files != null) {
                    for (File f :
                            files) {
                        f.delete();
                    }
                }
            }
        }

        // The service is released and the record cache emptied only after all files are gone.
        getDownloadService().release();
        DownloadRecordCache.getInstance().clear();
    }

    /**
     * Gets download task.
     *
     * @param trackId the track id
     * @return the download task
     */
    public DownloadRecord getDownloadTask(long trackId) {
        // Task ids are generated with kind "track", so only downloads whose kind was "track" are
        // found here.
        long taskId = com.ximalaya.android.platform.utils.DownloadUtils.generateTaskId("track", trackId);
        return getDownloadService().getRecord(taskId);
    }

    /**
     * Holds its view through a WeakReference, so getView returns null once the view has been
     * collected; subclasses must check for null.
     */
    public static abstract class ViewCallback<View> extends DownloadCallback {

        private WeakReference<View> viewRef;

        public ViewCallback(View view) {
            viewRef = new WeakReference<View>(view);
        }

        protected final View getView() {
            return viewRef.get();
        }

        /**
         * Does nothing by default; receives the bytes left under the 1 GB budget, on the main
         * thread.
         */
        public void onStorageLow(long bytesNeeded) {

        }

        /**
         * Does nothing by default; called on the main thread when the budget is used up and no
         * executor was created.
         */
        public void onStorageFull() {

        }

    }

}
