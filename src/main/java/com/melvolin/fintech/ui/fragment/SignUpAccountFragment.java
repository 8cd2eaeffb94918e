/*
 * Collects the account details for registration (username, optional master agent code, password
 * and confirmation), validates them and hands a built sign-up request to SignUpController, then
 * answers the controller's callbacks with dialogs. The username comes from the phone number held
 * by the hosting RegisterActivity and is locked, and a stored campaign referral can prefill and
 * lock the master agent field. A master agent code other than the default must first be looked up
 * through the search icon, which keeps the returned profile in masterProfile so validation can
 * compare against it. On Next, the fragment validates, builds the request and then calls either
 * signUp or verifyUser, chosen by Temp.signUpState; a successful sign-up leads to the photo upload
 * fragment.
 */
package com.melvolin.fintech.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.R;
import com.melvolin.fintech.callback.SignUpCallback;
import com.melvolin.fintech.constant.APIConstant;
import com.melvolin.fintech.controller.SignUpController;
import com.melvolin.fintech.data.PropertyTable;
import com.melvolin.fintech.listener.DialogClickListener;
import com.melvolin.fintech.network.response.ProfilePublicResponse;
import com.melvolin.fintech.network.response.SignUpRequest;
import com.melvolin.fintech.ui.activity.ProfileMasterActivity;
import com.melvolin.fintech.ui.activity.RegisterActivity;
import com.melvolin.fintech.ui.dialog.GeneralDialog;
import com.melvolin.fintech.ui.helper.Temp;
import com.melvolin.fintech.util.Log;
import com.melvolin.fintech.util.PropertyUtil;
import com.melvolin.fintech.util.Util;
import com.melvolin.fintech.util.WidgetUtil;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignUpAccountFragment extends BaseFragment implements SignUpCallback {

    private final String TAG = SignUpAccountFragment.class.getSimpleName();

    private View view;
    private EditText etUsername, etMasterAgent, etPassword, etConfirmPassword;
    private TextInputLayout tiUserid, tiMasterAgentId, tiPassword, tiConfirmPassword;
    private ImageView iconSearchMaster;
    private Button btnNext;
    /**
     * Both are copied from RegisterActivity in onViewCreated; token is passed to every controller
     * call made in onHandleClick.
     */
    private String phoneNumber, token;
    private SignUpController controller;
    /**
     * Rebuilt from the current field values by processSignUp on each Next click that passes
     * validation.
     */
    private SignUpRequest request;
    /**
     * Stays null until a master agent lookup succeeds, and is set back to null when the lookup
     * returns a non-success code or opening the profile screen throws; validateProcess rejects a
     * non-default code while it is null.
     */
    private ProfilePublicResponse.Data masterProfile = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field and reused, so later calls return the same view
        // with its listeners and entered text instead of inflating and wiring everything again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_data_account, container, false);
            controller = new SignUpController(this);
            tiUserid = view.findViewById(R.id.ti_userid);
            tiMasterAgentId = view.findViewById(R.id.ti_master_agent);
            iconSearchMaster = view.findViewById(R.id.ic_search_master);
            tiPassword = view.findViewById(R.id.ti_password);
            tiConfirmPassword = view.findViewById(R.id.ti_repassword);

            etUsername = view.findViewById(R.id.et_userid);
            etMasterAgent = view.findViewById(R.id.et_master_agent);
            etPassword = view.findViewById(R.id.et_password);
            etConfirmPassword = view.findViewById(R.id.et_confirm_password);
            btnNext = view.findViewById(R.id.btn_next);
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Next only acts inside RegisterActivity, the host that supplies the token and
                    // the follow-up fragment used after success.
                    if (getActivity() instanceof RegisterActivity) {
                        onHandleClick();
                    }
                }
            });

            WidgetUtil.setTextChange(etUsername, tiUserid);
            WidgetUtil.setTextChange(etPassword, tiPassword);
            WidgetUtil.setTextChange(etConfirmPassword, tiConfirmPassword);

            etMasterAgent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                }
            });
            // The master agent field gets its own watcher, which clears the layout's error as soon
            // as the text changes, so an error set by validateProcess disappears while the user
            // retypes.
            etMasterAgent.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    if (tiMasterAgentId.isErrorEnabled()) tiMasterAgentId.setErrorEnabled(false);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            try {
                // The referral is stored under this exact key and read again in processSignUp; an
                // empty value means no referral and skips prefilling.
                String campaignReferral = PropertyTable.getInstance().get(PropertyTable.GLOBAL_PROPERTY, "prop_campaign_refrerral", "");
                if (!campaignReferral.isEmpty()) {
                    Log.d(TAG, "referral - " + campaignReferral);
                    // a referral link carries the master agent id in utm_term
                    Map referralParams = Util.getHashMapFromQuery(campaignReferral);
                    String masterId = (String) referralParams.get("utm_term");
                    // For example a utm_term of "master-agent-ABC123" becomes "ABC123" in the
                    // field.
                    masterId = masterId.replace("master-agent-", "");
                    etMasterAgent.setText(masterId);
                    // Disabling the field keeps the referral's code from being edited before
                    // sign-up.
                    etMasterAgent.setEnabled(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            iconSearchMaster.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchMaster();
                }
            });
        }
        return view;
    }

    /**
     * Looks up the typed master agent code on the server and, on success, stores the profile for
     * validateProcess and opens ProfileMasterActivity for that code. An empty or blank field
     * returns at once without a request or progress dialog.
     */
    private void searchMaster() {
        try {
            if (etMasterAgent.getText().toString().trim().isEmpty()) {
                return;
            }
            final String agentId = etMasterAgent.getText().toString().trim();
            progressDialog.show();
            Application.getInstance().getHttpRequest().profileMasterDetail(APIConstant.getWhiteLabel(), agentId)
                    .enqueue(new Callback<ProfilePublicResponse>() {
                        @Override
                        public void onResponse(Call<ProfilePublicResponse> call, retrofit2.Response<ProfilePublicResponse> response) {

                            // A usable answer needs a successful HTTP status, a body and an error
                            // object; the error code inside it decides between failure and
                            // success.
                            if (response.isSuccessful() && response.body() != null && response.body().getError() != null) {
                                if (response.body().getError().getCode() != APIConstant.ErrorCode.SUCCESS) {
                                    masterProfile = null;
                                    String message = WidgetUtil.getErrorMessage(getActivity(), response.body().getError().getErrorMessage());
                                    showDialog("Error", message, new DialogClickListener() {
                                        @Override
                                        public void onClick(Dialog dialog, View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                } else {
                                    try {
                                        if (response.body() != null) {
                                            // Stored before the profile screen opens, so
                                            // validation later compares the field against this
                                            // profile's masterAgentId.
                                            masterProfile = response.body().results;
                                            startActivity(ProfileMasterActivity.createIntent(getActivity(), agentId));
                                        }
                                    } catch (Exception e) {
                                        masterProfile = null;
                                        e.printStackTrace();
                                        if (e.getMessage() != null) {
                                            showDialog("Error", e.getMessage(), new DialogClickListener() {
                                                @Override
                                                public void onClick(Dialog dialog, View v) {
                                                    dialog.dismiss();
                                                }
                                            });
                                        }
                                    }
                                }
                            } else {
                                // Covers an HTTP failure, a missing body or a missing error object
                                // with a generic message; masterProfile keeps its previous value
                                // here.
                                String message = WidgetUtil.getErrorMessage(getActivity(), "");
                                showDialog("Error", message, new DialogClickListener() {
                                    @Override
                                    public void onClick(Dialog dialog, View v) {
                                        dialog.dismiss();
                                    }
                                });
                            }

                            // Runs after whichever branch above, so the progress dialog closes
                            // once the response is handled.
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onFailure(Call<ProfilePublicResponse> call, Throwable t) {
                            // Network failures and conversion errors land here, also leaving
                            // masterProfile unchanged.
                            progressDialog.dismiss();
                            String message = WidgetUtil.getErrorMessage(getActivity(), "");
                            showDialog("Error", message, new DialogClickListener() {
                                @Override
                                public void onClick(Dialog dialog, View v) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after onCreateView, so the edit texts exist. The phone number is shown without "+" and
     * "-" signs, e.g. "+62-812" becomes "62812", and the field is locked because the username is
     * the phone number.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            if (getActivity() instanceof RegisterActivity) {
                phoneNumber = ((RegisterActivity) getActivity()).phoneNumber;
                token = ((RegisterActivity) getActivity()).token;
            }

            etUsername.setText(phoneNumber.replace("+", "").replace("-", ""));
            etUsername.setEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills a new SignUpRequest from the fields and stored properties. An empty master agent field
     * is replaced by "PIJ45V", the same code validateProcess accepts without a lookup.
     */
    private void processSignUp() {
        String masterAgent = etMasterAgent.getText().toString();
        // fall back to the default master agent when none is given
        if (masterAgent.isEmpty()) masterAgent = "PIJ45V";
        request = new SignUpRequest();
        request.setWhiteLabelId(APIConstant.getWhiteLabel());
        request.setMasterAgentId(masterAgent);
        request.setUsername(etUsername.getText().toString());
        request.setPassword(etPassword.getText().toString());
        request.setVerivicationType("FIREBASE");
        request.setLanguage("id");
        request.setPlatform("android");
        request.setDeviceId(Util.getDeviceId());
        // The push token is the FCM token kept in the global property table.
        request.setPushTokenStandard(PropertyTable.getInstance().get(PropertyTable.GLOBAL_PROPERTY, "prop_fcm_token"));
        request.setPushTokenVoip("");
        request.setHttpUserAgent(Util.getUserAgentApp());
        request.setAppVersion(Util.getAppVersion());
        String campaignReferral = PropertyTable.getInstance().get(PropertyTable.GLOBAL_PROPERTY, "prop_campaign_refrerral", "");
        // The campaign code is sent only when a referral was stored, and it is the whole stored
        // string rather than the parsed utm_term.
        if (!campaignReferral.isEmpty()) {
            request.setCampaignCode(campaignReferral);
        }
    }

    /**
     * Checks the fields in order and stops at the first failure, showing its message on that
     * field's layout, so only one error is shown per click.
     */
    private boolean validateProcess() {
        if (!WidgetUtil.validateEditText(etUsername)) {
            showError(tiUserid, "ID Pengguna tidak boleh kosong");
            return false;
        }

        // The master agent check runs only for a non-empty field. "PIJ45V" in any letter case
        // passes without a lookup; any other code needs a prior successful search whose
        // masterAgentId equals the trimmed text ignoring case, so editing the field after a search
        // fails until it is searched again.
        if (etMasterAgent.getText() != null && !etMasterAgent.getText().toString().isEmpty()) {
            if (!etMasterAgent.getText().toString().trim().equalsIgnoreCase("PIJ45V")) {
                if (masterProfile == null) {
                    showError(tiMasterAgentId, "Kode master agen tidak valid, buat kosong agar ambil default");
                    return false;
                } else if (!etMasterAgent.getText().toString().trim().toLowerCase().equalsIgnoreCase(masterProfile.masterAgentId)) {
                    showError(tiMasterAgentId, "Kode master agen tidak valid, buat kosong agar ambil default");
                    return false;
                }
            }
        }

        if (!WidgetUtil.validateEditText(etPassword)) {
            showError(tiPassword, "Password tidak boleh kosong");
            return false;
        }
        if (!WidgetUtil.validateEditText(etConfirmPassword)) {
            showError(tiConfirmPassword, "Konfirmasi password tidak boleh kosong");
            return false;
        }
        String password = etPassword.getText().toString();
        String confirmPassword = etConfirmPassword.getText().toString();

        // The passwords must match exactly, letter case included.
        if (!confirmPassword.equals(password)) {
            showError(tiConfirmPassword, "Password yang anda masukan berbeda");
            return false;
        }
        return true;
    }

    /**
     * Setting the error also enables it, which lets the master agent watcher find it enabled and
     * clear it on the next edit.
     */
    private void showError(TextInputLayout layout, String message) {
        layout.setError(message);
        layout.requestFocus();
    }

    /**
     * Each controller callback first dismisses the progress dialog shown in onHandleClick. Here
     * the move to the photo upload fragment waits until the user taps the dialog's button.
     */
    @Override
    public void onSignUpSuccess() {
        progressDialog.dismiss();
        String message = "Akun anda telah berhasil dibuat, silahkan lanjutkan tahap berikutnya untuk melakukan proses validasi akun";
        showDialog("Sukses", message, new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View v) {
                dialog.dismiss();
                if (getActivity() instanceof RegisterActivity) {
                    ((RegisterActivity) getActivity()).setCurrentFragment(((RegisterActivity) getActivity()).signUpUploadPhotoFragment);
                }
            }
        });
    }

    @Override
    public void onSignUpFailed(String description) {
        progressDialog.dismiss();
        showDialog("Error", description, new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onUserAlreadyExist() {
        progressDialog.dismiss();

        String message = "Nomor ponsel yang anda masukkan sudah terdaftar sebagai agent, silahkan masukkan nomor ponsel lain.";

        showDialog("Error", message, new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onFormatPasswordInvalid() {
        progressDialog.dismiss();
        String message = "Format kata sandi tidak valid, kata sandi harus berjumlah 6 karakter dan mengandung huruf dan angka.";

        showDialog("Invalid", message, new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onUserVerifyFailed() {
        progressDialog.dismiss();

        showDialog("Error", "User gagal diverifikasi, silahkan coba lagi", new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onMasterAgentInvalid() {
        progressDialog.dismiss();

        showDialog("Error", "Kode master agent yang anda masukan tidak valid", new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The dialog shows the throwable's own message as sent by the controller.
     */
    @Override
    public void onError(Throwable throwable) {
        progressDialog.dismiss();
        showDialog("Error", throwable.getMessage(), new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Builds a GeneralDialog with a single positive button; the listener decides what happens on
     * tap, and every caller here dismisses the dialog in it.
     */
    private void showDialog(String title, String message, DialogClickListener listener) {
        GeneralDialog dialog = new GeneralDialog(getActivity());
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setButtonPositive(getString(R.string.btn_positive), listener);
        dialog.show();
    }


    /**
     * Validation runs first, so processSignUp always sees checked fields. Temp.signUpState picks
     * the server call: 0 sends the full request with the token, 1 verifies the user whose id is
     * kept in the property store.
     */
    private void onHandleClick() {
        if (validateProcess()) {
            processSignUp();
            progressDialog.show();
            switch (Temp.signUpState) {
                case 0:
                    controller.signUp(request, token);
                    break;
                case 1:
                    controller.verifyUser(PropertyUtil.getUserIdProp(), token);
                    break;
            }
        }
    }
}
