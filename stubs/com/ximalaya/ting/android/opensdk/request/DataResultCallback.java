// Stand-in for the audio platform SDK's request result callback.
package com.ximalaya.ting.android.opensdk.request;

public interface DataResultCallback<T> {
    void onSuccess(T object);

    void onError(int code, String message);
}
