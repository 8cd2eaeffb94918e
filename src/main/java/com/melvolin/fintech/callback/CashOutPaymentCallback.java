/*
 * Listener receiving a GiroPaymentResponse, a Throwable failure, or a session-invalidation signal.
 */
package com.melvolin.fintech.callback;

import com.melvolin.fintech.network.response.GiroPaymentResponse;

public interface CashOutPaymentCallback {

    void onError(Throwable t);

    void onSuccess(GiroPaymentResponse data);

    void onSessionInvalid();

}
