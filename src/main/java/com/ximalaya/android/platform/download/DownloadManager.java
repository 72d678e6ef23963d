/*
 * Manages downloads by keeping records in a database through a DAO and running the work through
 * MultiExcutor executors, while forcing each download's FileDownloader id to equal the record id
 * derived from media type and content id. obtainExcutor saves the record and binds its URL to that
 * id in two static maps, and the id generator installed by init reads those maps, so binding must
 * happen before FileDownloader creates the task. The constructor opens the database and publishes
 * itself as the instance that getInstance returns; init configures FileDownloader for the whole
 * process and is called separately.
 */
package com.ximalaya.android.platform.download;

import android.app.Application;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadList;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.liulishuo.filedownloader.util.FileDownloadLog;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.ximalaya.android.platform.PlatformContext;
import com.ximalaya.android.platform.download.callback.DownloadCallback;
import com.ximalaya.android.platform.download.callback.DownloadListener;
import com.ximalaya.android.platform.download.dao.DownloadDaoMaster;
import com.ximalaya.android.platform.download.dao.DownloadRecordDao;
import com.ximalaya.android.platform.download.excutor.DownloadExcutor;
import com.ximalaya.android.platform.download.excutor.GroupExcutor;
import com.ximalaya.android.platform.download.excutor.impl.MultiExcutor;
import com.ximalaya.android.platform.download.model.DownloadRecord;
import com.ximalaya.android.platform.utils.DownloadUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 用于与下载管理相关的功能
 */
public class DownloadManager implements com.ximalaya.android.platform.download.callback.DownloadManager {
    private final static String TAG = DownloadManager.class.getSimpleName();

    /**
     * Set by the constructor, so getInstance returns null before the first construction and the
     * newest instance after that.
     */
    private static DownloadManager instance;
    /**
     * Maps URL to task id, with the next map as its inverse; bindTaskId keeps the two consistent,
     * and they are static so the id generator in init can read them.
     */
    private static ConcurrentHashMap<String, Integer> taskIdByUrl = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<Integer, String> urlByTaskId = new ConcurrentHashMap<>();
    private String downloadDir;

    private DownloadRecordDao recordDao;
    private DownloadListener dispatcher;

    public static DownloadManager getInstance() {
        return instance;
    }

    public DownloadRecordDao getRecordDao() {
        return recordDao;
    }

    public DownloadListener getDispatcher() {
        return dispatcher;
    }

    @Override
    public String getSavePath() {
        // 若设置了下载路径且目录存在,则取设置的路径
        // 若没有,则取默认路径
        if (DownloadUtils.isExistingDir(downloadDir)) {
            return downloadDir;
        } else {
            return DownloadUtils.getDownloadFileDir(PlatformContext.getContext());
        }
    }

    private void initDao() {
        DownloadDaoMaster.DownloadDevOpenHelper helper = new DownloadDaoMaster.DownloadDevOpenHelper(PlatformContext.getContext(), "rn_download.db", null);
        recordDao = new DownloadDaoMaster(helper.getWritableDb()).newSession().getDownloadRecordDao();
    }

    /**
     * Example: with A bound to 1, bindTaskId(2, A) drops 1's entry and maps A and 2 to each other;
     * a later bindTaskId(2, B) removes A and maps B and 2 to each other.
     */
    public static void bindTaskId(int taskId, String url) {
        // A url moved from another id drops that id's entry, so no id keeps a stale url.
        Integer oldTaskId = taskIdByUrl.get(url);
        if (oldTaskId != null && oldTaskId != taskId) {
            urlByTaskId.remove(oldTaskId);
        }
        // An id that already holds a different URL gives it up in both maps, while binding the
        // same URL again changes nothing.
        if (urlByTaskId.containsKey(taskId)) {
            String oldUrl = urlByTaskId.get(taskId);
            if (!oldUrl.equals(url)) {
                taskIdByUrl.remove(oldUrl);
                taskIdByUrl.put(url, taskId);

                urlByTaskId.remove(taskId);
                urlByTaskId.put(taskId, url);
            }
        } else {
            urlByTaskId.put(taskId, url);
            taskIdByUrl.put(url, taskId);
        }
    }

    public DownloadManager() {
        initDao();
        instance = this;
    }

    /**
     * 下载
     */
    @Override
    public GroupExcutor createExecutor(boolean auto, @Nullable DownloadCallback callback, DownloadRecord... records) {
        GroupExcutor excutor = new MultiExcutor(records);
        if (callback != null) excutor.setCallback(callback);
        if (auto) {
            excutor.start();
        } else {
            // 不立即开始, 将已存在的记录状态置为 6 并保存
            for (DownloadRecord download : records) {
                // Uses the same id derivation as obtainExcutor, so records saved there are found
                // here; records not in the database are skipped.
                long downloadId = DownloadUtils.generateTaskId(download.getMediaType(), download.getContentId());
                DownloadRecord record = recordDao.load(downloadId);
                if (record != null) {
                    record.setDownloadStatus(6);
                    recordDao.insertOrReplace(record);
                }
            }

        }
        return excutor;
    }

