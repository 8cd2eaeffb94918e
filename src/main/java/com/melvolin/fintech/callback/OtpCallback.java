/*
 * Listener whose non-success methods all receive message strings rather than Throwables. Submit
 * and resend each have a success hook that carries a BaseResponse and a matching failure hook.
 */
package com.melvolin.fintech.callback;

import com.melvolin.fintech.network.response.BaseResponse;

public interface OtpCallback {

    void onTokenInvalidExp(String message);

    void onMaxRequest(String message);

    void onError(String message);

    void onSubmitSuccess(BaseResponse response);

    void onSubmitFailed(String message);

    void onResendSuccess(BaseResponse response);

    void onResendFailed(String message);

}
