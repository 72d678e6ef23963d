/*
 * Scans the device's storage volumes and builds two shared static lists: writable app download
 * directories, and the volume roots they sit on. It then picks the active download location and
 * saves it through PreferenceUtil. init must run first, because it stores the application context
 * that getImagesDir and setSelectedPath use, and it triggers the one-time scan. clearPlayerCache
 * walks the volume roots and deletes a cache folder under each one.
 */
package com.ximalaya.ting.android.opensdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

public class AppInitUtil {

    /**
     * Candidate download directories; the first entry is the default. The list is only filled
     * while empty and is never cleared, so it persists for the life of the process.
     */
    private static ArrayList<String> candidatePaths = new ArrayList<>();
    /**
     * Storage roots, each being the text before "/Android/". They are used to skip a volume
     * already seen and as the base paths for clearPlayerCache.
     */
    private static ArrayList<String> volumePaths = new ArrayList<>();

    private static String downloadLocationKey = "download_location";

    /**
     * 扫描存储目录，并确定当前使用的下载路径
     */
    public static synchronized void init(Context context) {
        // Kept so that setSelectedPath and getImagesDir can reach preferences without being passed
        // a context.
        appContext = context.getApplicationContext();
        scanStorageDirs(context);
        String savedPath = PreferenceUtil.getInstance(appContext).getString(downloadLocationKey);
        // A saved path that does not contain the package name is dropped and the stored value is
        // blanked, so the default chosen below replaces it.
        if (!TextUtils.isEmpty(savedPath) && !savedPath.contains(context.getPackageName())) {
            savedPath = null;
            PreferenceUtil.getInstance(appContext).saveString(downloadLocationKey, "");
        }
        // Example: with nothing saved and candidates [".../0/Android/data/<pkg>/files/download",
        // ...], the first one becomes selected and is persisted. If no candidates exist, the else
        // branch keeps the saved value, which may be empty or null.
        if (TextUtils.isEmpty(savedPath) && candidatePaths.size() > 0) {
            selectedPath = candidatePaths.get(0);
            setSelectedPath(selectedPath);
        } else {
            selectedPath = savedPath;
        }
    }

    private static Context appContext;

    private static String selectedPath;

    /**
     * ensureInternalDownloadDir guarantees at least one candidate when the context is set.
     * String.replace swaps every "download", so ".../files/download" becomes ".../files/images".
     */
    public static synchronized String getImagesDir() {
        ensureInternalDownloadDir(appContext);
        return candidatePaths.get(0).replace("download", "images");
    }

    /**
     * A null path is ignored. Needs init to have set appContext before the value can be persisted.
     */
    public static synchronized void setSelectedPath(String path) {
        if (path != null) {
            selectedPath = path;
            PreferenceUtil.getInstance(appContext).saveString(downloadLocationKey, selectedPath);
        }
    }

    // --------------- public method ------------------

