/*
 * Wraps one FileDownloader task for one download record and keeps that record's database row and
 * the app's callback in step with the task's events. Listeners are shared per record id through a
 * static map of weak references, so a second executor for the same id reuses the listener and its
 * callback. Each task event is handled on one background thread under the listener's lock: the
 * record is loaded, updated and saved, and then the callback runs on the main thread. Completion
 * and cancel remove the id from MultiExcutor's executor map, and completion also removes it from
 * the listener map.
 */
package com.ximalaya.android.platform.download.excutor.impl;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadMonitor;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.ximalaya.android.platform.download.DownloadManager;
import com.ximalaya.android.platform.download.model.DownloadRecord;
import com.ximalaya.android.platform.download.callback.DownloadCallback;
import com.ximalaya.android.platform.download.callback.DownloadListener;
import com.ximalaya.android.platform.download.dao.DownloadRecordDao;
import com.ximalaya.android.platform.download.excutor.DownloadExcutor;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SingleExcutor implements DownloadExcutor {

    private static final String TAG = SingleExcutor.class.getSimpleName();

    /**
     * Null when the record constructor got null, and after cancel; start, pause and cancel then do
     * nothing.
     */
    private BaseDownloadTask task;

    /**
     * Shared by every executor and handed to each new listener so it can remove itself after
     * completion. An entry can remain after its listener has been garbage collected.
     */
    static ConcurrentMap<Long, WeakReference<DefaultFileDownloadListener>> listeners = new ConcurrentHashMap<>();
    /**
     * Stays null when the task-based constructor meets a task whose listener is not a
     * DefaultFileDownloadListener.
     */
    private DefaultFileDownloadListener listener;
    private DownloadRecord record;
    /**
     * Taken from the listener rather than the record, so an executor built from a running task
     * still knows which record it drives; stays 0 when no listener was recovered.
     */
    private long resourceId;
    private String path;

    public SingleExcutor(DownloadRecord record) {
        if (record != null) {
            this.record = record;

            long id = this.record.getId();
            // The entry can exist while its referent has been collected; the referent is read once
            // and reused only when it is still there.
            WeakReference<DefaultFileDownloadListener> reference = listeners.get(id);
            DefaultFileDownloadListener reused = reference != null ? reference.get() : null;
            if (reused != null) {
                this.listener = reused;
            } else {
                // The new listener is held here only through a weak reference, so it stays
                // reusable only while something else, such as the task it is set on, keeps it
                // reachable.
                this.listener = new DefaultFileDownloadListener(listeners);
                listener.setResourceId(id);
                listeners.put(id, new WeakReference<>(listener));
            }

            // For a reused listener this is the id it was created with, which is the same id used
            // as the map key.
            resourceId = listener.getResourceId();

            String url = null;

            if (DownloadManager.getInstance() != null) {
                // Each record-based executor refreshes the static observer from the manager's
                // dispatcher, and every listener's monitor callbacks then use it.
                observer = DownloadManager.getInstance().getDispatcher();
            }

            if (observer != null) {
                // A non-empty link built by the dispatcher is bound to the record id narrowed to
                // int.
                url = observer.buildSecurityLink(this.record);
                if (!TextUtils.isEmpty(url)) {
                    DownloadManager.bindTaskId((int) this.record.getId(), url);
                }
            }

            // A non-empty download URL on the record takes precedence for the task, though the
            // binding above is kept. Otherwise the task uses whatever the dispatcher returned,
            // possibly null.
            if (!TextUtils.isEmpty(this.record.getDownloadUrl())){
                url = this.record.getDownloadUrl();
            }

            path = this.record.getFilePath();
            // The task is only created and wired to the shared listener here; nothing is queued
            // until start.
            task = FileDownloader.getImpl().create(url)
                    .setPath(this.record.getFilePath())
                    .setListener(listener);

            // The listener's monitor methods forward only to the static observer, so whichever
            // listener is installed as the global monitor forwards the same events.
            FileDownloadMonitor.setGlobalMonitor(listener);

            // Set on reused listeners too; every event handler loads and saves the record through
            // this DAO.
            listener.setRecordDao(DownloadManager.getInstance().getRecordDao());
        }
    }


    public SingleExcutor(BaseDownloadTask task) {
        if (task != null) {
            // Recovers the listener attached when the task was first built, so its id and callback
            // carry over to this executor.
            FileDownloadListener listener = task.getListener();
            if(listener!=null&& listener instanceof DefaultFileDownloadListener){
                this.listener = (DefaultFileDownloadListener) listener;
                this.resourceId = this.listener.getResourceId();
            }else {
                // Here the listener stays null and resourceId stays 0, so the record lookup below
                // uses id 0.
                Log.e(TAG, "downlistener should not be empty or other type!!!");
            }

            this.task = task;
            this.path = task.getTargetFilePath();
            // The record loaded here is what cancel passes to onCancel.
            this.record = DownloadManager.getInstance().getRecord(this.resourceId);
        }
    }


    /**
     * Static and written by each record-based constructor, so the most recent dispatcher is used
     * by every listener's monitor callbacks.
     */
    private static DownloadListener observer;


    @Override
    public void setCallback(DownloadCallback callback) {
        // A null callback is ignored and the existing one is kept. Because the listener is shared
        // per id, a callback set here applies to every executor of that id.
        if (callback != null) {
            this.listener.setCallback(callback);
        }
    }

    @Override
    public int start() {
        // Stays -1 when there is no task, or when the task is already running or has completed.
        int id = -1;
        if (task != null) {
            if (task.isRunning()) {
                Log.w(TAG, "start: record is downloading");
            } else if (task.getStatus() == FileDownloadStatus.completed) {
                Log.w(TAG, "start: task " + task.getId() + " is complete " + task.getPath());
            } else {
                id = task.getId();
                // A FileDownloader task that has already run must be reset with reuse before it
                // can start again; paused and errored tasks are in that state.
                if(task.getStatus() == FileDownloadStatus.paused
                        || task.getStatus() == FileDownloadStatus.error) {
                    task.reuse();
                }

                try {
                    // An exception from start is logged and swallowed, and the task id is still
                    // returned.
                    task.start();
                } catch (Exception e) {
                    Log.e(TAG, id + "=" + e.getMessage());
                }
            }
        }
        return id;
    }

    @Override
    public boolean pause() {
        // Without a task, such as after cancel, pausing reports false.
        return task != null ? task.pause() : false;
    }

    @Override
    public boolean cancel() {
        boolean removed = false;
        if (task != null) {
            // FileDownloader is asked first to clear the task's data and target file; the manual
            // deletion below runs only when that reports failure.
            removed = FileDownloader.getImpl().clear(task.getId(), task.getTargetFilePath());
            if (!removed) {
                String filePath = task.getTargetFilePath();
                File file = new File(filePath);
                File tempFile = new File(filePath + ".temp");

                if (file.exists()) {
                    removed = file.delete();
                }

                if (tempFile.exists()) {
                    // When both files exist, the outcome of the .temp deletion alone decides the
                    // result.
                    removed = tempFile.delete();
                }

                // onCancel is delivered only when something was actually removed.
                if (removed) {
                    if (listener.callback != null) {
                        listener.callback.onCancel(record);
                    }
                }
            } else {
                if (listener.callback != null) {
                    listener.callback.onCancel(record);
                }
            }

            // remove from map
            MultiExcutor.removeExcutor(Long.valueOf(task.getId()));
            // This cleanup runs whether or not anything was removed: the executor leaves the
            // shared map and the record is deleted by task id.
            DownloadManager.getInstance().deleteRecord(task.getId());

            // Dropping the task makes later start, pause and cancel return -1 or false without
            // acting.
            task = null;
        }
        return removed;
    }

    /**
     * listener is static.for multi request,make sure get older listener active and clean it.
     */
    public static class DefaultFileDownloadListener extends FileDownloadListener implements FileDownloadMonitor.IMonitor {

        /**
         * Written under the lock and read on the main thread when each posted event runs; one
         * callback per listener, so the last setter wins.
         */
        private DownloadCallback callback;
        /**
         * A value of 0 skips the record updates of pending, progress, completed and paused.
         * started, connected, error and warn still load with it.
         */
        private long resourceId;
        /**
         * One thread shared by all listeners, so database work for every task runs in the order
         * the events were submitted.
         */
        private static Executor executor = Executors.newFixedThreadPool(1);
        private static Handler handler = new Handler(Looper.getMainLooper());
        private DownloadRecordDao recordDao;

        /**
         * Serialises setCallback with each event's load, update and save step for this listener.
         */
        private final Object lock = new Object();
        private final ConcurrentMap<Long, WeakReference<DefaultFileDownloadListener>> listeners;

        public DefaultFileDownloadListener(ConcurrentMap<Long, WeakReference<DefaultFileDownloadListener>> listeners) {
            this.listeners = listeners;
        }

        private void setCallback(DownloadCallback callback) {
            synchronized (lock) {
                this.callback = callback;
            }
        }

        private void setResourceId(long resourceId) {
            this.resourceId = resourceId;
        }

        public long getResourceId() {
            return resourceId;
        }

        private void setRecordDao(DownloadRecordDao recordDao) {
            this.recordDao = recordDao;
        }

        /**
         * Clears the callback without the lock; events already posted to the main thread then find
         * no callback and skip notification.
         */
        public void removeCallback() {
            callback = null;
        }

        @Override
        protected void pending(final BaseDownloadTask task, final int soFarBytes, final int totalBytes) {
            if (resourceId != 0) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            final DownloadRecord record = recordDao.load(resourceId);
                            if (record != null) {
                                record.setDownloadStatus(mapStatus(task.getStatus()));
                                record.setDownloadProgress(calcPercent(soFarBytes, totalBytes));
                                record.setTotalSize(totalBytes);
                                // Only pending stamps the begin time, and its callback is posted
                                // only when the record was found.
                                record.setBeginTime(System.currentTimeMillis());
                                record.setFilePath(task.getPath());
                                recordDao.update(record);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onProgress(record, soFarBytes, totalBytes);
                                        } else {
                                            Log.v(TAG,"pending: listener or record is null");
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }

        @Override
        protected void started(final BaseDownloadTask task) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        // started and connected only load the record and notify; they write
                        // nothing to the database.
                        final DownloadRecord record = recordDao.load(resourceId);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (record != null&&callback!=null) {
                                    callback.onStart(record);
                                } else {
                                    Log.v(TAG,"started: listener or record is null");
                                }

                            }
                        });
                    }
                }
            });
        }

        @Override
        protected void connected(final BaseDownloadTask task, final String etag, final boolean resuming, final int blockCount, final int totalLength) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        final DownloadRecord record = recordDao.load(resourceId);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(record != null&& callback != null) {
                                    callback.onConnected(record,etag,resuming,blockCount, totalLength);
                                } else {
                                    Log.v(TAG,"connected: listener or record is null");
                                }
                            }
                        });
                    }
                }
            });
        }

        private static int calcPercent(int soFarBytes, int totalBytes) {
            // Truncates to a whole percent and gives 0 when the total is 0. For 1 of 3 bytes:
            // 1*100/3 is 33.33..., times 100 floors to 3333, divided by 100 gives 33.33, and the
            // outer floor gives 33.
            return totalBytes == 0 ? 0 : (int) Math.floor(Math.floor((double) soFarBytes * 100 / totalBytes * 100) / 100);
        }

        @Override
        protected void progress(final BaseDownloadTask task, final int soFarBytes, final int totalBytes) {
            if (resourceId != 0) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            final DownloadRecord record = recordDao.load(resourceId);
                            if (record != null) {
                                record.setDownloadStatus(mapStatus(task.getStatus()));
                                record.setTotalSize(totalBytes);
                                record.setDownloadProgress(calcPercent(soFarBytes, totalBytes));
                                record.setFilePath(task.getPath());
                                recordDao.update(record);
                            }
                            // Unlike pending, onProgress is posted even when no record was loaded,
                            // so the callback may receive a null record.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onProgress(record, soFarBytes, totalBytes);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }

        @Override
        protected void completed(final BaseDownloadTask task) {
            if (resourceId != 0) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            final DownloadRecord record = recordDao.load(resourceId);
                            if (record != null) {
                                record.setDownloadStatus(mapStatus(task.getStatus()));
                                // Progress is forced to 100, and the size comes from the task
                                // rather than from an event argument.
                                record.setDownloadProgress(100);
                                record.setTotalSize(task.getSmallFileTotalBytes());
                                record.setFinishTime(System.currentTimeMillis());
                                record.setFilePath(task.getPath());
                                recordDao.update(record);
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null && record != null) {
                                        callback.onComplete(record);
                                    } else {
                                        Log.v(TAG,"completed: listener or record is null");
                                    }
                                    if (listeners != null) {//下载完成，从列表中移除当前监听器
                                        listeners.remove(resourceId);
                                    }

                                    // Both removals run on the main thread after onComplete, so
                                    // the next executor for this id builds a fresh listener.
                                    MultiExcutor.removeExcutor(resourceId);
                                }
                            });
                        }
                    }
                });
            }
        }

        @Override
        protected void paused(final BaseDownloadTask task, final int soFarBytes, final int totalBytes) {
            if (resourceId != 0) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            final DownloadRecord record = recordDao.load(resourceId);
                            if (record != null) {
                                // A pause saves the status, size, progress and path reached so
                                // far, so a later start can report from them.
                                record.setDownloadStatus(mapStatus(task.getStatus()));
                                record.setTotalSize(totalBytes);
                                record.setDownloadProgress(calcPercent(soFarBytes, totalBytes));
                                record.setFilePath(task.getPath());
                                recordDao.update(record);
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null && record != null) {
                                        callback.onPause(record);
                                    } else {
                                        Log.v(TAG,"pause: listener or record is null");
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }

        @Override
        protected void error(final BaseDownloadTask task, final Throwable throwable) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        final DownloadRecord record = recordDao.load(resourceId);
                        if (record != null) {
                            // Only the status is saved on error; progress, size and path keep
                            // their last values.
                            record.setDownloadStatus(mapStatus(task.getStatus()));
                            recordDao.update(record);
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null && record != null) {
                                    callback.onError(record, throwable);
                                }
                            }
                        });
                    }
                }
            });
        }

        @Override
        protected void warn(final BaseDownloadTask task) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        final DownloadRecord record = recordDao.load(resourceId);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null && record != null) {
                                    // A warn event is reported to the callback as a pause and is
                                    // not written to the record.
                                    callback.onPause(record);
                                }
                            }
                        });
                    }
                }
            });
        }

        /**
         * Batch starts and the per-task begin and started notifications are ignored; only
         * single-task start and task end reach the observer.
         */
        @Override
        public void onRequestStart(int count, boolean serial, FileDownloadListener fileDownloadListener) {

        }

        @Override
        public void onRequestStart(BaseDownloadTask fileDownloadTask) {
            // Ignores this listener's own state and forwards to the static observer, if one has
            // been set.
            if(observer!=null){
                observer.onTaskStart(fileDownloadTask);
            }
        }

        @Override
        public void onTaskBegin(BaseDownloadTask fileDownloadTask) {

        }

        @Override
        public void onTaskStarted(BaseDownloadTask fileDownloadTask) {

        }

        @Override
        public void onTaskOver(BaseDownloadTask fileDownloadTask) {
            if(observer!=null){
                observer.onTaskEnd(fileDownloadTask);
            }

        }

    }

    // 将FileDownloader的任务状态映射为下载记录的状态
    private static int mapStatus(int fileDownloaderStatus) {
        // Pending-type states give 0, active states including warn and retry give 1, paused gives
        // 2, error 3, completed and blockComplete 4, and INVALID_STATUS -1; for example, a paused
        // task saves 2.
        switch (fileDownloaderStatus) {
            case FileDownloadStatus.pending:
            case FileDownloadStatus.toLaunchPool:
            case FileDownloadStatus.toFileDownloadService:
                return 0;
            case FileDownloadStatus.paused:
                return 2;
            case FileDownloadStatus.warn:
            case FileDownloadStatus.connected:
            case FileDownloadStatus.progress:
            case FileDownloadStatus.retry:
            case FileDownloadStatus.started:
                return 1;
            case FileDownloadStatus.error:
                return 3;
            case FileDownloadStatus.completed:
            case FileDownloadStatus.blockComplete:
                return 4;
            case FileDownloadStatus.INVALID_STATUS:
                return -1;
        }
        // Any other status throws inside the event job, before the record is saved and before the
        // callback is posted.
        throw new RuntimeException("未知下载状态");
    }
}
