/*
 * Takes the phone number that starts registration, rewrites a leading 0 into the 62 prefix, and
 * asks SignUpVerifyController whether that number is already registered. An unregistered number is
 * stored on the hosting RegisterActivity, which then opens OTP verification. A registered number
 * gets a dialog whose text and follow-up depend on the account status returned.
 */
package com.melvolin.fintech.ui.fragment;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.melvolin.fintech.R;
import com.melvolin.fintech.callback.SignUpVerifyCallback;
import com.melvolin.fintech.controller.SignUpVerifyController;
import com.melvolin.fintech.listener.DialogClickListener;
import com.melvolin.fintech.network.response.CheckUserExistResponse;
import com.melvolin.fintech.ui.activity.RegisterActivity;
import com.melvolin.fintech.util.WidgetUtil;
import com.google.android.material.textfield.TextInputLayout;

public class SignUpPhoneVerifyFragment extends BaseFragment implements SignUpVerifyCallback {

    private static final String TAG = SignUpPhoneVerifyFragment.class.getSimpleName();
    private View view;
    private Button btnSubmit;
    private EditText etPhoneNumber;
    private TextInputLayout tiPhoneNumber;
    private SignUpVerifyController controller;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused, keeping the entered number and listener across
        // view recreation.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_input_phonenumber, container, false);
            controller = new SignUpVerifyController(this);
            etPhoneNumber = view.findViewById(R.id.et_phone_number);
            tiPhoneNumber = view.findViewById(R.id.ti_phone_number);
            btnSubmit = view.findViewById(R.id.btn_submit);
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty field is rejected first, then anything under 9 characters. For
                    // example "081234567" passes and is sent as "6281234567"; a number without a
                    // leading 0 is sent unchanged.
                    if (!WidgetUtil.validateField(etPhoneNumber)) {
                        WidgetUtil.showError(tiPhoneNumber, "Nomor telepon tidak boleh kosong");
                    } else if (etPhoneNumber.getText().length() < 9) {
                        WidgetUtil.showError(tiPhoneNumber, "Nomor telepon tidak valid");
                    } else {
                        progressDialog.show();
                        String prefix = "62";
                        String phoneNumber = etPhoneNumber.getText().toString();
                        if (phoneNumber.startsWith("0")) {
                            phoneNumber = prefix + phoneNumber.substring(1);
                        }
                        // The normalized number is written back into the field because
                        // onUserUnRegistered reads it from there.
                        etPhoneNumber.setText(phoneNumber);
                        controller.verifyPhoneNumber(phoneNumber);
                    }
                }
            });
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onUserRegistered(CheckUserExistResponse checkUser) {
        progressDialog.dismiss();
        // A null result only closes the progress dialog, with no message.
        if (checkUser != null) {
            processAgentStatus(checkUser.results.status);
        }
    }

    @Override
    public void onUserUnRegistered() {
        progressDialog.dismiss();
        // The value stored is the field text, which is already normalized by the submit handler.
        if (getActivity() instanceof RegisterActivity) {
            ((RegisterActivity) getActivity()).tempPhoneNumber = etPhoneNumber.getText().toString();
            ((RegisterActivity) getActivity()).navigateOtp();
        }
    }

    @Override
    public void onError(Throwable throwable) {
        progressDialog.dismiss();
        String message = throwable.getMessage();
        WidgetUtil.showSingleButtonDialog(getActivity(), getString(R.string.confirmation), message, new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View v) {
                dialog.dismiss();
            }
        });
    }

    private void processAgentStatus(final String status) {
        // The default message fills the status into a string resource; from Android N on, HTML
        // markup in it is stripped through fromHtml, while older versions show the raw text.
        String message = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(getString(R.string.verication_agent_edit, status), Html.FROM_HTML_MODE_LEGACY).toString() : getString(R.string.verication_agent_edit, status);

        // Only ACTIVE and REGISTERING get their own text, matched ignoring case; any other status
        // keeps the resource message.
        if (status.equalsIgnoreCase("ACTIVE")) {
            message = "Nomor yang anda masukan sudah terdaftar sebagai Agent silahkan login untuk melanjutkan";
        } else if (status.equalsIgnoreCase("REGISTERING")) {
            message = "Nomor yang anda masukan sudah terdaftar sebagai Agent dengan status REGISTERING. Silahkan hubungi customer service kami untuk info lebih lanjut.";
        }
        WidgetUtil.showSingleButtonDialog(getActivity(), getString(R.string.confirmation), message, new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View v) {
                dialog.dismiss();
                // ACTIVE closes the registration activity, REGISTERING continues with the profile
                // fragment, and other statuses only close the dialog.
                if (status.equalsIgnoreCase("ACTIVE")) {
                    getActivity().finish();
                } else if (status.equalsIgnoreCase("REGISTERING")) {
                    if (getActivity() instanceof RegisterActivity) {
                        ((RegisterActivity) getActivity()).setCurrentFragment(((RegisterActivity) getActivity()).signUpProfile);
                    }
                }
            }
        });
    }

}
