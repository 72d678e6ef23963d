/*
 * Holds the error code and message of a failed API answer, filled by Gson from the JSON fields
 * error_code and error_msg.
 */
package com.ximalaya.ting.android.opensdk.api;

import com.google.gson.annotations.SerializedName;

/**
 * The error body of a failed API answer.
 */
public class ApiError {
    @SerializedName("error_code")
    private int errorCode;
    @SerializedName("error_msg")
    private String errorMessage;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
