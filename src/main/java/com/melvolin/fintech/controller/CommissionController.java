/*
 * Fetches a commission list for a date range, and later pages of it, and reports each reply to the
 * CommissionCallback given at construction. Both requests send the stored session id in a body map
 * and enqueue asynchronously. Each reply is routed by the error code inside the response body:
 * results are passed on as success, an empty list is success with null, an invalid session goes to
 * onSessionInvalid, and anything else becomes an error Throwable built from a string resource.
 */
package com.melvolin.fintech.controller;

import android.content.Context;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.R;
import com.melvolin.fintech.callback.CommissionCallback;
import com.melvolin.fintech.constant.APIConstant;
import com.melvolin.fintech.network.APIInterface;
import com.melvolin.fintech.network.response.CommisionListResponse;
import com.melvolin.fintech.util.Log;
import com.melvolin.fintech.util.PropertyUtil;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommissionController {

    private static final String TAG = CommissionController.class.getSimpleName();
    private APIInterface service;
    /**
     * Captured once from Application when the object is created and used only to look up error
     * message strings.
     */
    private Context context = Application.getContext();
    private CommissionCallback callback;

    public CommissionController(CommissionCallback callback) {
        service = Application.getInstance().getHttpRequest();
        this.callback = callback;
    }

    /**
     * The dates go straight to commissionList as separate arguments beside the body. Nothing here
     * checks their format or order, so the caller is responsible for them.
     */
    public void getListCommission(String date_begin, String date_end) {
        // The catch only covers building and enqueueing the call. The callbacks below run after
        // this method has returned, so anything they throw is not caught here.
        try {
            HashMap<String, String> body = new HashMap<>();
            body.put("session_id", PropertyUtil.getSessionIdProp());

            service.commissionList(body, date_begin, date_end).enqueue(new Callback<CommisionListResponse>() {
                @Override
                public void onResponse(Call<CommisionListResponse> call, Response<CommisionListResponse> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        // HTTP success alone is not enough: the server's own error code decides
                        // which callback runs. The switch also needs every ErrorCode value to be a
                        // compile-time constant.
                        switch (response.body().getError().getCode()) {
                            case APIConstant.ErrorCode.SUCCESS:
                                if (response.body() != null) {
                                    callback.onSuccess(response.body().results);
                                }
                                break;

                            // no data found
                            case APIConstant.ErrorCode.EMPTY_LIST:
                                // An empty result still counts as success, so the callback must
                                // read a null list as no commissions rather than as an error.
                                callback.onSuccess(null);
                                break;

                            // session invalid
                            case APIConstant.ErrorCode.INVALID_SESSION:
                                // Stored user properties are cleared before onSessionInvalid, so
                                // the callback already sees a logged-out state.
                                PropertyUtil.resetUserProperty();
                                callback.onSessionInvalid();
                                break;

                            default:
                                callback.onError(new Throwable(context.getString(R.string.error_message_server_not_connected)));
                                break;

                        }
                    }else {
                        callback.onError(new Throwable(context.getString(R.string.error_message_server_not_connected)));
                    }
                }

                @Override
                public void onFailure(Call<CommisionListResponse> call, Throwable t) {
                    // Wrapping keeps the original exception as the cause. The new Throwable's
                    // message is the cause's toString, for example the exception class name
                    // followed by its message.
                    callback.onError(new Throwable(t));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * URLPagination is requested as a full URL, with only the session id attached.
     */
    public void nextPage(final String URLPagination) {
        // The pagination URL is used exactly as given and no date range is sent. Results go to
        // onNextPageSuccess and onNextPageFailed, so pages stay apart from the first load.
        Application.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> body = new HashMap<>();
                body.put("session_id", PropertyUtil.getSessionIdProp());
                service.commisionPage(URLPagination, body).enqueue(new Callback<CommisionListResponse>() {
                    @Override
                    public void onResponse(Call<CommisionListResponse> call, Response<CommisionListResponse> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            switch (response.body().getError().getCode()) {
                                case APIConstant.ErrorCode.SUCCESS:
                                    if (response.body() != null) {
                                        callback.onNextPageSuccess(response.body().results);
                                    }
                                    break;

                                case APIConstant.ErrorCode.INVALID_SESSION:
                                    // Unlike the first-page request, this branch does not clear
                                    // stored user properties before notifying.
                                    callback.onSessionInvalid();
                                    break;

                                case APIConstant.ErrorCode.EMPTY_LIST:
                                    callback.onNextPageSuccess(null);
                                    break;

                                default:
                                    callback.onNextPageFailed(new Throwable(context.getResources().getString(R.string.error_message_server_not_connected)));
                            }
                        } else {
                            callback.onNextPageFailed(new Throwable(context.getResources().getString(R.string.error_message_server_not_connected)));
                        }
                    }

                    @Override
                    public void onFailure(Call<CommisionListResponse> call, Throwable t) {
                        // Transport failures show the no-connection message rather than the server
                        // message, and the original exception text only goes to the log helper.
                        callback.onNextPageFailed(new Throwable(context.getResources().getString(R.string.error_message_no_connection)));
                        Log.e(TAG, t.getMessage());
                    }
                });
            }
        });
    }
}
