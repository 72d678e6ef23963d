/*
 * Small scheduling helpers. Callbacks can be posted to the main handler. Computable work can run
 * on a MyAsyncTask, with its result delivered back in onPostExecute. There are also direct
 * synchronous variants, and Task execution in the background with no result.
 */
package com.ximalaya.android.car.babycar.util;

import com.ximalaya.ting.android.framework.util.AppContextHolder;
import com.ximalaya.ting.android.framework.util.EmptyUtil;
import com.ximalaya.ting.android.opensdk.util.MyAsyncTask;

import java.lang.ref.SoftReference;

public class AsyncTasks {

    /**
     * The callback runs on the main handler at a later loop turn, even when this is called from
     * the main thread.
     */
    public static void postOnMain(final Callback2 callback) {
        AppContextHolder.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onDone();
            }
        });
    }

    public static void postOnMainDelayed(final Callback2 callback, long delay) {
        AppContextHolder.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onDone();
            }
        }, delay);
    }

    /**
     * The computable is held only through a SoftReference, so it may be cleared under memory
     * pressure. If it is cleared before the background step, compute is skipped and null is
     * produced; if it is cleared before the post step, deliver is not called.
     */
    public static <T> void runAsync(Computable<T> computable) {
        new MyAsyncTask<Void, Void, T>() {
            SoftReference<Computable<T>> ref;

            {
                ref = new SoftReference<Computable<T>>(computable);
            }

            @Override
            protected T doInBackground(Void... voids) {
                return EmptyUtil.isNotEmpty(ref.get()) ? ref.get().compute() : null;
            }

            @Override
            protected void onPostExecute(T t) {
                if (EmptyUtil.isNotEmpty(ref.get())) {
                    ref.get().deliver(t);
                }
            }
        }.executeTask();
    }

    /**
     * Compute and deliver both run on the calling thread, in that order.
     */
    public static <T> void deliverSync(Computable<T> computable) {
        computable.deliver(computable.compute());
    }

    public static void runSync(Task task) {
        task.execute();
    }

    /**
     * The task is held until it has run. No result is delivered.
     */
    public static void runInBackground(Task task) {
        new MyAsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                task.execute();

                return null;
            }
        }.executeTask();
    }
}
