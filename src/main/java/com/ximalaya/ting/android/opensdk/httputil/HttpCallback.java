package com.ximalaya.ting.android.opensdk.httputil;

import okhttp3.Response;

/**
 * Result of an enqueued request: any HTTP answer goes to onSuccess, a transport failure to
 * onFailure.
 */
public interface HttpCallback {
    /**
     * This is called for every HTTP answer, error statuses included, so check the code.
     */
    void onSuccess(Response response);

    void onFailure(int errCode, String errMsg);
}
