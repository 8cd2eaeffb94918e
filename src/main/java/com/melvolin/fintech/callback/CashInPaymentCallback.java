/*
 * Listener receiving a GiroCashInPaymentResponse, a Throwable failure, or a session-invalidation
 * signal.
 */
package com.melvolin.fintech.callback;

import com.melvolin.fintech.network.response.GiroCashInPaymentResponse;

public interface CashInPaymentCallback {

    void onError(Throwable t);

    void onSuccess(GiroCashInPaymentResponse data);

    void onSessionInvalid();

}
