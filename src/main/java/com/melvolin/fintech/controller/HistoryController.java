/*
 * Loads the transaction history for a mode, either unfiltered or within a date range, fetches
 * further pages, and reports each result to one HistoryCallback. Each method builds a body holding
 * the stored session id inside a Runnable passed to Application's runOnUiThread. It then enqueues
 * a Retrofit call and maps the server's error code to a callback. getHistory and searchHistory
 * both call transactionHistory for page "1". searchHistory adds date_begin and date_end to the
 * body, and nextPage adds them only when isFilter is set, so passing the same dates keeps a
 * filtered list's range across pages.
 */
package com.melvolin.fintech.controller;

import android.content.Context;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.R;
import com.melvolin.fintech.callback.HistoryCallback;
import com.melvolin.fintech.constant.APIConstant;
import com.melvolin.fintech.network.APIInterface;
import com.melvolin.fintech.network.response.HistoryResponse;
import com.melvolin.fintech.util.Log;
import com.melvolin.fintech.util.PropertyUtil;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HistoryController {

    private static final String TAG = HistoryController.class.getSimpleName();
    private Context context;
    private HistoryCallback callback;
    private APIInterface service;

    public HistoryController(HistoryCallback callback) {
        this.context = Application.getContext();
        this.callback = callback;
        this.service = Application.getInstance().getHttpRequest();
    }

    /**
     * Always asks for page "1" with no dates, so this is where an unfiltered list starts over.
     */
    public void getHistory(final String mode) {
        Application.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The body is built inside the Runnable, so the session id is read when the
                // Runnable runs, not when getHistory is called.
                HashMap<String, String> body = new HashMap<>();
                body.put("session_id", PropertyUtil.getSessionIdProp());

                service.transactionHistory(mode, "1", body).enqueue(new Callback<HistoryResponse>() {
                    @Override
                    public void onResponse(Call<HistoryResponse> call, Response<HistoryResponse> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            switch (response.body().getError().getCode()) {
                                case APIConstant.ErrorCode.SUCCESS:
                                    if (response.body() != null) {
                                        // A successful unfiltered load goes to onSuccess, while
                                        // the filtered load and nextPage use other methods. This
                                        // lets the callback tell a fresh list from a filtered or
                                        // appended one.
                                        callback.onSuccess(response.body().results);
                                    }
                                    break;

                                // session invalid
                                case APIConstant.ErrorCode.INVALID_SESSION:
                                    callback.onSessionInvalid();
                                    break;

                                // no data found
                                case APIConstant.ErrorCode.EMPTY_LIST:
                                    // An empty history is reported through onFilterSuccess with
                                    // null, not onSuccess, so the empty case arrives on the filter
                                    // path even for an unfiltered request.
                                    callback.onFilterSuccess(null);
                                    break;

                                default:
                                    // Unknown codes and unsuccessful HTTP replies both become
                                    // onFailed with the server-not-connected string.
                                    callback.onFailed(new Throwable(context.getResources().getString(R.string.error_message_server_not_connected)));
                            }
                        } else {
                            callback.onFailed(new Throwable(context.getResources().getString(R.string.error_message_server_not_connected)));
                        }
                    }

                    @Override
                    public void onFailure(Call<HistoryResponse> call, Throwable t) {
                        // Network failures use the no-connection message, and the exception text
                        // goes only to the log helper.
                        callback.onFailed(new Throwable(context.getResources().getString(R.string.error_message_no_connection)));
                        Log.e(TAG, t.getMessage());
                    }
                });
            }
        });
    }

    /**
     * The date range travels in the request body, not as query parameters.
     */
    public void searchHistory(final String mode, final String startDate, final String endDate) {
        // Uses the same endpoint and first page as getHistory. Only the two date keys in the body
        // mark the request as filtered, and the dates are sent exactly as given.
        Application.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> body = new HashMap<>();
                body.put("session_id", PropertyUtil.getSessionIdProp());
                body.put("date_begin", startDate);
                body.put("date_end", endDate);

                service.transactionHistory(mode, "1", body).enqueue(new Callback<HistoryResponse>() {
                    @Override
                    public void onResponse(Call<HistoryResponse> call, Response<HistoryResponse> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            switch (response.body().getError().getCode()) {
                                case APIConstant.ErrorCode.SUCCESS:
                                    if (response.body() != null) {
                                        // A filled result and an empty (null) one both end in
                                        // onFilterSuccess, so the callback tells them apart by
                                        // checking for null.
                                        callback.onFilterSuccess(response.body().results);
                                    }
                                    break;

                                case APIConstant.ErrorCode.INVALID_SESSION:
                                    callback.onSessionInvalid();
                                    break;

                                case APIConstant.ErrorCode.EMPTY_LIST:
                                    callback.onFilterSuccess(null);
                                    break;

                                default:
                                    // Server-side problems on the filtered path go to
                                    // onFilterFailed, but a transport failure below uses onFailed,
                                    // the same as the unfiltered load.
                                    callback.onFilterFailed(new Throwable(context.getResources().getString(R.string.error_message_server_not_connected)));
                            }
                        } else {
                            callback.onFilterFailed(new Throwable(context.getResources().getString(R.string.error_message_server_not_connected)));
                        }
                    }

                    @Override
                    public void onFailure(Call<HistoryResponse> call, Throwable t) {
                        callback.onFailed(new Throwable(context.getResources().getString(R.string.error_message_no_connection)));
                        Log.e(TAG, t.getMessage());
                    }
                });
            }
        });
    }

    /**
     * URLPagination is handed to historyPage unchanged. startDate and endDate are read only when
     * isFilter is true, so an unfiltered caller may pass any values for them.
     */
    public void nextPage(final String URLPagination, final String startDate, final String endDate, final boolean isFilter) {
        Application.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> body = new HashMap<>();
                body.put("session_id", PropertyUtil.getSessionIdProp());
                // Without the dates here, later pages of a filtered list would be requested with
                // only the session id.
                if (isFilter) {
                    body.put("date_begin", startDate);
                    body.put("date_end", endDate);
                }
                service.historyPage(URLPagination, body).enqueue(new Callback<HistoryResponse>() {
                    @Override
                    public void onResponse(Call<HistoryResponse> call, Response<HistoryResponse> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            switch (response.body().getError().getCode()) {
                                case APIConstant.ErrorCode.SUCCESS:
                                    if (response.body() != null) {
                                        // Filtered and unfiltered pages both go to
                                        // onNextPageSuccess, since isFilter does not change the
                                        // callback. Null means the page came back empty.
                                        callback.onNextPageSuccess(response.body().results);
                                    }
                                    break;

                                case APIConstant.ErrorCode.INVALID_SESSION:
                                    callback.onSessionInvalid();
                                    break;

                                case APIConstant.ErrorCode.EMPTY_LIST:
                                    callback.onNextPageSuccess(null);
                                    break;

                                default:
                                    // Every kind of page error uses onFailed, the same method as
                                    // the first unfiltered load.
                                    callback.onFailed(new Throwable(context.getResources().getString(R.string.error_message_server_not_connected)));
                            }
                        } else {
                            callback.onFailed(new Throwable(context.getResources().getString(R.string.error_message_server_not_connected)));
                        }
                    }

                    @Override
                    public void onFailure(Call<HistoryResponse> call, Throwable t) {
                        callback.onFailed(new Throwable(context.getResources().getString(R.string.error_message_no_connection)));
                        Log.e(TAG, t.getMessage());
                    }
                });
            }
        });
    }
}
