/*
 * Shows the user's cash-in transaction history as a paged, pull-to-refresh list, and lets each row
 * open a receipt view, send a complaint email or print to a Bluetooth printer. Requests go out
 * through HistoryController and come back through the HistoryCallback methods. getData loads the
 * unfiltered first page, searchHistory loads a date-filtered first page, and onLoadMore asks for
 * the page that nextPage points to. The fields startDate, endDate, isFilter and nextPage are
 * shared by these paths, so later pages follow whichever query produced the first one.
 * onActivityResult feeds date selection, Bluetooth enabling and printer pairing back into the same
 * flow.
 */
package com.melvolin.fintech.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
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
import com.melvolin.fintech.ui.activity.DateChooserActivity;
import com.melvolin.fintech.ui.activity.HistoryTransactionActivity;
import com.melvolin.fintech.ui.activity.PrinterActivity;
import com.melvolin.fintech.ui.activity.SignInActivity;
import com.melvolin.fintech.ui.adapter.HistoryTransactionAdapter;
import com.melvolin.fintech.ui.dialog.HistoryDetailDialog;
import com.melvolin.fintech.util.Log;
import com.melvolin.fintech.util.PrintUtil;
import com.melvolin.fintech.util.PropertyUtil;
import com.melvolin.fintech.util.RecyclerUtil;
import com.melvolin.fintech.util.Util;
import com.melvolin.fintech.util.WidgetUtil;

public class HistoryDepositFragment extends BaseFragment implements HistoryCallback, SwipeRefreshLayout.OnRefreshListener {
    private final static String TAG = HistoryDepositFragment.class.getSimpleName();
    /**
     * Request codes tell apart the activities started from here when their results return in
     * onActivityResult; PrinterActivity.REQUEST_ENABLE_BT is used as a further code for the
     * Bluetooth enable prompt.
     */
    private final static int DATE_REQUEST_CODE = 99;
    private final static int BT_PAIRING_REQUEST = 201;
    private final static int SIGN_IN_SESSION_REQ_CODE = 100;
    public Application application;
    private View view;
    private RecyclerView recyclerView;
    private TextView tvEmptyList;
    private HistoryController controller;
    private HistoryTransactionAdapter adapter;
    /**
     * Cursor to the following page, taken from the last response; null means there are no further
     * pages, which stops onLoadMore from requesting more.
     */
    private EndpointResponse nextPage;
    private EditText etDate;
    /**
     * Chosen range as returned by the date chooser, without time parts; these are passed unchanged
     * with every later page of a filtered search.
     */
    private String startDate, endDate;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True while the list shows a date-filtered search, so next-page requests are made for that
     * filter; getData sets it back to false.
     */
    private boolean isFilter = false;
    /**
     * Not-connected printer reports since the last successful connection; it lives as long as the
     * fragment, so it adds up across separate print attempts.
     */
    private int retry = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in a field and built only once; when the fragment's view is
        // recreated, the same view, controller, adapter and listeners are returned instead of
        // being rebuilt.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_history, container, false);
            controller = new HistoryController(this);
            application = (Application) getActivity().getApplicationContext();

