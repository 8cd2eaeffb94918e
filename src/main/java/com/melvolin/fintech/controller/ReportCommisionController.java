/*
 * Fetches the commission report for one year and passes its entries to a ReportCallback.
 * getCommisionReport sends the stored session id with the year. It then maps the reply's error
 * code to success, invalid session (after clearing stored user data), empty list or error. It
 * handles every outcome the same way as ReportBonusController, differing only in the response type
 * and the field the list is read from.
 */
package com.melvolin.fintech.controller;

import android.content.Context;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.R;
import com.melvolin.fintech.callback.ReportCallback;
import com.melvolin.fintech.constant.APIConstant;
import com.melvolin.fintech.network.APIInterface;
import com.melvolin.fintech.network.response.CommisionReportResponse;
import com.melvolin.fintech.util.PropertyUtil;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportCommisionController {
    private Context context = Application.getContext();
    /**
     * Set once by the constructor; every outcome of getCommisionReport is delivered to it.
     */
    private ReportCallback callback;
    private APIInterface service;
    private static final String TAG = ReportCommisionController.class.getSimpleName();

    public ReportCommisionController(ReportCallback callback) {
        this.callback = callback;
        this.service = Application.getInstance().getHttpRequest();
    }

    /**
     * year is passed through as the caller's string, with no checking of its format here.
     */
    public void getCommisionReport(String year){

        try {

            HashMap<String,String> data = new HashMap<>();
            data.put("session_id", PropertyUtil.getSessionIdProp());
            // The year and the fixed "0" month go along with the session id, in the same shape
            // as the bonus report request.
            service.getCommisionReport(data,year, "0").enqueue(new Callback<CommisionReportResponse>() {
                @Override
                public void onResponse(Call<CommisionReportResponse> call, Response<CommisionReportResponse> response) {
                    // Both a 2xx status and a parsed body are needed before the code table is
                    // consulted.
                    if (response.isSuccessful() && response.body() != null) {
                        int errorCode = response.body().getError().getCode();
                        switch (errorCode) {
                            case APIConstant.ErrorCode.SUCCESS:
                                if (response.body() != null) {
                                    // The list comes from report.data, not report.list as in the
                                    // bonus report; a missing report field throws here.
                                    callback.onSuccess(response.body().report.data);

                                }
                                break;
                            case APIConstant.ErrorCode.INVALID_SESSION:
                                // Stored user data is cleared before the listener hears of the
                                // invalid session, so it already sees the reset state.
                                PropertyUtil.resetUserProperty();
                                callback.onSessionInvalid();
                                break;
                            // An empty report is reported through onListEmpty, separate from both
                            // success and error.
                            case APIConstant.ErrorCode.EMPTY_LIST:
                                callback.onListEmpty();
                                break;
                            default:
                                // The server's message is wrapped in a Throwable as it is, with no
                                // local text substituted.
                                callback.onError(new Throwable(response.body().getError().getErrorMessage()));
                                break;
                        }
                    } else {
                        // Unreadable replies use the server-not-connected string from the
                        // application context.
                        callback.onError(new Throwable(context.getString(R.string.error_message_server_not_connected)));
                    }

                }

                // The network Throwable is forwarded as it is.
                @Override
                public void onFailure(Call<CommisionReportResponse> call, Throwable t) {
                    callback.onError(t);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
