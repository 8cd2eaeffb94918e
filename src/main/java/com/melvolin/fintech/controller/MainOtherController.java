/*
 * Logs the user out on the server and clears locally stored user properties when the server
 * confirms it or reports the session as already invalid. The request body carries only the session
 * id. The outcome reaches a BaseCallback as onSuccess with null, onSessionInvalid, or onError with
 * a message chosen from the response.
 */
package com.melvolin.fintech.controller;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.callback.BaseCallback;
import com.melvolin.fintech.constant.APIConstant;
import com.melvolin.fintech.network.APIInterface;
import com.melvolin.fintech.network.response.BaseResponse;
import com.melvolin.fintech.util.PropertyUtil;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainOtherController {

    private APIInterface service;
    private BaseCallback callback;

    public MainOtherController(BaseCallback callback) {
        this.callback = callback;
        this.service = Application.getInstance().getHttpRequest();
    }

    public void logout() {
        // The request is built and enqueued inside a Runnable passed to Application's
        // runOnUiThread, so the session id is read when that Runnable runs.
        Application.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> body = new HashMap<>();
                body.put("session_id", PropertyUtil.getSessionIdProp());

                service.logout(body).enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            // Codes other than the three handled here produce no callback.
                            switch (response.body().getError().getCode()) {
                                case APIConstant.ErrorCode.SUCCESS:
                                    // Properties are cleared before onSuccess, so the callback
                                    // sees a logged-out state. For an invalid session below the
                                    // order is reversed and the callback runs first.
                                    PropertyUtil.resetUserProperty();
                                    callback.onSuccess(null);
                                    break;

                                // session invalid
                                case APIConstant.ErrorCode.INVALID_SESSION:
                                    callback.onSessionInvalid();
                                    PropertyUtil.resetUserProperty();
                                    break;

                                case APIConstant.ErrorCode.FAILED:
                                    // The message is chosen in order: the error object's message,
                                    // then the body's message, then a fixed fallback text.
                                    String msg;
                                    if (response.body().getError().getErrorMessage() != null) {
                                        msg = response.body().getError().getErrorMessage();
                                    } else if (response.body().getMessage() != null) {
                                        msg = response.body().getMessage();
                                    } else {
                                        msg = "Gagal terhubung ke server, silahkan coba lagi";
                                    }
                                    callback.onError(new Throwable(msg));
                                    break;
                            }
                        } else {
                            callback.onError(new Throwable("Gagal terhubung ke server, silahkan coba lagi"));
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        // Transport failures pass the original Throwable on unchanged.
                        callback.onError(t);
                    }
                });
            }
        });
    }
}
