/*
 * Shows the public profile of a master account: the id comes from the launch intent's extra or,
 * failing that, from the stored property, and a profile request is sent for it when the screen is
 * created and again on every resume or pull-to-refresh. getPublicMasterProfile starts the swipe
 * spinner, enqueues the request and fills the read-only fields from the response; every response
 * branch and the failure callback stop the spinner. A success code fills the views, an
 * invalid-session code clears the stored user data and opens sign-in, and any other outcome shows
 * a single-button error dialog.
 */
package com.melvolin.fintech.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.R;
import com.melvolin.fintech.constant.APIConstant;
import com.melvolin.fintech.listener.DialogClickListener;
import com.melvolin.fintech.network.response.ProfilePublicResponse;
import com.melvolin.fintech.ui.helper.SingleActivity;
import com.melvolin.fintech.util.PropertyUtil;
import com.melvolin.fintech.util.WidgetUtil;
import com.melvolin.fintech.widget.RGlide;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own refresh listener so that a pull gesture and onResume both go through onRefresh,
 * which reloads masterId.
 */
public class ProfileMasterActivity extends SingleActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Extra key read in onCreate; createIntent(Context, String) is the only factory here that sets
     * it.
     */
    public static final String MASTER_EXTRA = "master_extra";

    /**
     * Request code passed when sign-in is launched after the server reports an invalid session.
     */
    private static final int SIGN_IN_SESSION_REQ_CODE = 111;
    private static final String TAG = ProfileMasterActivity.class.getSimpleName();

    private ImageView ivPhotoProfile;

    private TextView usernameTx;
    private TextView aliasTx;

    private EditText nameEd;
    private EditText kantorCabangEd;
    private EditText teleponEd;
    private EditText emailEd;

    private EditText faxEd;
    private EditText npwpEd;
    private EditText provinsiEd;
    private EditText kotaEd;

    private Toolbar toolbar;

    private SwipeRefreshLayout swipeRefresh;

    /**
     * Set once in onCreate and reused by every refresh, so a pull-to-refresh always reloads the
     * same account.
     */
    private String masterId;

    /**
     * Without the extra, onCreate falls back to PropertyUtil.getMasterIdProp().
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, ProfileMasterActivity.class);
    }

    public static Intent createIntent(Context context, String masterId) {
        Intent intent = new Intent(context, ProfileMasterActivity.class);
        intent.putExtra(MASTER_EXTRA, masterId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master_detail);

        toolbar = findViewById(R.id.toolbar);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        ivPhotoProfile = findViewById(R.id.civ_profile);

        usernameTx = findViewById(R.id.tv_username);
        aliasTx = findViewById(R.id.tv_alias);
        nameEd = findViewById(R.id.et_fullname);
        kantorCabangEd = findViewById(R.id.et_kantor_cabang);
        teleponEd = findViewById(R.id.et_phone_number);
        emailEd = findViewById(R.id.et_master_agent);

        faxEd = findViewById(R.id.et_fax);
        npwpEd = findViewById(R.id.et_npwp);
        provinsiEd = findViewById(R.id.et_province);
        kotaEd = findViewById(R.id.et_city);

        swipeRefresh = findViewById(R.id.swiperefresh);
        swipeRefresh.setOnRefreshListener(this);

        // A present extra wins even if it is empty, since only null triggers the fallback to the
        // stored id.
        if (getIntent().getStringExtra(MASTER_EXTRA) != null) {
            masterId = getIntent().getStringExtra(MASTER_EXTRA);
        } else {
            masterId = PropertyUtil.getMasterIdProp();
        }
        // onResume runs right after onCreate, so on first start this request and the one from
        // onRefresh are both sent.
        getPublicMasterProfile(masterId);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the screen, including after the sign-in screen opened for an
        // expired session closes.
        onRefresh();
    }

    private void getPublicMasterProfile(String masterId) {
        try {
            swipeRefresh.setRefreshing(true);

            // The username label always shows the stored master id, not the masterId argument, so
            // it can differ from the loaded profile when an extra was supplied.
            usernameTx.setText(PropertyUtil.getMasterIdProp());

            try {
                Application.getInstance().getHttpRequest().profileMasterDetail(APIConstant.getWhiteLabel(),
                        masterId).enqueue(new Callback<ProfilePublicResponse>() {
                    @Override
                    public void onResponse(Call<ProfilePublicResponse> call, Response<ProfilePublicResponse> response) {
                        // Only a 2xx response with a parsed body reaches the error-code switch;
                        // anything else falls through to the generic dialog.
                        if (response.isSuccessful() && response.body() != null) {
                            switch (response.body().getError().getCode()) {
                                case APIConstant.ErrorCode.SUCCESS:

                                    if (response.body() != null) {

                                        ProfilePublicResponse.Data data = response.body().results;

                                        // Each field is written only when non-null, so a null
                                        // value leaves whatever text the view already had from an
                                        // earlier refresh.
                                        if (data.fullName != null) {
                                            nameEd.setText(data.fullName);
                                        }
                                        if (data.branchOfficeLevel != null) {
                                            kantorCabangEd.setText(data.branchOfficeLevel);
                                        }
                                        if (data.email != null) {
                                            emailEd.setText(data.email);
                                        }
                                        if (data.phoneNumber != null) {
                                            teleponEd.setText(data.phoneNumber);
                                        }
                                        if (data.faxNumber != null) {
                                            faxEd.setText(data.faxNumber);
                                        }
                                        if (data.npwpNumber != null) {
                                            npwpEd.setText(data.npwpNumber);
                                        }
                                        if (data.provinceName != null) {
                                            provinsiEd.setText(data.provinceName);
                                        }
                                        if (data.cityName != null) {
                                            kotaEd.setText(data.cityName);
                                        }
                                        // The image is loaded only for a non-empty filename;
                                        // otherwise ivPhotoProfile keeps its previous image.
                                        if (data.photoFilename != null && !data.photoFilename.isEmpty()) {
                                            RGlide.loadImageProfile(ProfileMasterActivity.this,
                                                    data.photoFilename, ivPhotoProfile);
                                        }

                                        // Joins the aliases with a separator between items but not
                                        // after the last, e.g. ["a", "b", "c"] becomes "a, b, c";
                                        // a null or empty list hides the label.
                                        if (data.alias != null && data.alias.size() > 0) {
                                            StringBuilder alias = new StringBuilder();
                                            for (int i = 0; i < data.alias.size(); ++i) {
                                                alias.append(data.alias.get(i));
                                                if (i < data.alias.size() - 1) {
                                                    alias.append(", ");
                                                }
                                            }
                                            aliasTx.setText(alias.toString());
                                            aliasTx.setVisibility(View.VISIBLE);
                                        } else {
                                            aliasTx.setVisibility(View.GONE);
                                        }

                                    }

                                    swipeRefresh.setRefreshing(false);
                                    break;
                                case APIConstant.ErrorCode.INVALID_SESSION:
                                    // session expired: sign in again
                                    PropertyUtil.resetUserProperty();
                                    swipeRefresh.setRefreshing(false);
                                    startActivityForResult(new Intent(ProfileMasterActivity.this, SignInActivity.class), SIGN_IN_SESSION_REQ_CODE);
                                    break;
                                default:
                                    // The server's error message goes through
                                    // WidgetUtil.getErrorMessage before being shown.
                                    String message = WidgetUtil.getErrorMessage(ProfileMasterActivity.this,
                                            response.body().getError().getErrorMessage());
                                    swipeRefresh.setRefreshing(false);
                                    showDialogError(message);
                                    break;
                            }
                        } else {
                            // An HTTP failure or an empty body shows the generic message from an
                            // empty error string, then the spinner is stopped.
                            String message = WidgetUtil.getErrorMessage(ProfileMasterActivity.this, "");
                            showDialogError(message);
                            swipeRefresh.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onFailure(Call<ProfilePublicResponse> call, Throwable t) {
                        // Network or parsing failures show the same message as the
                        // unsuccessful-response branch.
                        String message = WidgetUtil.getErrorMessage(ProfileMasterActivity.this, "");
                        showDialogError(message);
                        swipeRefresh.setRefreshing(false);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    @Override
    public void onRefresh() {
        getPublicMasterProfile(masterId);
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly with finish().
        finish();
    }

    /**
     * The dialog's single button only dismisses it; the screen stays open and the user can pull to
     * retry.
     */
    private void showDialogError(String message) {
        WidgetUtil.showSingleButtonDialog(this, "Error", message, new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                dialog.dismiss();
            }
        });
    }

}
