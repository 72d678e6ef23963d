package com.ximalaya.android.platform.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.Iterator;
import java.util.List;

public class ProcessUtils {
    /**
     * Finds this pid's process name and compares it with the package name; false when the list
     * can't be read or has no match.
     */
    public static boolean isMainProcess(Context context) {
        ActivityManager am;
        String processName = null;
        boolean isMainProcess = false;
        int pid = android.os.Process.myPid();
        List<ActivityManager.RunningAppProcessInfo> l = null;

        am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            l = am.getRunningAppProcesses();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (l != null) {
            Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();
            while (i.hasNext()) {
                ActivityManager.RunningAppProcessInfo info = (i.next());
                if (info.pid == pid) {
                    processName = info.processName;
                    break;
                }
            }
        }

        isMainProcess = context.getPackageName().equals(processName);

        return isMainProcess;
    }
}
