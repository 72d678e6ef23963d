package com.ximalaya.android.car.babycar.util;

/**
 * 在非UI线程并返回基准数据
 * @param <T>
 */
public interface Computable<T> {
    /**
     * Runs off the UI thread; its result is handed to deliver.
     */
    T compute();
    /**
     * Receives the value compute returned, which may be null.
     */
    void deliver(T t);
}
