/*
 * Runs the giro cash-out inquiry by sending the session id from PropertyUtil with the no_kap and
 * no_pin values, then reports the reply to one CashOutCallback. On a success code the whole body
 * goes to onSuccess, and an invalid session calls resetUserProperty before onSessionInvalid. Every
 * other reply, including non-2xx ones, goes to onError with a text picked by getErrorMessage.
 * Network failures are wrapped and passed on.
 */
package com.melvolin.fintech.controller;

import android.app.Activity;
import android.content.Context;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.R;
import com.melvolin.fintech.callback.CashOutCallback;
import com.melvolin.fintech.callback.CashOutPaymentCallback;
import com.melvolin.fintech.constant.APIConstant;
import com.melvolin.fintech.network.APIInterface;
import com.melvolin.fintech.network.response.GiroInquiryResponse;
import com.melvolin.fintech.util.PropertyUtil;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CashOutGiroController {

    private APIInterface apiInterface;
    private CashOutCallback cashOutCallback;
    private Context context;
    private Activity activity;
    private CashOutPaymentCallback cashOutPaymentCallback;

    public CashOutGiroController(CashOutCallback cashOutCallback) {
        context = Application.getContext();
        apiInterface = Application.getInstance().getHttpRequest();
        this.cashOutCallback = cashOutCallback;
    }


    public void getInquiryCashoutGiro(String nokap,String noPin) {
        try {
            HashMap<String, String> request = new HashMap<>();
            request.put("session_id", PropertyUtil.getSessionIdProp());
            request.put("no_kap", nokap);
            request.put("no_pin", noPin);
            apiInterface.inquiryGiroCashOut(request).enqueue(new Callback<GiroInquiryResponse>() {
                @Override
                public void onResponse(Call<GiroInquiryResponse> call, Response<GiroInquiryResponse> response) {
                    // Both texts start empty instead of null so getErrorMessage can test them with
                    // isEmpty; they stay empty when there is no body.
                    String message = "";
                    String errorMessage = "";
                    if (response.body() != null && response.body().getMessage() != null) {
                        message = response.body().getMessage();
                    }
                    if (response.body() != null && response.body().getError().getErrorMessage() != null) {
                        errorMessage = response.body().getError().getErrorMessage();
                    }
                    if (response.isSuccessful() && response.body() != null) {

                        switch (response.body().getError().getCode()) {
                            case APIConstant.ErrorCode.SUCCESS:
                                if (response.body() != null) {
                                    cashOutCallback.onSuccess(response.body());
                                }
                                break;
                            case APIConstant.ErrorCode.INVALID_SESSION:
                                PropertyUtil.resetUserProperty();
                                cashOutCallback.onSessionInvalid();
                                break;
                            default: //4000 atau ada lainnya
                                cashOutCallback.onError(new Throwable(getErrorMessage(message, errorMessage)));
                                break;
                        }

                    } else {

                        // A non-2xx reply has no body, so both texts are empty and the generic
                        // resource text is reported.
                        cashOutCallback.onError(new Throwable(getErrorMessage(message, errorMessage)));
                    }
                }

                @Override
                public void onFailure(Call<GiroInquiryResponse> call, Throwable t) {
                    // t becomes the cause, and the reported message is t.toString().
                    cashOutCallback.onError(new Throwable(t));

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the first non-empty text in a fixed order: the reply's message, then its error
     * message, then the generic resource text. For example, an empty message and an error message
     * "E" give "E". Both arguments must be non-null, since isEmpty is called on them.
     */
    private String getErrorMessage(String message, String errorMessage) {
        String errMsg;
        if (!message.isEmpty()) {
            errMsg = message;
        } else if (!errorMessage.isEmpty()) {
            errMsg = errorMessage;
        } else {
            errMsg = context.getString(R.string.error_message_server_not_connected);
        }
        return errMsg;
    }

}
