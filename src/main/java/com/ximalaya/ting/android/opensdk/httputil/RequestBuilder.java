/*
 * Turns a URL and a parameter map into an OkHttp Request.Builder. buildGet puts the parameters in
 * the query string and buildPost puts them in a form body, both after signedParams has merged in
 * the common parameters and signed them. createPost sends the map as given. All paths go through
 * parseUrl, which downgrades https to http unless SdkConfig.httpsEnabled is set and rejects URLs
 * that can't be parsed.
 */
package com.ximalaya.ting.android.opensdk.httputil;

import android.text.TextUtils;

import com.ximalaya.ting.android.framework.util.AppMetaData;
import com.ximalaya.ting.android.opensdk.api.AccessTokenStore;
import com.ximalaya.ting.android.opensdk.config.SdkConfig;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Builds the SDK's requests: the caller's parameters plus the common ones (app key, the stored
 * access token and a signature made with the app secret).
 */
public class RequestBuilder {

    public static Request.Builder buildGet(String url, Map<String, String> params, String appSecret) {
        HttpUrl.Builder urlBuilder = parseUrl(url).newBuilder();
        // The signed map is a TreeMap, so the query parameters come out sorted by name.
        for (Map.Entry<String, String> entry : signedParams(params, appSecret).entrySet()) {
            urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return new Request.Builder().url(urlBuilder.build()).get();
    }

    public static Request.Builder buildPost(String url, Map<String, String> params, String appSecret) {
        return post(url, signedParams(params, appSecret));
    }

    /** A form POST of the given parameters alone. */
    public static Request.Builder createPost(String url, Map<String, String> params) {
        return post(url, params);
    }

    private static Request.Builder post(String url, Map<String, String> params) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Null values are skipped, so they never reach the form body.
            if (entry.getValue() != null) {
                body.add(entry.getKey(), entry.getValue());
            }
        }
        return new Request.Builder().url(parseUrl(url)).post(body.build());
    }

    /** The SDK sends plain http unless https is switched on. */
    private static HttpUrl parseUrl(String url) {
        if (!SdkConfig.httpsEnabled && url != null && url.startsWith("https://")) {
            url = "http://" + url.substring("https://".length());
        }
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            throw new IllegalArgumentException("bad url: " + url);
        }
        return httpUrl;
    }

    private static Map<String, String> signedParams(Map<String, String> params, String appSecret) {
        // The sorted key order is what both the signature text and the query order rely on.
        Map<String, String> all = new TreeMap<>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    all.put(entry.getKey(), entry.getValue());
                }
            }
        }
        all.put("app_key", AppMetaData.getMetaString("app_key"));
        String token = AccessTokenStore.getInstance().getAccessToken();
        if (!TextUtils.isEmpty(token)) {
            all.put("access_token", token);
        }
        // sign(all, ...) is evaluated before the put, so without this removal a caller-supplied
        // sig would be hashed into its own replacement.
        all.remove("sig");
        all.put("sig", sign(all, appSecret));
        return all;
    }

    /** MD5 (hex) of the parameters sorted by name as "k=v&k=v", followed by the app secret. */
    static String sign(Map<String, String> sortedParams, String appSecret) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : sortedParams.entrySet()) {
            // Example: {a=1, b=2} with secret S gives the text a=1&b=2S, because the secret
            // follows the last pair with no separator.
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        text.append(appSecret == null ? "" : appSecret);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"))) {
                // %02x turns each byte into two lowercase hex digits, with negative bytes read as
                // 0 to 255, so the 16-byte MD5 digest becomes 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Every Java platform is required to support MD5 and UTF-8, so this is rethrown
            // unchecked rather than declared.
            throw new IllegalStateException(e);
        }
    }
}
