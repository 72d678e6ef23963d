/*
 * Runs Gson conversions off the caller's thread on one static single-thread executor shared by
 * every instance, so jobs run one at a time in the order they were submitted. Results come back
 * through Callback on that worker thread.
 */
package com.ximalaya.ting.android.opensdk.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Gson parsing and serialising on a worker thread; the callback runs on that thread.
 */
public class AsyncJson<T> {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Gson GSON = new Gson();

    public interface Callback<T> {
        void onResult(T result);

        void onError(Exception e);
    }

    public void fromJson(final String json, final Type type, final Callback<T> callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                T result;
                try {
                    // A Gson failure goes to onError and returns. onResult is called outside the
                    // try, so an exception it throws is not turned into onError.
                    result = GSON.fromJson(json, type);
                } catch (Exception e) {
                    callback.onError(e);
                    return;
                }
                callback.onResult(result);
            }
        });
    }

    public void toJson(final T object, final Callback<String> callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String result;
                try {
                    // Same shape as fromJson: each call ends in either onError or onResult.
                    result = GSON.toJson(object);
                } catch (Exception e) {
                    callback.onError(e);
                    return;
                }
                callback.onResult(result);
            }
        });
    }
}
