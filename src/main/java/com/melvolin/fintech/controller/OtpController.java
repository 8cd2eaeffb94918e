/*
 * Submits a one-time SMS code for checking and asks for a new code, reporting outcomes through an
 * OtpCallback. Both methods build a parameter map with the white label id and the phone number as
 * username, enqueue a Retrofit call, and map the server's error code to a specific callback.
 * Errors are handed on as message strings rather than Throwables. Resource strings are used when
 * no usable response arrives.
 */
package com.melvolin.fintech.controller;

import android.content.Context;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.R;
import com.melvolin.fintech.callback.OtpCallback;
import com.melvolin.fintech.constant.APIConstant;
import com.melvolin.fintech.network.APIInterface;
import com.melvolin.fintech.network.response.BaseResponse;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OtpController {

    private static final String TAG = OtpController.class.getSimpleName();
    private APIInterface service;
    private OtpCallback callback;
    private Context context;

    public OtpController(OtpCallback callback) {
        this.callback = callback;
        this.context = Application.getContext();
        this.service = Application.getInstance().getHttpRequest();
    }

    /**
     * No session id is sent. The account is identified by the white label id and by the phone
     * number, which the server receives as username.
     */
    public void submitOTP(String phoneNumber, String otp) {
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("white_label_id", APIConstant.getWhiteLabel());
            param.put("username", phoneNumber);
            param.put("token_sms", otp);

            service.sendOTP(param).enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        switch (response.body().getError().getCode()) {
                            case APIConstant.ErrorCode.SUCCESS:
                                // The whole response body is passed on, so the callback can read
                                // any other fields the server returned.
                                callback.onSubmitSuccess(response.body());
                                break;
                            // token invalid or expired
                            case APIConstant.ErrorCode.SMS_TOKEN_EXPIRED_OR_INVALID:
                                // An expired or invalid code gets its own callback carrying the
                                // server's error message, so this case can be handled apart from
                                // other rejections.
                                callback.onTokenInvalidExp(response.body().getError().getErrorMessage());
                                break;
                            default:
                                // Any other server code is a submit failure carrying the server's
                                // own error message.
                                callback.onSubmitFailed(response.body().getError().getErrorMessage());
                                break;
                        }
                    } else {
                        // Without a usable body there is no server message, so a local resource
                        // string is used. Transport failures below use the no-connection string
                        // instead.
                        callback.onError(context.getString(R.string.error_message_server_not_connected));
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    callback.onError(context.getString(R.string.error_message_no_connection));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same white label id and username as submitOTP, plus device_id and platform fields.
     */
    public void resendOTP(String phoneNumber) {
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("white_label_id", APIConstant.getWhiteLabel());
            param.put("username", phoneNumber);
            param.put("device_id", "");
            param.put("platform", "android");

            service.resendOTP(param).enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        switch (response.body().getError().getCode()) {
                            case APIConstant.ErrorCode.SUCCESS:
                                callback.onResendSuccess(response.body());
                                break;
                            // too many resend requests
                            case APIConstant.ErrorCode.SMS_TOKEN_MAX_REQUEST:
                                // Reaching the resend limit is reported apart from other resend
                                // failures, with the server's message.
                                callback.onMaxRequest(response.body().getError().getErrorMessage());
                                break;
                            default:
                                // This default has no break, which makes no difference because it
                                // is the last branch of the switch.
                                callback.onResendFailed(response.body().getError().getErrorMessage());
                        }
                    } else {
                        callback.onError(context.getString(R.string.error_message_server_not_connected));
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    callback.onError(context.getString(R.string.error_message_no_connection));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
