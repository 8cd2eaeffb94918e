/*
 * Lets the user set a new password after checking that the two entered fields are equal. Both
 * values go to ProfileController.changePassword, and the controller answers through the
 * BaseCallback methods registered in onCreate. Success and error both show a single-button dialog
 * whose button also closes the screen. An invalid session opens SignInActivity, and a successful
 * sign-in resubmits the values still in the fields. The inherited progressDialog shows while a
 * request is pending.
 */
package com.melvolin.fintech.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.melvolin.fintech.R;
import com.melvolin.fintech.callback.BaseCallback;
import com.melvolin.fintech.controller.ProfileController;
import com.melvolin.fintech.listener.DialogClickListener;
import com.melvolin.fintech.ui.helper.SingleActivity;
import com.melvolin.fintech.util.WidgetUtil;

import java.util.ArrayList;

public class ChangePasswordActivity extends SingleActivity implements BaseCallback {

    private EditText etNewPassword, etConfirmPassword;
    private Button btnChnagePassword;
    /**
     * Request code for sign-in, so its result can trigger a resubmission.
     */
    private static final int SIGN_IN_SESSION_REQ_CODE = 101;
    private ProfileController controller;

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        controller = new ProfileController(this);
        // The callback must be set before any request, or its result has no receiver.
        controller.setCallback(this);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        etNewPassword = findViewById(R.id.et_new_password);
        etConfirmPassword = findViewById(R.id.et_confirm_password);

        btnChnagePassword = findViewById(R.id.btn_change_password);
        btnChnagePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The retry reads the fields again rather than keeping earlier values.
        if(requestCode == SIGN_IN_SESSION_REQ_CODE && resultCode == RESULT_OK) changePassword();
    }

    @Override
    public void onSuccess(ArrayList data) {
        showProgressDialog(false);
        showDialog("Password telah berhasil dirubah. Silahkan login menggunakan password baru anda");
    }

    @Override
    public void onError(Throwable throwable) {
        showProgressDialog(false);
        // The controller's message is shown as is; dismissing the dialog finishes the screen, so
        // retrying means opening it again.
        showDialog(throwable.getMessage());
    }

    @Override
    public void onSessionInvalid() {
        showProgressDialog(false);
        startActivityForResult(new Intent(this, SignInActivity.class), SIGN_IN_SESSION_REQ_CODE);
    }

    /**
     * Equality is the only check made here. On a mismatch, the error is set on the confirm field
     * and no request is sent.
     */
    private void changePassword() {
        try {
            String confirm_password = etConfirmPassword.getText().toString();
            String new_password = etNewPassword.getText().toString();
            if(!confirm_password.equals(new_password)){
                etConfirmPassword.setError(getString(R.string.password_not_match));
            }else{
                showProgressDialog(true);
                controller.changePassword(new_password, confirm_password);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used for both success and error, so closing the dialog always ends the activity.
     */
    private void showDialog(String message){
        WidgetUtil.showSingleButtonDialog(this, getString(R.string.confirmation), message,
                new DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View v) {
                        dialog.dismiss();
                        finish();
                    }
                });

    }

    /**
     * Does nothing when progressDialog is null, and shows or dismisses it only when its current
     * state differs.
     */
    private void showProgressDialog(boolean status){
        if(progressDialog != null){
            if(status){
                if(!progressDialog.isShowing()) progressDialog.show();
            }else {
                if(progressDialog.isShowing()) progressDialog.dismiss();
            }
        }
    }
}
