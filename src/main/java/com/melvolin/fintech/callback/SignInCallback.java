/*
 * Listener for a login request yielding LoginRequestHeaders and a login yielding
 * SignInResponse.Data. Captcha refresh outcomes and a locked-device message are reported
 * separately. Both request and login failures carry a Throwable and a message string.
 */
package com.melvolin.fintech.callback;

import com.melvolin.fintech.model.LoginRequestHeaders;
import com.melvolin.fintech.network.response.SignInResponse;

public interface SignInCallback {

    void onRequestLoginSuccess(LoginRequestHeaders requestHeaders);

    void onRequestLoginFailed(Throwable t, String message);

    void onLoginFailed(Throwable t, String message);

    void onLoginSuccess(SignInResponse.Data data);

    void onRefreshCaptchaSuccess();

    void onRefreshCaptchaFailed(Throwable t);

    void onDeviceIsLocked(String errorMessage);

}
