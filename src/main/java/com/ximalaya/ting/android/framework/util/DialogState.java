package com.ximalaya.ting.android.framework.util;

/** Whether a CommonDialog is on screen. */
public class DialogState {
    /**
     * Static, so it is shared by all dialogs, and it is reset to false only when a new process
     * starts.
     */
    public static boolean isShowing = false;
}
