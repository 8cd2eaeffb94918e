/*
 * Runs the sign-in screen in two network steps. A login tap validates the form and sends only the
 * captcha through SignInController. The controller answers onRequestLoginSuccess with server
 * headers; that method builds the credential headers and a device and app SignInRequest, then
 * calls controller.login. The progress dialog opened on the tap is dismissed by whichever result
 * callback comes back. Overlay fragments go into sign_in_container and are tracked in
 * currentFragment, so back removes the overlay before it leaves the screen.
 */
package com.melvolin.fintech.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.melvolin.fintech.R;
import com.melvolin.fintech.callback.BaseCallback;
import com.melvolin.fintech.callback.SignInCallback;
import com.melvolin.fintech.constant.APIConstant;
import com.melvolin.fintech.constant.AppConstant;
import com.melvolin.fintech.controller.ProfileController;
import com.melvolin.fintech.controller.SignInController;
import com.melvolin.fintech.data.PropertyTable;
import com.melvolin.fintech.listener.DialogClickListener;
import com.melvolin.fintech.model.LoginHeaders;
import com.melvolin.fintech.model.LoginRequestHeaders;
import com.melvolin.fintech.network.response.SignInRequest;
import com.melvolin.fintech.network.response.SignInResponse;
import com.melvolin.fintech.ui.fragment.MasterCodeFragment;
import com.melvolin.fintech.ui.fragment.OtpFragment;
import com.melvolin.fintech.ui.helper.SingleActivity;
import com.melvolin.fintech.ui.helper.Temp;
import com.melvolin.fintech.util.PropertyUtil;
import com.melvolin.fintech.util.Util;
import com.melvolin.fintech.util.WidgetUtil;

import java.util.ArrayList;

/**
 * Sign in with user name, password and captcha (HTTP Digest, see SignInController). A locked
 * device goes on to OtpFragment; the register link to MasterCodeFragment. Started for a result
 * (an expired session), it answers RESULT_OK once signed in again; otherwise it opens MainActivity.
 */
public class SignInActivity extends SingleActivity implements SignInCallback, View.OnClickListener {
    /**
     * The path passed, together with AppConstant.METHOD and the credentials, into LoginHeaders
     * when the login is sent.
     */
    private static final String LOGIN_URI = "/api/" + APIConstant.API_VERSION + "/agent/auth/login";

    /**
     * The overlay fragment now shown above the form, or null. onBackPressed removes it instead of
     * closing the activity.
     */
    public Fragment currentFragment;

    private EditText etUsername;
    private EditText etPassword;
    private EditText etCaptcha;
    private ImageView ivCaptcha;
    private SignInController controller;
    /**
     * Shared by every dialog on this screen. A button press only closes the dialog.
     */
    private final DialogClickListener dismiss = (dialog, v) -> dialog.dismiss();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        etUsername = findViewById(R.id.et_userid);
        etPassword = findViewById(R.id.et_password);
        etCaptcha = findViewById(R.id.et_captcha);
        ivCaptcha = findViewById(R.id.iv_captcha);
        Button btnLogin = findViewById(R.id.btn_login);
        TextView tvRefresh = findViewById(R.id.tv_refresh_captcha);
        TextView tvForgot = findViewById(R.id.tv_forgot_password);
        TextView tvRegister = findViewById(R.id.tv_register);
        btnLogin.setOnClickListener(this);
        tvRefresh.setOnClickListener(this);
        tvForgot.setOnClickListener(this);
        tvRegister.setOnClickListener(this);

