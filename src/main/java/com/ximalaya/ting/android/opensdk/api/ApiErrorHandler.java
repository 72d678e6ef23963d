package com.ximalaya.ting.android.opensdk.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.ximalaya.ting.android.opensdk.httputil.HttpClient;
import com.ximalaya.ting.android.opensdk.httputil.RequestBuilder;
import com.ximalaya.ting.android.opensdk.httputil.ResponseWrapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

/**
 * Reads error bodies and holds the login session that ApiClient asks to log in.
 */
public class ApiErrorHandler {
    /**
     * The instance is created eagerly, so every caller shares one session holder.
     */
    private static final ApiErrorHandler instance = new ApiErrorHandler();
    private static final String SSO_TOKEN_URL = "https://api.audio-platform.example/oauth2/simple_sso_token";

    private Session session;

    public interface Session {
        boolean isLoggedIn();

        void requestLogin();
    }

    public static ApiErrorHandler getInstance() {
        return instance;
    }

    public Session getSession() {
        return session;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    /** The error in the body, or null when the body holds none. */
    public ApiError parseError(ResponseWrapper wrapper) {
        try {
            // Any parse failure gives null, and so does an empty body, which Gson reads as null.
            return new Gson().fromJson(wrapper.getBodyString(), ApiError.class);
        } catch (Exception e) {
            return null;
        }
    }

    /** The request parameters again, carrying the freshly stored access token. */
    public static Map<String, String> prepareParams(Map<String, String> params) {
        // The method works on a copy, so the caller's map is never changed. A null map gives an
        // empty one.
        Map<String, String> prepared = params == null ? new HashMap<String, String>() : new HashMap<>(params);
        String token = AccessTokenStore.getInstance().getAccessToken();
        if (!TextUtils.isEmpty(token)) {
            prepared.put("access_token", token);
        } else {
            // Without a stored token, any access_token the caller passed is removed rather than
            // sent.
            prepared.remove("access_token");
        }
        return prepared;
    }

    /** Trades a simple-SSO code for the redirect URL that carries a token; null on an error answer. */
    public static String requestSsoToken(Map<String, String> params) throws IOException {
        Response response = HttpClient.getInstance().execute(RequestBuilder.createPost(SSO_TOKEN_URL, params).build());
        ResponseWrapper wrapper = new ResponseWrapper(response);
        // Any status other than 200 gives null, and the body is read only on 200.
        return wrapper.getStatusCode() == 200 ? wrapper.getBodyString() : null;
    }
}
