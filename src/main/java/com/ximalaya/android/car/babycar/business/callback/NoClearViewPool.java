/*
 * Recycled-view pool whose clear does nothing, so cached views are kept.
 */
package com.ximalaya.android.car.babycar.business.callback;

import android.support.v7.widget.RecyclerView;

public class NoClearViewPool extends RecyclerView.RecycledViewPool {

    // 忽略清空请求，保留已缓存的视图
    @Override
    public void clear() {

    }
}