    @Override
    public DownloadExcutor getTask(DownloadRecord downloadInfo) {
        return MultiExcutor.getExcutor(downloadInfo);
    }


    /**
     * 获取下载进行中的任务
     */
    @Override
    public List<DownloadExcutor> getAllTasks() {
        return MultiExcutor.getExcutors();
    }

    /**
     * 获取所有存入数据库的任务
     */
    @Override
    public List<DownloadRecord> getAllRecords() {
        return recordDao.loadAll();
    }

    @Override
    public DownloadRecord getRecord(@NonNull long id) {
        // An id of 0 returns null without querying.
        return id != 0 ? recordDao.load(id) : null;
    }

    @Override
    public void release() {
        // Deletes every row of the record table.
        recordDao.deleteAll();
    }

    @Override
    public void deleteRecord(@NonNull long taskId) {
        recordDao.deleteByKey(taskId);
    }

    /**
     * 保存下载记录并获取对应的下载执行器
     */
    public DownloadExcutor obtainExcutor(DownloadRecord downloadInfo) {
        if (downloadInfo == null) {
            return null;
        }
        String url = downloadInfo.getDownloadUrl();
        String path = downloadInfo.getFilePath();
        long id = downloadInfo.getContentId();
        // generateTaskId returns an int hash widened to long, so the (int) casts below lose
        // nothing.
        long taskId = DownloadUtils.generateTaskId(downloadInfo.getMediaType(), id);
        // Reusing a stored row keeps the fields this method does not set, such as earlier
        // progress.
        DownloadRecord record = recordDao.load(taskId);
        if (record == null) {
            record = new DownloadRecord();
        }
        record.setId(taskId);
        if (TextUtils.isEmpty(path)) {
            // The default directory from DownloadUtils ends with a slash, so the file is named by
            // the id inside it.
            path = getSavePath() + taskId;
        }
        record.setFilePath(path);
        record.setContentId(id);
        record.setGroupId(downloadInfo.getGroupId());
        record.setMediaType(downloadInfo.getMediaType());
        record.setTotalSize(downloadInfo.getTotalSize());
        record.setBeginTime(downloadInfo.getBeginTime());
        if (!TextUtils.isEmpty(url)) {
            // Binding before any task is created lets the id generator give FileDownloader this
            // same id for the URL; an empty URL is not bound.
            bindTaskId((int) taskId, url);
        }
        record.setDownloadUrl(url);
        // Every call resets the status to -1, which is overridden just below when the file is
        // already on disk.
        record.setDownloadStatus(-1);
        // 文件已存在则视为已下载完成
        if (new File(path).exists()) {
            record.setDownloadProgress(100);
            record.setDownloadStatus(4);
        }
        recordDao.insertOrReplace(record);

        // Looks up a running task under the record id, which matches the FileDownloader id when
        // the URL was bound; when there is none, a new executor is built from the record.
        BaseDownloadTask.IRunningTask task = FileDownloadList.getImpl().get((int) record.getId());
        if (task == null) {
            return MultiExcutor.createExcutor(record);
        }
        BaseDownloadTask origin = task.getOrigin();
        // A task in use with a negative status other than paused and completed is paused and rebuilt from the
        // record.
        if (origin.isUsing()
                && origin.getStatus() < 0 && origin.getStatus() != FileDownloadStatus.paused && origin.getStatus() != FileDownloadStatus.completed) {
            origin.pause();
            return MultiExcutor.createExcutor(record);
        }
        // Any other task, including one not in use, is wrapped as it is rather than duplicated.
        return MultiExcutor.createExcutor(task.getOrigin());
    }

    public static void init(Application context) {
        // Enables library logging, posts progress to the UI thread every 100 ms and allows one
        // network thread, so downloads transfer one at a time.
        FileDownloadLog.NEED_LOG = true;

        FileDownloader.setGlobalPost2UIInterval(100);

        FileDownloader.setupOnApplicationOnCreate(context)
                .idGenerator(new FileDownloadHelper.IdGenerator() {
                    @Override
                    public int transOldId(int oldId, String url, String path, boolean pathAsDirectory) {
                        return 0;
                    }

                    // 默认是通过 URL 和 path 进行md5获取下载id的
                    @Override
                    public int generateId(String url, String path, boolean pathAsDirectory) {
                        // A bound URL gets the record id chosen in obtainExcutor, which the lookup
                        // by record id there depends on; other URLs get an md5-based hash, and the
                        // @dir suffix gives a directory download a different id from a file
                        // download of the same URL and path.
                        if (taskIdByUrl != null && taskIdByUrl.size() > 0 && taskIdByUrl.containsKey(url)) {
                            return taskIdByUrl.get(url);
                        } else {
                            if (pathAsDirectory) {// 如果是文件夹
                                return FileDownloadUtils.md5(FileDownloadUtils.formatString("%sp%s@dir", url, path)).hashCode();
                            }

                            return FileDownloadUtils.md5(FileDownloadUtils.formatString("%sp%s", url, path)).hashCode();
                        }
                    }
                })
                .maxNetworkThreadCount(1);
    }

}
