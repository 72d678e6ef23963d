/*
 * Reports page views to the analytics SDK. register attaches one shared set of fragment lifecycle
 * callbacks to an activity's support fragment manager. Each fragment's resume and pause then
 * become a page start and end, named by the fragment class's simple name. The callbacks are
 * registered recursively, so child fragments count as pages too.
 */
package com.ximalaya.android.car.babycar.track;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.umeng.analytics.MobclickAgent;

/**
 * Page analytics: tells the analytics SDK when each page (fragment, nested ones too) of an activity
 * starts and ends showing.
 */
public class PageTracker {

    private static final PageTracker INSTANCE = new PageTracker();

    private final FragmentManager.FragmentLifecycleCallbacks pageCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentResumed(FragmentManager fm, Fragment f) {
            MobclickAgent.onPageStart(f.getClass().getSimpleName());
        }

        @Override
        public void onFragmentPaused(FragmentManager fm, Fragment f) {
            MobclickAgent.onPageEnd(f.getClass().getSimpleName());
        }
    };

    public static PageTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Activities that are not a FragmentActivity are skipped without error.
     */
    public void register(Activity activity) {
        if (activity instanceof FragmentActivity) {
            ((FragmentActivity) activity).getSupportFragmentManager().registerFragmentLifecycleCallbacks(pageCallbacks, true);
        }
    }
}
