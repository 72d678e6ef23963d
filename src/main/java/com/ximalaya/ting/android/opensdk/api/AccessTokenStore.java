/*
 * Stores the SDK's access token, its expiry time in milliseconds and the refresh token as strings
 * in PreferenceUtil, through the application context. refreshAccessToken posts the stored refresh
 * token to the token endpoint and saves the returned token with an expiry counted from now. Any
 * failure there becomes ApiException 1010. ApiErrorHandler.prepareParams reads the stored token
 * back into requests.
 */
package com.ximalaya.ting.android.opensdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.ximalaya.ting.android.framework.util.AppContextHolder;
import com.ximalaya.ting.android.framework.util.AppMetaData;
import com.ximalaya.ting.android.opensdk.httputil.ApiException;
import com.ximalaya.ting.android.opensdk.httputil.HttpClient;
import com.ximalaya.ting.android.opensdk.httputil.RequestBuilder;
import com.ximalaya.ting.android.opensdk.httputil.ResponseWrapper;
import com.ximalaya.ting.android.opensdk.util.PreferenceUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

/**
 * The SDK's access token store, kept in PreferenceUtil.
 */
public class AccessTokenStore {
    private static final String TOKEN_URL = "https://api.audio-platform.example/oauth2/secure_access_token";
    private static final String KEY_TOKEN = "access_token";
    private static final String KEY_EXPIRE = "access_token_expire";
    private static final String KEY_REFRESH = "refresh_token";
    private static final AccessTokenStore instance = new AccessTokenStore();

    public static AccessTokenStore getInstance() {
        return instance;
    }

    public Context getContext() {
        return AppContextHolder.getContext();
    }

    private PreferenceUtil prefs() {
        return PreferenceUtil.getInstance(getContext());
    }

    public String getAccessToken() {
        return prefs().getString(KEY_TOKEN);
    }

    /** Saves a token with its expiry time (ms) and the refresh token that renews it. */
    public void saveToken(String accessToken, long expireTime, String refreshToken) {
        prefs().saveString(KEY_TOKEN, accessToken);
        prefs().saveString(KEY_EXPIRE, String.valueOf(expireTime));
        prefs().saveString(KEY_REFRESH, refreshToken);
    }

    /** Saves a token valid for expiresIn seconds from now. */
    public void saveAccessToken(String accessToken, long expiresIn) {
        prefs().saveString(KEY_TOKEN, accessToken);
        // expiresIn is in seconds, so 7200 saved at time T gives an expiry of T + 7,200,000 ms.
        // The stored refresh token is left as it was.
        prefs().saveString(KEY_EXPIRE, String.valueOf(System.currentTimeMillis() + expiresIn * 1000));
    }

    /** The form of a client-credentials token request. */
    public Map<String, String> getTokenRequestParams() {
        // A new map is built on each call, so callers may add to it. client_id comes from the
        // manifest meta-data key app_key.
        Map<String, String> params = new HashMap<>();
        params.put("client_id", AppMetaData.getMetaString("app_key"));
        params.put("grant_type", "client_credentials");
        return params;
    }

    public static boolean hasRefreshToken() {
        return !TextUtils.isEmpty(instance.prefs().getString(KEY_REFRESH));
    }

    /** Trades the stored refresh token for a new access token. */
    public static void refreshAccessToken() throws ApiException {
        Map<String, String> params = instance.getTokenRequestParams();
        // This replaces the client_credentials grant of the base form.
        params.put("grant_type", "refresh_token");
        params.put("refresh_token", instance.prefs().getString(KEY_REFRESH));
        try {
            Response response = HttpClient.getInstance().execute(RequestBuilder.createPost(TOKEN_URL, params).build());
            ResponseWrapper wrapper = new ResponseWrapper(response);
            // Any status but 200 counts as a failure.
            if (wrapper.getStatusCode() != 200) {
                throw ApiException.fromCode(1010);
            }
            JSONObject json = new JSONObject(wrapper.getBodyString());
            // optString and optLong give an empty token and 0 seconds when these fields are absent
            // from the answer.
            instance.saveAccessToken(json.optString("access_token"), json.optLong("expires_in"));
        } catch (ApiException e) {
            throw e;
        } catch (Exception e) {
            throw ApiException.fromCode(1010);
        }
    }
}
