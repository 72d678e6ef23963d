package com.ximalaya.ting.android.framework.util;

import android.app.Activity;

import com.ximalaya.ting.android.opensdk.config.SdkConfig;

/**
 * The SDK's per-activity hook. Params: {app key, app secret, debug, sandbox, https}. The app's key
 * and secret are read from the manifest (AppConfig), so only the three switches are taken here.
 */
public class ActivityInitializer {

	public static void init(Activity activity, Object[] params) {
		// The activity is not used. Params index 2 is debug, 3 is sandbox and 4 is https.
		SdkConfig.debugEnabled = flag(params, 2);
		SdkConfig.sandboxEnabled = flag(params, 3);
		SdkConfig.httpsEnabled = flag(params, 4);
	}

	/**
	 * init keeps nothing of the activity, so nothing is left to let go of.
	 */
	public static void release(Activity activity, Object[] params) {
	}

	private static boolean flag(Object[] params, int index) {
		// A null or short array, or a non-Boolean entry, gives false. For example, {key, secret,
		// true} turns debug on and leaves sandbox and https off.
		return params != null && params.length > index && Boolean.TRUE.equals(params[index]);
	}
}
