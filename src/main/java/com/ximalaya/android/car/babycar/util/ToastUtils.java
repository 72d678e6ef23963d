/*
 * Shows a short toast on the top activity from ActivityStack.
 */
package com.ximalaya.android.car.babycar.util;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.ximalaya.android.car.babycar.util2.ActivityStack;

public class ToastUtils {


    public static void showToast(String str) {

        // Calls from any thread other than the main one are dropped silently, not posted.
        if(Looper.myLooper() != Looper.getMainLooper()){
            return;
        }

        Activity activity = ActivityStack.getInstance().getTopActivity();
        // Empty text or no current activity also shows nothing.
        if (TextUtils.isEmpty(str) || activity == null) {
            return;
        }

        Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
    }
}
