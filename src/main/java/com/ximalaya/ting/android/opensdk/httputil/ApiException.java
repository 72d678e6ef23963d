/*
 * Carries an API failure as a numeric code plus a message. fromCode builds one from the SDK's own
 * code table, so callers can throw by code alone.
 */
package com.ximalaya.ting.android.opensdk.httputil;

import java.util.HashMap;
import java.util.Map;

/**
 * An API failure with the platform's error code; the SDK's own codes are listed in errorMessages.
 */
public class ApiException extends Exception {
    public static final Map<Integer, String> errorMessages = new HashMap<Integer, String>() {{
        put(1002, "请求参数错误");
        put(1007, "请求构建失败");
        put(1009, "返回数据解析失败");
        put(1010, "获取访问令牌失败");
        put(1011, "网络请求失败");
        put(1013, "请先登录");
        put(1014, "该接口需要登录");
    }};

    private final int errorCode;
    private final String errorMessage;

    public ApiException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public static ApiException fromCode(int errorCode) {
        // A code that is not in the table gives a null message, e.g. fromCode(500).
        return new ApiException(errorCode, errorMessages.get(errorCode));
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
