/*
 * Shows the user's cashout transaction history as a paged list with pull-to-refresh, date-range
 * filtering, complaint e-mail, receipt viewing or sharing, and Bluetooth receipt printing. A load
 * starts in onViewCreated or a swipe, both going through onRefresh and getData to
 * HistoryController. The controller answers through the HistoryCallback methods, which store
 * nextPage and feed the adapter. The adapter's onLoadMore then asks the controller for the stored
 * next page, together with the current dates and filter flag. Activity results for the date
 * chooser, Bluetooth enabling and printer pairing all come back through onActivityResult, routed
 * by request code. Printing goes through the host HistoryTransactionActivity's Bluetooth adapter
 * and service.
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
import com.melvolin.fintech.bluetoothPrinter.BluetoothService;
import com.melvolin.fintech.callback.HistoryCallback;
import com.melvolin.fintech.controller.HistoryController;
import com.melvolin.fintech.listener.DialogClickListener;
import com.melvolin.fintech.listener.HistoryListener;
import com.melvolin.fintech.listener.PrinterStateListener;
import com.melvolin.fintech.network.response.EndpointResponse;
import com.melvolin.fintech.network.response.HistoryResponse;
import com.melvolin.fintech.ui.activity.DateChooserActivity;
import com.melvolin.fintech.ui.activity.HistoryTransactionActivity;
import com.melvolin.fintech.ui.activity.MainActivity;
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

public class HistoryTransactionFragment extends BaseFragment implements HistoryCallback, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = HistoryTransactionFragment.class.getSimpleName();
    /**
     * Each request code shares the single onActivityResult switch, so the values must stay
     * distinct within this fragment.
     */
    private static final int DATE_REQUEST_CODE = 99;
    private static final int SIGN_IN_SESSION_REQ_CODE       = 100;
    private static final int BT_PAIRING_REQUEST = 201;
    private static final int REQUEST_ENABLE_BT = 111;

    private RecyclerView recyclerView;
    private HistoryTransactionAdapter adapter;
    /**
     * Next-page endpoint from the last response; null means there are no more pages, and
     * onLoadMore then does nothing.
     */
    private EndpointResponse nextPage;

    private HistoryController controller;
    private View view;
    private EditText etDate;
    /**
     * Plain dates as returned by the date chooser, without time parts; they are kept so that later
     * pages can be requested with the same range.
     */
    private String startDate, endDate;
    private TextView tvEmptyList;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True after a date range is picked and false after a plain refresh; it is forwarded to the
     * controller with every next-page request.
     */
    private boolean isFilter = false;

    public Application application;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so the controller, adapter and listeners are built only on
        // the first call, and a recreated view reuses them.
        if (view == null) {
            view =  inflater.inflate(R.layout.fragment_history, container, false);

            // The controller reports back to this fragment through the HistoryCallback methods
            // below.
            controller = new HistoryController(this);

            application = (Application) getActivity().getApplicationContext();

            recyclerView = view.findViewById(R.id.recyclerview);
            tvEmptyList = view.findViewById(R.id.tv_empty_list);
            RecyclerUtil.recyclerLinear(recyclerView, RecyclerView.VERTICAL);

            adapter = new HistoryTransactionAdapter();
            adapter.setListener(new HistoryListener() {
                @Override
                public void onComplainClicked(View item, int position) {
                    HistoryResponse.Data data = adapter.getItemPosition(position);
                    String[] emailCS = {getString(R.string.email_cs)};
                    // The subject carries the transaction code upper-cased, while the body repeats
                    // it as stored, along with the user id and the app's user agent.
                    String subject     = "Kode Transaksi = " + data.trxCode.toUpperCase();
                    String body = "\n\n\nUser Id = " + PropertyUtil.getUserIdProp() + "\n"
                            + "User Agent = " + Util.getUserAgentApp()+ "\n"
                            + "Kode Transaksi = " + data.trxCode + "\n\n"
                            + "Catatan : \n Jangan merubah isi pesan demi kelancaran verifikasi data.";
                    WidgetUtil.sendEmail(getActivity(), emailCS, subject, body);
                }

                @Override
                public void onPrintClicked(View item, int position) {
                    HistoryResponse.Data data = adapter.getItemPosition(position);
                    processPrint(data);
                }

                @Override
                public void onRecieptClicked(View item, int position) {
                    HistoryResponse.Data data = adapter.getItemPosition(position);

                    // Type matching ignores case; COMMISSION shows its printable info with each
                    // "|" turned into a line break, so "A|B" reads as two lines, and any type
                    // other than the four listed does nothing.
                    if (data.trxType.equalsIgnoreCase("COMMISSION")) {
                        WidgetUtil.showSingleButtonDialog(getActivity(), "Info Komisi", data.infoPrintable.replace("|", "\n"), new DialogClickListener() {
                            @Override
                            public void onClick(Dialog dialog, View view) {
                                dialog.dismiss();
                            }
                        });
                    } else if (data.trxType.equalsIgnoreCase("PURCHASE") || data.trxType.equalsIgnoreCase("PAYMENT") || data.trxType.equalsIgnoreCase("PACKET")) {
                        HistoryDetailDialog dialog = new HistoryDetailDialog(getActivity());
                        dialog.setupDetail(adapter.getItemPosition(position));
                        dialog.setOnClickListener(new HistoryDetailDialog.RecieptListener() {
                            @Override
                            public void onSourceReady(Dialog dialog, View view, Bitmap bitmap) {
                                dialog.dismiss();
                                WidgetUtil.shareRecieptFromCache(getActivity(), bitmap);
                            }
                        });
                        dialog.show();
                    }

                }

                @Override
                public void onLoadMore() {
                    // Paging stops when the last response gave no next page or the network is
                    // down; the request is not queued for later.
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
                    // The picked range comes back in onActivityResult under DATE_REQUEST_CODE.
                    startActivityForResult(new Intent(getActivity(), DateChooserActivity.class), DATE_REQUEST_CODE);
                }
            });

            /** initiate swipe refresh layout */
            swipeRefreshLayout = view.findViewById(R.id.swiperefresh);
            swipeRefreshLayout.setOnRefreshListener(this);

        }

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs each time the view is attached, including when the cached view is reused, so every
        // attach starts a fresh unfiltered load.
        onRefresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case DATE_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    startDate = data.getStringExtra("start_date");
                    endDate = data.getStringExtra("end_date");

                    etDate.setText(startDate + " - " + endDate);

                    isFilter = true;
                    // The range is widened to whole days: the start date begins at 00:00:00 and
                    // the end date ends at 23:59:59, so the last chosen day is included.
                    searchHistory(startDate + " 00:00:00", endDate + " 23:59:59");

                    Log.e(TAG, "Start date : " + startDate);
                    Log.e(TAG, "End date : " + endDate);
                }
                break;

            // Once the user turns Bluetooth on, the service is started and paired with the saved
            // printer address; the pending print is not resumed.
            case REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
                    if (getActivity() instanceof HistoryTransactionActivity) {
                       String address = PropertyUtil.getPrinterAddress();
                        ((HistoryTransactionActivity) getActivity()).startBluetoothService();
                        ((HistoryTransactionActivity) getActivity()).pairing(address);
                    }
                }
                break;
            // Reached when PrinterActivity returns OK; pairing uses the address saved there, and
            // the progress dialog is closed after a fixed 4000 ms whether or not pairing has
            // finished.
            case BT_PAIRING_REQUEST:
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

    @Override
    public void onSuccess(HistoryResponse.Results results) {
        WidgetUtil.showSwipeRefresh(swipeRefreshLayout, false);

        try {
            if (results != null) {
                nextPage = results.nextPage;
                adapter.addItem(results.data, false, nextPage != null);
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
    public void onFailed(Throwable throwable) {
        WidgetUtil.showSwipeRefresh(swipeRefreshLayout, false);
    }

    @Override
    public void onSessionInvalid() {
        WidgetUtil.showSwipeRefresh(swipeRefreshLayout, false);
        // Stops the spinner first so it does not keep spinning behind the sign-in screen.
        startActivityForResult(new Intent(getActivity(), SignInActivity.class), SIGN_IN_SESSION_REQ_CODE);
    }

    @Override
    public void onFilterFailed(Throwable throwable) {
        WidgetUtil.showSwipeRefresh(swipeRefreshLayout, false);
    }

    @Override
    public void onFilterSuccess(HistoryResponse.Results results) {
        WidgetUtil.showSwipeRefresh(swipeRefreshLayout, false);

        try {
            if (results != null) {
                nextPage = results.nextPage;
                // Same handling as onSuccess, except that a null result also shows the empty-list
                // label.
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
            // The footer is removed before appending, so the new rows land after the old ones and
            // a new footer is shown only if another page exists.
            adapter.removeFooter();

            if (results != null) {
                nextPage = results.nextPage;

                adapter.addItem(results.data, true, nextPage != null);

            } else {
                // Clearing nextPage here makes any later onLoadMore a no-op.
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
        getData();
    }

    private void getData() {
        try {
            WidgetUtil.showSwipeRefresh(swipeRefreshLayout, true);
            // Leaving filter mode and blanking the date field does not clear startDate and
            // endDate, which keep their last values.
            isFilter = false;
            // The same "cashout" type is used for the plain load and the date search.
            controller.getHistory("cashout");
            etDate.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void searchHistory(String start, String end) {
        try {
            WidgetUtil.showSwipeRefresh(swipeRefreshLayout, true);
            controller.searchHistory("cashout", start, end);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Counts consecutive not-connected reports across prints; it resets on a successful
     * connection, and once it exceeds PrintUtil.MAX_TRY_RECONNECT the saved printer address is
     * cleared and the count starts again at 0, so the next failure sends the user to
     * PrinterActivity.
     */
    private int retry = 0;
    private void processPrint(HistoryResponse.Data data) {
        // Printing runs only inside HistoryTransactionActivity; in any other host the tap does
        // nothing.
        if (getActivity() instanceof HistoryTransactionActivity) {
            // If Bluetooth is off, the user is asked to turn it on, and the print is dropped; they
            // must tap print again. A device without Bluetooth cannot print.
            if (((HistoryTransactionActivity) getActivity()).mBluetoothAdapter == null) {
                return;
            } else if (!((HistoryTransactionActivity) getActivity()).mBluetoothAdapter.isEnabled()) {
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
            } else {
                try {
                    // checkStatus answers through exactly one of the three callbacks below.
                    PrintUtil.checkStatus(((HistoryTransactionActivity) getActivity()).mService, new PrinterStateListener() {
                        @Override
                        public void onDeviceNotConnected(String message) {
                            retry++;
                            if(retry > PrintUtil.MAX_TRY_RECONNECT)
                            {
                                PropertyUtil.setPrinterAddress("");
                                retry = 0;
                            }
                            String address = PropertyUtil.getPrinterAddress();
                            // With a saved address, the status message is replaced by a
                            // reconnecting notice; without one, the message from checkStatus is
                            // shown as given.
                            if(!address.isEmpty())
                                message = "Gagal menghubungkan dengan printer\npastikan printer anda dalam keadaan aktif\n\nMenyambungkan printer...";

                            WidgetUtil.showSingleButtonDialog(getActivity(), "Printer", message, new DialogClickListener() {
                                @Override
                                public void onClick(Dialog dialog, View view) {
                                    dialog.dismiss();
                                    // Closing the dialog either retries pairing with the saved
                                    // address or, when none is saved, opens PrinterActivity, whose
                                    // result returns under BT_PAIRING_REQUEST.
                                    if(!address.isEmpty())
                                    {
                                        ((HistoryTransactionActivity) getActivity()).startBluetoothService();
                                        ((HistoryTransactionActivity) getActivity()).pairing(address);
                                    }
                                    else
                                        startActivityForResult(new Intent(getActivity(), PrinterActivity.class), BT_PAIRING_REQUEST);
                                }
                            });
                        }

                        @Override
                        public void onDeviceConnecting(String message) {
                            WidgetUtil.showSingleButtonDialog(getActivity(), "Printer", message, new DialogClickListener() {
                                @Override
                                public void onClick(Dialog dialog, View view) {
                                    dialog.dismiss();
                                }
                            });
                        }

                        @Override
                        public void onConnected(String message) {
                            // A working connection clears the failure count, so earlier failures
                            // do not count toward clearing the saved address.
                            retry = 0;
                            WidgetUtil.showDialog(getActivity(), "Printer", message, "Ya, Cetak", "Batalkan", new DialogClickListener() {
                                @Override
                                public void onClick(Dialog dialog, View view) {
                                    dialog.dismiss();
                                    // The service is read again when the user confirms, and
                                    // nothing is printed if the host exposes no service.
                                    BluetoothService mService = null;
                                    if( getActivity() instanceof MainActivity)
                                        mService = ((MainActivity)getActivity()).mService;
                                    else if( getActivity() instanceof HistoryTransactionActivity)
                                        mService = ((HistoryTransactionActivity)getActivity()).mService;
                                    if( mService != null)
                                        PrintUtil.printStruk(getActivity(), mService, data);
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
                    e.printStackTrace();
                }
            }
        }
    }
}
