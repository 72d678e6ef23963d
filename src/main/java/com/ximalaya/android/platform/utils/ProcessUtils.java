/*
 * Decides whether the calling process is the app's main one by finding its own pid among the
 * running processes and comparing that process's name with the package name.
 */
package com.ximalaya.android.platform.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.Iterator;
import java.util.List;

public class ProcessUtils {
    public static boolean isMainProcess(Context context) {
        ActivityManager activityManager;
        String processName = null;
        boolean isMainProcess = false;
        int pid = android.os.Process.myPid();
        List<ActivityManager.RunningAppProcessInfo> processes = null;

        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            processes = activityManager.getRunningAppProcesses();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (processes != null) {
            Iterator<ActivityManager.RunningAppProcessInfo> iterator = processes.iterator();
            while (iterator.hasNext()) {
                ActivityManager.RunningAppProcessInfo info = (iterator.next());
                if (info.pid == pid) {
                    processName = info.processName;
                    break;
                }
            }
        }

        // No match leaves the name null and gives false, and so does a process with a suffixed
        // name such as package:remote.
        isMainProcess = context.getPackageName().equals(processName);

        return isMainProcess;
    }
}
