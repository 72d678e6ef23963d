package com.ximalaya.android.car.babycar.business.module.common;

import android.support.v4.view.AsyncLayoutInflater;

import com.ximalaya.ting.android.framework.util.AppContextHolder;

public class InflaterHolder {
    /**
     * One inflater shared by all callers, built once when the class loads from the object that
     * AppContextHolder.getContext() returns.
     */
    private static AsyncLayoutInflater inflater = new AsyncLayoutInflater(AppContextHolder.getContext());

    public static AsyncLayoutInflater getInflater() {
        return inflater;
    }
}
