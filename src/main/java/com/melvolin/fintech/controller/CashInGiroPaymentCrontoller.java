/*
 * Completes a giro cash-in by sending the session id from PropertyUtil, the item id and code, and
 * a sender JSON object, then reports the reply to one CashInPaymentCallback. On the reply's error
 * code, success goes to onSuccess with the whole body, and an invalid session goes to
 * resetUserProperty and then onSessionInvalid. Anything else goes to onError, with the server's
 * error text when a body exists.
 */
package com.melvolin.fintech.controller;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.R;
import com.melvolin.fintech.callback.CashInPaymentCallback;
import com.melvolin.fintech.constant.APIConstant;
import com.melvolin.fintech.network.APIInterface;
import com.melvolin.fintech.network.response.GiroCashInPaymentResponse;
import com.melvolin.fintech.util.PropertyUtil;
import com.google.gson.JsonObject;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CashInGiroPaymentCrontoller {
    private final APIInterface apiInterface;
    private final CashInPaymentCallback cashInPaymentCallback;


    public CashInGiroPaymentCrontoller(CashInPaymentCallback cashInPaymentCallback){
        this.apiInterface = Application.getInstance().getHttpRequest();
        this.cashInPaymentCallback = cashInPaymentCallback;
    }

    public void getPaymentCashInGiro(String itemId,String itemCode,JsonObject sender){
        try {

            // The map holds Object values so the sender JsonObject can sit next to the string
            // fields in one body.
            HashMap<String, Object> request = new HashMap<>();
            request.put("session_id", PropertyUtil.getSessionIdProp());
            request.put("item_id", itemId);
            request.put("item_code", itemCode);
            request.put("sender", sender);

            apiInterface.paymentGiroCashIn(request).enqueue(new Callback<GiroCashInPaymentResponse>() {
                @Override
                public void onResponse(Call<GiroCashInPaymentResponse> call, Response<GiroCashInPaymentResponse> response) {
                    // A non-2xx reply has no parsed body, so the generic not-connected text is used.
                    String errorMessage = response.body() != null ? response.body().getError().getErrorMessage()
                            : Application.getContext().getString(R.string.error_message_server_not_connected);
                    if (response.isSuccessful() && response.body() != null){
                        switch (response.body().getError().getCode()) {
                            case APIConstant.ErrorCode.SUCCESS:
                                if (response.body() != null) {
                                    cashInPaymentCallback.onSuccess(response.body());
                                }
                                break;
                            case APIConstant.ErrorCode.INVALID_SESSION:
                                PropertyUtil.resetUserProperty();
                                cashInPaymentCallback.onSessionInvalid();
                                break;
                            default: //4000 atau ada lainnya
                                // Other codes carry the server's error text, taken from the reply
                                // body above.
                                cashInPaymentCallback.onError(new Throwable (errorMessage));
                                break;
                        }
                    }else{
                        // Reached for non-2xx replies and for 2xx replies without a body; both
                        // leave the generic resource text in errorMessage.
                        cashInPaymentCallback.onError(new Throwable (errorMessage));

                    }
                }

                @Override
                public void onFailure(Call<GiroCashInPaymentResponse> call, Throwable t) {
                    // Network and conversion failures arrive here and are wrapped with t as the
                    // cause.
                    cashInPaymentCallback.onError(new Throwable (t));
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
