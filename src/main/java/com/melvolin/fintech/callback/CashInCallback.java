/*
 * Listener receiving a GiroCashInInquiryResponse, a Throwable failure, or a session-invalidation
 * signal.
 */
package com.melvolin.fintech.callback;

import com.melvolin.fintech.network.response.GiroCashInInquiryResponse;

public interface CashInCallback {

    void onError(Throwable t);

    void onSuccess(GiroCashInInquiryResponse data);

    void onSessionInvalid();

}
