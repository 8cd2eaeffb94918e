/*
 * Loads the agent's bonus list through the Retrofit service held by Application and reports the
 * outcome to one BonusCallback. getList asks for a date range and nextPage asks for a further
 * page. Both send the session id from PropertyUtil as the only body field and map the reply's
 * error code to a callback method. EMPTY_LIST is passed on as a null list, and an invalid session
 * ends in onSessionInvalid. Network failures and non-2xx replies become Throwables for onError or
 * onNextPageFailed.
 */
package com.melvolin.fintech.controller;

import android.content.Context;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.R;
import com.melvolin.fintech.callback.BonusCallback;
import com.melvolin.fintech.constant.APIConstant;
import com.melvolin.fintech.network.APIInterface;
import com.melvolin.fintech.network.response.BonusListResponse;
import com.melvolin.fintech.util.Log;
import com.melvolin.fintech.util.PropertyUtil;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BonusController {

    private APIInterface service;
    private BonusCallback bonusCallback;
    /**
     * Application context, used inside the reply callbacks to read error texts from string
     * resources.
     */
    private Context context;

    private static final String TAG = BonusController.class.getSimpleName();
    public BonusController(BonusCallback callback){
        context = Application.getContext();
        service = Application.getInstance().getHttpRequest();
        bonusCallback = callback;
    }

    /**
     * The try block only covers building and enqueuing the call; errors in the asynchronous reply
     * arrive through onResponse or onFailure instead.
     */
    public void getList(String startDate, String endDate){
        try {
            HashMap<String, String> request = new HashMap<>();
            request.put("session_id", PropertyUtil.getSessionIdProp());
            // The two dates are passed to bonusList as their own arguments, not inside the body
            // map.
            service.bonusList(request,startDate,endDate).enqueue(new Callback<BonusListResponse>() {
                @Override
                public void onResponse(Call<BonusListResponse> call, Response<BonusListResponse> response) {
                    // A non-2xx reply has no parsed body, so both checks are needed before the
                    // error code is read.
                    if (response.isSuccessful() && response.body() != null) {
                        switch (response.body().getError().getCode()) {
                            case APIConstant.ErrorCode.SUCCESS:
                                if (response.body() != null) {
                                    bonusCallback.onSuccess(response.body().results);
                                }
                                break;
                            case APIConstant.ErrorCode.EMPTY_LIST:
                                // An empty result is reported as success with null, so the
                                // callback must accept a null list.
                                bonusCallback.onSuccess(null);
                                break;
                            case APIConstant.ErrorCode.INVALID_SESSION:
                                // The reset runs first, so it has already happened by the time
                                // onSessionInvalid runs.
                                PropertyUtil.resetUserProperty();
                                bonusCallback.onSessionInvalid();
                                break;
                            default:
                                // The server's own error text wins, and the resource text is used
                                // only when the reply carries none, for example code 4000 with a
                                // null message.
                                String errorMsg = context.getString(R.string.error_message_server_not_connected);
                                if (response.body().getError().getErrorMessage() != null) {
                                    errorMsg = response.body().getError().getErrorMessage();
                                }
                                bonusCallback.onError(new Throwable(errorMsg));
                                break;
                        }

                    }else{
                        bonusCallback.onError(new Throwable (context.getString(R.string.error_message_server_not_connected)));
                    }

                }

                @Override
                public void onFailure(Call<BonusListResponse> call, Throwable t) {
                    // The new Throwable has t as its cause and t.toString() as its message.
                    bonusCallback.onError(new Throwable (t));
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public void nextPage(final String nextPage){
        // The request is built and enqueued later on the UI thread, so nextPage returns before the
        // call starts.
        Application.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> request = new HashMap<>();
                request.put("session_id", PropertyUtil.getSessionIdProp());
                // nextPage is passed as the first argument to bonusPage, with the session map as
                // the body.
                service.bonusPage(nextPage,request).enqueue(new Callback<BonusListResponse>() {
                    @Override
                    public void onResponse(Call<BonusListResponse> call, Response<BonusListResponse> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            switch (response.body().getError().getCode()) {
                                case APIConstant.ErrorCode.SUCCESS:
                                    if (response.body() != null) {
                                        bonusCallback.onNextPageSuccess(response.body().results);
                                    }
                                    break;
                                case APIConstant.ErrorCode.INVALID_SESSION:
                                    // Here an invalid session only notifies the callback;
                                    // resetUserProperty is not called on this path.
                                    bonusCallback.onSessionInvalid();
                                    break;
                                case APIConstant.ErrorCode.EMPTY_LIST:
                                    bonusCallback.onNextPageSuccess(null);
                                    break;
                                default:
                                    // Any other code uses the resource text, and the server's
                                    // message is not read on this path.
                                    bonusCallback.onNextPageFailed(new Throwable (context.getResources().getString(R.string.error_message_server_not_connected)));
                                    break;
                            }
                        } else {
                            bonusCallback.onNextPageFailed(new Throwable (context.getResources().getString(R.string.error_message_server_not_connected)));
                        }
                    }

                    @Override
                    public void onFailure(Call<BonusListResponse> call, Throwable t) {
                        // A network failure reports the no-connection text to the callback and
                        // logs the original message.
                        bonusCallback.onNextPageFailed(new Throwable (context.getResources().getString(R.string.error_message_no_connection)));
                        Log.e(TAG,t.getMessage());
                    }
                });
            }
        });
    }


}
