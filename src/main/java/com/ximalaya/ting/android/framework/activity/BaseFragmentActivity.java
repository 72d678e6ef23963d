/*
 * Base activity that ties each screen to BaseApplication. On create it runs ActivityInitializer,
 * registers itself as the current activity (again on every resume), triggers the app's one-time
 * init unless a subclass opts out, and picks a layout. Launch extras or restored state are kept in
 * savedArgs and written back on every save, so they survive repeated recreation. Fragment helpers
 * wrap add, show, hide and replace transactions that are committed allowing state loss. Results
 * for permission requests 123 and 345 become messages in a dialog that links to the app's settings
 * page.
 */
package com.ximalaya.ting.android.framework.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.ximalaya.ting.android.framework.BaseApplication;
import com.ximalaya.android.car.babycar.R;
import com.ximalaya.ting.android.framework.mvp.view.BaseView;
import com.ximalaya.ting.android.framework.fragment.BaseFragment;
import com.ximalaya.ting.android.framework.util.ActivityInitializer;
import com.ximalaya.ting.android.framework.view.dialog.CommonDialog;
import com.ximalaya.ting.android.opensdk.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class BaseFragmentActivity extends FragmentActivity implements BaseView {

	private Bundle savedArgs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, with the subclass's getInitParams called before the
		// subclass's own onCreate body has set any fields.
		ActivityInitializer.init(this, getInitParams());
		super.onCreate(savedInstanceState);
		BaseApplication.setCurrentActivity(this);
		prefs = PreferenceUtil.getInstance(this);
		if (needsAppInit()) {
			((BaseApplication)getApplication()).initOnce();
		}
		int lId = getLayoutId();
		// getLayoutId returns -1 unless overridden, so act_fragment is used unless a subclass
		// returns a positive id.
		if(lId > 0){
			setContentView(lId);
		}else{
			setContentView(R.layout.act_fragment);
		}
		
		// A fresh launch keeps the intent extras, which may be null. A recreation keeps the
		// restored bundle, which holds those extras because onSaveInstanceState put them back.
		if (savedInstanceState == null) {
			savedArgs = getIntent().getExtras();
		} else {
			savedArgs = savedInstanceState;
		}
	}
	
	public int getLayoutId(){
		return -1;
	}
	
	public boolean needsAppInit() {
		return true;
	}
	
	public void setFullScreen() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		try {
			super.onSaveInstanceState(outState);
		} catch (Exception e) { }
		if (outState != null)
			outState.remove("android:support:fragments");
		if (savedArgs != null) 
			outState.putAll(savedArgs);
	};
	
	protected void addFragment(int id, Fragment f, int enterAnim, int exitAnim) {
		// f must be a BaseFragment or the cast throws. The keep-alive flag marks a fragment as
		// already added, so a second call returns without adding it twice.
		if (f == null || ((BaseFragment)f).isKeepAlive()) 
			return;
		((BaseFragment)f).setKeepAlive(true);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Animations apply only when both ids are nonzero, and the same pair is used for enter,
		// exit and back-stack pop.
		if (enterAnim != 0 && exitAnim != 0) {
			transaction.setCustomAnimations(enterAnim, exitAnim, enterAnim, exitAnim);
		}
		transaction.add(id, f);
		transaction.commitAllowingStateLoss();
	}
	
	protected void showFragment(Fragment f, int enterAnim, int exitAnim) {
		// Fragments that were never added are ignored rather than shown.
		if (f == null || !f.isAdded()) 
			return;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (enterAnim != 0 && exitAnim != 0) {
			transaction.setCustomAnimations(enterAnim, exitAnim, enterAnim, exitAnim);
		}
		transaction.show(f);
		transaction.commitAllowingStateLoss();
	}
	
	protected void hideFragment(Fragment f, int enterAnim, int exitAnim) {
		if (f == null || !f.isAdded() || f.isHidden()) 
			return;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (enterAnim != 0 && exitAnim != 0) {
			transaction.setCustomAnimations(enterAnim, exitAnim, enterAnim, exitAnim);
		}
		transaction.hide(f);
		transaction.commitAllowingStateLoss();
	}
	
	public void replaceFragment(int id, Fragment f) {
		getSupportFragmentManager().beginTransaction().replace(id, f).commitAllowingStateLoss();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Registered again here because another activity may have replaced the shared reference
		// while this one was paused.
		BaseApplication.setCurrentActivity(this);
		onVisible();
	}
	
	public void onVisible() {}
	
	@Override
	public void onPause() {
		super.onPause();
		onHidden();
	}
	
	public void onHidden() {}
	
	public void onReady() {}
	
	public abstract void removeFragment(Fragment f);
	public abstract Object[] getInitParams();
	
	
	
	
	private PreferenceUtil prefs;
	/**
	 * Only WRITE_EXTERNAL_STORAGE has a message, so other denied permissions add nothing to the
	 * dialog.
	 */
	private Map<String, Integer> permissionMessages = Collections.singletonMap(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.deny_perm_sdcard);
	private CommonDialog permissionDialog;
	
	
	@SuppressLint("NewApi")
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		final String KEY_MAIN_PERMISSION_ASKED = "is_permission_main_asked";
		switch (requestCode) {
			case 123:
				// Example: permissions [WRITE_EXTERNAL_STORAGE, CAMERA] with both denied yield
				// messages [deny_perm_sdcard], because CAMERA has no entry, and one dialog is
				// shown.
				prefs.saveBoolean(KEY_MAIN_PERMISSION_ASKED, true);
				List<Integer> messages = new ArrayList<Integer>();
				// The length check keeps permissions[i] in range for every index of grantResults.
				if (grantResults != null && grantResults.length > 0 && permissions!= null && permissions.length >= grantResults.length) {
					for (int i=0; i<grantResults.length; i++) {
						if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
							if (permissionMessages.containsKey(permissions[i])) {
								messages.add(permissionMessages.get(permissions[i]));
							}
						}
					}
				}
				
				if (messages.size() != 0) {
					showPermissionDenied(messages);
				}
				break;
			case 345: 
                // Only the first result is checked; a denial always shows the sdcard message.
                if (grantResults != null && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    messages = new ArrayList<>();
                    messages.add(R.string.deny_perm_sdcard);
                    showPermissionDenied(messages);
                }
                break;
				
			default: 
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}
	
	private void showPermissionDenied(List<Integer> messages) {
		if (messages == null || messages.size() == 0) {
			return;
		}
		
		String msg = "";
		for (Integer id : messages) {
			// Each message is followed by CRLF, then the closing text from deny_perm_lastcontent
			// is appended.
			msg += getResources().getString(id) + "\r\n";
		}
		if (!TextUtils.isEmpty(msg)) {
			msg += getResources().getString(R.string.deny_perm_lastcontent);
			// Any earlier dialog is dismissed first, so at most one permission dialog is open.
			if (permissionDialog != null) {
				permissionDialog.dismiss();
				permissionDialog = null;
			}
			permissionDialog = new CommonDialog(BaseFragmentActivity.this);
			permissionDialog.setMessage(msg).setOkButton("去设置", new CommonDialog.ButtonCallback() {
				@Override
				public void onClick() {
					try {
						// Exceptions from starting the settings screen are printed instead of
						// crashing the click handler.
						openAppSettings(BaseFragmentActivity.this, BaseFragmentActivity.this.getPackageName());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).show();
			
		}
	}
	
	public static void openAppSettings(Context context, String packageName) {
		Intent i = new Intent();
		// The details-settings action exists from API 9, so older versions return without starting
		// anything.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			i.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			i.setData(Uri.fromParts("package", packageName, null));
		} else {
			return;
		}
		context.startActivity(i);
	}
	
}
