/*
 * Registers a user and then verifies them with two chained Retrofit calls, sending each server
 * error code to its own SignUpCallback method. signUp persists the returned user id and type and,
 * on SUCCESS, passes them with the caller's code to verifyUser. verifyUser sets Temp.signUpState
 * to VERIFY_USER and sends the code, and onSignUpSuccess fires only once that verification
 * succeeds.
 */
package com.melvolin.fintech.controller;

import android.content.Context;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.R;
import com.melvolin.fintech.callback.SignUpCallback;
import com.melvolin.fintech.constant.APIConstant;
import com.melvolin.fintech.constant.SignUpState;
import com.melvolin.fintech.network.APIInterface;
import com.melvolin.fintech.network.response.BaseResponse;
import com.melvolin.fintech.network.response.SignUpRequest;
import com.melvolin.fintech.network.response.SignUpResponse;
import com.melvolin.fintech.ui.helper.Temp;
import com.melvolin.fintech.util.PropertyUtil;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignUpController {
    private APIInterface service;
    private SignUpCallback callback;
    private Context context;

    public SignUpController(SignUpCallback callback){
        this.context = Application.getContext();
        this.service = Application.getInstance().getHttpRequest();
        this.callback = callback;
    }

    /**
     * The code is not sent with the sign-up request; it is held for verifyUser once the account
     * exists.
     */
    public void signUp(SignUpRequest signUpRequest, String code){
        try{
            service.signUp(signUpRequest).enqueue(new Callback<SignUpResponse>() {
                @Override
                public void onResponse(Call<SignUpResponse> call, Response<SignUpResponse> response) {
                    // A missing body covers non-2xx replies and is reported as the generic
                    // server-not-connected failure.
                    if(response.body() != null){
                        int error = response.body().getError().getCode();
                        String errorMessage = response.body().getError().getErrorMessage();

                        switch (error){
                            case APIConstant.ErrorCode.SUCCESS:
                                // The user id and type are saved before verification, so they stay
                                // stored even if verification then fails.
                                PropertyUtil.setUserIdProp(response.body().result.userid);
                                PropertyUtil.setUserTypeProp(response.body().result.userType);

                                verifyUser(response.body().result.userid, code);

                                break;

                            case APIConstant.ErrorCode.FORMAT_PASSWORD_INVALID:
                                callback.onFormatPasswordInvalid();
                                break;

                            case APIConstant.ErrorCode.USER_ALREADY_EXIST:
                                callback.onUserAlreadyExist();
                                break;

                            case APIConstant.ErrorCode.INVALID_MASTER_AGENT:
                                callback.onMasterAgentInvalid();
                                break;

                            default:
                                // Unknown codes use the server's error text, falling back to the
                                // generic string when it is null.
                                if(errorMessage == null){
                                    errorMessage = context.getString(R.string.error_message_server_not_connected);
                                }

                                callback.onSignUpFailed(errorMessage);
                                break;
                        }
                    }else{
                        callback.onSignUpFailed(context.getString(R.string.error_message_server_not_connected));
                    }

                }

                @Override
                public void onFailure(Call<SignUpResponse> call, Throwable t) {
                    // A transport failure goes to onError rather than onSignUpFailed.
                    callback.onError(t);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public void verifyUser(String userId, String code){
        try{
            // The state is set before the request, so it stays VERIFY_USER even when the call
            // fails.
            Temp.signUpState = SignUpState.VERIFY_USER;
            HashMap<String, String> body = new HashMap<>();
            body.put("user_id", userId);
            body.put("verification_type", "FIREBASE");
            body.put("verification_code", code);
            service.signUpVerify(body).enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    if(response != null){
                        // A non-2xx status, missing body or any code other than SUCCESS all report
                        // onUserVerifyFailed.
                        if(response.body() != null && response.body().getError().getCode() == APIConstant.ErrorCode.SUCCESS){
                            callback.onSignUpSuccess();
                        }else{
                            callback.onUserVerifyFailed();
                        }
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    callback.onError(t);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
