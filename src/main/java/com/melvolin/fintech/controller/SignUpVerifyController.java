/*
 * Checks whether a phone number already belongs to a registered user and reports the result to a
 * SignUpVerifyCallback. verifyPhoneNumber sends the white-label id and the number to
 * checkUserExist asynchronously. On a success code it stores the returned user id in PropertyUtil
 * before calling onUserRegistered; requestApproval in SignUpProfileController later reads that
 * stored id. USER_NOT_EXIST maps to onUserUnRegistered, and every other outcome maps to onError.
 */
package com.melvolin.fintech.controller;

import android.content.Context;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.R;
import com.melvolin.fintech.callback.SignUpVerifyCallback;
import com.melvolin.fintech.constant.APIConstant;
import com.melvolin.fintech.network.APIInterface;
import com.melvolin.fintech.network.response.CheckUserExistResponse;
import com.melvolin.fintech.util.PropertyUtil;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignUpVerifyController {

    private SignUpVerifyCallback callback;
    private APIInterface service;
    private Context context;

    public SignUpVerifyController(SignUpVerifyCallback callback) {
        this.callback = callback;
        context = Application.getContext();
        service = Application.getInstance().getHttpRequest();
    }

    /**
     * The phone number is sent as the "username" field, alongside the "white_label_id" that scopes
     * the lookup.
     */
    public void verifyPhoneNumber(String phoneNumber) {
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("white_label_id", APIConstant.getWhiteLabel());
            param.put("username", phoneNumber);

            Call<CheckUserExistResponse> call = service.checkUserExist(param);
            call.enqueue(new Callback<CheckUserExistResponse>() {
                @Override
                public void onResponse(Call<CheckUserExistResponse> call, Response<CheckUserExistResponse> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        switch (response.body().getError().getCode()) {
                            case APIConstant.ErrorCode.SUCCESS:
                                CheckUserExistResponse checkUserExistResponse = response.body();
                                if (checkUserExistResponse != null) {
                                    // The user id is persisted before the callback runs, so code
                                    // triggered by onUserRegistered can already read it.
                                    PropertyUtil.setUserIdProp(checkUserExistResponse.results.userid);
                                }
                                callback.onUserRegistered(checkUserExistResponse);
                                break;
                            // A not-registered reply is an expected outcome, reported separately
                            // rather than as an error.
                            case APIConstant.ErrorCode.USER_NOT_EXIST:
                                callback.onUserUnRegistered();
                                break;
                            default:
                                // Any other code ignores the server's message and uses the fixed
                                // server-not-connected string resource.
                                String errorMessage = context.getString(R.string.error_message_server_not_connected);
                                callback.onError(new Throwable(errorMessage));
                                break;
                        }
                    } else {
                        String errorMessage = context.getString(R.string.error_message_server_not_connected);
                        callback.onError(new Throwable(errorMessage));
                    }
                }

                @Override
                public void onFailure(Call<CheckUserExistResponse> call, Throwable t) {
                    // Transport failures pass the original Throwable straight to the callback.
                    callback.onError(t);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void processAgentStatus(String robotCode, String agentStatus) {
        if (agentStatus.equalsIgnoreCase("REGISTERING") || agentStatus.equalsIgnoreCase("ACTIVE")
                || agentStatus.equalsIgnoreCase("SUSPENDED") || agentStatus.equalsIgnoreCase("DEACTIVATED")) {
            // no action for these statuses
        }
        else if (agentStatus.equalsIgnoreCase("UNAPPROVED")) {
            // no action for unapproved agents
        }
    }
}
