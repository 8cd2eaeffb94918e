/*
 * Runs sign-up as a sequence of four fragments in one container, starting at phone verification.
 * navigateOtp trims the entered number and starts FirebaseAuthActivity; a successful result stores
 * the token and the full phone number in public fields and moves to the account step.
 * setCurrentFragment adds or shows the chosen fragment, hides all others and updates the step
 * buttons, so the fragments read and advance the shared state through the public fields and
 * methods. Destroying the activity resets Temp.signUpState to 0.
 */
package com.melvolin.fintech.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melvolin.fintech.R;
import com.melvolin.fintech.ui.fragment.SignUpAccountFragment;
import com.melvolin.fintech.ui.fragment.SignUpPhoneVerifyFragment;
import com.melvolin.fintech.ui.fragment.SignUpProfileFragment;
import com.melvolin.fintech.ui.fragment.SignUpUploadPhotoFragment;
import com.melvolin.fintech.ui.helper.SingleActivity;
import com.melvolin.fintech.ui.helper.Temp;

import java.util.List;

public class RegisterActivity extends SingleActivity {

    private static final String TAG = RegisterActivity.class.getSimpleName();
    /**
     * Results with this code are received but not acted on.
     */
    private static final int ACCOUNTKIT_REQUEST_CODE = 99;
    private static final int FIREBASE_REQUEST_CODE = 98;

    /**
     * Public so the sign-up fragments can read the verification token and phone number set after
     * phone verification.
     */
    public String token;
    public String phoneNumber;
    /**
     * Holds the raw number typed on the verification step; navigateOtp requires it to be non-null.
     */
    public String tempPhoneNumber;

    private Button btnVerify;
    private Button btnAccount;
    private Button btnPhoto;
    private Button btnProfile;
    public SignUpPhoneVerifyFragment signUpPhoneVerifyFragment;
    public SignUpAccountFragment signUpAccountFragment;
    public SignUpUploadPhotoFragment signUpUploadPhotoFragment;
    public SignUpProfileFragment signUpProfile;
    private Fragment currentFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Registrasi");
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
        setupToolbar(toolbar);

        btnVerify = findViewById(R.id.btn_verify);
        btnAccount = findViewById(R.id.btn_account);
        btnPhoto = findViewById(R.id.btn_photo);
        btnProfile = findViewById(R.id.btn_profile);
        initFragment();
        // The flow always opens on phone verification.
        setCurrentFragment(signUpPhoneVerifyFragment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case ACCOUNTKIT_REQUEST_CODE:
                break;
            case FIREBASE_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // The country code and number extras are concatenated and prefixed with "+",
                    // e.g. "62" and "8123" become "+628123"; a non-OK result leaves the current
                    // step and phoneNumber unchanged.
                    String phoneNumber = data.getStringExtra("firebase_country_code_auth") +
                            data.getStringExtra("firebase_phone_auth");
                    token = data.getStringExtra("firebase_token_auth");
                    this.phoneNumber = "+" + phoneNumber;
                    setCurrentFragment(signUpAccountFragment);
                }
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the shared sign-up step counter so a later registration does not start from a
        // leftover value.
        Temp.signUpState = 0;
    }

    /**
     * Creates each step fragment only if it does not exist yet, so setCurrentFragment can reuse
     * the same instances.
     */
    private void initFragment() {
        if (signUpAccountFragment == null) {
            signUpAccountFragment = new SignUpAccountFragment();
        }
        if (signUpProfile == null) {
            signUpProfile = new SignUpProfileFragment();
        }
        if (signUpPhoneVerifyFragment == null) {
            signUpPhoneVerifyFragment = new SignUpPhoneVerifyFragment();
        }
        if (signUpUploadPhotoFragment == null) {
            signUpUploadPhotoFragment = new SignUpUploadPhotoFragment();
        }
    }

    /**
     * The button state is updated before the transaction, from the newly assigned currentFragment.
     */
    public void setCurrentFragment(Fragment fragment) {
        currentFragment = fragment;
        setupResgisterState();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction mTransaction = fragmentManager.beginTransaction();
        // A fragment is added the first time it is shown and only re-shown afterwards, so its
        // state survives switching between steps.
        if (!fragment.isAdded()) {
            mTransaction.add(R.id.fl_register, fragment);
        } else {
            mTransaction.show(fragment);
        }

        List<Fragment> fragmentList = fragmentManager.getFragments();
        if (fragmentList != null) {
            // Hides every other fragment the manager holds, so only the chosen step is visible.
            for (Fragment f : fragmentList) {
                if (f != fragment) {
                    mTransaction.hide(f);
                }
            }
        }
        // Allows the switch to commit even after state is saved, which can happen when it is
        // triggered from onActivityResult.
        mTransaction.commitAllowingStateLoss();
    }

    public void navigateOtp() {
        // phoneNumber keeps the untrimmed input until a successful verification result replaces
        // it.
        phoneNumber = tempPhoneNumber;
        // strip the country code or leading zero before starting the OTP screen
        if (tempPhoneNumber.startsWith("62")) {
            // Only one prefix is removed: "628123" becomes "8123" and "08123" becomes "8123"; a
            // number with neither prefix is passed unchanged.
            tempPhoneNumber = tempPhoneNumber.substring(2);
        } else if (tempPhoneNumber.startsWith("0")) {
            tempPhoneNumber = tempPhoneNumber.substring(1);
        }

        startActivityForResult(FirebaseAuthActivity.createIntent(this, tempPhoneNumber), FIREBASE_REQUEST_CODE);

    }

    /**
     * Buttons are enabled cumulatively: each step enables its own button and those of earlier
     * steps (verify, account, photo, profile), and disables later ones; an unrecognised fragment
     * leaves them unchanged.
     */
    private void setupResgisterState() {
        if (currentFragment instanceof SignUpPhoneVerifyFragment) {
            btnVerify.setEnabled(true);
            btnPhoto.setEnabled(false);
            btnAccount.setEnabled(false);
            btnProfile.setEnabled(false);

        } else if (currentFragment instanceof SignUpAccountFragment) {
            btnVerify.setEnabled(true);
            btnAccount.setEnabled(true);
            btnPhoto.setEnabled(false);
            btnProfile.setEnabled(false);

        } else if (currentFragment instanceof SignUpUploadPhotoFragment) {
            btnVerify.setEnabled(true);
            btnAccount.setEnabled(true);
            btnPhoto.setEnabled(true);
            btnProfile.setEnabled(false);

        } else if (currentFragment instanceof SignUpProfileFragment) {
            btnVerify.setEnabled(true);
            btnPhoto.setEnabled(true);
            btnAccount.setEnabled(true);
            btnProfile.setEnabled(true);
        }
    }


}
