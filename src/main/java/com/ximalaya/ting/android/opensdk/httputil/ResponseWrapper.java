package com.ximalaya.ting.android.opensdk.httputil;

import java.io.IOException;

import okhttp3.Response;

/**
 * Reads the body at most once, so the error parser and the caller can both read it.
 */
public class ResponseWrapper {
    private final Response response;
    private String bodyString;

    public ResponseWrapper(Response response) {
        this.response = response;
    }

    public int getStatusCode() {
        return response.code();
    }

    public synchronized String getBodyString() throws IOException {
        // A body can be read only once, so the string is cached. The result is null when there is
        // no body.
        if (bodyString == null && response.body() != null) {
            bodyString = response.body().string();
        }
        return bodyString;
    }
}
