/*
 * Shows the confirmation step of a giro cash-out: once the view is built it sends the nokap and
 * pin arguments to CashOutGiroController.getInquiryCashoutGiro and shows a loading label. The
 * controller reports back through CashOutCallback. A response with results fills the account,
 * nominal, fee and total fields and keeps the item id and code, while a response without results
 * or an error shows a dialog that pops back to the previous screen. The proceed button then hands
 * id and code to ReceiptGiroFragment.
 */
package com.melvolin.fintech.ui.fragment.cashgiro;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.R;
import com.melvolin.fintech.callback.CashOutCallback;
import com.melvolin.fintech.controller.CashOutGiroController;
import com.melvolin.fintech.listener.DialogClickListener;
import com.melvolin.fintech.network.response.GiroInquiryResponse;
import com.melvolin.fintech.ui.activity.SignInActivity;
import com.melvolin.fintech.ui.fragment.BaseFragment;
import com.melvolin.fintech.util.Log;
import com.melvolin.fintech.util.WidgetUtil;

public class ConfirmationGiroFragment extends BaseFragment implements CashOutCallback {

    private View view;
    /**
     * Read from the application context once, when the class loads; it is set as the heading only
     * after a successful inquiry.
     */
    private static String title = Application.getContext().getString(R.string.cashout_giro);
    private TextView tv_title,txtCost,txtAmount,txtNoKap,txtNoAccount,txtNominal,txtNameAccount,txtKap,txtTotalAmount,loading;
    private ImageView imgClose;
    private LinearLayout btnBatal,btnProsesPay;
    /**
     * Item id and code from the inquiry result; code stays null until onSuccess receives results,
     * which keeps the proceed button inert.
     */
    private int id;
    private String code;
    private static final int SIGN_IN_SESSION_REQ_CODE = 111;
    private CashOutGiroController controller;

    public static ConfirmationGiroFragment newInstance(String param1, String param2) {
        ConfirmationGiroFragment fragment = new ConfirmationGiroFragment();
        Bundle args = new Bundle();
       
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_confirmation_giro, container, false);
        tv_title = view.findViewById(R.id.tv_title);
        imgClose = view.findViewById(R.id.iv_close);
        txtNoKap = view.findViewById(R.id.npKAP);
        txtNoAccount = view.findViewById(R.id.numberAccount);
        txtNameAccount = view.findViewById(R.id.nameAccount);
        txtNominal = view.findViewById(R.id.Nominal);
        txtKap = view.findViewById(R.id.nomorKAp);
        txtAmount=view.findViewById(R.id.textAmount);
        txtCost=view.findViewById(R.id.textAmountCost);
        txtTotalAmount=view.findViewById(R.id.tv_amout);
        btnBatal=view.findViewById(R.id.btnBtal);
        btnProsesPay=view.findViewById(R.id.btnProses);
        loading=view.findViewById(R.id.loading);
        // The controller must exist before initView, because initView starts the inquiry through
        // it straight away.
        controller = new CashOutGiroController(this);
        initView();
        return view;
    }

    private void initView() {
        // getArguments() must be non-null here, holding nokap and pin under the keys
        // FormWithdrawGiroFragment uses.
        postData(getArguments().getString("nokap"),getArguments().getString("pin"));
        btnBatal.setOnClickListener(view -> back());
        imgClose.setOnClickListener(view -> back());
        // The id and code are filled in only by a successful inquiry; until then this does nothing.
        btnProsesPay.setOnClickListener(view -> {
            if (code == null) return;
            Bundle bundle = new Bundle();
            bundle.putInt("item_id",id);
            bundle.putString("item_code",code);
            ReceiptGiroFragment nextFrag = new ReceiptGiroFragment();
            nextFrag.setArguments(bundle);
            // Replaces the frame_layout content and adds the step to the back stack, so going back
            // from the receipt returns to this screen.
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_bottom,R.anim.slide_bottom);
                transaction.replace(R.id.frame_layout, nextFrag);
                transaction.addToBackStack(null);
                transaction.commit();
        });
    }
    private void back(){
        // Pops the top back-stack entry at once; in the normal flow that leaves this screen and
        // returns to the withdrawal form.
        getFragmentManager().popBackStackImmediate();
    }


    @Override
    public void onSuccess(GiroInquiryResponse response) {
        // A response without results is treated as a refusal: its message is shown and dismissing
        // the dialog leaves this screen.
        if(response.results!=null){
            id=response.results.mItemId;
            code=response.results.mItemCode;
            tv_title.setText(title);
            txtNoKap.setText(response.results.mNoKap);
            txtNoAccount.setText(response.results.mAccountNumber);
            txtNameAccount.setText(response.results.mAccountName);
            // Each amount is turned into a string, formatted by WidgetUtil.formatDecimal and
            // prefixed with "Rp. "; mInquiry must be present for the amount and fee lines.
            txtNominal.setText("Rp. "+WidgetUtil.formatDecimal(""+response.results.mNominal));
            txtKap.setText(response.results.mKap);
            txtAmount.setText("Rp. "+WidgetUtil.formatDecimal(""+response.results.mInquiry.mNominal));
            txtCost.setText("Rp. "+WidgetUtil.formatDecimal(""+response.results.mInquiry.mBeaAdmin));
            txtTotalAmount.setText("Rp. "+WidgetUtil.formatDecimal(""+response.results.mTrxTotal));
            loading.setVisibility(View.GONE);
        }else {
            WidgetUtil.showSingleButtonDialog(getActivity(), getString(R.string.error), response.getMessage(), new DialogClickListener() {
                @Override
                public void onClick(Dialog dialog, View view) {
                    dialog.dismiss();
                    back();
                }
            });
        }

    }

    @Override
    public void onError(Throwable error) {
        // Returns early when detached, since getString and getActivity need a fragment that is
        // attached.
        if (!isAdded()) return;
        Log.d("oesa",error.toString());
        progressDialog.dismiss();
        WidgetUtil.showSingleButtonDialog(getActivity(), getString(R.string.error), error.getMessage(), new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                dialog.dismiss();
                back();
            }
        });
    }

    @Override
    public void onSessionInvalid() {
        Intent intent = new Intent(getActivity(), SignInActivity.class);
        startActivityForResult(intent, SIGN_IN_SESSION_REQ_CODE);
        progressDialog.dismiss();
    }
    private void postData(String nokap,String pin) {
        // The loading label stays visible until onSuccess hides it after filling the fields.
        loading.setVisibility(View.VISIBLE);
        controller.getInquiryCashoutGiro(nokap,pin);
    }

}
