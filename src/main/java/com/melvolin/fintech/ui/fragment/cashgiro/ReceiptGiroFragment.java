/*
 * Fetches one giro cash-out payment by item id and code, shows it as a receipt, and lets the user
 * print it on a Bluetooth printer or share it as an image. onCreateView builds the controller with
 * this fragment as callback and starts the request. onSuccess fills the receipt and stores the
 * response, which the print button reads later. Error paths show a dialog and then remove the
 * fragment. Printing works only when the host is HistoryTransactionActivity, whose adapter and
 * service it uses. The retry counter is shared by the printer callbacks across taps.
 */
package com.melvolin.fintech.ui.fragment.cashgiro;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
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
import androidx.fragment.app.FragmentTransaction;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.R;
import com.melvolin.fintech.callback.CashOutPaymentCallback;
import com.melvolin.fintech.controller.CashOutPaymentGiroController;
import com.melvolin.fintech.listener.DialogClickListener;
import com.melvolin.fintech.listener.PrinterStateListener;
import com.melvolin.fintech.network.response.GiroPaymentResponse;
import com.melvolin.fintech.ui.activity.HistoryTransactionActivity;
import com.melvolin.fintech.ui.activity.MainActivity;
import com.melvolin.fintech.ui.activity.PrinterActivity;
import com.melvolin.fintech.ui.activity.SignInActivity;
import com.melvolin.fintech.ui.fragment.BaseFragment;
import com.melvolin.fintech.util.Log;
import com.melvolin.fintech.util.PrintUtil;
import com.melvolin.fintech.util.PropertyUtil;
import com.melvolin.fintech.util.WidgetUtil;

public class ReceiptGiroFragment  extends BaseFragment implements CashOutPaymentCallback {

    private CardView printCardView;
    public Application application;

    /**
     * Null until onSuccess gets a response with non-null mResults, and set only after the fields
     * are filled.
     */
    private GiroPaymentResponse response;
    private LinearLayout btnPrint, btnSaveImage;
    private static final int SIGN_IN_SESSION_REQ_CODE = 111;
    private static final int BT_PAIRING_REQUEST =  201;

    private TextView txtNameAgent;
    private TextView txtTime;
    private TextView txtNoAcc;
    private TextView txtNameAcc;
    private TextView txtNominal;
    private TextView txtPriceProduct;
    private TextView txtCost;
    private TextView txtTotal;
    private TextView txtKap, txttitle;
    private TextView loading;
    private ImageView imgClose;

    /**
     * Counts printer-not-connected reports in a row. It resets to 0 on a connection, or after it
     * passes PrintUtil.MAX_TRY_RECONNECT.
     */
    private int retry = 0;

    /**
     * itemId goes through Integer.parseInt, so a non-numeric id throws NumberFormatException here.
     * The value is stored as an int and turned back into a string in onCreateView, so "007" is
     * sent as "7".
     */
    public static ReceiptGiroFragment newInstance(String itemId, String itemCode) {
        ReceiptGiroFragment fragment = new ReceiptGiroFragment();
        Bundle args = new Bundle();
        args.putInt("item_id", Integer.parseInt(itemId));
        args.putString("item_code", itemCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_receipt_giro, container, false);
        // The cast needs the app's own Application class as the application context.
        application = (Application) getActivity().getApplicationContext();
        // The controller reports back through this fragment's onSuccess, onError and
        // onSessionInvalid.
        CashOutPaymentGiroController paymentController = new CashOutPaymentGiroController(this);
        txtNameAgent = v.findViewById(R.id.txtAgentName);
        txtTime = v.findViewById(R.id.txtTime);
        txtNoAcc = v.findViewById(R.id.txtAccountNo);
        txtNameAcc = v.findViewById(R.id.txtNameAccount);
        txtNominal = v.findViewById(R.id.txtNominal);
        txtPriceProduct = v.findViewById(R.id.txtPriceProduct);
        txtCost = v.findViewById(R.id.txtCostAdmin);
        txtTotal = v.findViewById(R.id.txttotal);
        txtKap = v.findViewById(R.id.txtNoKap);
        txttitle = v.findViewById(R.id.tv_title);
        imgClose = v.findViewById(R.id.iv_close);
        btnPrint = v.findViewById(R.id.btnPrint);
        btnSaveImage = v.findViewById(R.id.btnImageSave);
        printCardView = v.findViewById(R.id.idCardPrint);
        loading = v.findViewById(R.id.loading);

        String item_id = String.valueOf(getArguments().getInt("item_id"));
        String item_code = getArguments().getString("item_code");
        // Hidden again only on the success branch; the error paths change its text instead.
        loading.setVisibility(View.VISIBLE);
        paymentController.getPaymentCashoutGiro(item_id, item_code);

        // Runs after every findViewById above, because the listeners it sets use those fields.
        initView();
        return v;
    }

