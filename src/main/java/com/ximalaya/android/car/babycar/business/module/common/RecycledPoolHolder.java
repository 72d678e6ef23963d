/*
 * Creates one NoClearViewPool on the first call and returns that same pool to every later caller,
 * capping view type 770 at 80 recycled views.
 */
package com.ximalaya.android.car.babycar.business.module.common;

import android.support.v7.widget.RecyclerView;

import com.ximalaya.android.car.babycar.business.callback.NoClearViewPool;

public class RecycledPoolHolder {
    private static RecyclerView.RecycledViewPool pool = null;
    public static RecyclerView.RecycledViewPool getRecycledPool(){
        if(pool == null){
            pool = new NoClearViewPool();
            pool.setMaxRecycledViews(770, 80);
        }
        return pool;
    }
}
