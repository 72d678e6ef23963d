/*
 * Opens screens from anywhere by looking up the top activity in ActivityStack and delegating to
 * MainActivity's full-screen fragment methods. Calls made while another activity is on top, or
 * none is, do nothing. goHome sends the app to the launcher and then asks for a garbage collection
 * shortly after.
 */
package com.ximalaya.android.car.babycar.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ximalaya.android.car.babycar.business.module.MainActivity;
import com.ximalaya.android.car.babycar.business.module.playtrack.PlayTrackFragment;
import com.ximalaya.android.car.babycar.util2.ActivityStack;
import com.ximalaya.android.car.babycar.util.AsyncTasks;
import com.ximalaya.android.car.babycar.util.Callback2;
import com.ximalaya.ting.android.framework.util.AppContextHolder;

/**
 * 独立的页面跳转控制
 */
public class Navigator {

    /**
     * The flag reaches PlayTrackFragment in its arguments under the key show_all.
     */
    public static void openPlayScreen(boolean showAll) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_all", showAll);
        openFragment(PlayTrackFragment.class, bundle);
    }

    public static void showFragment(Fragment fragment) {
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity != null && activity instanceof MainActivity) {
            ((MainActivity)activity).showFullFragment(fragment);
        }
    }

    /**
     * MainActivity builds the fragment from its class and bundle, unlike showFragment, which takes
     * an instance already built.
     */
    public static void openFragment(Class<? extends Fragment> fragmentClazz, Bundle bundle) {
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity != null && activity instanceof MainActivity) {
            ((MainActivity)activity).newFullFragment(fragmentClazz, bundle);
        }
    }

    public static void goHome() {
        try {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            // NEW_TASK is needed because the intent is started from the application context rather
            // than from an activity.
            home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContextHolder.getContext().startActivity(home);


            // gc the application memory
            AsyncTasks.postOnMainDelayed(new Callback2() {
                @Override
                public void onDone() {
                    Navigator.forceGc();
                }
            }, 300);
        } catch (Exception e) {

            // A failure to start the home screen is printed and otherwise ignored, and the
            // collection is then never scheduled.
            e.printStackTrace();
        }
    }

    /**
     * Runtime.gc only suggests a collection; the JVM may ignore it.
     */
    public static void forceGc() {
        Runtime.getRuntime().gc();
    }
}