    private void initView() {
        txttitle.setText("Resi");
        // Removing the fragment destroys its view, and onDestroyView then calls refreshPage to
        // restore the host screen.
        imgClose.setOnClickListener(v -> getFragmentManager().beginTransaction().remove(this).commit());
        // response is set only in onSuccess with a non-null result; until then print does nothing.
        btnPrint.setOnClickListener(v -> {
            if (response != null) processPrint(response.mResults.mPayment);
        });
        btnSaveImage.setOnClickListener(v -> {
            // The receipt is shared as a snapshot of the card view as it stands, so tapping before
            // onSuccess shares the unfilled layout.
            Bitmap bitmap = WidgetUtil.viewToBitmap(printCardView);
            WidgetUtil.shareRecieptFromCache(getActivity(), bitmap);
        });
    }

    @Override
    public void onSuccess(GiroPaymentResponse response) {
        // The response can arrive after the fragment is detached, when getActivity and getString
        // are no longer usable.
        if (!isAdded()) return;
        Log.d("result::","ora sukses" + response.mResults);
        // When mResults is null, the error text comes from response.getError() instead.
        if (response.mResults!=null) {
            txtNameAgent.setText(response.mResults.mAccountName);
            txtTime.setText(response.mResults.mPayment.mTransactionDate);
            txtNoAcc.setText(response.mResults.mAccountNumber);
            txtNameAcc.setText(response.mResults.mAccountName);
            txtKap.setText(response.mResults.mKap);
            // Appending "" turns the numeric field into a string for formatDecimal, and each
            // amount gets the "Rp. " prefix.
            txtNominal.setText("Rp. " + WidgetUtil.formatDecimal(response.mResults.mNominal + ""));
            txtPriceProduct.setText("Rp. " + WidgetUtil.formatDecimal(response.mResults.mPayment.mNominal + ""));
            txtCost.setText("Rp. " + WidgetUtil.formatDecimal(response.mResults.mPayment.mBeaAdmin + ""));
            txtTotal.setText("Rp. " + WidgetUtil.formatDecimal(response.mResults.mTrxTotal + ""));

            this.response = response;
            // progressDialog is inherited from BaseFragment.
            progressDialog.dismiss();
            loading.setVisibility(View.GONE);
        }else{
            loading.setText("Data tidak ditemukan");
            WidgetUtil.showSingleButtonDialog(getActivity(), getString(R.string.error), response.getError().getErrorMessage(), new DialogClickListener() {
                @Override
                public void onClick(Dialog dialog, View v) {
                    dialog.dismiss();
                    // Closes this screen and returns the host to its bottom navigation.
                    refreshPage();
                }
            });
        }
    }

