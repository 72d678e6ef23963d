/*
 * Runs signed HTTP requests synchronously or asynchronously, with one recovery-and-retry step when
 * the parsed error code is 206. Both entry points first call ensureLoggedIn, which rejects
 * protected paths when no access token is stored. On a non-200 response the error body is parsed.
 * Code 206 triggers refreshWithSimpleSso. If that fails and the session is not logged in, the code
 * either requests login for protected paths or refreshes or fetches a token. The request is then
 * rebuilt from the original params and sent once more. protectedPaths is shared static state read
 * by both path checks.
 */
package com.ximalaya.ting.android.opensdk.api;

import android.os.Bundle;
import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.httputil.ApiException;
import com.ximalaya.ting.android.opensdk.httputil.HttpCallback;
import com.ximalaya.ting.android.opensdk.httputil.HttpClient;
import com.ximalaya.ting.android.opensdk.httputil.RequestBuilder;
import com.ximalaya.ting.android.opensdk.httputil.ResponseWrapper;
import com.ximalaya.ting.android.opensdk.util.PreferenceUtil;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

import okhttp3.Request;
import okhttp3.Response;

public class ApiClient {
    /**
     * Path fragments matched by substring, so any URL containing one, whatever its host or query,
     * counts as protected. The set is public, static and mutable, and both isProtectedPath and
     * ensureLoggedIn read it.
     */
    public static HashSet<String> protectedPaths = new HashSet<String>() {{
        add("/subscribe/get_albums_by_uid");
        add("/subscribe/add_or_delete");
        add("/subscribe/batch_add");
        add("/play_history/get_by_uid");
        add("/play_history/upload");
        add("/play_history/batch_upload");
        add("/play_history/batch_delete");
        add("/open_pay/client_place_order");
        add("/open_pay/get_bought_albums");
        add("/open_pay/album_bought_status");
        add("/open_pay/track_bought_status");
        add("/profile/user_info");
        add("/profile/persona");
    }};

