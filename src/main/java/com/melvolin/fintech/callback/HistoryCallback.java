/*
 * Listener with three success and failure pairs for HistoryResponse.Results: first load, next page
 * and filtered load. Each pair has its own failure hook taking a Throwable, and session
 * invalidation is reported separately.
 */
package com.melvolin.fintech.callback;

import com.melvolin.fintech.network.response.HistoryResponse;

public interface HistoryCallback {

    void onFailed(Throwable t);

    void onSuccess(HistoryResponse.Results results);

    void onSessionInvalid();

    void onNextPageSuccess(HistoryResponse.Results results);

    void onNextPageFailed(Throwable t);

    void onFilterSuccess(HistoryResponse.Results results);

    void onFilterFailed(Throwable t);
}
