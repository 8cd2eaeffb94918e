/*
 * Fetches the bonus report for one year and passes its list to a ReportCallback. getBonusReport
 * sends the stored session id with the year. It then maps the reply's error code to success,
 * invalid session (after clearing stored user data), empty list or error. Error text is the
 * server's own message, or a string resource when the reply cannot be read.
 */
package com.melvolin.fintech.controller;

import android.content.Context;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.R;
import com.melvolin.fintech.callback.ReportCallback;
import com.melvolin.fintech.constant.APIConstant;
import com.melvolin.fintech.network.APIInterface;
import com.melvolin.fintech.network.response.BonusReportResponse;
import com.melvolin.fintech.util.PropertyUtil;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportBonusController {
    private Context context = Application.getContext();
    /**
     * Set once by the constructor; every outcome of getBonusReport is delivered to it.
     */
    private ReportCallback callback;
    private APIInterface service;
    private static final String TAG = ReportBonusController.class.getSimpleName();

    public ReportBonusController(ReportCallback callback) {
        this.callback = callback;
        this.service = Application.getInstance().getHttpRequest();
    }

    /**
     * year is passed through as the caller's string, with no checking of its format here.
     */
    public void getBonusReport(String year){

        try {

            HashMap<String,String> data = new HashMap<>();
            data.put("session_id", PropertyUtil.getSessionIdProp());
            // The year and the fixed "0" month go along with the session id; what "0" selects
            // is defined by the API interface.
            service.getBonusReport(data,year, "0").enqueue(new Callback<BonusReportResponse>() {
                @Override
                public void onResponse(Call<BonusReportResponse> call, Response<BonusReportResponse> response) {
                    // A non-2xx status or a missing body skips the code table and falls to the
                    // else branch below.
                    if (response.isSuccessful() && response.body() != null) {
                        int errorCode = response.body().getError().getCode();
                        switch (errorCode) {
                            case APIConstant.ErrorCode.SUCCESS:
                                if (response.body() != null) {
                                    callback.onSuccess(response.body().report.list);

                                }
                                break;
                            case APIConstant.ErrorCode.INVALID_SESSION:
                                PropertyUtil.resetUserProperty();
                                callback.onSessionInvalid();
                                break;
                            // An empty report has its own code and is reported through onListEmpty
                            // rather than as an error or as a success with no items.
                            case APIConstant.ErrorCode.EMPTY_LIST:
                                callback.onListEmpty();
                                break;
                            default:
                                // Unlike ProfileController, the server's message is wrapped as it
                                // is, without WidgetUtil.getErrorMessage.
                                callback.onError(new Throwable(response.body().getError().getErrorMessage()));
                                break;
                        }
                    } else {
                        // Uses the server-not-connected string resource from the application
                        // context instead of any server text.
                        callback.onError(new Throwable(context.getString(R.string.error_message_server_not_connected)));
                    }

                }

                // The original network Throwable is forwarded unchanged.
                @Override
                public void onFailure(Call<BonusReportResponse> call, Throwable t) {
                    callback.onError(t);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