    /**
     * @return true exists External-Storage  false not exists
     */
    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 使用系统api分别扫描手机上内置sdcard 外置sdcard，获取sdcard位置，然后拼接获取路径
     */
    @SuppressLint("NewApi")
    private static synchronized void scanStorageDirs(Context context) {
        // The early return makes the scan run at most once while candidates exist. A null context
        // skips scanning entirely.
        if (candidatePaths.size() > 0 || context == null) {
            return;
        }
        if (isExternalStorageMounted()) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    // Returns one directory per volume; entries for volumes that are not available
                    // come back null and are skipped below.
                    File[] fileDirs = context.getExternalFilesDirs("download");
                    if (fileDirs != null) {
                        for (File tmp : fileDirs) {
                            if (tmp == null || TextUtils.isEmpty(tmp.getPath())) {
                                continue;
                            }
                            // Example: "/storage/emulated/0/Android/data/<pkg>/files/download"
                            // gives the root "/storage/emulated/0". Only the first directory found
                            // on each root is kept.
                            String path = tmp.getPath().split("/Android/")[0];
                            if (!TextUtils.isEmpty(path) && !volumePaths.contains(path)) {
                                candidatePaths.add(tmp.getPath());
                                volumePaths.add(path);
                            }
                        }
                    }
                } catch(SecurityException ignored) {
                    // If listing the per-volume directories is refused, the scan falls back to the
                    // primary external storage.
                    addDefaultStorage(context);
                }

            } else {
                addDefaultStorage(context);
            }

            StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            // 获取sdcard的路径：外置和内置
            String[] paths = null;
            try {
                // getVolumePaths is not part of the public StorageManager API, so it is called by
                // reflection. Any failure is printed and leaves paths null, and only the earlier
                // results are kept.
                Method getVolumePathsMethod = mStorageManager.getClass().getMethod("getVolumePaths");
                paths = (String[]) getVolumePathsMethod.invoke(mStorageManager);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (paths != null) {
                for (String tmp : paths) {
                    if (tmp == null) {
                        continue;
                    }
                    // Removable USB volumes are identified by name only, so any path containing
                    // "usb" or "udisk" is skipped.
                    if (tmp.contains("usb") || tmp.contains("udisk")) { // USB存储设备过滤掉
                        continue;
                    }

                    if (!volumePaths.contains(tmp)) {
                        volumePaths.add(tmp);
                        // Roots found only here get the app-specific download path built by hand.
                        String path = tmp + "/Android/data/" + context.getPackageName() + "/files/download";
                        candidatePaths.add(path);
                    }
                }
            }
        }
        if(candidatePaths.size() == 0) {
            String path = context.getFilesDir().getPath() + "/download";
            candidatePaths.add(path);
        }

        // The result of mkdirs is ignored; the loop below drops any directory that could not be
        // created.
        for(String path : candidatePaths) {
            File file = new File(path);
            if (!file.exists()) {
                Log.i(AppInitUtil.class.getCanonicalName(), "file.mkdirs() " + path);
                Log.i("20180507", "StorageUtils readVoldFile " + file.getAbsolutePath());
                file.mkdirs();
            }
        }

        // 只保留存在且可写的目录
        for (Iterator<String> it = candidatePaths.iterator(); it.hasNext();) {
            String dir = it.next();
            File dirFile = new File(dir);
            // A directory stays only if it exists, is writable, and accepts a "temp" probe file.
            // An IOException from createNewFile removes it; the probe is deleted afterwards.
            if (!(dirFile.exists() && dirFile.isDirectory() && dirFile.canWrite())) {
                it.remove();
                continue;
            }
            File tmp = null;
            try { // 自行测试一下，判断是否真的可写
                String fullName = dir + File.separator + "temp";
                tmp = new File(fullName);
                tmp.createNewFile();
            } catch (Exception e) {
                it.remove();
                continue;
            }
            if (tmp != null && tmp.exists())
                tmp.delete();
        }

        // 只保留存在且可写的目录
        for (Iterator<String> it = volumePaths.iterator(); it.hasNext();) {
            String dir = it.next();
            File dirFile = new File(dir);
            // Roots removed here are no longer cleaned by clearPlayerCache.
            if (!(dirFile.exists() && dirFile.isDirectory() && dirFile.canWrite())) {
                it.remove();
                continue;
            }
            File tmp = null;
            try { // 自行测试一下，判断是否真的可写
                String fullName = dir + File.separator + "temp";
                tmp = new File(fullName);
                tmp.createNewFile();
            } catch (Exception e) {
                it.remove();
                continue;
            }
            if (tmp != null && tmp.exists())
                tmp.delete();
        }
        // If every candidate failed the checks, internal files/download is added without a write
        // probe.
        if(candidatePaths.size() == 0 && context != null && context.getFilesDir() != null && !TextUtils.isEmpty(context.getFilesDir().getPath())){
            String path = context.getFilesDir().getPath() + File.separator + "download";
            File file = new File(path);
            if(file != null && !file.exists()){
                Log.i("20180507", "StorageUtils readVoldFile 1 " + file.getAbsolutePath());
                file.mkdirs();
            }
            candidatePaths.add(path);
        }
        // The internal files directory becomes the only root, so clearPlayerCache still has a base
        // path.
        if(volumePaths.size() == 0 && context != null && context.getFilesDir() != null && !TextUtils.isEmpty(context.getFilesDir().getPath())){
            volumePaths.add(context.getFilesDir().getPath());
        }
    }

    /**
     * Adds the primary external storage root and its app download directory, skipping each one if
     * it is already present.
     */
    private static void addDefaultStorage(Context context) {
        String path = Environment.getExternalStorageDirectory().getPath();
        if (!volumePaths.contains(path)) {
            volumePaths.add(path);
        }
        path += "/Android/data/" + context.getPackageName() + "/files/download";
        if (!candidatePaths.contains(path)) {
            candidatePaths.add(path);
        }
    }

    public static void ensureInternalDownloadDir(Context context){
        // Acts only when no candidate exists, such as before init or after a scan that found
        // nothing. This path ends in "/", so getImagesDir returns ".../files/images/". This method
        // itself is not synchronized.
        if(context != null && context.getFilesDir() != null && context.getFilesDir().getPath() != null && candidatePaths.size() == 0){
            String path = context.getFilesDir().getPath() + "/download/";
            File file = new File(path);
            if(!file.exists()){
                Log.i("20180507", "StorageUtils checkDir " + file.getAbsolutePath());
                file.mkdirs();
            }
            candidatePaths.add(path);
        }
    }
    /**
     * 删除所有存储卷下的播放缓存目录
     */
    public static synchronized void clearPlayerCache() {
        Iterator<String> iterator = volumePaths.iterator();
        while (iterator.hasNext()) {
            String downloadPath = iterator.next();
            // Example: root "/storage/emulated/0" gives "/storage/emulated/0/ting/player_caching".
            String cacheDir = downloadPath + "/ting/player_caching";
            File cacheFile = new File(cacheDir);
            if (cacheFile != null && cacheFile.exists()) {
                deleteRecursively(cacheFile);
            }
        }
    }

    private static void deleteRecursively(File rootFile) {
        if (!rootFile.exists())
            return;
        if (rootFile.isFile()) {
            rootFile.delete();
        } else if (rootFile.isDirectory()) {
            // Children are deleted first, because File.delete fails on a non-empty directory.
            // Failed deletes are ignored.
            File[] files = rootFile.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    deleteRecursively(files[i]);
                }
            }
            rootFile.delete();
        }
    }

}
