/*
 * Builds per-record download executors, tracks them and starts them as a group. The constructor
 * works out each record's id. It wraps a task that FileDownloader is already running, or else asks
 * DownloadManager for an executor, and stores the result both in this instance's map and in a
 * static map shared by every instance. setCallback and start act only on the instance map. The
 * static lookup, removal and listing methods act on the shared map, which SingleExcutor also
 * prunes on completion and on cancel.
 */
package com.ximalaya.android.platform.download.excutor.impl;

import android.util.Log;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadList;
import com.ximalaya.android.platform.download.DownloadManager;
import com.ximalaya.android.platform.download.model.DownloadRecord;
import com.ximalaya.android.platform.download.callback.DownloadCallback;
import com.ximalaya.android.platform.download.excutor.DownloadExcutor;
import com.ximalaya.android.platform.download.excutor.GroupExcutor;
import com.ximalaya.android.platform.utils.DownloadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 组实现执行器
 * 1.Map sharedExcutors 用来存放总的执行的任务
 * 2.每个MultiExcutor使用 Map excutors集合
 */
public class MultiExcutor implements GroupExcutor {

    private static final String TAG = MultiExcutor.class.getSimpleName();

    /**
     * 任务执行者集合
     */
    private static Map<Long, DownloadExcutor> sharedExcutors = new ConcurrentHashMap<>();
    /**
     * Holds only the executors this instance built, keyed like the shared map, so callback and
     * start never reach executors added by other instances.
     */
    private Map<Long, DownloadExcutor> excutors = new ConcurrentHashMap<>();


    public static DownloadExcutor createExcutor(DownloadRecord record) {
        return new SingleExcutor(record);
    }

    public static DownloadExcutor createExcutor(BaseDownloadTask task) {
        return new SingleExcutor(task);
    }

    /**
     * 获取Excutor执行器
     */
    public static DownloadExcutor getExcutor(DownloadRecord record) {
        // A record with id 0 falls back to the id generated from media type and content id, the
        // same rule the constructor uses, so lookups hit the keys it stored. The lookup returns
        // null when nothing is stored.
        long id = record.getId();
        if (id == 0) {
            id = DownloadUtils.generateTaskId(record.getMediaType(), record.getContentId());
        }
        return sharedExcutors.get(id);
    }

    /**
     * 从任务集合中移除Excutor执行器
     */
    public static DownloadExcutor removeExcutor(Long id) {
        // Returns null when the id is absent, so callers can tell whether anything was removed.
        DownloadExcutor excutor = null;
        if (sharedExcutors.containsKey(id)) {
            Log.d(TAG,"removeDownloadExcutor: " + id);
            excutor = sharedExcutors.remove(id);
        }
        return excutor;
    }

    public static List<DownloadExcutor> getExcutors() {
        // Returns a new list, so later changes to the shared map do not alter what the caller
        // holds.
        return new ArrayList<>(sharedExcutors.values());
    }

    public MultiExcutor(DownloadRecord... records) {
        // A null or empty array leaves both maps untouched and the group empty; null elements are
        // skipped.
        if (records != null && records.length > 0) {
            for (DownloadRecord record : records) {
                if (record != null) {
                    long id = record.getId();
                    if (id == 0) {
                        id = DownloadUtils.generateTaskId(record.getMediaType(), record.getContentId());
                    }

                    // 判断record对应的是否执行中的task
                    BaseDownloadTask.IRunningTask task = FileDownloadList.getImpl().get((int) id);
                    DownloadExcutor singleExcutor;
                    // FileDownloader keeps running tasks under an int id, so the record id is
                    // narrowed to int for the lookup. On a hit, the original task is wrapped and
                    // the new executor picks up that task's existing listener.
                    if (task != null) {
                        // 是执行中的任务
                        singleExcutor = MultiExcutor.createExcutor(task.getOrigin());
                        sharedExcutors.put(id, singleExcutor);
                        excutors.put(id, singleExcutor);
                    } else {
                        // 非执行中的任务，通过DownloadManager获取执行器
                        singleExcutor = DownloadManager.getInstance().obtainExcutor(record);
                        // When DownloadManager returns null, the record is only logged and left
                        // out of the group, so start and setCallback skip it.
                        if (singleExcutor != null) {
                            sharedExcutors.put(id, singleExcutor);
                            excutors.put(id, singleExcutor);
                        } else {
                            Log.e(TAG, "DownloadExcutor: singleExcutor is null");
                        }
                    }
                }
            }
        }
    }


    @Override
    public void setCallback(DownloadCallback callback) {
        if (excutors.size() > 0) {
            for (Map.Entry<Long, DownloadExcutor> longDownloadExcutorEntry : excutors.entrySet()) {
                DownloadExcutor singleExcutor = longDownloadExcutorEntry.getValue();
                singleExcutor.setCallback(callback);
            }
        }
    }

    @Override
    public void start() {
        if (excutors != null && excutors.size() > 0) {
            for (Map.Entry<Long, DownloadExcutor> longDownloadExcutorEntry : excutors.entrySet()) {
                if (longDownloadExcutorEntry != null) {
                    DownloadExcutor singleExcutor = longDownloadExcutorEntry.getValue();
                    if (singleExcutor != null) {
                        // The task ids returned by each start are discarded; running or completed
                        // executors just log inside their own start.
                        singleExcutor.start();
                    }
                }
            }
        }
    }
}
