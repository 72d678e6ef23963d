/*
 * Application base class whose start-up work runs only in processes whose name is known and does
 * not contain ":mini". It keeps a static reference to the live foreground activity for
 * getAppContext, and runs the subclass's initSdk at most once until clearCache resets the guard.
 * clearCache also frees player, sound and image caches on a background thread. The memory
 * callbacks drop the image memory cache under pressure.
 */
package com.ximalaya.ting.android.framework;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.ting.android.framework.image.ImageManager;
import com.ximalaya.ting.android.framework.util.ImageCacheHelper;
import com.ximalaya.ting.android.framework.util.StorageUtil;
import com.ximalaya.ting.android.opensdk.config.SdkConfig;
import com.ximalaya.ting.android.opensdk.player.PlayerManager;
import com.ximalaya.ting.android.opensdk.util.AppInitUtil;
import com.ximalaya.ting.android.opensdk.util.DebugLog;
import com.ximalaya.ting.android.player.PlayerUtil;
import com.ximalaya.ting.android.player.XMediaPlayerConstants;

import java.util.List;

public abstract class BaseApplication extends Application {
	/**
	 * Assigned only in onCreate outside the mini process, so it stays null inside that process.
	 */
	public static BaseApplication instance;
	/**
	 * Activities set this on create and resume; clearCache and onLowMemory reset it to null.
	 */
	private static Activity currentActivity;
	protected boolean initialized = false;
	
	
	public static final Context getAppContext() {
		// Falls back to instance when no unfinished activity is registered, which in the mini
		// process means null.
		return hasCurrentActivity() ? currentActivity.getApplicationContext() : instance;
	}
	
	public static void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}
	
	public static final boolean hasCurrentActivity() {
		if (currentActivity != null && !currentActivity.isFinishing()) {
			return true;
		}
		return false;
	}
	// An unknown process name is treated like the ":mini" process
	public boolean isMiniProcess() {
		String processName = getProcessName(this);
		// getProcessName returns an empty string when it cannot query the ActivityManager, so that
		// case takes the mini branch.
		if (TextUtils.isEmpty(processName) || (!TextUtils.isEmpty(processName) && processName.contains(":mini"))) {
			DebugLog.log("loadDex", ":mini start!");
			return true;
		} else {
			return false;
		}
	}
	@Override
	public void onCreate() {
		super.onCreate();
		if (!isMiniProcess()) {
			DebugLog.log("loadDex", "BaseApplication oncreate");
			// Makes java.util object sorting use the legacy merge sort, which does not throw on
			// comparators that break their contract.
			System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
			instance = this;
			AppInitUtil.init(this);
			XMediaPlayerConstants.resetCacheDir(this);
			if (SdkConfig.initEnabled) {
				SdkInitializer.getInstance().init(this);
			}
	
			initOnce();
		}
	}

	public void initOnce() {
		// clearCache sets the flag back to false, so the next initOnce call, such as one from an
		// activity's onCreate, runs initSdk again.
		if (!initialized) {
			initialized = true;
			initSdk();
		}
	}
	
	public void clearCache() {
		initialized = false;
		currentActivity = null;
		// Read on the calling thread before the worker starts, so the worker only uses the
		// captured path.
		final String soundCachePath = PlayerManager.getInstance(getApplicationContext()).getPlayCacheDir();
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				Log.i("20180620 clearcache", "+++++++++");
				AppInitUtil.clearPlayerCache();
				// 200 MB
				if (StorageUtil.getCacheSize() > 209715200) PlayerUtil.cleanUpCacheSound(soundCachePath);
				// Measured again after the sound cleanup, so image files are cleared only if the
				// cache is still over the limit.
				if (StorageUtil.getCacheSize() > 209715200) ImageManager.clearCache();
				// Subclass hook; it runs on the worker thread, not the main thread.
				onCacheCleared();
				Log.i("20180620 clearcache", "after: "+StorageUtil.getCacheSize());
				Log.i("20180620 clearcache", "----------");
			}
		});
		t.start();

	}

	public abstract void initSdk();
	public void onCacheCleared() { }
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (!isMiniProcess()) {
			currentActivity = null;
			// onTrimMemory is not delivered below API 14, so older devices clear the image memory
			// cache here instead.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				ImageCacheHelper.clearMemoryCache(getApplicationContext());
			}
		}
	}
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		if (!isMiniProcess()) {
			// Only these two levels clear the cache; milder trim levels keep it.
			if (level == TRIM_MEMORY_COMPLETE || level == TRIM_MEMORY_RUNNING_CRITICAL) {
				ImageCacheHelper.clearMemoryCache(getApplicationContext());
			}
		}
	}
	public String getProcessName(Context cxt) {
		int pid = android.os.Process.myPid();
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return "";
		} else {
			List<RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
			if (runningApps == null || runningApps.isEmpty()) {
				return "";
			} else {
				for (RunningAppProcessInfo procInfo : runningApps) {
					if (procInfo.pid == pid) {
						return procInfo.processName;
					}
				}
			}
		}
		// Reached when no running process matches this pid, so the process is then treated as the
		// main one.
		return getPackageName();
	}
}