            recyclerView = view.findViewById(R.id.recyclerview);
            tvEmptyList = view.findViewById(R.id.tv_empty_list);
            RecyclerUtil.recyclerLinear(recyclerView, 1);
            adapter = new HistoryTransactionAdapter();
            adapter.setListener(new HistoryListener() {
                @Override
                public void onRecieptClicked(View view, int pos) {
                    HistoryResponse.Data data = adapter.getItemPosition(pos);
                    // The row action depends on trxType, compared case-insensitively: COMMISSION
                    // shows its printable text, PURCHASE and PAYMENT open a detail dialog that can
                    // share a receipt image, TOPUP opens the deposit dialog, and any other type
                    // does nothing.
                    if (data.trxType.equalsIgnoreCase("COMMISSION")) {
                        // The printable info uses | as a line separator, so "A|B" is shown as line
                        // A followed by line B.
                        WidgetUtil.showSingleButtonDialog(getActivity(), "Info Komisi", data.infoPrintable.replace("|", "\n"), new DialogClickListener() {
                            @Override
                            public void onClick(Dialog dialog, View view) {
                                dialog.dismiss();
                            }
                        });
                    } else if (data.trxType.equalsIgnoreCase("PURCHASE") || data.trxType.equalsIgnoreCase("PAYMENT")) {
                        HistoryDetailDialog dialog = new HistoryDetailDialog(getActivity());
                        dialog.setupDetail(adapter.getItemPosition(pos));
                        dialog.setOnClickListener(new HistoryDetailDialog.RecieptListener() {
                            @Override
                            public void onSourceReady(Dialog dialog, View view, Bitmap bitmap) {
                                dialog.dismiss();
                                WidgetUtil.shareRecieptFromCache(getActivity(), bitmap);
                            }
                        });
                        dialog.show();
                    } else if (data.trxType.equalsIgnoreCase("TOPUP")) {
                        WidgetUtil.showDepositDialog(getActivity(), data);
                    }
                }

                @Override
                public void onPrintClicked(View view, int position) {
                    HistoryResponse.Data data = adapter.getItemPosition(position);
                    processPrint(data);
                }

                @Override
                public void onComplainClicked(View view, int position) {
                    HistoryResponse.Data data = adapter.getItemPosition(position);
                    // The subject carries the upper-cased transaction code, while the body starts
                    // with blank lines for the user's own text and then lists the user id, user
                    // agent and the code as stored.
                    String[] recipients = new String[]{getString(R.string.email_cs)};
                    String subject = "Kode Transaksi = " + data.trxCode.toUpperCase();
                    String text = "\n\n\n" + "User Id = " + PropertyUtil.getUserIdProp() +
                            "\n" + "User Agent = " + Util.getUserAgentApp() +
                            "\n" + "Kode Transaksi = " + data.trxCode +
                            "\n\n" + "Catatan : " +
                            "\n" + " Jangan merubah isi pesan demi kelancaran verifikasi data.";
                    WidgetUtil.sendEmail(getActivity(), recipients, subject, text);
                }

                @Override
                public void onLoadMore() {
                    // Paging continues only when the last response pointed to a further page and
                    // the network is available; the current range and filter flag are passed so
                    // the next page matches the query that built the list.
                    if (nextPage != null && Util.isAvailableNetwork(getActivity())) {
                        controller.nextPage(nextPage.url, startDate, endDate, isFilter);
                    }
                }
            });
            recyclerView.setAdapter(adapter);
            etDate = view.findViewById(R.id.et_date);
            etDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The chosen range comes back in onActivityResult under DATE_REQUEST_CODE.
                    startActivityForResult(new Intent(getActivity(), DateChooserActivity.class), DATE_REQUEST_CODE);
                }
            });
            swipeRefreshLayout = view.findViewById(R.id.swiperefresh);
            // A pull gesture calls onRefresh, which reloads the unfiltered history and drops any
            // date filter.
            swipeRefreshLayout.setOnRefreshListener(this);
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs each time the view is attached, including when the cached view is reused, so the
        // list is reloaded from the first unfiltered page every time.
        onRefresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case DATE_REQUEST_CODE: {
                if (resultCode == Activity.RESULT_OK) {
                    startDate = data.getStringExtra("start_date");
                    endDate = data.getStringExtra("end_date");
                    etDate.setText(startDate + " - " + endDate);
                    // isFilter is set before the search so that a load-more triggered afterwards
                    // asks for filtered pages.
                    isFilter = true;
                    // The bare dates are widened to whole days, the start at 00:00:00 and the end
                    // at 23:59:59, so transactions on the end date are included.
                    searchHistory(startDate + " 00:00:00", endDate + " 23:59:59");
                    Log.e(TAG, "Start date : " + startDate);
                    Log.e(TAG, "End date : " + endDate);
                }
            }
            break;
            // Nothing happens when the sign-in screen returns; the list is not reloaded
            // automatically.
            case SIGN_IN_SESSION_REQ_CODE:
                break;
            // Bluetooth enable request from processPrint
            case PrinterActivity.REQUEST_ENABLE_BT: {
                // After the user turns Bluetooth on, the printer service is started and pairing is
                // attempted with the saved printer address.
                if (resultCode == Activity.RESULT_OK) {
                    if (getActivity() instanceof HistoryTransactionActivity) {
                        String address = PropertyUtil.getPrinterAddress();
                        ((HistoryTransactionActivity) getActivity()).startBluetoothService();
                        ((HistoryTransactionActivity) getActivity()).pairing(address);
                    }
                }
                break;
            }
            case BT_PAIRING_REQUEST:
                // On return from printer selection, pairing starts with the saved printer address
                // while a progress dialog is shown; the dialog closes after a fixed 4000 ms
                // whether or not pairing has finished.
                if (resultCode == Activity.RESULT_OK) {
                    if (getActivity() instanceof HistoryTransactionActivity) {
                        progressDialog.show();
                        String address = PropertyUtil.getPrinterAddress();
                        ((HistoryTransactionActivity) getActivity()).pairing(address);
                        Application.getInstance().runOnUIThreadDelay(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                            }
                        }, 4000);
                    }
                }
                break;
        }
    }


    /**
     * Clears the filter flag and the date text and shows the refresh spinner, which one of the
     * callbacks hides again.
     */
    private void getData() {
        try {
            WidgetUtil.showSwipeRefresh(swipeRefreshLayout, true);
            isFilter = false;
            controller.getHistory("cashin");
            etDate.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameters shadow the fields and carry the time-extended bounds, while the fields keep
     * the bare dates.
     */
    private void searchHistory(String startDate, String endDate) {
        try {
            WidgetUtil.showSwipeRefresh(swipeRefreshLayout, true);
            controller.searchHistory("cashin", startDate, endDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(HistoryResponse.Results resp) {
        WidgetUtil.showSwipeRefresh(swipeRefreshLayout, false);
        try {
            if (resp != null) {
                nextPage = resp.nextPage;
                adapter.addItem(resp.data, false, nextPage != null);
                tvEmptyList.setVisibility(View.GONE);
            } else {
                nextPage = null;
                adapter.clearAdapter();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailed(Throwable e) {
        WidgetUtil.showSwipeRefresh(swipeRefreshLayout, false);
    }

    @Override
    public void onSessionInvalid() {
        WidgetUtil.showSwipeRefresh(swipeRefreshLayout, false);
        startActivityForResult(new Intent(getActivity(), SignInActivity.class), SIGN_IN_SESSION_REQ_CODE);
    }

    @Override
    public void onFilterFailed(Throwable e) {
        WidgetUtil.showSwipeRefresh(swipeRefreshLayout, false);
    }

    @Override
    public void onFilterSuccess(HistoryResponse.Results results) {
        WidgetUtil.showSwipeRefresh(swipeRefreshLayout, false);
        try {
            if (results != null) {
                nextPage = results.nextPage;
                adapter.addItem(results.data, false, nextPage != null);
                tvEmptyList.setVisibility(View.GONE);
            } else {
                nextPage = null;
                adapter.clearAdapter();
                tvEmptyList.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNextPageSuccess(HistoryResponse.Results results) {
        WidgetUtil.showSwipeRefresh(swipeRefreshLayout, false);
        try {
            adapter.removeFooter();
            if (results != null) {
                nextPage = results.nextPage;
                adapter.addItem(results.data, true, nextPage != null);
            } else {
                nextPage = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNextPageFailed(Throwable e) {
        WidgetUtil.showSwipeRefresh(swipeRefreshLayout, false);
    }

    @Override
    public void onRefresh() {
        getData();
    }

    /**
     * Prints only when hosted by HistoryTransactionActivity, whose Bluetooth adapter and service
     * it uses; with any other host nothing happens. With Bluetooth on, PrintUtil.checkStatus
     * reports the printer state through the listener below.
     */
    private void processPrint(HistoryResponse.Data data) {
        if (getActivity() instanceof HistoryTransactionActivity) {
            BluetoothAdapter adapter = ((HistoryTransactionActivity) getActivity()).mBluetoothAdapter;
            // If Bluetooth is off, the user is asked to enable it first. The print job itself is
            // not queued and has to be started again. A device without Bluetooth cannot print.
            if (adapter == null) {
                return;
            } else if (!adapter.isEnabled()) {
                Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBTIntent, PrinterActivity.REQUEST_ENABLE_BT);
            } else {
                try {
                    PrintUtil.checkStatus(((HistoryTransactionActivity) getActivity()).mService, new PrinterStateListener() {
                        @Override
                        public void onDeviceNotConnected(String message) {
                            // Counts not-connected reports since the printer last connected. On
                            // the fourth report (retry goes 1, 2, 3, 4) the saved printer address
                            // is cleared and the counter restarts at 0, so the dialog then leads
                            // to printer selection instead of reconnecting.
                            retry++;
                            if (retry > PrintUtil.MAX_TRY_RECONNECT) {
                                PropertyUtil.setPrinterAddress("");
                                retry = 0;
                            }
                            final String address = PropertyUtil.getPrinterAddress();
                            // With a saved address, the incoming message is replaced by a
                            // reconnecting notice and the button retries pairing; with no address,
                            // the original message is shown and the button opens PrinterActivity,
                            // whose result arrives as BT_PAIRING_REQUEST.
                            if (!address.isEmpty()) {
                                message = "Gagal menghubungkan dengan printer\npastikan printer anda dalam keadaan aktif\n\nMenyambungkan printer...";
                            }
                            WidgetUtil.showSingleButtonDialog(getActivity(), "Printer", message, new DialogClickListener() {
                                @Override
                                public void onClick(Dialog dialog, View view) {
                                    dialog.dismiss();
                                    if (!address.isEmpty()) {
                                        ((HistoryTransactionActivity) getActivity()).startBluetoothService();
                                        ((HistoryTransactionActivity) getActivity()).pairing(address);
                                    } else {
                                        startActivityForResult(new Intent(getActivity(), PrinterActivity.class), BT_PAIRING_REQUEST);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onDeviceConnecting(String message) {
                            // A connection is still in progress, so only the message is shown and
                            // the user has to tap print again later.
                            WidgetUtil.showSingleButtonDialog(getActivity(), "Printer", message, new DialogClickListener() {
                                @Override
                                public void onClick(Dialog dialog, View view) {
                                    dialog.dismiss();
                                }
                            });
                        }

                        @Override
                        public void onConnected(String message) {
                            // A successful connection resets the reconnect counter. Printing
                            // starts only if the user confirms with the first button; the second
                            // button just closes the dialog.
                            retry = 0;
                            WidgetUtil.showDialog(getActivity(), "Printer", message, "Ya, Cetak", "Batalkan", new DialogClickListener() {
                                @Override
                                public void onClick(Dialog dialog, View view) {
                                    dialog.dismiss();
                                    PrintUtil.printStruk(getActivity(), ((HistoryTransactionActivity) getActivity()).mService, data);
                                }
                            }, new DialogClickListener() {
                                @Override
                                public void onClick(Dialog dialog, View view) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    // An exception from the status check is printed to the stack trace and
                    // otherwise ignored.
                    e.printStackTrace();
                }
            }
        }
    }


}
