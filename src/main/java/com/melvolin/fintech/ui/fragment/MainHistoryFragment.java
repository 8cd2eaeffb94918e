/*
 * Shows the signed-in user's transaction history in a pull-to-refresh list, with a date-range
 * filter, page-by-page loading and per-row actions. getData, searchHistory and the adapter's
 * onLoadMore ask HistoryController for data, and the controller answers through the
 * HistoryCallback methods, which fill the adapter and store the next-page link in nextPage.
 * startDate, endDate, isFilter and nextPage are shared between the filter, the callbacks and
 * load-more. For packet transactions the print action opens a cached PDF from the app's external
 * files directory, or fetches the packet detail and renders a new PDF from a layout with a barcode
 * and QR code. onCreateView must run first, because it creates the controller, adapter and views
 * that every later call uses.
 */
package com.melvolin.fintech.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.R;
import com.melvolin.fintech.callback.HistoryCallback;
import com.melvolin.fintech.constant.APIConstant;
import com.melvolin.fintech.controller.HistoryController;
import com.melvolin.fintech.listener.DialogClickListener;
import com.melvolin.fintech.listener.HistoryListener;
import com.melvolin.fintech.network.APIInterface;
import com.melvolin.fintech.network.response.DetailNiposResponse;
import com.melvolin.fintech.network.response.EndpointResponse;
import com.melvolin.fintech.network.response.HistoryResponse;
import com.melvolin.fintech.ui.activity.DateChooserActivity;
import com.melvolin.fintech.ui.activity.MainActivity;
import com.melvolin.fintech.ui.activity.SignInActivity;
import com.melvolin.fintech.ui.adapter.HistoryTransactionAdapter;
import com.melvolin.fintech.ui.dialog.HistoryDetailDialog;
import com.melvolin.fintech.util.DateUtil;
import com.melvolin.fintech.util.Log;
import com.melvolin.fintech.util.PropertyUtil;
import com.melvolin.fintech.util.RecyclerUtil;
import com.melvolin.fintech.util.Util;
import com.melvolin.fintech.util.WidgetUtil;
import com.melvolin.fintech.widget.CustomRecyclerView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.hendrix.pdfmyxml.PdfDocument;
import com.hendrix.pdfmyxml.viewRenderer.AbstractViewRenderer;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainHistoryFragment extends BaseFragment implements HistoryCallback, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = MainHistoryFragment.class.getSimpleName();

    /**
     * Request code passed with the DateChooserActivity launch; onActivityResult only acts on this
     * code combined with RESULT_OK.
     */
    private static final int DATE_REQUEST_CODE = 99;
    /**
     * Request code used both times SignInActivity is started: from onSessionInvalid and from an
     * INVALID_SESSION reply to the packet detail request.
     */
    private static final int SIGN_IN_SESSION_REQ_CODE = 100;

    /**
     * Inflated once and kept, so a second onCreateView returns the same view tree along with its
     * adapter, controller and listeners.
     */
    private View view;
    private CustomRecyclerView recyclerView;
    private TextView tvEmptyList;
    private SwipeRefreshLayout swipeRefreshLayout;
    private HistoryTransactionAdapter adapter;
    private HistoryController controller;
    /**
     * Lazily created shared instance returned by getInstance.
     */
    private static MainHistoryFragment instance;

    /**
     * Dates from DateChooserActivity, stored without the time part; searchHistory receives them
     * with times added, while onLoadMore passes these stored values unchanged.
     */
    private String startDate, endDate;
    /**
     * Passed to controller.nextPage so later pages follow the same query; set true by a date pick
     * and reset to false by getData.
     */
    private boolean isFilter = false;
    private EditText etDate;

    /**
     * Folder that holds packet PDFs; resiPacket looks for a cached file here and
     * generateAndOpenResiPacket saves new files here.
     */
    private File resiDirectory;

    /**
     * Next-page link from the latest result; null means no more pages, and onLoadMore then does
     * nothing.
     */
    private EndpointResponse nextPage;

    public boolean isConnect = false;
    private APIInterface service;
    private int retry = 0;

    /**
     * Takes the HTTP service from the Application singleton; only the packet detail request uses
     * it directly, list data goes through HistoryController.
     */
    public MainHistoryFragment() {
        service = Application.getInstance().getHttpRequest();
    }

    /**
     * Creates the instance on first call and returns the same object after that.
     */
    public static MainHistoryFragment getInstance() {
        if (instance == null)
            instance = new MainHistoryFragment();
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned on every onCreateView, outside the cached-view check, so the directory comes
        // from the currently attached activity.
        resiDirectory = getActivity().getExternalFilesDir(null);

        // Setup only runs the first time; later calls skip it and keep the existing adapter
        // contents and controller.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_history, container, false);
            controller = new HistoryController(this);

            recyclerView = view.findViewById(R.id.recyclerview);
            tvEmptyList = view.findViewById(R.id.tv_empty_list);

            RecyclerUtil.recyclerLinear(recyclerView, RecyclerView.VERTICAL);
            adapter = new HistoryTransactionAdapter();
            // Each callback looks up its row with adapter.getItemPosition(position) and reads its
            // trxType and other fields.
            adapter.setListener(new HistoryListener() {
                @Override
                public void onComplainClicked(View v, int position) {
                    HistoryResponse.Data data = adapter.getItemPosition(position);

                    String[] alamatEmail = {getString(R.string.email_cs)};
                    // The transaction code is uppercased for the subject only, so trxCode "ab12"
                    // gives "TXID AB12"; the body keeps the original case.
                    String subject = "TXID " + data.trxCode.toUpperCase();
                    // The body starts with three empty lines, followed by the user id, the app
                    // user agent and the transaction code, then a fixed note in the app's
                    // language.
                    String isiPesan = "\n\n\n" +
                            "User Id = " + PropertyUtil.getUserIdProp() + "\n" +
                            "User Agent = " + Util.getUserAgentApp() + "\n" +
                            "Kode Transaksi = " + data.trxCode +
                            "\n\nCatatan : \n Jangan merubah isi pesan demi kelancaran verifikasi data.";

                    WidgetUtil.sendEmail(getActivity(), alamatEmail, subject, isiPesan);
                }

                @Override
                public void onPrintClicked(View v, int position) {
                    try {
                        HistoryResponse.Data data = adapter.getItemPosition(position);
                        // Compared without case, so "packet" and "PACKET" both take the PDF path;
                        // every other type goes to the host activity's print routine.
                        if (data.trxType.equalsIgnoreCase("PACKET")) {
                            resiPacket(data);
                        } else {
                            // The cast assumes the host is MainActivity; a failed cast or a null
                            // field lands in the catch below.
                            data = adapter.getItemPosition(position);
                            ((MainActivity) getActivity()).processPrint(data);
                        }
                    } catch (Exception e) {
                        // Errors here are only printed, so the tap just does nothing visible.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRecieptClicked(View v, int position) {
                    HistoryResponse.Data data = adapter.getItemPosition(position);

                    // Picks a dialog by trxType without case; a type that matches no branch shows
                    // nothing.
                    if (data.trxType.equalsIgnoreCase("COMMISSION")) {
                        // Each "|" in infoPrintable becomes a line break, so "Fee|Total" shows on
                        // two lines.
                        WidgetUtil.showSingleButtonDialog(getActivity(), "Info Komisi",
                                data.infoPrintable.replace("|", "\n"), new DialogClickListener() {
                                    @Override
                                    public void onClick(Dialog d, View v) {
                                        d.dismiss();
                                    }
                                });
                    } else if (data.trxType.equalsIgnoreCase("PURCHASE") ||
                            data.trxType.equalsIgnoreCase("PAYMENT") ||
                            data.trxType.equalsIgnoreCase("GIRO")) {
                        // The dialog loads the row again by position and fills itself through
                        // setupDetail.
                        HistoryDetailDialog detailDialog = new HistoryDetailDialog(getActivity());
                        detailDialog.setupDetail(adapter.getItemPosition(position));
                        // The click listener receives a bitmap from the dialog; it closes the
                        // dialog first and then shares that bitmap.
                        detailDialog.setOnClickListener((d, v1, bmp) -> {
                            d.dismiss();
                            WidgetUtil.shareRecieptFromCache(getActivity(), bmp);
                        });
                        detailDialog.show();
                    } else if (data.trxType.equalsIgnoreCase("TOPUP")) {
                        WidgetUtil.showDepositDialog(getActivity(), data);
                    } else if (data.trxType.equalsIgnoreCase("PACKET")) {
                        // Packet rows show the same text as commission rows, with "|" turned into
                        // line breaks, but in a general info dialog.
                        WidgetUtil.showGeneralInfoDialog(getActivity(), "Detail Paket", data.infoPrintable.replace("|", "\n"),
                                (d, v1) -> d.dismiss());
                    }
                }

                @Override
                public void onLoadMore() {
                    // Loads more only when a next-page link exists and the network is up, and
                    // reuses the stored dates and isFilter so the next page matches the current
                    // query.
                    if (nextPage != null &&
                            Util.isAvailableNetwork(getActivity())) {
                        controller.nextPage(nextPage.url, startDate, endDate, isFilter);
                    }
                }
            });
            recyclerView.setAdapter(adapter);

            etDate = view.findViewById(R.id.et_date);
            etDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The result comes back in onActivityResult under DATE_REQUEST_CODE.
                    startActivityForResult(new Intent(getActivity(), DateChooserActivity.class), DATE_REQUEST_CODE);
                }
            });

            swipeRefreshLayout = view.findViewById(R.id.swiperefresh);
            // Pull-to-refresh calls onRefresh, which reloads the unfiltered list.
            swipeRefreshLayout.setOnRefreshListener(this);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs each time the view is attached, including when the cached view is returned again,
        // so the full list is reloaded every time.
        getData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled chooser or any other request code changes nothing; data is only read on
        // RESULT_OK.
        if (requestCode == DATE_REQUEST_CODE &&
                resultCode == Activity.RESULT_OK) {
            startDate = data.getStringExtra("start_date");
            endDate = data.getStringExtra("end_date");

            etDate.setText(startDate + " - " + endDate);

            isFilter = true;
            // The day range is widened to whole days: a start S and end E are sent as "S 00:00:00"
            // and "E 23:59:59".
            searchHistory(startDate + " 00:00:00", endDate + " 23:59:59");

            Log.e(TAG, "Start date : " + startDate);
            Log.e(TAG, "End date : " + endDate);
        }
    }

    @Override
    public void onSuccess(HistoryResponse.Results result) {
        // The spinner is turned off before the result is handled, so it stops even when handling
        // throws.
        WidgetUtil.showSwipeRefresh(swipeRefreshLayout, false);
        try {
            if (result != null) {
                nextPage = result.nextPage;
                // Passes false where onNextPageSuccess passes true, and tells the adapter whether
                // a next-page link came back.
                adapter.addItem(result.data, false, nextPage != null);
            } else {
                // A null result clears both the list and the paging state and shows the empty-list
                // text.
                nextPage = null;
                adapter.clearAdapter();

                WidgetUtil.setViewVisibility(tvEmptyList, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailed(Throwable t) {
        // Failure only stops the spinner; the list keeps whatever it showed before.
        WidgetUtil.showSwipeRefresh(swipeRefreshLayout, false);
    }

    @Override
    public void onSessionInvalid() {
        WidgetUtil.showSwipeRefresh(swipeRefreshLayout, false);
        // The spinner is stopped before sign-in opens; the result comes back under
        // SIGN_IN_SESSION_REQ_CODE.
        Intent signInIntent = new Intent(getActivity(), SignInActivity.class);
        startActivityForResult(signInIntent, SIGN_IN_SESSION_REQ_CODE);
    }

    @Override
    public void onFilterFailed(Throwable t) {
        WidgetUtil.showSwipeRefresh(swipeRefreshLayout, false);
    }

    @Override
    public void onFilterSuccess(HistoryResponse.Results result) {
        WidgetUtil.showSwipeRefresh(swipeRefreshLayout, false);
        try {
            if (result != null) {
                nextPage = result.nextPage;
                adapter.addItem(result.data, false, nextPage != null);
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
    public void onNextPageSuccess(HistoryResponse.Results result) {
        WidgetUtil.showSwipeRefresh(swipeRefreshLayout, false);
        try {
            // The footer is removed before rows are added, and it is also removed when the result
            // is null.
            adapter.removeFooter();

            if (result != null) {
                nextPage = result.nextPage;
                adapter.addItem(result.data, true, nextPage != null);
            } else {
                // A null page ends paging but keeps the rows already shown.
                nextPage = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNextPageFailed(Throwable t) {
        WidgetUtil.showSwipeRefresh(swipeRefreshLayout, false);
    }

    @Override
    public void onRefresh() {
        getData();
    }

    private void getData() {
        try {
            // Hides the empty-list text and starts the spinner before the request, so the
            // callbacks can turn both back off.
            WidgetUtil.setViewVisibility(tvEmptyList, false);
            WidgetUtil.showSwipeRefresh(swipeRefreshLayout, true);

            // Resets filter mode so later load-more calls page through the full list.
            isFilter = false;
            controller.getHistory("all");

            // Clears the date field to match the unfiltered list.
            etDate.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void searchHistory(String startDate, String endDate) {
        try {
            WidgetUtil.setViewVisibility(tvEmptyList, false);
            WidgetUtil.showSwipeRefresh(swipeRefreshLayout, true);

            // Uses the same "all" scope as getData, with the time-extended bounds from
            // onActivityResult.
            controller.searchHistory("all", startDate, endDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resiPacket(HistoryResponse.Data data) {
        String noResi = data.trxBillNumber;

        // A bill number X gives the path "<external files dir>/X-DUP.pdf".
        String pathResi = resiDirectory.getAbsolutePath() + "/" + noResi + "-DUP.pdf";
        Log.d(TAG, "resi path: " + pathResi);

        File fileKurlog = new File(pathResi);

        if (fileKurlog.exists()) {
            // On API 24 and above the file is shared through a FileProvider content URI under the
            // "<package>.fileprovider" authority; older versions use a plain file URI in the
            // branch below.
            if (Build.VERSION.SDK_INT >= 24) {
                Uri fileUri = FileProvider.getUriForFile(getContext(),
                        getActivity().getPackageName() + ".fileprovider", fileKurlog);
                Intent shareIntent = new Intent(Intent.ACTION_VIEW);
                shareIntent.setData(fileUri);
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // Grants read and write access on the URI to each app that can handle the view
                // intent, in addition to the flag set on the intent.
                List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    getActivity().grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                startActivity(shareIntent);
            } else {
                // Before API 24 a file URI with the PDF type set is wrapped in a chooser titled
                // "Open File".
                Intent intent = new Intent(Intent.ACTION_VIEW);

                Uri fileUri = Uri.fromFile(fileKurlog);
                intent.setDataAndType(fileUri, "application/pdf");
                Intent chooserIntent = Intent.createChooser(intent, "Open File");
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(chooserIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    getActivity().grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                startActivity(chooserIntent);
            }
        } else {
            // Without a cached file, the packet detail is requested with the session id and the
            // row's item id and item code.
            HashMap<String, String> param = new HashMap<>();
            param.put("session_id", PropertyUtil.getSessionIdProp());
            param.put("item_id", data.itemId);
            param.put("item_code", data.itemCode);

            Call<DetailNiposResponse> detailNiposResponseCall = service.detailNipos(param);

            // progressDialog comes from BaseFragment; it is dismissed in both onResponse and
            // onFailure.
            progressDialog.show();

            detailNiposResponseCall.enqueue(new Callback<DetailNiposResponse>() {
                @Override
                public void onResponse(Call<DetailNiposResponse> call, Response<DetailNiposResponse> response) {
                    // A non-2xx HTTP response skips the switch, so only the progress dialog closes
                    // and no message appears.
                    if (response.isSuccessful()) {
                        // Branches on the error code in the response body; only SUCCESS goes on to
                        // build the PDF.
                        switch (response.body().getError().getCode()) {
                            case APIConstant.ErrorCode.SUCCESS:
                                generateAndOpenResiPacket(response.body());
                                break;
                            case APIConstant.ErrorCode.INVALID_SESSION:
                                // session no longer valid
                                PropertyUtil.resetUserProperty();
                                // Stored user properties are reset before the sign-in screen
                                // opens.
                                Intent signInIntent = new Intent(getContext(), SignInActivity.class);
                                startActivityForResult(signInIntent, SIGN_IN_SESSION_REQ_CODE);
                                break;
                            default:
                                // Any other code shows the server's error message in a
                                // single-button dialog.
                                String errorMessage = response.body().getError().getErrorMessage();

                                WidgetUtil.showSingleButtonDialog(getActivity(), "Error", errorMessage, new DialogClickListener() {
                                    @Override
                                    public void onClick(Dialog d, View v) {
                                        d.dismiss();
                                    }
                                });

                                break;
                        }
                    }
                    // Runs after every branch, so the progress dialog also closes when a
                    // successful response is handled.
                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(Call<DetailNiposResponse> call, Throwable t) {
                    // On a network-level failure the exception message is shown as the dialog
                    // text.
                    progressDialog.dismiss();
                    WidgetUtil.showSingleButtonDialog(getActivity(), "Error", t.getMessage(),
                            new DialogClickListener() {
                                @Override
                                public void onClick(Dialog dialog, View view) {
                                    dialog.dismiss();
                                }
                            });
                }
            });
        }
    }

    private void generateAndOpenResiPacket(DetailNiposResponse detailNiposResponse) {
        DetailNiposResponse.Data data = detailNiposResponse.results;

        // Only the first connote and the first koli are used; an empty list throws here, before
        // the page is built.
        DetailNiposResponse.Connote connote = data.listConnote.get(0);
        DetailNiposResponse.Koli koli = data.koli.get(0);
        DetailNiposResponse.Origin origin = data.origin;
        DetailNiposResponse.Destination destination = data.destination;
        DetailNiposResponse.B2bposAgen b2bposAgen = data.b2bposAgen;

        // Both barcodes and their captions encode this koli code.
        String noResi = koli.code;

        // The PDF name is the koli code plus "-DUP"; the file is written to resiDirectory.
        String mergedFileName = koli.code + "-DUP";

        Log.d(TAG, "resi: " + noResi);

        // Inline renderer that inflates the packet layout; initView binds each view and fills it
        // from the captured connote, koli, origin, destination and b2bposAgen.
        AbstractViewRenderer page = new AbstractViewRenderer(getActivity(), R.layout.fragment_kurlog_receipt_dup) {
            private TextView txtNohpPengirim;
            private TextView txtNoHpPenerima;

            private ImageView barCodeBottomIv;
            private TextView barCodeBottomTv;
            private ImageView barCodeIv;
            private TextView barCodeTv;

            private ImageView qrCodeIv;
            private TextView textServiceType;

            private TextView textSenderName;
            private TextView textSenderAddress;
            private TextView textSenderPhone;
            private TextView textSenderKodePos;

            private TextView textReceiverName;
            private TextView textReceiverAddress;
            private TextView textReceiverPhone;
            private TextView textReceiverKodePos;

            private TextView textWeight;
            private TextView textTanggalTrasaction;
            private TextView textNamaPengirim;
            private TextView textAlamatPengirim;
            private TextView textKodePosPengirim;
            private TextView textNamaPenerima;
            private TextView textAlamatPenerima;
            private TextView textKodePosPenerima;
            private TextView textBerat;
            private TextView textBeaKirim;
            private TextView textJenisKirim;
            private TextView textCod;
            private TextView textKantorKirim;
            private TextView textTanggalPosting;
            private TextView textWaktuPosting;
            private TextView textAgentName;
            private TextView labelCod;

            private TextView labelSenderRef;

            private TextView textZoneNameOrigin;
            private TextView textZoneNameDestination;

            private TextView textIsiKirim;
            private TextView textNilaiTanggung;

            private TextView textAsuransi;
            private TextView textVolume;
            private TextView textVolumeBarang;

            @Override
            protected void initView(View view) {
                txtNoHpPenerima = view.findViewById(R.id.textNoHpPenerima);
                txtNohpPengirim = view.findViewById(R.id.textNoHpPengirim);

                qrCodeIv = view.findViewById(R.id.imageQrCode);
                barCodeIv = view.findViewById(R.id.imageBarcode);
                barCodeTv = view.findViewById(R.id.textBarcode);

                barCodeBottomIv = view.findViewById(R.id.imageBarcodeBottom);
                barCodeBottomTv = view.findViewById(R.id.textBarcodeBottom);

                textServiceType = view.findViewById(R.id.textServiceType);

                textSenderName = view.findViewById(R.id.textSenderName);
                textSenderAddress = view.findViewById(R.id.textSenderAddress);
                textSenderPhone = view.findViewById(R.id.textSenderPhone);
                textSenderKodePos = view.findViewById(R.id.textSenderKodePos);

                textReceiverName = view.findViewById(R.id.textReceiverName);
                textReceiverAddress = view.findViewById(R.id.textReceiverAddress);
                textReceiverPhone = view.findViewById(R.id.textReceiverPhone);
                textReceiverKodePos = view.findViewById(R.id.textReceiverKodePos);

                textWeight = view.findViewById(R.id.textWeight);

                textTanggalTrasaction = view.findViewById(R.id.textTanggalTrasaction);
                textNamaPengirim = view.findViewById(R.id.textNamaPengirim);
                textAlamatPengirim = view.findViewById(R.id.textAlamatPengirim);
                textKodePosPengirim = view.findViewById(R.id.textKodePosPengirim);
                textNamaPenerima = view.findViewById(R.id.textNamaPenerima);
                textAlamatPenerima = view.findViewById(R.id.textAlamatPenerima);
                textKodePosPenerima = view.findViewById(R.id.textKodePosPenerima);
                textBerat = view.findViewById(R.id.textBerat);
                textBeaKirim = view.findViewById(R.id.textBeaKirim);
                textJenisKirim = view.findViewById(R.id.textJenisKirim);
                textCod = view.findViewById(R.id.textCod);
                textKantorKirim = view.findViewById(R.id.textKantorKirim);
                textTanggalPosting = view.findViewById(R.id.textTanggalPosting);
                textWaktuPosting = view.findViewById(R.id.textWaktuPosting);
                textAgentName = view.findViewById(R.id.textAgentName);
                labelCod = view.findViewById(R.id.labelCod);

                labelSenderRef = view.findViewById(R.id.labelSenderRef);

                textZoneNameOrigin = view.findViewById(R.id.textZoneNameOrigin);
                textZoneNameDestination = view.findViewById(R.id.textZoneNameDestination);

                textIsiKirim = view.findViewById(R.id.textIsiKirim);
                textNilaiTanggung = view.findViewById(R.id.textNilaiTanggung);

                textAsuransi = view.findViewById(R.id.textAsuransi);

                textVolume = view.findViewById(R.id.textVolume);
                textVolumeBarang = view.findViewById(R.id.textVolumeBarang);

                // One try covers every text field, so any exception here (a null field, a date
                // DateUtil cannot reformat, a value Integer.valueOf rejects) skips the remaining
                // setText calls; the barcodes have their own try and still render.
                try {
                    // Reformats the connote's SLA date from "yyyy-MM-dd HH:mm:ss" to "dd/MM/yyyy"
                    // for the transaction date field.
                    String datePosting = DateUtil.getFormatDate(connote.slaDate, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy");

                    txtNohpPengirim.setText(origin.phone);
                    txtNoHpPenerima.setText(destination.phone);

                    textSenderName.setText(origin.name);
                    textSenderAddress.setText(origin.address);
                    textSenderPhone.setText(origin.phone);
                    textSenderKodePos.setText(origin.zipCode);

                    textReceiverName.setText(destination.name);
                    textReceiverPhone.setText(destination.phone);
                    textReceiverKodePos.setText(destination.zipCode);

                    textWeight.setText(koli.weight + " Kg");

                    textTanggalTrasaction.setText(datePosting);
                    textNamaPengirim.setText(origin.name);
                    textKodePosPengirim.setText(origin.zipCode);
                    textKodePosPenerima.setText(destination.zipCode);
                    textBerat.setText(koli.weight + " Kg");

                    textJenisKirim.setText(data.serviceName);
                    textServiceType.setText(data.serviceName);

                    labelSenderRef.setText(koli.description);

                    textZoneNameOrigin.setText(origin.zoneCode);
                    textZoneNameDestination.setText(destination.zoneCode);

                    // Values go through Integer.valueOf and back to a string before formatDecimal,
                    // and are shown with an "Rp. " prefix.
                    textNilaiTanggung.setText("Rp. " + WidgetUtil.formatDecimal("" + Integer.valueOf(koli.hargaBarang)));

                    textAsuransi.setText("Rp. " + WidgetUtil.formatDecimal("" + Integer.valueOf(connote.surchargeAmount)));

                    textBeaKirim.setText("Rp. " + WidgetUtil.formatDecimal("" + Integer.valueOf(connote.amount)));
                    textIsiKirim.setText(koli.description);
                    textNamaPenerima.setText(destination.name);
                    textAlamatPengirim.setText(origin.address);
                    textAgentName.setText(b2bposAgen.locationName);
                    textKantorKirim.setText(b2bposAgen.locationName);

                    // Width 10, height 20 and length 30 give "10cmx20cmx30cm", shown in both
                    // volume fields.
                    String volume = koli.width + "cmx" + koli.height + "cmx" + koli.length + "cm";

                    textVolume.setText(volume);
                    textVolumeBarang.setText(volume);

                    String destinationAddress;

                    // Uses the destination's own address when it is non-empty, otherwise the
                    // connote's receiver address.
                    if (destination.address != null && !destination.address.isEmpty()) {
                        destinationAddress = destination.address;
                    } else {
                        destinationAddress = connote.receiverAddress;
                    }

                    // The text before the first ":" in receiverDetail is appended in bold, so
                    // "Gate 3:note" adds ", <b>Gate 3</b>"; a null receiverDetail is caught here
                    // and the address stays as it was.
                    try {
                        String receiverDetail = connote.receiverDetail;
                        String[] split = receiverDetail.split(":");

                        if (split.length >= 1) {
                            destinationAddress = destinationAddress + ", <b>" + split[0] + "</b>";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Html.fromHtml turns the <b> tag into bold text in both receiver address
                    // fields.
                    textReceiverAddress.setText(Html.fromHtml(destinationAddress));
                    textAlamatPenerima.setText(Html.fromHtml(destinationAddress));

                    // A codValue of "1", compared without case, prints "COD"; any other value
                    // prints "NON COD".
                    if (connote.codValue.equalsIgnoreCase("1")) {
                        labelCod.setText("COD");
                    } else {
                        labelCod.setText("NON COD");
                    }

                    // The same stateUpdatedAt value is split into a date part "dd/MM/yyyy" and a
                    // time part "HH:mm:ss".
                    String postingDate = DateUtil.getFormatDate(data.stateUpdatedAt, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy");
                    String postingTime = DateUtil.getFormatDate(data.stateUpdatedAt, "yyyy-MM-dd HH:mm:ss", "HH:mm:ss");

                    textTanggalPosting.setText(postingDate);
                    textWaktuPosting.setText(postingTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                MultiFormatWriter multiWriter = new MultiFormatWriter();
                try {
                    // Encodes the koli code as CODE_128 into a 160 by 40 matrix.
                    BitMatrix bitMatrix = multiWriter.encode(noResi, BarcodeFormat.CODE_128, 160, 40);
                    Bitmap bmp = Bitmap.createBitmap(160, 40, Bitmap.Config.RGB_565);
                    // Copies the matrix pixel by pixel, 160 × 40 = 6400 pixels, black where a bit
                    // is set and white elsewhere.
                    for (int x = 0; x < 160; x++) {
                        for (int y = 0; y < 40; y++) {
                            bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                        }
                    }

                    // The same bitmap is shown in both barcode views.
                    barCodeIv.setImageBitmap(bmp);
                    barCodeBottomIv.setImageBitmap(bmp);

                    barCodeTv.setText(noResi);
                    barCodeBottomTv.setText(noResi);

                    // The QR code is built the same way at 200 by 200, which is 40000 setPixel
                    // calls.
                    BitMatrix qrMatrix = multiWriter.encode(noResi, BarcodeFormat.QR_CODE, 200, 200);
                    Bitmap qrBitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.RGB_565);
                    for (int x = 0; x < 200; x++) {
                        for (int y = 0; y < 200; y++) {
                            qrBitmap.setPixel(x, y, qrMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                        }
                    }

                    qrCodeIv.setImageBitmap(qrBitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        page.setReuseBitmap(true);

        // The single page is rendered at width 1400 in A4 portrait under the name and folder set
        // above; the progress title and message come from string resources.
        PdfDocument doc = new PdfDocument(getActivity());
        doc.addPage(page);
        doc.setRenderWidth(1400);
        doc.setOrientation(PdfDocument.A4_MODE.PORTRAIT);
        doc.setProgressTitle(R.string.generate_resi);
        doc.setProgressMessage(R.string.memproses);
        doc.setFileName(mergedFileName);
        doc.setSaveDirectory(resiDirectory);
        doc.setInflateOnMainThread(false);
        // onComplete receives the saved file and opens it with the same API 24 split used for a
        // cached file in resiPacket.
        doc.setListener(new PdfDocument.Callback() {
            @Override
            public void onComplete(File file) {
                Log.i(TAG, file.getAbsolutePath());
                Log.i(TAG, "Complete");

                if (Build.VERSION.SDK_INT >= 24) {
                    Uri fileUri = FileProvider.getUriForFile(getContext(),
                            getActivity().getPackageName() + ".fileprovider", file);
                    Intent shareIntent = new Intent(Intent.ACTION_VIEW);
                    shareIntent.setData(fileUri);
                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        getActivity().grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    startActivity(shareIntent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);

                    Uri fileUri = Uri.fromFile(file);
                    intent.setDataAndType(fileUri, "application/pdf");
                    Intent chooserIntent = Intent.createChooser(intent, "Open File");
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(chooserIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        getActivity().grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    startActivity(chooserIntent);
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });
        // createPdf starts the rendering; the file is opened only from the callback set above.
        doc.createPdf(getActivity());
    }
}
