/*
 * Completes a giro cash-out by sending the session id from PropertyUtil with an item id and code,
 * then reports the reply to one CashOutPaymentCallback. A success code passes the whole body to
 * onSuccess. An invalid session calls resetUserProperty and then onSessionInvalid. Every other
 * outcome ends in onError.
 */
package com.melvolin.fintech.controller;

import android.content.Context;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.R;
import com.melvolin.fintech.callback.CashOutPaymentCallback;
import com.melvolin.fintech.constant.APIConstant;
import com.melvolin.fintech.network.APIInterface;
import com.melvolin.fintech.network.response.GiroPaymentResponse;
import com.melvolin.fintech.util.PropertyUtil;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CashOutPaymentGiroController {

    private APIInterface apiInterface;
    private CashOutPaymentCallback cashOutPaymentCallback;
    private Context context;


    public CashOutPaymentGiroController(CashOutPaymentCallback cashOutPaymentCallback) {
        context = Application.getContext();
        apiInterface = Application.getInstance().getHttpRequest();
        this.cashOutPaymentCallback = cashOutPaymentCallback;
    }


    public void getPaymentCashoutGiro(String itemId,String itemCode){
        try {

            // Values are sent as strings as given; nothing here checks them for null or empty.
            HashMap<String, String> request = new HashMap<>();
            request.put("session_id", PropertyUtil.getSessionIdProp());
            request.put("item_id",itemId);
            request.put("item_code",itemCode);

            apiInterface.paymentGiroCashOut(request).enqueue(new Callback<GiroPaymentResponse>() {
                @Override
                public void onResponse(Call<GiroPaymentResponse> call, Response<GiroPaymentResponse> response) {

                    // Both checks are needed because a non-2xx reply has no parsed body to read
                    // the code from.
                    if (response.isSuccessful() && response.body() != null) {
                        switch (response.body().getError().getCode()) {
                            case APIConstant.ErrorCode.SUCCESS:
                                if (response.body() != null) {
                                    cashOutPaymentCallback.onSuccess(response.body());
                                }
                                break;
                            case APIConstant.ErrorCode.INVALID_SESSION:
                                PropertyUtil.resetUserProperty();
                                cashOutPaymentCallback.onSessionInvalid();
                                break;
                            default: //4000 atau ada lainnya
                                // Other codes report the generic resource text, and the server's
                                // message is not used.
                                cashOutPaymentCallback.onError(new Throwable(context.getString(R.string.error_message_server_not_connected)));
                                break;
                        }

                    } else {
                        cashOutPaymentCallback.onError(new Throwable(context.getString(R.string.error_message_server_not_connected)));
                    }
                }


                @Override
                public void onFailure(Call<GiroPaymentResponse> call, Throwable t) {
                    // Network and conversion failures arrive here and are wrapped with t as the
                    // cause.
                    cashOutPaymentCallback.onError(new Throwable(t));
                }
            });
            }catch (Exception e){
                e.printStackTrace();
            }
    }

}
