/*
 * Static helpers that measure downloaded files on disk and delete downloads through a
 * DownloadManager. deleteAlbumDownloads walks all records and calls deleteDownload for each record
 * that belongs to the album.
 */
package com.ximalaya.android.car.babycar.business.downloads;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.ximalaya.android.platform.download.callback.DownloadManager;
import com.ximalaya.android.platform.download.excutor.DownloadExcutor;
import com.ximalaya.android.platform.download.model.DownloadRecord;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadUtils {

    private static final String TAG = DownloadUtils.class.getSimpleName();

    private static List<DownloadRecord> downloadTasks = new ArrayList<>();

    private static Map<Integer, List<Track>> albumTracks = new HashMap<>();

    private static Gson gson = new Gson();

    /**
     * Sums file lengths under path, recursing into directories. An empty path, a missing file or a
     * directory that lists as null adds 0. Example: a folder holding files of 100 and 50 bytes
     * gives 150.
     */
    public static long getFileSize(String path) {
        long downloadedAllSize = 0;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                if (file.isDirectory()) {
                    File[] children = file.listFiles();
                    if (children != null) {
                        for (File temp : children) {
                            downloadedAllSize = downloadedAllSize + getFileSize(temp.getPath());
                        }
                    }
                } else {
                    downloadedAllSize = downloadedAllSize + file.length();
                }
            }
        }
        return downloadedAllSize;
    }

    public static void deleteDownload(DownloadRecord record, DownloadManager downloadManager) {
        if (downloadManager != null) {
            // A task the manager still knows is paused and then cancelled; its record is not
            // deleted here.
            DownloadExcutor task = downloadManager.getTask(record);
            if (task != null) {
                task.pause();
                task.cancel();
            } else {
                // With no task, the record id is rebuilt from media type and content id by the
                // platform's DownloadUtils. That class shares this class's simple name, so the
                // full name is needed.
                long taskId = com.ximalaya.android.platform.utils.DownloadUtils.generateTaskId(record.getMediaType(), record.getContentId());
                DownloadRecord temp = downloadManager.getRecord(taskId);
                if (temp != null) {
                    String path = temp.getFilePath();
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    } else {
                        Log.w(TAG, "clearDownloadAudio: file is not exist, path is :  " + path);
                    }
                }
                // The record is deleted even when no stored record or file was found.
                downloadManager.deleteRecord(taskId);
            }
        }
    }

    /**
     * Needs a non-null manager, because getAllRecords is called on it directly. Records are
     * matched by group id, so downloads of every status in the album are deleted.
     */
    public static void deleteAlbumDownloads(long albumId, DownloadManager downloadManager) {
        List<DownloadRecord> records = downloadManager.getAllRecords();
        if (records==null || records.isEmpty()) return;
        for (DownloadRecord record:records) {
            if(record.getGroupId()==albumId){
                deleteDownload(record, downloadManager);
            }
        }
    }

}
