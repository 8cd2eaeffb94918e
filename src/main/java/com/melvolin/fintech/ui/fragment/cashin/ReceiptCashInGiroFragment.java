/*
 * Shows the receipt of a giro cash-in payment. When its view is built, it reads the sender's
 * details from the fragment arguments, posts them once through CashInGiroPaymentCrontoller, and
 * fills the receipt fields from the reply that reaches onSuccess. The arguments also serve as
 * saved state: a "sent" flag stops a second post, and the reply is kept as JSON under "receipt" so
 * a rebuilt view can show it again without a new request. Errors and failed replies show a dialog
 * whose button closes the fragment, and an invalid session opens the sign-in screen.
 */
package com.melvolin.fintech.ui.fragment.cashin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.R;
import com.melvolin.fintech.callback.CashInPaymentCallback;
import com.melvolin.fintech.controller.CashInGiroPaymentCrontoller;
import com.melvolin.fintech.network.response.GiroCashInPaymentResponse;
import com.melvolin.fintech.ui.activity.MainActivity;
import com.melvolin.fintech.ui.activity.SignInActivity;
import com.melvolin.fintech.ui.fragment.BaseFragment;
import com.melvolin.fintech.util.WidgetUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class ReceiptCashInGiroFragment extends BaseFragment implements CashInPaymentCallback {

    /**
     * Built in onCreateView with this fragment as its callback, so replies arrive in onSuccess,
     * onError or onSessionInvalid.
     */
    private CashInGiroPaymentCrontoller cashInGiroPaymentController;

    public Application application;
    private View view;
    /**
     * Status text shown while the payment is posted, hidden on a good reply, and reused for the
     * not-found message on error.
     */
    private TextView loading;

    /**
     * Request code passed when SignInActivity is started from onSessionInvalid.
     */
    private static final int SIGN_IN_SESSION_REQ_CODE   = 111;

    /**
     * The card that is turned into a bitmap when the receipt is saved as an image.
     */
    private CardView printCardView;

    private TextView txtAgentName, txtSenderName, txtNik, txtNumberHp, txtAsalDana, txtNominal, txtKet, txtNoGiro,
            txtNamaReceive,
            textAmount,textAmountCost, tvAmountTotal;


    /**
     * Sets an empty Bundle so getArguments() is not null later; initViewData reads item_id,
     * item_code and the sender keys from it, and stores the "sent" flag and the reply in it.
     */
    public static ReceiptCashInGiroFragment newInstance() {
        ReceiptCashInGiroFragment fragment = new ReceiptCashInGiroFragment();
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

        view = inflater.inflate(R.layout.fragment_receipt_cash_in_giro, container, false);
        // The controller must exist before initViewData runs, because initViewData may call
        // postData on it right away.
        cashInGiroPaymentController  = new CashInGiroPaymentCrontoller(this);
        initViewData();
        return view;
    }

    private void initViewData(){
        TextView title = view.findViewById(R.id.tv_title);
        ImageView btnClose = view.findViewById(R.id.iv_close);
        txtAgentName = view.findViewById(R.id.txtAgentName);
        txtSenderName = view.findViewById(R.id.senderName);
        txtNik = view.findViewById(R.id.txtNik);
        txtNumberHp = view.findViewById(R.id.txtnumberHp);
        txtAsalDana = view.findViewById(R.id.txtAsalDana);
        txtNominal = view.findViewById(R.id.txtNominal);
        txtKet = view.findViewById(R.id.txtKet);
        txtNamaReceive = view.findViewById(R.id.txtNamaReceive);
        textAmount = view.findViewById(R.id.textAmount);
        textAmountCost = view.findViewById(R.id.textAmountCost);
        tvAmountTotal = view.findViewById(R.id.tv_amout_total);
        txtNoGiro = view.findViewById(R.id.txtNoGiro);
        LinearLayout btnPrint = view.findViewById(R.id.btnPrint);
        LinearLayout btnImageSave = view.findViewById(R.id.btnImageSave);

        loading = view.findViewById(R.id.loading);
        printCardView = view.findViewById(R.id.idCardPrint);

        title.setText("Cetak resi");

        btnClose.setOnClickListener(view -> {
            close();
        });
        String itemId   = getArguments().getString("item_id");
        String itemCode   = getArguments().getString("item_code");
        String sndNama = getArguments().getString("name");
        String sndKTP = getArguments().getString("nik");
        String sndAddress = getArguments().getString("address");
        String sndNumber = getArguments().getString("noHp");
        String sndDana = getArguments().getString("dana");
        String sndDesc = getArguments().getString("desc");

        // The request body renames the argument keys: noHp becomes phone, dana becomes
        // source_of_funds and desc becomes description, while nik, name and address keep their
        // names.
        JsonObject jsonBody    = new JsonObject();
        jsonBody.addProperty("nik", sndKTP);
        jsonBody.addProperty("name", sndNama);
        jsonBody.addProperty("address", sndAddress);
        jsonBody.addProperty("phone", sndNumber);
        jsonBody.addProperty("source_of_funds", sndDana);
        jsonBody.addProperty("description", sndDesc);
        // The payment is sent once per item; a rebuilt view or a re-created fragment keeps the
        // "sent" flag in its arguments and does not post it again, but shows the kept receipt.
        if (!getArguments().getBoolean("sent")) {
            // The flag is set before posting, so a view rebuilt while the reply is still pending
            // does not post a second time.
            getArguments().putBoolean("sent", true);
            postData(itemId,itemCode,jsonBody);
        } else if (getArguments().getString("receipt") != null) {
            // Replays the kept reply through onSuccess, which fills the fields and stores it
            // again. When "sent" is set but no receipt was stored, for instance while the first
            // reply is pending or after an error, neither branch runs and no request is made.
            onSuccess(new Gson().fromJson(getArguments().getString("receipt"), GiroCashInPaymentResponse.class));
        }
        btnImageSave.setOnClickListener(v -> {
            // The bitmap is taken from printCardView as it is currently filled, then handed to the
            // share helper.
            Bitmap bitmap = WidgetUtil.viewToBitmap(printCardView);
            WidgetUtil.shareRecieptFromCache(getActivity(), bitmap);
        });
        // The print button closes the receipt the same way as the close icon.
        btnPrint.setOnClickListener(v -> {
              close();

        });
    }

    /**
     * Acts only inside MainActivity and only when a view holds focus; any exception from the
     * lookup is printed and not rethrown.
     */
    private void hideSoftKeyboard() {
        try {
            if (getActivity() instanceof MainActivity) {
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes this fragment at once, then after 200 ms asks MainActivity to hide the fragment area
     * and show the bottom navigation. The activity is taken before the removal, since the fragment
     * may be detached by then.
     */
    public void close() {
        hideSoftKeyboard();
        final Activity activity = getActivity();

        getFragmentManager().beginTransaction().remove(this).commit();

        // The Runnable uses the activity captured before the removal; the instanceof check also
        // skips both calls when that activity was null or is not MainActivity.
        Application.getInstance().runOnUIThreadDelay(new Runnable() {
            @Override
            public void run() {
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).hideFragment();
                    ((MainActivity) activity).showBottomNavigation();
                }
            }
        }, 200);
    }

    @Override
    public void onSuccess(GiroCashInPaymentResponse response) {
        // Nothing to show once the receipt has been closed.
        if (!isAdded()) return;
        // A reply with null results is treated as a failure, and its error message is shown in
        // place of the receipt.
        if(response.results!=null){
            // Storing the reply lets initViewData replay it after the view is rebuilt.
            getArguments().putString("receipt", new Gson().toJson(response));
            txtAgentName.setText(response.results.payment.agentName);
            txtSenderName.setText(response.results.payment.sender.name);
            txtNik.setText(response.results.payment.sender.nik);
            txtNumberHp.setText(response.results.payment.sender.phone);
            txtAsalDana.setText(response.results.payment.sender.sourceOfFunds);
            // Each amount is made into a string by concatenation before formatting, and the result
            // is prefixed with "Rp.".
            txtNominal.setText("Rp."+ WidgetUtil.formatDecimal(""+response.results.payment.cashin.amount));
            txtKet.setText(response.results.payment.sender.description);
            txtNoGiro.setText(response.results.payment.accountCgs);
            txtNamaReceive.setText(response.results.payment.accountName);
            textAmount.setText("Rp."+ WidgetUtil.formatDecimal(""+response.results.trxNominalToUser));
            textAmountCost.setText("Rp."+ WidgetUtil.formatDecimal(""+response.results.trxFeeAdminToUser));
            tvAmountTotal.setText("Rp."+ WidgetUtil.formatDecimal(""+response.results.trxTotal));
            loading.setVisibility(View.GONE);

        }else {
            WidgetUtil.showSingleButtonDialog(getActivity(), getString(R.string.error), response.getError().getErrorMessage(),
                    (dialog, v) -> {
                dialog.dismiss();
                close();
                    });
            return;
        }
    }

    @Override
    public void onError(Throwable e) {
        if (!isAdded()) return;
        // The loading text stays visible behind the error dialog, now showing the not-found
        // message.
        loading.setVisibility(View.VISIBLE);
        loading.setText("data tidak ditemukan");
        WidgetUtil.showSingleButtonDialog(getActivity(), getString(R.string.error), e.getMessage(), (dialog, v) -> {
            dialog.dismiss();
            close();
        });
    }

    @Override
    public void onSessionInvalid() {
        // The loading text is hidden, and sign-in is started for a result with
        // SIGN_IN_SESSION_REQ_CODE.
        loading.setVisibility(View.GONE);
        startActivityForResult(new Intent(getActivity(), SignInActivity.class), SIGN_IN_SESSION_REQ_CODE);
    }

    /**
     * Shows the loading text, then passes the item id, item code and body to the controller; the
     * reply comes back through the CashInPaymentCallback methods.
     */
    private void postData(String itemID, String itemCode, JsonObject jsonBody) {
        loading.setVisibility(View.VISIBLE);
        cashInGiroPaymentController.getPaymentCashInGiro(itemID,itemCode,jsonBody);

    }
}