        // This activity is passed twice; it is also the SignInCallback that receives every result
        // used below.
        controller = new SignInController(this, this);
        // The first captcha image is requested as the screen opens, so the user has one to type
        // before logging in.
        controller.requestImageCaptcha(ivCaptcha);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // All three fields must pass. If any fails, a toast is shown and no request goes
                // out.
                if (!WidgetUtil.validateEditText(etUsername) || !WidgetUtil.validateEditText(etPassword)
                        || !WidgetUtil.validateEditText(etCaptcha)) {
                    WidgetUtil.showToast(this, "Lengkapi user ID, password dan captcha", Toast.LENGTH_SHORT);
                    return;
                }
                // No branch here dismisses the dialog. onRequestLoginFailed, onLoginFailed,
                // onLoginSuccess or onDeviceIsLocked does.
                showProgressDialog();
                // The first step sends only the captcha. The user name and password are read
                // later, in onRequestLoginSuccess.
                controller.requestLogin(etCaptcha.getText().toString());
                break;
            case R.id.tv_refresh_captcha:
                // On success the callback clears the typed answer and loads the new image.
                controller.refreshCaptcha();
                break;
            case R.id.tv_forgot_password:
                forgotPassword();
                break;
            case R.id.tv_register:
                // Added on top of the form, so back removes it and shows the form again.
                showFragment(new MasterCodeFragment());
                break;
        }
    }

    /**
     * Needs only the user ID, sent trimmed. Each callback dismisses the progress dialog. An
     * invalid session does only that, with no message.
     */
    private void forgotPassword() {
        if (!WidgetUtil.validateEditText(etUsername)) {
            WidgetUtil.showToast(this, "Isi user ID terlebih dahulu", Toast.LENGTH_SHORT);
            return;
        }
        ProfileController profileController = new ProfileController(this);
        profileController.setCallback(new BaseCallback() {
            @Override
            public void onError(Throwable t) {
                dismissProgressDialog();
                WidgetUtil.showSingleButtonDialog(SignInActivity.this, getString(R.string.failed), t.getMessage(), dismiss);
            }

            @Override
            public void onSuccess(ArrayList data) {
                dismissProgressDialog();
                WidgetUtil.showSingleButtonDialog(SignInActivity.this, getString(R.string.informasi),
                        "Password baru telah dikirim ke nomor Anda.", dismiss);
            }

            @Override
            public void onSessionInvalid() {
                dismissProgressDialog();
            }
        });
        // The callback is set before the dialog and the request, so a reply can always dismiss the
        // dialog.
        showProgressDialog();
        profileController.forgotPassword(etUsername.getText().toString().trim());
    }

    @Override
    public void onRequestLoginSuccess(LoginRequestHeaders requestHeaders) {
        // The user name is trimmed but the password is not, so spaces in a password are sent as
        // typed.
        String username = etUsername.getText().toString().trim();
        // Combines the server-issued request headers with the typed credentials, the method and
        // LOGIN_URI.
        LoginHeaders headers = new LoginHeaders(requestHeaders, username, etPassword.getText().toString(),
                AppConstant.METHOD, LOGIN_URI);

        SignInRequest request = new SignInRequest();
        request.setWhiteLabelId(APIConstant.getWhiteLabel());
        request.setCaptcha(etCaptcha.getText().toString());
        request.setLanguage(AppConstant.LANGUAGE);
        request.setPlatform(AppConstant.PLATFORM);
        request.setDeviceId(Util.getDeviceId());
        // Stored push token, or "" when none has been saved. The campaign code below uses the same
        // default.
        request.setPushTokenStandard(PropertyTable.getInstance().get(PropertyTable.GLOBAL_PROPERTY, PropertyUtil.FCM_TOKEN, ""));
        // The VoIP token is always sent empty.
        request.setPushTokenVoip("");
        request.setHttpUserAgent(Util.getUserAgentApp());
        request.setAppVersion(Util.getAppVersion());
        request.setCampaignCode(PropertyTable.getInstance().get(PropertyTable.GLOBAL_PROPERTY, PropertyUtil.CAMPAIGN_REF, ""));
        request.setDeviceName(Build.MANUFACTURER + " " + Build.MODEL);
        // Set before the login call, so it holds the attempted ID whether or not the login then
        // succeeds.
        Temp.userId = username;
        controller.login(headers, request);
    }

    @Override
    public void onRequestLoginFailed(Throwable t, String message) {
        dismissProgressDialog();
        WidgetUtil.showSingleButtonDialog(this, getString(R.string.failed), message, dismiss);
    }

    @Override
    public void onLoginFailed(Throwable t, String message) {
        dismissProgressDialog();
        // The server message goes through WidgetUtil.getErrorMessage here. In onRequestLoginFailed
        // it is shown as received.
        WidgetUtil.showSingleButtonDialog(this, getString(R.string.failed),
                WidgetUtil.getErrorMessage(this, message), dismiss);
    }

    @Override
    public void onLoginSuccess(SignInResponse.Data data) {
        dismissProgressDialog();
        // The balance request is started before this activity finishes.
        controller.getUserBalance();
        // getCallingActivity is non-null only when the screen was started for a result. The caller
        // then gets RESULT_OK; otherwise MainActivity opens. Both paths finish this screen.
        if (getCallingActivity() != null) {
            setResult(Activity.RESULT_OK);
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    @Override
    public void onRefreshCaptchaSuccess() {
        // Clears the old answer so it is not sent with the new image.
        etCaptcha.setText("");
        controller.requestImageCaptcha(ivCaptcha);
    }

    @Override
    public void onRefreshCaptchaFailed(Throwable t) {
        // On failure the previous captcha image stays on screen.
        WidgetUtil.showToast(this, getString(R.string.error_message_server_not_connected), Toast.LENGTH_SHORT);
    }

    @Override
    public void onDeviceIsLocked(String errorMessage) {
        dismissProgressDialog();
        // The server's message is not shown here; it is kept in the shared Temp.messageDesc.
        Temp.messageDesc = errorMessage;
        showFragment(new OtpFragment());
    }

    private void showFragment(Fragment fragment) {
        currentFragment = fragment;
        // Uses add, not replace, so the form stays beneath. commitAllowingStateLoss lets a
        // callback that arrives after the state is saved still show the fragment, though the
        // change may be lost if the activity is restored.
        getSupportFragmentManager().beginTransaction().add(R.id.sign_in_container, fragment).commitAllowingStateLoss();
    }

    /**
     * Public so code outside this class can close the overlay. It clears currentFragment, so the
     * next back press leaves the screen.
     */
    public void hideFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        currentFragment = null;
    }

    /**
     * Opens RegisterActivity on top; this screen stays in the task.
     */
    public void navigateRegister() {
        startActivity(new Intent(this, RegisterActivity.class));
    }

    @Override
    public void onBackPressed() {
        // An open overlay takes the back press first.
        if (currentFragment != null) {
            hideFragment(currentFragment);
        } else {
            super.onBackPressed();
        }
    }
}
