/*
 * Callback for signalling that work has finished, with no value passed.
 */
package com.ximalaya.android.car.babycar.util;

/**
 * 适用于无返回值的函数回调
 */
public interface Callback2 {
    void onDone();
}
