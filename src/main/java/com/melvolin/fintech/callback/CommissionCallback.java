/*
 * Listener for a single T result, a failure or session invalidation, plus hooks reporting whether
 * a later CommisionListResponse.Data page succeeded or failed.
 */
package com.melvolin.fintech.callback;

import com.melvolin.fintech.network.response.CommisionListResponse;

public interface CommissionCallback<T> {

    void onError(Throwable t);

    void onSuccess(T data);

    void onSessionInvalid();

    void onNextPageSuccess(CommisionListResponse.Data data);

    void onNextPageFailed(Throwable t);

}
