/*
 * Base activity that ties a framework presenter to the Android lifecycle and records itself in
 * ActivityStack. onCreate creates the presenter once, attaches this activity as its view and calls
 * init. onResume and onPause pass through to start and pause and report to the Umeng analytics
 * agent. onDestroy releases the init parameters, destroys the presenter and removes the activity
 * from the stack. Permission results go to whichever helper was last stored by request.
 */
package com.ximalaya.android.car.babycar.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.ximalaya.android.car.babycar.util2.ActivityStack;
import com.ximalaya.android.car.babycar.util2.Permissions.PermissionHost;
import com.ximalaya.android.car.babycar.util2.Permissions.PermissionHelper;
import com.ximalaya.ting.android.framework.activity.BaseFragmentActivity;
import com.ximalaya.ting.android.framework.util.ActivityInitializer;

public abstract class BaseActivity<P extends com.ximalaya.ting.android.framework.mvp.presenter.BasePresenter> extends BaseFragmentActivity implements PermissionHost {

    private PermissionHelper permissionHelper;
    private Toast toast = null;
    private P presenter;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityInitializer.release(this, getInitParams());
        if (presenter != null) {
            presenter.destroy();
        }

        ActivityStack.getInstance().removeActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Full-screen setup runs before super.onCreate, so its window changes come before the
        // framework's own creation work.
        setFullScreen();
        // The null check keeps an existing presenter. createPresenter may return null, and then
        // every presenter call below is skipped.
        if (presenter == null) {
            presenter = createPresenter();
        }
        if (presenter != null) {
            presenter.attachView(this);
        }
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().addActivity(this);
        if (presenter != null) {
            presenter.init();
        }
    }

    @Nullable
    protected abstract P createPresenter();

    @Override
    public void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
        if (presenter != null) {
            presenter.start();
        }
    }

    @Override
    public void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
        if (presenter != null) {
            presenter.pause();
        }
    }

    @Override
    public Object[] getInitParams() {

        return new Object[]{"YOUR_APP_KEY", "YOUR_APP_SECRET", false, false, false};
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results that arrive before any request call, while no helper is stored, are dropped.
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }

    @Override
    public void request(PermissionHelper permissionHelper) {
        // Only stores the helper for the next result callback and requests nothing itself. A later
        // call replaces the earlier helper.
        this.permissionHelper = permissionHelper;
    }
}
