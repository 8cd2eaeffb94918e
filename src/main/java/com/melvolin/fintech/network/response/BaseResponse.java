/*
 * Gson model of the reply envelope that each response class extends; only fields marked @Expose
 * are mapped, and callers compare getError().getCode() with the success code before reading the
 * payload.
 */
package com.melvolin.fintech.network.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Envelope of every API reply: {"error":{"code":0,"error_message":"..."},"message":"...","results":...}.
 * Code 0 is success; the payload sits under "results" in each subclass.
 */
public class BaseResponse {

    @Expose
    @SerializedName("error")
    private Error error;

    @Expose
    @SerializedName("message")
    private String message;

    public Error getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    /**
     * When the reply has no "error" object, getError() returns null.
     */
    public static class Error {
        @Expose
        @SerializedName("code")
        private int code;

        @Expose
        @SerializedName("error_message")
        private String errorMessage;

        public int getCode() {
            return code;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }
}