    /**
     * Returns the body string of a 200 response, either the first response or the retried one.
     * Every failure leaves as an ApiException. Ones raised inside pass through unchanged. Any
     * other exception becomes code 1011 with its message, or with the stock 1011 message when the
     * message is empty.
     */
    public static String executeSync(Request request, Map<String, String> params, String appSecret, String fullUrl) throws ApiException {
        // 判断是否登录了，寻常不登录的话不能访问特定接口
        ensureLoggedIn(fullUrl);
        try {
            Response response = HttpClient.getInstance().execute(request);
            ResponseWrapper wrapper = new ResponseWrapper(response);
            int statusCode = response.code();

            String body = null;
            if (statusCode == 200) {
                // OK
                body = response.body().string();
            } else {
                // not 200
                ApiError error = ApiErrorHandler.getInstance().parseError(wrapper);
                // An unparseable error, or one without a message, is reported as 1009 with no
                // retry.
                if (error == null || TextUtils.isEmpty(error.getErrorMessage())) {
                    throw ApiException.fromCode(1009);
                }

                // Only error code 206 gets a recovery attempt and a retry; any other parsed error
                // is thrown with its own code and message.
                if (error.getErrorCode() == 206) {
                    boolean success = false;
                    try {
                        // An IOException from the refresh counts as failure, so the session checks
                        // below still run.
                        success = refreshWithSimpleSso();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (!success) {
                        boolean loggedIn = false;
                        ApiErrorHandler.Session session = ApiErrorHandler.getInstance().getSession();
                        if (session != null) {
                            loggedIn = session.isLoggedIn();
                        }

                        // 访问需要登录的接口，却没有登录，其他情况，自动登录
                        if (session != null && !loggedIn && isProtectedPath(fullUrl)) {
                            // The session is asked to log in before the throw, so the caller sees
                            // 1013 and the retry below is never reached.
                            session.requestLogin();
                            throw ApiException.fromCode(1013);
                        }

                        // 当前时机自动登录
                        if (!loggedIn) {
                            // A stored refresh token is tried first. Without one, a new token is
                            // fetched by fetchSecureAccessToken, whose ApiExceptions end the call
                            // here.
                            if (AccessTokenStore.hasRefreshToken()) {
                                AccessTokenStore.refreshAccessToken();
                            } else {
                                fetchSecureAccessToken();
                            }
                        }
                    }

                    // 重新发起请求
                    try {
                        // The retry is rebuilt from fullUrl and params instead of reusing the old
                        // request object. POST stays POST, and every other method is rebuilt as
                        // GET.
                        if ("POST".equals(request.method())) {
                            request = RequestBuilder.buildPost(fullUrl, ApiErrorHandler.prepareParams(params), appSecret).build();
                        } else {
                            request = RequestBuilder.buildGet(fullUrl, ApiErrorHandler.prepareParams(params), appSecret).build();
                        }
                    } catch (Exception e) {
                        // A build failure maps to 1009 when it has no message and to 1007 when it
                        // has one; the message itself is dropped.
                        String msg = e.getMessage();
                        if (TextUtils.isEmpty(msg)) {
                            throw ApiException.fromCode(1009);
                        } else {
                            throw ApiException.fromCode(1007);
                        }
                    }
                    // Only one retry is made. A second non-200 is thrown as the parsed error or as
                    // 1009, even if its code is 206 again.
                    response = HttpClient.getInstance().execute(request);
                    wrapper = new ResponseWrapper(response);
                    statusCode = wrapper.getStatusCode();
                    if (statusCode != 200) {
                        // 执行不成功
                        error = ApiErrorHandler.getInstance().parseError(wrapper);
                        if (error != null && !TextUtils.isEmpty(error.getErrorMessage())) {
                            throw new ApiException(error.getErrorCode(), error.getErrorMessage());
                        } else {
                            throw ApiException.fromCode(1009);
                        }
                    }
                    // OK
                    body = wrapper.getBodyString();
                } else {
                    throw new ApiException(error.getErrorCode(), error.getErrorMessage());
                }
            }
            return body;
        } catch (ApiException e) {
            throw e;
        } catch (Exception e) {
            String msg = e.getMessage();
            if (TextUtils.isEmpty(msg)) {
                throw new ApiException(1011, ApiException.errorMessages.get(1011));
            } else {
                throw new ApiException(1011, msg);
            }
        }

    }

    /**
     * Asynchronous counterpart of executeSync that reports outcomes through callback instead of
     * throwing. A protected path without a token fails at once with 1014, not the 1013 that
     * ensureLoggedIn raises, and nothing is enqueued.
     */
    public static void executeAsync(final Request request, final HttpCallback callback, final Map<String, String> params, final String appSecret, final String fullUrl) {
        try {
            // 判断是否登录了，寻常不登录的话不能访问特定接口
            ensureLoggedIn(fullUrl);
        } catch (ApiException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(1014, ApiException.errorMessages.get(1014));
            }
            return;
        }

        HttpClient.getInstance().enqueue(request, new HttpCallback() {

            @Override
            public void onSuccess(Response response) {
                ResponseWrapper wrapper = new ResponseWrapper(response);
                int statusCode = wrapper.getStatusCode();
                // A 200 is handed to callback as the raw response, whose body is left for the
                // callback to read.
                if (statusCode == 200) {
                    // OK
                   callback.onSuccess(response);
                } else {
                    // not 200
                    ApiError error = ApiErrorHandler.getInstance().parseError(wrapper);
                    if (error == null || TextUtils.isEmpty(error.getErrorMessage())) {
                       callback.onFailure(1009, ApiException.errorMessages.get(1009));
                    } else {
                        // Recovery mirrors executeSync, but the retry is sent with a synchronous
                        // execute from inside this callback. Every ApiException, including one
                        // from fetchSecureAccessToken, is turned into onFailure.
                        if (error.getErrorCode() == 206) {
                            try {
                                boolean success = false;
                                try {
                                    success = refreshWithSimpleSso();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if (!success) {
                                    boolean loggedIn = false;
                                    ApiErrorHandler.Session session = ApiErrorHandler.getInstance().getSession();
                                    if (session != null) {
                                        loggedIn = session.isLoggedIn();
                                    }

                                    // 访问需要登录的接口，却没有登录，其他情况，自动登录
                                    if (session != null && !loggedIn && isProtectedPath(fullUrl)) {
                                        session.requestLogin();
                                        callback.onFailure(1013, ApiException.errorMessages.get(1013));
                                        return;
                                    }

                                    // 当前时机自动登录
                                    if (!loggedIn) {
                                        if (AccessTokenStore.hasRefreshToken()) {
                                            AccessTokenStore.refreshAccessToken();
                                        } else {
                                            fetchSecureAccessToken();
                                        }
                                    }

                                }

                                // 重新发起请求
                                Request retryRequest;
                                try {
                                    if ("POST".equals(request.method())) {
                                        retryRequest = RequestBuilder.buildPost(fullUrl, ApiErrorHandler.prepareParams(params), appSecret).build();
                                    } else {
                                        retryRequest = RequestBuilder.buildGet(fullUrl, ApiErrorHandler.prepareParams(params), appSecret).build();
                                    }
                                } catch (Exception e) {
                                   // Unlike executeSync, any build failure here reports 1002,
                                   // whatever its message.
                                   callback.onFailure(1002, ApiException.errorMessages.get(1002));
                                    return;
                                }

                                response = HttpClient.getInstance().execute(retryRequest);
                                wrapper = new ResponseWrapper(response);
                                statusCode = wrapper.getStatusCode();
                                if (statusCode != 200) {
                                    // 执行不成功
                                    error = ApiErrorHandler.getInstance().parseError(wrapper);
                                    if (error != null && !TextUtils.isEmpty(error.getErrorMessage())) {
                                       callback.onFailure(error.getErrorCode(), error.getErrorMessage());
                                    } else {
                                       callback.onFailure(1009, ApiException.errorMessages.get(1009));
                                    }
                                    return;
                                }

                                // OK
                               callback.onSuccess(response);
                            } catch (ApiException e) {
                               callback.onFailure(e.getErrorCode(), e.getErrorMessage());
                            } catch (Exception e) {
                                String msg = e.getMessage();
                                if (TextUtils.isEmpty(msg)) {
                                   callback.onFailure(1011, ApiException.errorMessages.get(1011));
                                } else {
                                   callback.onFailure(1011, msg);
                                }
                            }
                        } else {
                            // Error code 604 is reported to the callback as 3; executeSync does
                            // not remap it and throws 604 as is.
                            if (error.getErrorCode() == 604) {
                                error.setErrorCode(3);
                            }
                            callback.onFailure(error.getErrorCode(), error.getErrorMessage());
                        }
                    }
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
               // Failures reported by the client's enqueue pass through with their own code and
               // message.
               callback.onFailure(errCode, errMsg);
            }
        });
    }

    /**
     * Substring match against each entry of protectedPaths; a null or empty URL is never
     * protected. Example: a URL ending in /profile/user_info?x=1 returns true.
     */
    private static boolean isProtectedPath(String url) {
        if (!TextUtils.isEmpty(url)) {
            for (String path : protectedPaths) {
                if (url.contains(path)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Throws 1013 only when all three hold: the URL contains a protected path, the stored access
     * token is empty, and a session exists. The session is asked to log in first. With no session,
     * a missing token on a protected path passes through to the request.
     */
    private static void ensureLoggedIn(String url) throws ApiException {
        if (!TextUtils.isEmpty(url)) {
            boolean isAccessProtectedPath = false;
            for (String path : protectedPaths) {
                if (url.contains(path)) {
                    isAccessProtectedPath = true;
                    break;
                }
            }
            boolean isTokenEmpty = TextUtils.isEmpty(AccessTokenStore.getInstance().getAccessToken());
            if (isAccessProtectedPath && isTokenEmpty && ApiErrorHandler.getInstance().getSession() != null) {
                ApiErrorHandler.getInstance().getSession().requestLogin();
                throw ApiException.fromCode(1013);
            }
        }
    }

    /**
     * Tries to exchange a stored SSO code for a new access token, and returns true only after
     * saving one. Returns false when no code is stored, when the endpoint string is empty, or when
     * parsing fails or yields no access_token. An IOException from requestSsoToken is thrown to
     * the caller.
     */
    private static boolean refreshWithSimpleSso() throws IOException {
        PreferenceUtil prefs = PreferenceUtil.getInstance(AccessTokenStore.getInstance().getContext());
        if (prefs.containsKey("simple_sso_code")) {
            final String ssoCode = prefs.getString("simple_sso_code");
            final String redirectUri = prefs.getString("simple_redirect_uri");
            String ssoEndpoint = ApiErrorHandler.requestSsoToken(new HashMap<String, String>() {{
                put("sso_code", ssoCode);
                put("redirect_uri", redirectUri);
            }});
            if (!TextUtils.isEmpty(ssoEndpoint)) {
                try {
                    // The URL parser is looked up by reflection, so a missing class or method
                    // lands in the catch below and yields false.
                    Class cls = Class.forName("com.ximalaya.ting.android.opensdk.auth.utils.Utility");
                    Method m = cls.getDeclaredMethod("parseUrl", new Class[]{String.class});
                    Bundle values = (Bundle) m.invoke(null, new Object[]{ssoEndpoint});
                    if (values != null && values.containsKey("access_token") && !TextUtils.isEmpty(getBundleString(values, "access_token", ""))) {
                        String expiresIn = getBundleString(values, "expires_in", "");
                        long expirationTime;
                        // expires_in is in seconds, and an empty value or "0" stores expiration 0.
                        // Example: expires_in 7200 gives now plus 7,200,000 ms. A non-numeric
                        // value throws NumberFormatException, and the method returns false.
                        if (!TextUtils.isEmpty(expiresIn) && !expiresIn.equals("0")) {
                            long expires = Long.parseLong(expiresIn);
                            expirationTime = System.currentTimeMillis() + (1000 * expires);
                        } else {
                            expirationTime = 0;
                        }
                        // The third value is the stored SSO code up to its first '&', or the whole
                        // code when it has none.
                        AccessTokenStore.getInstance().saveToken(getBundleString(values, "access_token", ""), expirationTime, ssoCode.split("&")[0]);
                        return true;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Falls back to defaultValue both for a null bundle and for a key that is absent or mapped to
     * null.
     */
    private static String getBundleString(Bundle bundle, String key, String defaultValue) {
        String str = defaultValue;
        if (bundle != null) {
            str = bundle.getString(key);
            if (str == null) {
                return defaultValue;
            }
        }
        return str;
    }

    /**
     * Fetches a token with the params AccessTokenStore supplies, then saves it. A build failure, a
     * request exception or a non-200 status each throw 1010. Only a body that cannot be read or
     * parsed as JSON throws 1009. Missing fields are saved as an empty string and 0, because
     * optString and optLong fall back to those.
     */
    private static void fetchSecureAccessToken() throws ApiException {
        Request.Builder builder = null;
        try {
            String url = "https://api.audio-platform.example/oauth2/secure_access_token";
            builder = RequestBuilder.createPost(url, AccessTokenStore.getInstance().getTokenRequestParams());
        } catch (Exception e) {
            throw ApiException.fromCode(1010);
        }

        Response response = null;
        try {
            // Exceptions are swallowed here, so a failed call reaches the null check and becomes
            // 1010.
            response = HttpClient.getInstance().execute(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (response == null) {
            throw ApiException.fromCode(1010);
        }

        ResponseWrapper wrapper = new ResponseWrapper(response);
        int statusCode = wrapper.getStatusCode();
        if (statusCode != 200) {
            throw ApiException.fromCode(1010);
        }

        try {
            String resBody = response.body().string();
            JSONObject jsonObject = new JSONObject(resBody);
            String accessToken = jsonObject.optString("access_token");
            long expiresIn = jsonObject.optLong("expires_in");
            AccessTokenStore.getInstance().saveAccessToken(accessToken, expiresIn);
        } catch (Exception e) {
            throw ApiException.fromCode(1009);
        }
    }
}
