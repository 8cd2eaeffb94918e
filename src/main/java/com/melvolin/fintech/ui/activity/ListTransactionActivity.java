/*
 * Shows the cash-out transaction history for a date range passed in through navigate, with per-row
 * actions to email a complaint, view or share a receipt, and print over Bluetooth. onRefresh calls
 * getData, which asks HistoryController.searchHistory for "cashout" entries spanning whole days.
 * Results come back through the HistoryCallback methods, and the nextPage they carry drives
 * load-more. Printing uses the Bluetooth adapter and service of PrinterHostActivity: processPrint
 * checks the printer and then prints after confirmation, retries the saved printer, or sends the
 * user to PrinterActivity, whose result pairs the new printer. retry counts failed connections
 * across print attempts and clears the saved printer once PrintUtil.MAX_TRY_RECONNECT is reached.
 */
package com.melvolin.fintech.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.R;
import com.melvolin.fintech.callback.HistoryCallback;
import com.melvolin.fintech.controller.HistoryController;
import com.melvolin.fintech.listener.DialogClickListener;
import com.melvolin.fintech.listener.HistoryListener;
import com.melvolin.fintech.listener.PrinterStateListener;
import com.melvolin.fintech.network.response.EndpointResponse;
import com.melvolin.fintech.network.response.HistoryResponse;
import com.melvolin.fintech.ui.adapter.HistoryTransactionAdapter;
import com.melvolin.fintech.ui.dialog.HistoryDetailDialog;
import com.melvolin.fintech.ui.helper.PrinterHostActivity;
import com.melvolin.fintech.util.Log;
import com.melvolin.fintech.util.PrintUtil;
import com.melvolin.fintech.util.PropertyUtil;
import com.melvolin.fintech.util.RecyclerUtil;
import com.melvolin.fintech.util.Util;
import com.melvolin.fintech.util.WidgetUtil;
import com.melvolin.fintech.widget.CustomRecyclerView;

