/*
 * Listener for a T result plus an inquiry step with its own success hook, yielding
 * TransactionResponse.Data, and its own failure hook. Update-required and pending outcomes arrive
 * as message strings, not Throwables.
 */
package com.melvolin.fintech.callback;

import com.melvolin.fintech.network.response.TransactionResponse;

public interface TransactionCallback<T> {

    void onError(Throwable t);

    void onSuccess(T data);

    void onSessionInvalid();

    void onInquirySuccess(TransactionResponse.Data data);

    void onInquiryFailed(Throwable t);

    void onNeedToUpdate(String msg);

    void onTransactionPending(String msg);

}
