/*
 * Listener for a single T result, a failure or session invalidation, plus separate success and
 * failure hooks for further BonusListResponse.Data pages.
 */
package com.melvolin.fintech.callback;

import com.melvolin.fintech.network.response.BonusListResponse;

public interface BonusCallback<T> {

    void onError(Throwable t);

    void onSuccess(T data);

    void onSessionInvalid();

    void onNextPageSuccess(BonusListResponse.Data data);

    void onNextPageFailed(Throwable t);

}
