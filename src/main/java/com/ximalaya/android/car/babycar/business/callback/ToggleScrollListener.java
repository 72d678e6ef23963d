/*
 * Scroll listener base holding an enabled flag, true at first, that subclasses can read with
 * isEnabled and change with setEnabled.
 */
package com.ximalaya.android.car.babycar.business.callback;

import android.support.v7.widget.RecyclerView;

/**
 * 切换页面时或其它无需回调时使用该父类监听器
 **/
public abstract class ToggleScrollListener extends RecyclerView.OnScrollListener {
    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
