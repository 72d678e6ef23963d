/*
 * Helpers that derive the default download directory and numeric task ids, and check whether a
 * directory exists.
 */
package com.ximalaya.android.platform.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class DownloadUtils {

    /**
     * 获取下载文件目录
     */
    public static String getDownloadFileDir(Context context) {
        // Stays empty when context is null, so callers then get an empty directory string.
        String downloadFilePath = "";
        if (context == null) {
            Log.e("RNUtils", "getDownloadFileDir: context is null");
        } else {
            File downloadFileDir = new File(context.getExternalFilesDir(null), "download");
            // A trailing slash is ensured so callers can append a file name directly.
            downloadFilePath = downloadFileDir.toString().endsWith("/") ?
                    downloadFileDir.toString()
                    : downloadFileDir.toString() + "/";
        }
        return downloadFilePath;
    }

    public static final long generateTaskId(String downloadType, long id) {
        String generateId = downloadType + "+" + id;
        // Type "track" with id 42 hashes the string "track+42"; the int result is widened to long,
        // and a null type reads as "null".
        return generateId.hashCode();
    }

    /**
     * 判断是否存在目录
     */
    public static boolean isExistingDir(String dir) {
        // Empty or null paths, missing paths and plain files all give false.
        return (!TextUtils.isEmpty(dir) && new File(dir).exists() && new File(dir).isDirectory());
    }
}
