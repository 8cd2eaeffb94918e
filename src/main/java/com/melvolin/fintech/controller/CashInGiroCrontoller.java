/*
 * Sends a giro cash-in inquiry with the session id from PropertyUtil and the given account, amount
 * and description, then reports the reply to one CashInCallback. A success code passes the whole
 * response body on. An invalid session calls resetUserProperty and then onSessionInvalid. Every
 * other outcome, including non-2xx replies and network failures, becomes an onError.
 */
package com.melvolin.fintech.controller;

import android.content.Context;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.R;
import com.melvolin.fintech.callback.CashInCallback;
import com.melvolin.fintech.constant.APIConstant;
import com.melvolin.fintech.network.APIInterface;
import com.melvolin.fintech.network.response.GiroCashInInquiryResponse;
import com.melvolin.fintech.util.PropertyUtil;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CashInGiroCrontoller {

    private APIInterface apiInterface;
    private CashInCallback cashInCallback;
    private Context context;

    public CashInGiroCrontoller(CashInCallback cashInCallback) {
        context = Application.getContext();
        apiInterface = Application.getInstance().getHttpRequest();
        this.cashInCallback = cashInCallback;
    }


    /**
     * All four values are sent as strings exactly as given; amount is not parsed or checked here.
     */
    public void postDataIn(String accountCGS, String amount, String description) {
        HashMap<String, String> request = new HashMap<>();
        request.put("session_id", PropertyUtil.getSessionIdProp());
        request.put("account_cgs", accountCGS);
        request.put("amount", amount);
        request.put("description", description);
        apiInterface.inquiryGiroCashIn(request).enqueue(new Callback<GiroCashInInquiryResponse>() {
            @Override
            public void onResponse(Call<GiroCashInInquiryResponse> call, Response<GiroCashInInquiryResponse> response) {
                if (response.isSuccessful() && response.body() != null){

                    switch (response.body().getError().getCode()) {
                        case APIConstant.ErrorCode.SUCCESS:
                            if (response.body() != null) {
                                cashInCallback.onSuccess(response.body());
                            }
                            break;
                        case APIConstant.ErrorCode.INVALID_SESSION:
                            PropertyUtil.resetUserProperty();
                            cashInCallback.onSessionInvalid();
                            break;
                        default: //4000 atau ada lainnya
                            // Any other code gets the generic resource text, and the server's own
                            // message is not passed on.
                            cashInCallback.onError(new Throwable (context.getString(R.string.error_message_server_not_connected)));
                            break;
                    }

                }else{
                    cashInCallback.onError(new Throwable (context.getString(R.string.error_message_server_not_connected)));

                }
            }

            @Override
            public void onFailure(Call<GiroCashInInquiryResponse> call, Throwable t) {
                // The Throwable wraps t as its cause, so its message is t.toString().
                cashInCallback.onError(new Throwable (t));

            }
        });
    }




}
