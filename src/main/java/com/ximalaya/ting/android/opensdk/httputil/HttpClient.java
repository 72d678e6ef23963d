/*
 * Keeps one lazily created OkHttp client with 10-second connect and read timeouts, and runs
 * requests through it either blocking on the caller's thread (execute) or on OkHttp's threads with
 * the outcome handed to an HttpCallback (enqueue).
 */
package com.ximalaya.ting.android.opensdk.httputil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The one OkHttp client of the SDK requests.
 */
public class HttpClient {
    private static HttpClient instance;
    private final OkHttpClient client;

    private HttpClient() {
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Synchronized so that two threads racing on the first call can't each build a client.
     */
    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public Response execute(Request request) throws IOException {
        return client.newCall(request).execute();
    }

    public void enqueue(Request request, final HttpCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String msg = e.getMessage();
                // A transport failure becomes code 1011, and the text the ApiException table holds
                // for 1011 stands in when the exception has no message.
                callback.onFailure(1011, msg == null || msg.isEmpty() ? ApiException.errorMessages.get(1011) : msg);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Every HTTP status, error codes included, arrives here, and the callback gets the
                // raw response.
                callback.onSuccess(response);
            }
        });
    }
}
