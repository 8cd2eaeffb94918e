/*
 * Confirms a giro cash deposit. On creation it sends the giro number, amount and description from
 * its arguments to the cash-in controller as an inquiry. onSuccess shows the inquiry summary and
 * keeps the returned item id and code. The process button forwards these, along with the sender
 * details typed on this screen, to ReceiptCashInGiroFragment. An empty response or an error shows
 * a dialog and pops back to the previous screen.
 */
package com.melvolin.fintech.ui.fragment.cashin;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.melvolin.fintech.R;
import com.melvolin.fintech.callback.CashInCallback;
import com.melvolin.fintech.controller.CashInGiroCrontoller;
import com.melvolin.fintech.network.response.GiroCashInInquiryResponse;
import com.melvolin.fintech.ui.activity.SignInActivity;
import com.melvolin.fintech.ui.fragment.BaseFragment;
import com.melvolin.fintech.util.WidgetUtil;
import com.google.android.material.textfield.TextInputEditText;

public class ConfirmTransGiroFragment extends BaseFragment implements CashInCallback {

    private View view;
    private static final int SIGN_IN_SESSION_REQ_CODE = 111;

    private TextView txtAgentName,txtNoGiro,txtAccountName,txtNominal,txtKet;
    private TextInputEditText  editAsalDana, editNik, editSenderName, editAddress, editNohp;
    private TextView loading;
    private CashInGiroCrontoller cashInGiroController;
    /**
     * Both stay null until the inquiry succeeds; the process button checks item_code for this.
     */
    private String item_id, item_code;

    /**
     * Sets an empty bundle. The keys initView reads must come from a caller that fills them, as
     * CashLessGiroFragment does.
     */
    public static ConfirmTransGiroFragment newInstance() {
        ConfirmTransGiroFragment fragment = new ConfirmTransGiroFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_confirm_trans_giro, container, false);
        // Must exist before initView, because getData uses it.
        cashInGiroController = new CashInGiroCrontoller(this);
        initView();
        return view;
    }

    private void initView() {
        // Runs first because getData shows the loading view, which is bound here.
        initViewData();
        String account_cgs = getArguments().getString("account_cgs");
        String amount = getArguments().getString("amount");
        String description = getArguments().getString("description");

        getData(account_cgs,amount,description);

        TextView txttitle = view.findViewById(R.id.tv_title);
        ImageView imgClose = view.findViewById(R.id.iv_close);
        LinearLayout btnProses = view.findViewById(R.id.btnProses);
        LinearLayout btnBatal = view.findViewById(R.id.btnBtal);

        txttitle.setText("Konfirmasi Transaksi");
        btnProses.setOnClickListener(v -> {
            // Until the inquiry has returned an item there is nothing to pay.
            if (item_code == null) return;
            Bundle bundle = new Bundle();
            ReceiptCashInGiroFragment receiptFragment = new ReceiptCashInGiroFragment();

            // item_id was built from the response with String.valueOf, so an itemId of 42 travels
            // as "42".
            bundle.putString("item_id",item_id);
            bundle.putString("item_code",item_code);
            bundle.putString("name",editSenderName.getText().toString());
            bundle.putString("nik",editNik.getText().toString());
            bundle.putString("address", editAddress.getText().toString());
            bundle.putString("noHp", editNohp.getText().toString());
            bundle.putString("dana", editAsalDana.getText().toString());
            // The description comes from this fragment's arguments, not from the inquiry response.
            bundle.putString("desc", description);

            receiptFragment.setArguments(bundle);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_bottom, R.anim.slide_bottom);
            transaction.replace(R.id.frame_layout, receiptFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        });
        btnBatal.setOnClickListener(v -> back());
        imgClose.setOnClickListener(v -> back());
    }
    private void initViewData() {
        txtAgentName = view.findViewById(R.id.textAgentName);
        txtNoGiro = view.findViewById(R.id.txtNoGiro);
        txtAccountName = view.findViewById(R.id.txtAsalDana);
        txtNominal = view.findViewById(R.id.txtNominal);
        txtKet = view.findViewById(R.id.txtKet);

        editSenderName = view.findViewById(R.id.senderName);
        editNik = view.findViewById(R.id.NoNIK);
        editAddress = view.findViewById(R.id.editAddress);
        editNohp = view.findViewById(R.id.editNohp);
        editAsalDana = view.findViewById(R.id.editAsalDana);
        loading = view.findViewById(R.id.loading);

    }
    private void back() {
        // Pops synchronously back to the previous back-stack entry, such as the input form.
        getFragmentManager().popBackStackImmediate();
    }
    @Override
    public void onSuccess(GiroCashInInquiryResponse response) {
        if (!isAdded()) return;
        // A non-null response is assumed to carry results with inquiry and cashin filled.
        if (response!=null){
            loading.setVisibility(View.GONE);
            item_id= String.valueOf(response.results.itemId);
            item_code= response.results.itemCode;
            txtAgentName.setText(response.results.inquiry.agentName);
            txtNoGiro.setText(response.results.inquiry.accountCgs);
            txtAccountName.setText(response.results.inquiry.accountName);
            // The amount is appended to "" to make a string for formatDecimal, then prefixed with
            // "Rp.".
            txtNominal.setText("Rp."+ WidgetUtil.formatDecimal(response.results.cashin.amount+""));
            txtKet.setText(response.results.cashin.description);
        }else{
            WidgetUtil.showSingleButtonDialog(getActivity(), getString(R.string.error), "data tidak ditemukan", (dialog, which) -> {
                dialog.dismiss();
                back();
            });
        }
    }

    @Override
    public void onError(Throwable e) {
        if (!isAdded()) return;
        // The loading view stays visible with the error text until back() pops the screen.
        loading.setVisibility(View.VISIBLE);
        loading.setText("data tidak ditemukan");
        WidgetUtil.showSingleButtonDialog(getActivity(), getString(R.string.error), e.getMessage(), (dialog, which) -> {
            dialog.dismiss();
            back();
        });
    }

    @Override
    public void onSessionInvalid() {
        loading.setVisibility(View.GONE);
        startActivityForResult(new Intent(getActivity(), SignInActivity.class), SIGN_IN_SESSION_REQ_CODE);
    }
    /**
     * Shows the loading view before the request; onSuccess hides it.
     */
    private void getData(String number,String nominal,String ket) {
        loading.setVisibility(View.VISIBLE);
        cashInGiroController.postDataIn(number,nominal,ket);
    }
}
