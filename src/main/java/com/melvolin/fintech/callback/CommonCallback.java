/*
 * Listener receiving a raw org.json JSONObject, a Throwable failure, or a session-invalidation
 * signal.
 */
package com.melvolin.fintech.callback;

import org.json.JSONObject;

public interface CommonCallback {

    void onError(Throwable t);

    void onSuccess(JSONObject data);

    void onSessionInvalid();

}
