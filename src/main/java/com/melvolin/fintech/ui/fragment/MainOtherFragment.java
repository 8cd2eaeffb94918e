/*
 * Shows the "more" tab: a summary of the current month's commission, transaction count,
 * transaction total and bonus, plus buttons that open profile, history, fee, bonus, printer,
 * report, password, FAQ and terms screens. onCreateView builds the progress dialog and HTTP
 * service and sends both report requests, and their callbacks fill the TextViews that
 * onViewCreated binds. A swipe-to-refresh sends both requests again. Logout goes through a
 * confirmation dialog to MainOtherController, which is built with this fragment as its
 * BaseCallback. When the server reports an invalid session, the user is sent to sign-in for a
 * result, and a successful return refreshes the balance on MainActivity.
 */
package com.melvolin.fintech.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.R;
import com.melvolin.fintech.callback.BaseCallback;
import com.melvolin.fintech.constant.APIConstant;
import com.melvolin.fintech.controller.MainOtherController;
import com.melvolin.fintech.listener.DialogClickListener;
import com.melvolin.fintech.manager.RemoteConfigManager;
import com.melvolin.fintech.network.APIInterface;
import com.melvolin.fintech.network.response.BonusReportResponse;
import com.melvolin.fintech.network.response.CommisionReportResponse;
import com.melvolin.fintech.ui.activity.BonusActivity;
import com.melvolin.fintech.ui.activity.ChangePasswordActivity;
import com.melvolin.fintech.ui.activity.HistoryTransactionActivity;
import com.melvolin.fintech.ui.activity.ListCommisionActivity;
import com.melvolin.fintech.ui.activity.MainActivity;
import com.melvolin.fintech.ui.activity.PrinterActivity;
import com.melvolin.fintech.ui.activity.ProfileActivity;
import com.melvolin.fintech.ui.activity.ProfileMasterActivity;
import com.melvolin.fintech.ui.activity.ReportBonusActivity;
import com.melvolin.fintech.ui.activity.ReportCommisionActivity;
import com.melvolin.fintech.ui.activity.SignInActivity;
import com.melvolin.fintech.ui.activity.WebviewActivity;
import com.melvolin.fintech.util.DateUtil;
import com.melvolin.fintech.util.PropertyUtil;
import com.melvolin.fintech.util.WidgetUtil;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainOtherFragment extends Fragment implements View.OnClickListener, BaseCallback,
        SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = MainOtherFragment.class.getSimpleName();
    /**
     * Used by onSessionInvalid to start sign-in and matched in onActivityResult, so only that
     * sign-in's result triggers a balance refresh.
     */
    private static final int SIGN_IN_SESSION_REQ_CODE = 111;

    /**
     * Public summary fields, written by the report callbacks. They stay null until onViewCreated
     * binds them.
     */
    public TextView tvDate;
    public TextView tvCommision;
    public TextView tvBonus;
    public TextView tvTransaction;
    public TextView tvTotalTransaction;

    private TextView tvAppVersion;
    private LinearLayout btnEditProfile;
    private LinearLayout btnProfileMaster;
    private LinearLayout btnHistory;
    private LinearLayout btnFee;
    private LinearLayout btnBonus;
    private LinearLayout btnLogout;
    private LinearLayout btnChangePass;
    private LinearLayout btnTnC;
    private LinearLayout btnFAQ;
    private LinearLayout btnPrinter;
    private LinearLayout btnReportCommission;
    private LinearLayout btnReportBonus;

    /**
     * Filled from remote config in onViewCreated and handed unchanged to WebviewActivity by the
     * FAQ and terms buttons.
     */
    private String urlTNC;
    private String urlFAQ;

    /**
     * Shown while logout runs. enabledProgressDialog toggles it, and onSuccess, onError and
     * onSessionInvalid close it.
     */
    private ProgressDialog progressDialog;
    private MainOtherController controller;
    private SwipeRefreshLayout swipeRefresh;

    private APIInterface service;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The controller gets this fragment as its BaseCallback, which is how logout results reach
        // onSuccess, onError and onSessionInvalid.
        controller = new MainOtherController(this);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        Application.getInstance();
        // The service must be set before the two report calls below, because both build their Call
        // from it.
        service = Application.getHttpRequest();

        // Both requests are asynchronous. On Android, Retrofit delivers the callbacks on the main
        // thread, which is after onViewCreated has bound the TextViews they write.
        getCommisionReport();
        getBonusReport();
        return inflater.inflate(R.layout.fragment_more, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnEditProfile = view.findViewById(R.id.btn_edit_profile);
        btnProfileMaster = view.findViewById(R.id.btn_master_profile);
        btnProfileMaster.setOnClickListener(this);
        btnEditProfile.setOnClickListener(this);
        btnHistory = view.findViewById(R.id.btn_history);
        btnHistory.setOnClickListener(this);
        btnFee = view.findViewById(R.id.btn_fee);
        btnFee.setOnClickListener(this);
        btnBonus = view.findViewById(R.id.btn_bonus);
        btnBonus.setOnClickListener(this);
        btnLogout = view.findViewById(R.id.btn_logout);
        btnLogout.setOnClickListener(this);
        btnChangePass = view.findViewById(R.id.btn_change_pass);
        btnChangePass.setOnClickListener(this);
        btnFAQ = view.findViewById(R.id.btn_faq);
        btnFAQ.setOnClickListener(this);
        btnTnC = view.findViewById(R.id.btn_tnc);
        btnTnC.setOnClickListener(this);
        btnPrinter = view.findViewById(R.id.btn_print);
        btnPrinter.setOnClickListener(this);
        btnReportBonus = view.findViewById(R.id.btn_report_bonus);
        btnReportBonus.setOnClickListener(this);
        btnReportCommission = view.findViewById(R.id.btn_report_commision);
        btnReportCommission.setOnClickListener(this);
        tvAppVersion = view.findViewById(R.id.tv_app_version);
        tvDate = view.findViewById(R.id.tv_date);
        tvCommision = view.findViewById(R.id.tv_comission);
        tvBonus = view.findViewById(R.id.tv_bonus);
        tvTransaction = view.findViewById(R.id.tv_transaction);
        tvTotalTransaction = view.findViewById(R.id.tv_total_trasaction);



        // Either value is used as-is when a button is tapped. Nothing here checks it.
        urlTNC = RemoteConfigManager.getInstance().get("tnc_url");
        urlFAQ = RemoteConfigManager.getInstance().get("faq_url");

        swipeRefresh = view.findViewById(R.id.swiperefresh);
        swipeRefresh.setOnRefreshListener(this);

        try {
            // Puts the current month in the date label as a placeholder until the commission
            // report supplies its own month. The two-digit "MM, yyyy" string is parsed again so it
            // prints as the full month name and the year.
            String monthYear = DateUtil.getCurrentDate("MM") + ", " + DateUtil.getCurrentDate("yyyy");
            tvDate.setText(DateUtil.getFormatDate(monthYear, "MM, yyyy", "MMMM, yyyy"));

            // Only NameNotFoundException is caught. The version line reads "Versi " followed by
            // the installed versionName.
            PackageManager manager = getActivity().getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    getActivity().getPackageName(), 0);
            tvAppVersion.setText("Versi " + info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the stored session id with the current year and month. The try covers only building
     * and enqueuing the call, not the callbacks, which run later.
     */
    private void getCommisionReport(){
        try{
            HashMap<String, String> param = new HashMap<>();
            param.put("session_id", PropertyUtil.getSessionIdProp());
            Call<CommisionReportResponse> call = service.getCommisionReport(param,
                    DateUtil.getCurrentDate("yyyy"), DateUtil.getCurrentDate("MM"));

            call.enqueue(new Callback<CommisionReportResponse>() {
                @Override
                public void onResponse(Call<CommisionReportResponse> call, Response<CommisionReportResponse> response) {
                    if (response.isSuccessful()){
                        // body() is dereferenced here, before the null check inside case 0, so
                        // that later check can never guard this read. A month without data shows
                        // zeros, as code 2007 does.
                        int responseCode = response.body().getError().getCode();
                        // The remap sends an empty data list to the EMPTY_LIST branch, so the
                        // SUCCESS branch never calls get(0) on an empty list.
                        if (responseCode == APIConstant.ErrorCode.SUCCESS && response.body().report.data.isEmpty()) responseCode = APIConstant.ErrorCode.EMPTY_LIST;
                        switch (responseCode){
                            case APIConstant.ErrorCode.SUCCESS:
                                if (response.body() != null){
                                    // Only the first entry of data is shown.
                                    CommisionReportResponse.Data data = response.body().report.data.get(0);

                                    // The server's reportMonth and reportYear replace the
                                    // placeholder date set in onViewCreated. Amounts go through
                                    // WidgetUtil.formatDecimal and get an "Rp." prefix, while the
                                    // event count is shown raw.
                                    String monthYear = data.reportMonth + ", " + data.reportYear;
                                    tvDate.setText(DateUtil.getFormatDate(monthYear, "MM, yyyy","MMMM, yyyy"));
                                    tvCommision.setText("Rp."+ WidgetUtil.formatDecimal(String.valueOf(data.totalCommissionReceived)));
                                    tvTransaction.setText(String.valueOf(data.totalTrxEvent));
                                    tvTotalTransaction.setText("Rp."+WidgetUtil.formatDecimal(String.valueOf(data.totalTrxPrice)));
                                }
                                break;
                            case APIConstant.ErrorCode.EMPTY_LIST:
                                tvCommision.setText("Rp.0");
                                tvTransaction.setText("0");
                                tvTotalTransaction.setText("Rp.0");
                                break;
                            // Clears the stored user data and opens sign-in. onSessionInvalid
                            // resets the properties a second time before starting SignInActivity.
                            case APIConstant.ErrorCode.INVALID_SESSION:
                                PropertyUtil.resetUserProperty();
                                onSessionInvalid();
                                break;
                            // Any other server code shows the same zero values as EMPTY_LIST.
                            default:
                                tvCommision.setText("Rp.0");
                                tvTransaction.setText("0");
                                tvTotalTransaction.setText("Rp.0");
                                break;
                        }
                    }
                    // Runs for every response, including non-2xx ones, which leave the summary
                    // texts as they were.
                    swipeRefresh.setRefreshing(false);
                }

                @Override
                public void onFailure(Call<CommisionReportResponse> call, Throwable t) {
                    // A network failure shows zeros and also stops the refresh spinner.
                    tvCommision.setText("Rp.0");
                    tvTransaction.setText("0");
                    tvTotalTransaction.setText("Rp.0");
                    swipeRefresh.setRefreshing(false);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Same session id, year and month as the commission request. This callback never touches
     * swipeRefresh, so the spinner stops on the commission response alone.
     */
    private void getBonusReport(){
        HashMap<String, String> param = new HashMap<>();
        param.put("session_id", PropertyUtil.getSessionIdProp());
        Call<BonusReportResponse> call = service.getBonusReport(param,
                DateUtil.getCurrentDate("yyyy"), DateUtil.getCurrentDate("MM"));

        call.enqueue(new Callback<BonusReportResponse>() {
            @Override
            public void onResponse(Call<BonusReportResponse> call, Response<BonusReportResponse> response) {
                // A non-2xx response leaves the bonus text unchanged.
                if (response.isSuccessful()){
                    int responseCode = response.body().getError().getCode();
                    // Defaults to "0". Any non-success code, or an exception while reading the
                    // first list entry (such as an empty list), therefore shows the formatted
                    // zero.
                    String totalBonus = "0";
                    if (responseCode==APIConstant.ErrorCode.SUCCESS){
                        try{
                            // Appending "" turns the numeric field into the String that
                            // formatDecimal takes. Only the first list entry counts.
                            totalBonus = response.body().report.list.get(0).totalBonusReceived+"";
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    tvBonus.setText("Rp."+WidgetUtil.formatDecimal(totalBonus));


                }
            }

            @Override
            public void onFailure(Call<BonusReportResponse> call, Throwable t) {
                tvBonus.setText("Rp.0");
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Each button id maps to one screen. Logout is the only case that asks for confirmation
        // first, and unknown ids do nothing.
        switch (view.getId()) {
            case R.id.btn_edit_profile:
                startActivity(new Intent(getActivity(), ProfileActivity.class));
                break;
            case R.id.btn_master_profile:
                startActivity(new Intent(getActivity(), ProfileMasterActivity.class));
                break;
            case R.id.btn_history:
                startActivity(new Intent(getActivity(), HistoryTransactionActivity.class));
                break;
            case R.id.btn_fee:
                startActivity(new Intent(getActivity(), ListCommisionActivity.class));
                break;
            case R.id.btn_bonus:
                startActivity(new Intent(getActivity(), BonusActivity.class));
                break;
            case R.id.btn_print:
                startActivity(new Intent(getActivity(), PrinterActivity.class));
                break;
            case R.id.btn_logout:
                showLogoutDialog();
                break;
            case R.id.btn_change_pass:
                startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
                break;
            case R.id.btn_faq:
                // The title is fixed and the URL comes from remote config.
                startActivity(WebviewActivity.createIntent(getActivity(), "FAQ", urlFAQ));
                break;
            case R.id.btn_tnc:
                startActivity(WebviewActivity.createIntent(getActivity(), "Term and Condition", urlTNC));
                break;
            case R.id.btn_report_bonus:
                startActivity(new Intent(getActivity(), ReportBonusActivity.class));
                break;
            case R.id.btn_report_commision:
                startActivity(new Intent(getActivity(), ReportCommisionActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and RESULT_OK must match. The balance is refreshed only when the
        // host is MainActivity.
        if (requestCode == SIGN_IN_SESSION_REQ_CODE && resultCode == Activity.RESULT_OK) {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).setBalance();
            }
        }
    }

    @Override
    public void onRefresh() {
        try{
            // The spinner is switched on explicitly as well as by the gesture. Only the commission
            // callbacks turn it off again.
            swipeRefresh.setRefreshing(true);
            getCommisionReport();
            getBonusReport();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onSuccess(ArrayList arrayList) {
        enabledProgressDialog(false);
        if (getActivity() instanceof MainActivity) {
            getActivity().finish();
        }

        startActivity(new Intent(getActivity(), SignInActivity.class));
    }

    @Override
    public void onError(Throwable throwable) {
        // Any error from the controller closes the progress dialog and shows a fixed
        // connection-error message with a single dismiss button.
        enabledProgressDialog(false);
        WidgetUtil.showSingleButtonDialog(getActivity(), null,
                "Terjadi kesalahan saat menghubungkan ke server, silahkan coba beberapa saat lagi",
                new DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View v) {
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public void onSessionInvalid() {
        enabledProgressDialog(false);
        PropertyUtil.resetUserProperty();
        startActivityForResult(new Intent(getActivity(), SignInActivity.class), SIGN_IN_SESSION_REQ_CODE);
    }

    /**
     * The positive button calls controller.logout() and then shows the progress dialog. The
     * negative button only closes the confirmation.
     */
    private void showLogoutDialog() {
        WidgetUtil.showDialog(
                getActivity(), "Konfirmasi", "Apakah anda yakin\ningin keluar dari aplikasi?",
                getString(R.string.btn_positive), getString(R.string.btn_negative),
                new DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View v) {
                        controller.logout();
                        dialog.dismiss();
                        enabledProgressDialog(true);
                    }
                }, new DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View v) {
                        dialog.dismiss();
                    }
                }
        );
    }

    /**
     * The server name appears only in the message text. The positive button runs the same logout
     * sequence as showLogoutDialog.
     */
    private void showSwitchDialog(String server) {
        WidgetUtil.showDialog(
                getActivity(), "Konfirmasi", "Ubah ke server " + server + "?",
                getString(R.string.btn_positive), getString(R.string.btn_negative),
                new DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View v) {
                        controller.logout();
                        dialog.dismiss();
                        enabledProgressDialog(true);
                    }
                }, new DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View v) {
                        dialog.dismiss();
                    }
                }
        );
    }

    /**
     * Checking isShowing first means repeated calls never show the dialog twice and never dismiss
     * a dialog that is already hidden.
     */
    private void enabledProgressDialog(boolean state) {
        if (state) {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } else {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
