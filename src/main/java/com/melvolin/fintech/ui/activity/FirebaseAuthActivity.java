/*
 * Shows the +62 number to verify, takes the SMS code the user types, and hands the number and code
 * to FirebaseAuth. The value that call returns goes back to the caller with the country code and
 * the national number. No result is set until the code field passes validation, so leaving the
 * screen before then sets none here.
 */
package com.melvolin.fintech.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.auth.FirebaseAuth;
import com.melvolin.fintech.R;
import com.melvolin.fintech.constant.AppConstant;
import com.melvolin.fintech.ui.helper.SingleActivity;
import com.melvolin.fintech.util.WidgetUtil;

/**
 * Verifies the registering phone number with the code the user got by SMS, through Firebase phone
 * sign-in. It returns RESULT_OK with the country code "62", the national number as given and the
 * ID token (AppConstant.FIREBASE_*_AUTH extras).
 */
public class FirebaseAuthActivity extends SingleActivity {

    private static final String ARG_PHONE = "phone";
    /**
     * Used both in the displayed +62 number and as the country-code extra, so changing it changes
     * both.
     */
    private static final String COUNTRY_CODE = "62";

    private String phone;
    private EditText etCode;
    private Button btnVerify;

    /**
     * phone is the national number without the leading 62 or 0, e.g. "8123456789".
     */
    public static Intent createIntent(Context context, String phone) {
        Intent intent = new Intent(context, FirebaseAuthActivity.class);
        intent.putExtra(ARG_PHONE, phone);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firebase_auth);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Verifikasi Nomor HP");
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
        setupToolbar(toolbar);

        // May be null when the intent was not built with createIntent; the shown number would then
        // read "+62null".
        phone = getIntent().getStringExtra(ARG_PHONE);

        TextView tvPhone = findViewById(R.id.tv_phone);
        tvPhone.setText(fullPhoneNumber());

        etCode = findViewById(R.id.et_code);
        btnVerify = findViewById(R.id.btn_verify);
        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty code only marks the field with an error; the screen stays open.
                if (!WidgetUtil.validateEditText(etCode)) {
                    etCode.setError("Kode verifikasi tidak boleh kosong");
                    return;
                }
                // The full international number goes to Firebase, but the result below carries the
                // national number and country code separately.
                String token = FirebaseAuth.getInstance().signInWithPhoneNumber(fullPhoneNumber(),
                        etCode.getText().toString().trim());
                Intent result = new Intent();
                result.putExtra(AppConstant.FIREBASE_COUNTRY_CODE_AUTH, COUNTRY_CODE);
                result.putExtra(AppConstant.FIREBASE_PHONE_AUTH, phone);
                result.putExtra(AppConstant.FIREBASE_TOKEN_AUTH, token);
                // RESULT_OK with all three extras is the only result this screen sets before
                // finishing.
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    /** "+62" followed by the national number, e.g. "+628123456789". */
    private String fullPhoneNumber() {
        return "+" + COUNTRY_CODE + phone;
    }
}
