/*
 * Listener receiving a GiroInquiryResponse, a Throwable failure, or a session-invalidation signal.
 */
package com.melvolin.fintech.callback;

import com.melvolin.fintech.network.response.GiroInquiryResponse;

public interface CashOutCallback {

    void onError(Throwable t);

    void onSuccess(GiroInquiryResponse data);

    void onSessionInvalid();

}
