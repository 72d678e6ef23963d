// Stand-in for the audio platform SDK's request client (CommonRequest): one static call per API
// the app uses.
package com.ximalaya.ting.android.opensdk.request;

public class CommonRequest {

    /** Turns a response body into the result object handed to the callback. */
    public interface ResponseConverter {
        Object convert(String response) throws Exception;
    }
}
