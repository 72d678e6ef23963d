package com.ximalaya.ting.android.opensdk.util;

import android.os.AsyncTask;

/**
 * An AsyncTask that runs on the shared thread pool, so tasks don't wait for each other.
 */
public abstract class MyAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> executeTask(Params... params) {
        // This runs on the parallel pool instead of AsyncTask's default serial executor.
        return executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }
}
