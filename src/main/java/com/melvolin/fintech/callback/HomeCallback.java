/*
 * Listener receiving a list of ListServiceResponse.Service, a Throwable failure, session
 * invalidation, or a no-argument empty-list signal.
 */
package com.melvolin.fintech.callback;

import com.melvolin.fintech.network.response.ListServiceResponse;

import java.util.ArrayList;

public interface HomeCallback {

    void onError(Throwable t);

    void onSuccess(ArrayList<ListServiceResponse.Service> data);

    void onSessionInvalid();

    void onListEmpty();

}
