/*
 * Declares the download module's management contract. createExecutor builds a GroupExcutor from
 * one or more DownloadRecord values with an optional DownloadCallback. The other methods look up a
 * record by id or an executor by record, list all records or executors, delete a record by id,
 * report the save path and release the manager.
 */
package com.ximalaya.android.platform.download.callback;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ximalaya.android.platform.download.model.DownloadRecord;
import com.ximalaya.android.platform.download.excutor.DownloadExcutor;
import com.ximalaya.android.platform.download.excutor.GroupExcutor;

import java.util.List;

/**
 * <SUMMARY>
 * 下载管理，维护下载模块内的对象和操作
 * </SUMMARY>
 *
 * @Note 1.管理任务列表
 */
public interface DownloadManager {

    /**
     * 创建下载单元并返回创建的下载任务。
     *
     * @param records   下载记录组
     * @param auto      自动下载 or 手动
     */
    GroupExcutor createExecutor(boolean auto, @Nullable DownloadCallback callback, DownloadRecord... records);

    DownloadRecord getRecord(@NonNull long recordId);

    DownloadExcutor getTask(DownloadRecord record);

    List<DownloadRecord> getAllRecords();

    List<DownloadExcutor> getAllTasks();

    void deleteRecord(@NonNull long recordId);

    String getSavePath();

    void release();

}
