/*
 * Listener receiving either a list of T, a Throwable failure, or a session-invalidation signal.
 */
package com.melvolin.fintech.callback;

import java.util.ArrayList;

public interface BaseCallback<T> {

    void onError(Throwable t);

    void onSuccess(ArrayList<T> data);

    void onSessionInvalid();

}