    /**
     * Acts only when the host is MainActivity and some view has focus. Any exception is printed
     * and swallowed.
     */
    private void hideSoftKeyboard() {
        try {
            if (getActivity() instanceof MainActivity) {
                View view = ((MainActivity) getActivity()).getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * commitAllowingStateLoss lets the removal run even after the state is saved, as when it is
     * reached from onDestroyView. After 200 ms, MainActivity hides its fragment container and
     * shows the bottom navigation again.
     */
    public void refreshPage(){
        hideSoftKeyboard();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.remove(this).commitAllowingStateLoss();
        Application.getInstance().runOnUIThreadDelay(() -> {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).hideFragment();
                ((MainActivity) getActivity()).showBottomNavigation();
            }
        }, 200);
    }

    @Override
    public void onError(Throwable e) {
        if (!isAdded()) return;
        loading.setText("Data tidak ditemukan");
        // After the user dismisses the dialog, the fragment removes itself instead of reloading.
        WidgetUtil.showSingleButtonDialog(getActivity(), getString(R.string.error), e.getMessage(), new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View v) {
                dialog.dismiss();
                getFragmentManager().beginTransaction().remove(ReceiptGiroFragment.this).commit();
            }
        });
    }

    @Override
    public void onSessionInvalid() {
        startActivityForResult(new Intent(getActivity(), SignInActivity.class), SIGN_IN_SESSION_REQ_CODE);
        progressDialog.dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Whatever path tears down the view, the host screen is restored the same way.
        refreshPage();
    }

    /**
     * Does nothing unless the host is HistoryTransactionActivity. With Bluetooth off it asks the
     * system to enable it. With Bluetooth on it checks the printer first and prints only after the
     * user confirms.
     */
    private void processPrint(final GiroPaymentResponse.Payment data) {
        if (getActivity() instanceof HistoryTransactionActivity) {
            if (((HistoryTransactionActivity) getActivity()).mBluetoothAdapter == null) {
                // A device without Bluetooth cannot print.
                return;
            } else if (!((HistoryTransactionActivity) getActivity()).mBluetoothAdapter.isEnabled()) {
                // Printing does not continue after this request; the user must tap print again.
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), SIGN_IN_SESSION_REQ_CODE);
            } else {
                try {
                    // checkStatus reports through one of three callbacks: not connected,
                    // connecting or connected.
                    PrintUtil.checkStatus(((HistoryTransactionActivity) getActivity()).mService, new PrinterStateListener() {

                        @Override
                        public void onDeviceNotConnected(String message) {
                            // After repeated failures, forget the saved printer so a new one gets picked
                            retry++;
                            // On the fourth failure since the printer last connected the saved
                            // address is cleared, so the next dialog sends the user to choose a
                            // printer.
                            if (retry > PrintUtil.MAX_TRY_RECONNECT) {
                                // An empty address sends the dialog below down the
                                // choose-a-printer branch.
                                PropertyUtil.setPrinterAddress("");
                                retry = 0;
                            }

                            // Read after the possible reset, so a cleared address takes the
                            // choose-printer branch on this same failure.
                            final String address = PropertyUtil.getPrinterAddress();
                            if (!address.isEmpty()) {
                                // With a saved address, the message from PrintUtil is replaced by
                                // a fixed reconnect notice.
                                message = "Gagal menghubungkan dengan printer\npastikan printer anda dalam keadaan aktif\n\nMenyambungkan printer...";
                            }

                            WidgetUtil.showSingleButtonDialog(getActivity(), "Printer", message, new DialogClickListener() {
                                @Override
                                public void onClick(Dialog dialog, View v) {
                                    dialog.dismiss();
                                    if (!address.isEmpty()) {
                                        ((HistoryTransactionActivity) getActivity()).startBluetoothService();
                                        ((HistoryTransactionActivity) getActivity()).pairing(address);
                                    } else {
                                        // Opens PrinterActivity with BT_PAIRING_REQUEST so the
                                        // user can pick a printer.
                                        startActivityForResult(new Intent(getActivity(), PrinterActivity.class), BT_PAIRING_REQUEST);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onDeviceConnecting(String message) {
                            // For information only; the button just closes the dialog.
                            WidgetUtil.showSingleButtonDialog(getActivity(), "Printer", message, new DialogClickListener() {
                                @Override
                                public void onClick(Dialog dialog, View v) {
                                    dialog.dismiss();
                                }
                            });
                        }

                        @Override
                        public void onConnected(String message) {
                            retry = 0;
                            // Printing starts only on the confirm button. It sends data through
                            // the activity's mService; cancel only closes the dialog.
                            WidgetUtil.showDialog(getActivity(), "Printer", message, "Ya, Cetak", "Batalkan", new DialogClickListener() {
                                        @Override
                                        public void onClick(Dialog dialog, View v) {
                                            dialog.dismiss();
                                            PrintUtil.printCashout(getActivity(), ((HistoryTransactionActivity) getActivity()).mService, data);
                                        }
                                    },
                                    new DialogClickListener() {
                                        @Override
                                        public void onClick(Dialog dialog, View v) {
                                            dialog.dismiss();
                                        }
                                    }
                            );
                        }
                    });
                } catch (Exception e) {
                    // A failure here is only printed, and the user sees no dialog.
                    e.printStackTrace();
                }
            }
        }
    }

}
