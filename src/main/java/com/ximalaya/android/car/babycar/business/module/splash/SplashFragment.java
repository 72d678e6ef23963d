/*
 * Splash screen that only supplies the fra_splash layout. It has no presenter, does no setup, and
 * ignores the date, time and screen-layout updates from BaseFragment.
 */
package com.ximalaya.android.car.babycar.business.module.splash;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ximalaya.android.car.babycar.R;
import com.ximalaya.android.car.babycar.base.BaseFragment;

public class SplashFragment extends BaseFragment {
    @Override
    public void updateDateTime(String date, String time) {

    }

    @Override
    protected void applyScreenLayout(boolean isFullScreen, boolean narrowMode) {

    }

    @Nullable
    @Override
    protected com.ximalaya.ting.android.framework.mvp.presenter.BasePresenter createPresenter() {
        // The @Nullable contract allows null here, since this screen needs no presenter.
        return null;
    }

    @Override
    protected void onInitData(Bundle savedInstanceState) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fra_splash;
    }
}
