/*
 * Listener giving each sign-up rejection its own no-argument method, except onSignUpFailed, which
 * carries a message.
 */
package com.melvolin.fintech.callback;

public interface SignUpCallback {

    void onError(Throwable t);

    void onMasterAgentInvalid();

    void onUserVerifyFailed();

    void onFormatPasswordInvalid();

    void onUserAlreadyExist();

    void onSignUpFailed(String message);

    void onSignUpSuccess();

}