public class ListTransactionActivity extends PrinterHostActivity implements HistoryCallback, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG             = ListTransactionActivity.class.getSimpleName();
    /**
     * Extra keys written by navigate and read in onCreate.
     */
    private static final String ARG_FIRST_DATE  = "first_date";
    private static final String ARG_LAST_DATE   = "last_date";

    private static final int SIGN_IN_SESSION_REQ_CODE   = 100;
    /**
     * Result code for PrinterActivity; a successful result pairs with the printer address then
     * saved.
     */
    private static final int BT_PAIRING_REQUEST = 201;
    private static final int SETTING_REQUEST_CODE = 98;

    private HistoryController controller;
    private SwipeRefreshLayout   swipeRefreshLayout;
    private HistoryTransactionAdapter  adapter;
    private CustomRecyclerView           recyclerView;
    /**
     * Endpoint of the next page; null stops load-more.
     */
    private EndpointResponse nextPage;
    private Toolbar toolbar;
    private TextView tvEmptyList;

    private String startDate;
    private String     endDate;

    public Application application;

    /**
     * Counts "not connected" reports since the last successful connection or the last reset; at
     * MAX_TRY_RECONNECT the saved address is cleared and the count restarts at 0.
     */
    private int retry = 0;

    private String[] permissions = {"android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.BLUETOOTH",
            "android.permission.BLUETOOTH_ADMIN", "android.permission.BLUETOOTH_ADVERTISE",
            "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"};

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_transaction);
        controller = new HistoryController(this);

        application = (Application) getApplicationContext();

        Bundle bundle = getIntent().getExtras();

        // The dates are used exactly as passed, with no '/' to '-' conversion.
        if(bundle != null){
            Log.d(TAG, "start date - " + bundle.getString(ARG_FIRST_DATE));
            Log.d(TAG, "end date - " + bundle.getString(ARG_LAST_DATE));
            startDate = bundle.getString(ARG_FIRST_DATE);
            endDate = bundle.getString(ARG_LAST_DATE);
        }

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Transaksi");
        setSupportActionBar(toolbar);

        recyclerView = findViewById(R.id.recyclerview);
        tvEmptyList  = findViewById(R.id.tv_empty_list);

        RecyclerUtil.recyclerLinear(recyclerView, LinearLayoutManager.VERTICAL);

        adapter = new HistoryTransactionAdapter();
        adapter.setListener(new HistoryListener() {
            @Override
            public void onComplainClicked(View item, int position) {

                // The complaint mail goes to the support address with the row's transaction code;
                // the subject upper-cases the code while the body keeps it as stored, along with
                // user id and user agent.
                HistoryResponse.Data data = adapter.getItemPosition(position);

                    String note = "Jangan merubah isi pesan demi kelancaran verifikasi data.";
                    String[] to = {getString(R.string.email_cs)};

                    String subject = "Kode Transaksi = " + data.trxCode.toUpperCase();
                    String message = "\n\n\nUser Id = " + PropertyUtil.getUserIdProp() +
                            "\nUser Agent = " + Util.getUserAgentApp() +
                            "\nKode Transaksi = " + data.trxCode +
                            "\n\nCatatan : \n " + note;

                    WidgetUtil.sendEmail(ListTransactionActivity.this, to, subject, message);
            }

            @Override
            public void onPrintClicked(View item, int position) {

                HistoryResponse.Data data = adapter.getItemPosition(position);

                processPrint(data);

            }

            @Override
            public void onRecieptClicked(View item, int position) {

                HistoryResponse.Data data = adapter.getItemPosition(position);

                // The receipt action depends on trxType, ignoring case: COMMISSION shows
                // infoPrintable with each '|' as a line break, PURCHASE or PAYMENT opens a detail
                // dialog whose rendered bitmap is shared, and any other type does nothing.
                if(data.trxType.equalsIgnoreCase("COMMISSION")){
                    WidgetUtil.showSingleButtonDialog(ListTransactionActivity.this, "Info Komisi", data.infoPrintable.replace("|", "\n"), new DialogClickListener() {
                        @Override
                        public void onClick(Dialog dialog, View item) {
                            dialog.dismiss();
                        }
                    });
                }else if (data.trxType.equalsIgnoreCase("PURCHASE") || data.trxType.equalsIgnoreCase("PAYMENT")){

                    HistoryDetailDialog dialog = new HistoryDetailDialog(ListTransactionActivity.this);
                    dialog.setupDetail(adapter.getItemPosition(position));
                    dialog.setOnClickListener(new HistoryDetailDialog.RecieptListener() {
                        @Override
                        public void onSourceReady(Dialog dialog, View source, Bitmap image) {
                            dialog.dismiss();
                            WidgetUtil.shareRecieptFromCache(ListTransactionActivity.this, image);
                        }
                    });
                    dialog.show();
                }
            }

            @Override
            public void onLoadMore() {
                if (nextPage != null && Util.isAvailableNetwork(ListTransactionActivity.this)) {
                    // The next page is requested with the same range as the first one.
                    controller.nextPage(nextPage.url, startDate, endDate, true);
                }
            }
        });

        recyclerView.setAdapter(adapter);

        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setOnRefreshListener(this);

        onRefresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // A successful sign-in reloads the list.
            case SIGN_IN_SESSION_REQ_CODE:
                if (resultCode == Activity.RESULT_OK)
                    onRefresh();
                break;
            case BT_PAIRING_REQUEST:
                // After a printer is chosen, pairing starts with the saved address; the progress
                // dialog closes on a fixed 4000 ms timer, not on the pairing result.
                if (resultCode == Activity.RESULT_OK) {
                    showProgressDialog();
                    pairing(PropertyUtil.getPrinterAddress());
                    Application.getInstance().runOnUIThreadDelay(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                        }
                    }, 4000L);
                }
        }
    }

    @Override
    public void onSuccess(HistoryResponse.Results results) {
        WidgetUtil.showSwipeRefresh(swipeRefreshLayout, false);
        try {
            // A null result clears the rows, ends paging and shows the empty-list text; otherwise
            // the first page is loaded and the last flag tells the adapter whether more pages
            // exist.
            if (results != null) {
                nextPage = results.nextPage;
                adapter.addItem(results.data, false, (nextPage != null));
                WidgetUtil.setViewVisibility(tvEmptyList, false);
            } else {
                nextPage = null;
                adapter.clearAdapter();
                WidgetUtil.setViewVisibility(tvEmptyList, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailed(Throwable throwable) {
        WidgetUtil.showSwipeRefresh(swipeRefreshLayout, false);
    }

    @Override
    public void onSessionInvalid() {
        WidgetUtil.showSwipeRefresh(swipeRefreshLayout, false);
        startActivityForResult(new Intent(this, SignInActivity.class), SIGN_IN_SESSION_REQ_CODE);
    }

    public static void navigate(Activity activity, String firstDate, String lastDate) {
        Intent intent = new Intent(activity, ListTransactionActivity.class);
        intent.putExtra(ARG_FIRST_DATE, firstDate);
        intent.putExtra(ARG_LAST_DATE, lastDate);
        activity.startActivity(intent);
    }

    @Override
    public void onFilterFailed(Throwable throwable) {
        WidgetUtil.showSwipeRefresh(swipeRefreshLayout, false);
    }

    @Override
    public void onFilterSuccess(HistoryResponse.Results results) {
        // Handles a filter result the same way onSuccess handles a search result.
        WidgetUtil.showSwipeRefresh(swipeRefreshLayout, false);
        try {
            if (results != null) {
                nextPage = results.nextPage;
                adapter.addItem(results.data, false, (nextPage != null));
                WidgetUtil.setViewVisibility(tvEmptyList, false);
            } else {
                nextPage = null;
                adapter.clearAdapter();
                WidgetUtil.setViewVisibility(tvEmptyList, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNextPageSuccess(HistoryResponse.Results results) {
        WidgetUtil.showSwipeRefresh(swipeRefreshLayout, false);
        try {
            // A null next page only ends paging; rows and the empty-list text stay as they were.
            adapter.removeFooter();
            if (results != null) {
                nextPage = results.nextPage;
                adapter.addItem(results.data, true, (nextPage != null));
            } else {
                nextPage = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNextPageFailed(Throwable throwable) {
        WidgetUtil.showSwipeRefresh(swipeRefreshLayout, false);
    }

    @Override
    public void onRefresh() {
        // Reloads with the range stored in onCreate.
        getData(startDate, endDate);
    }

    public void getData(String startDate, String endDate) {
        // Pull-to-refresh is switched off each time data loads, so reloads here come from onCreate
        // and a successful sign-in.
        swipeRefreshLayout.setEnabled(false);
        try {
            WidgetUtil.setViewVisibility(tvEmptyList, false);
            WidgetUtil.showSwipeRefresh(swipeRefreshLayout, true);
            // The range is widened to whole days: start "S" becomes "S 00:00:00" and end "E"
            // becomes "E 23:59:59", so both end days are included.
            controller.searchHistory("cashout", startDate + " 00:00:00", endDate + " 23:59:59");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void processPrint(final HistoryResponse.Data data) {

        // Printing first needs Bluetooth on; if it is off, the user is asked to enable it and this
        // print request is dropped. A device without Bluetooth cannot print.
        if (mBluetoothAdapter == null) {
            return;
        } else if (!mBluetoothAdapter.isEnabled()) {
            // The enable request uses REQUEST_ENABLE_BT, which this class's onActivityResult
            // passes only to the superclass; the print must be requested again afterwards.
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        } else {
            try {
                // checkStatus answers through one of three callbacks: not connected, connecting,
                // or connected.
                PrintUtil.checkStatus(mService, new PrinterStateListener() {
                    @Override
                    public void onDeviceNotConnected(String message) {
                        // Counting happens before the message is chosen, so on the failure that
                        // reaches the limit the address is already cleared.
                        retry++;
                        if (retry >= PrintUtil.MAX_TRY_RECONNECT) {
                            PropertyUtil.setPrinterAddress("");
                            retry = 0;
                        }

                        // With a saved address a fixed reconnect message is shown; with none,
                        // because it was never set or was just cleared, PrintUtil's own message is
                        // shown.
                        String dataMessage = PropertyUtil.getPrinterAddress().isEmpty() ? message : "Gagal menghubungkan dengan printer" +
                                "\npastikan printer kamu dalam keadaan aktif" +
                                "\n\nMenyambungkan printer...";
                        WidgetUtil.showSingleButtonDialog(ListTransactionActivity.this, "Printer", dataMessage, new DialogClickListener() {
                            @Override
                            public void onClick(Dialog dialog, View item) {
                                dialog.dismiss();
                                String address =  PropertyUtil.getPrinterAddress();
                                // With a saved address the dialog retries the connection. Without
                                // one it opens printer selection, whose result re-pairs the new
                                // printer.
                                if(!address.isEmpty()) {
                                    // The Bluetooth service is started again before pairing to the
                                    // saved address.
                                    startBluetoothService();
                                    pairing(address);
                                }else{
                                    startActivityForResult(new Intent(ListTransactionActivity.this, PrinterActivity.class), BT_PAIRING_REQUEST);
                                }
                            }
                        });
                    }

                    @Override
                    public void onDeviceConnecting(String message) {
                        WidgetUtil.showSingleButtonDialog(ListTransactionActivity.this, "Printer", message, new DialogClickListener() {
                            @Override
                            public void onClick(Dialog dialog, View item) {
                                dialog.dismiss();
                            }
                        });
                    }

                    @Override
                    public void onConnected(String message) {
                        // A successful connection resets the failure count; the row's data is
                        // printed only if the user confirms "Ya, Cetak".
                        retry = 0;
                        WidgetUtil.showDialog(ListTransactionActivity.this, "Printer", message, "Ya, Cetak", "Batalkan", new DialogClickListener() {
                            @Override
                            public void onClick(Dialog dialog, View item) {
                                dialog.dismiss();
                                PrintUtil.printStruk(ListTransactionActivity.this, mService, data);
                            }
                        }, new DialogClickListener() {
                            @Override
                            public void onClick(Dialog dialog, View item) {
                                dialog.dismiss();
                            }
                        });
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
