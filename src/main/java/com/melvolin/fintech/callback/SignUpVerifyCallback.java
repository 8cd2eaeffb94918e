/*
 * Listener reporting a Throwable failure, an unregistered user, or a registered user with its
 * CheckUserExistResponse.
 */
package com.melvolin.fintech.callback;

import com.melvolin.fintech.network.response.CheckUserExistResponse;

public interface SignUpVerifyCallback {

    void onError(Throwable t);

    void onUserUnRegistered();

    void onUserRegistered(CheckUserExistResponse data);

}
