/*
 * Shows the screen that follows a completed shipment and turns the parent's loaded transaction
 * detail into a receipt, either for a Bluetooth label printer or as a PDF file. All data comes
 * from the parent KurlogHomeFragment through parent.getData(), whose detailTransactionResponse
 * must be non-null before any receipt is built. For printing, generateResi fills an off-screen
 * copy of the receipt layout, createBitmapFromLayout draws it, and printBitmap rotates, scales and
 * sends it as TSC commands through the parent's static printer binder. For sharing or opening, the
 * PDF is reused if it already exists in the app's external files directory; otherwise
 * generateFileResiAndShareOrOpen renders it first and then launches the share or view intent.
 * Picking a printer and returning from the PDF viewer both come back through onActivityResult,
 * which hands control to the parent.
 */
package com.melvolin.fintech.ui.fragment.kurlog;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.melvolin.fintech.R;
import com.melvolin.fintech.callback.CommonCallback;
import com.melvolin.fintech.network.response.DetailNiposResponse;
import com.melvolin.fintech.ui.activity.PrinterActivity;
import com.melvolin.fintech.ui.fragment.BaseFragment;
import com.melvolin.fintech.util.DateUtil;
import com.melvolin.fintech.util.Log;
import com.melvolin.fintech.util.WidgetUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.hendrix.pdfmyxml.PdfDocument;
import com.hendrix.pdfmyxml.viewRenderer.AbstractViewRenderer;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.TaskCallback;
import net.posprinter.utils.BitmapToByteData;
import net.posprinter.utils.DataForSendToPrinterTSC;

import org.json.JSONObject;

/**
 * Receives clicks from all five buttons itself and branches on the view id in onClick.
 */
public class KurlogSuksesFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = KurlogSuksesFragment.class.getSimpleName();
    /**
     * Root view, kept across onCreateView calls so that it is inflated only once per fragment
     * instance.
     */
    private View view;
    private Button btnTutup;
    private Button btnShare;
    private Button btnOpen;
    private Button btnNext;
    private Button btnConnect;
    private TextView noResiTv;
    /**
     * App-specific external files directory, set in onViewCreated; both the existence check in
     * onClick and the PDF save location build on it.
     */
    private File resiDirectory;
    /**
     * Owner of the shipment data, the printer connection and the close action; it may be null
     * until onCreateView recovers it.
     */
    KurlogHomeFragment parent;
    /**
     * Two request codes that must stay distinct, because onActivityResult tells printer selection
     * apart from the PDF viewer by these values alone.
     */
    private static final int BT_PAIRING_REQUEST = 201;
    private static final int OPEN_RESI_REQUEST = 202;
    /**
     * Shows the exact scaled bitmap that printBitmap sends to the printer.
     */
    private ImageView printPreview;

    /**
     * Used when the parent creates this fragment directly and passes itself in.
     */
    KurlogSuksesFragment(KurlogHomeFragment parent){
        super();
        this.parent = parent;
    }

    /**
     * No-argument form that the system uses when it re-creates the fragment; it leaves parent
     * null, and onCreateView then looks the parent up.
     */
    public KurlogSuksesFragment() {
        this(null);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A fragment re-created by the system comes back without its parent.
        if (parent == null) parent = (KurlogHomeFragment) getParentFragment();
        // On later calls the cached view is returned as is, so text already set on it (such as the
        // receipt number) is kept.
        if(view == null){
            view = inflater.inflate(R.layout.fragment_kurlog_success, container, false);
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Must run before any button can be clicked, because Share and Open build file paths from
        // this directory.
        resiDirectory = getActivity().getExternalFilesDir(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            // allow file:// URIs to be handed to other apps
            try{
                // The method is looked up by reflection rather than called directly; any exception
                // is only printed, so the screen still finishes setting up.
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        super.onViewCreated(view, savedInstanceState);
        btnNext = view.findViewById(R.id.btnNext);
        btnTutup = view.findViewById(R.id.btnTutup);
        btnShare = view.findViewById(R.id.btnShare);
        noResiTv = view.findViewById(R.id.noResi);
        btnOpen = view.findViewById(R.id.btnOpen);
        btnConnect = view.findViewById(R.id.btnConnect);

        btnNext.setOnClickListener(this);
        btnTutup.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnOpen.setOnClickListener(this);
        btnConnect.setOnClickListener(this);

        printPreview = view.findViewById(R.id.test);

        // Asks the parent for the transaction detail only when a draft response exists. The
        // callback ignores all three outcomes, so the buttons check detailTransactionResponse
        // themselves when tapped.
        if (parent.getData().savedDraftResponse != null) {
            parent.detailNipos(new CommonCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                }

                @Override
                public void onError(Throwable error) {

                }

                @Override
                public void onSessionInvalid() {

                }
            });
        }
    }

    /**
     * Routes results from the two activities this fragment starts for a result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult requestCode: " + requestCode + " resultCode: " + resultCode);
        switch (requestCode) {
            // Once a printer is chosen, the parent connects to its saved address.
            case BT_PAIRING_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    parent.connectBT();
                }
            break;
            // Any result code closes the parent, including a viewer that was dismissed or
            // cancelled. This is the last case, so it has no break.
            case OPEN_RESI_REQUEST:
                parent.close();
        }
    }

    /**
     * Each button reads the shared transaction detail at tap time, so a tap before it has loaded
     * does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnTutup:
                parent.close();
                break;
            case R.id.btnNext:
                View resiView = generateResi();
                // nothing to print until the transaction detail is loaded
                if (resiView == null) break;
                printBitmap(createBitmapFromLayout(resiView));
                break;
            // Shares the receipt PDF named after the first koli's code. If the file is missing, it
            // is generated first and then shared from the PDF callback.
            case R.id.btnShare: {
                if (parent.getData().detailTransactionResponse == null) return;
                DetailNiposResponse.Data data = parent.getData().detailTransactionResponse.results;
                // get(0) throws when the koli list is empty; only the first koli's code names the
                // file.
                DetailNiposResponse.Koli koli = data.koli.get(0);
                String resi = koli.code;

                String resiPath = resiDirectory.getAbsolutePath() + "/" + resi + ".pdf";

                Log.d(TAG, "resi path: " + resiPath);
                File file = new File(resiPath);
                // A missing file hands off to the generator and stops here; the generator's
                // completion callback does the sharing.
                if (!file.exists()) {
                    generateFileResiAndShareOrOpen(true);
                    break;
                }
                // The chooser wraps the ACTION_SEND intent by reference, so the extras set below
                // are also seen by this chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                Intent share = Intent.createChooser(intent, "Share File");

                File file2 = new File(resiPath);
                if (file2.exists()) {
                    // The authority is the package name plus ".fileprovider", so it has to match
                    // the provider that the app declares.
                    Uri uri = FileProvider.getUriForFile(getContext(), getActivity().getPackageName() + ".fileprovider", file2);
                    intent.setType("application/pdf");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Sharing Resi...");
                    intent.putExtra(Intent.EXTRA_TEXT, "Sharing Resi...");

                    // Grants read and write access on the content URI to each package that
                    // resolves the chooser intent, before the chooser is shown.
                    List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        getActivity().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }

                    // A fresh chooser is built here; the earlier one is used only for the package
                    // query above.
                    startActivity(Intent.createChooser(intent, "Share Resi"));
                }

                break;
            }
            // Opens the receipt PDF in another app, generating it first when it does not exist
            // yet.
            case R.id.btnOpen: {
                if (parent.getData().detailTransactionResponse == null) return;
                DetailNiposResponse.Data data = parent.getData().detailTransactionResponse.results;
                DetailNiposResponse.Koli koli = data.koli.get(0);
                String resi = koli.code;

                String resiPath = resiDirectory.getAbsolutePath() + "/" + resi + ".pdf";

                Log.d(TAG, "resi path: " + resiPath);
                File file = new File(resiPath);
                if (!file.exists()) {
                    generateFileResiAndShareOrOpen(false);
                    break;
                }

                // From Android N on, a content URI from FileProvider is used together with a read
                // grant. Older versions fall through to the plain file URI below.
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        Uri uri = FileProvider.getUriForFile(getContext(), getActivity().getPackageName() + ".fileprovider", file);

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            getActivity().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        // Started for a result, so returning from the viewer reaches
                        // onActivityResult and closes the parent.
                        startActivityForResult(intent, OPEN_RESI_REQUEST);
                    break;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.fromFile(file);
                intent.setDataAndType(uri, "application/pdf");
                Intent open = Intent.createChooser(intent, "Open File");
                open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(open, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    getActivity().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                // Both Open paths use OPEN_RESI_REQUEST, so either one leads to parent.close()
                // when the user comes back.
                startActivityForResult(open, OPEN_RESI_REQUEST);

                    break;
            }
            // Printer selection happens in PrinterActivity. A RESULT_OK reply makes the parent
            // connect through onActivityResult.
            case R.id.btnConnect:
                startActivityForResult(new Intent(getActivity(), PrinterActivity.class), BT_PAIRING_REQUEST);
                break;
        }
    }

    /**
     * Rotates about the origin and returns a new bitmap sized to the rotated bounds, with
     * filtering on. At 180 degrees the width and height stay the same, while at 90 they swap.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Lays out a detached view at its natural size and draws it onto a bitmap of fixed size. The
     * view is not attached to any window, so measure and layout have to be called here by hand
     * before draw.
     */
    private Bitmap createBitmapFromLayout(View view) {
        // UNSPECIFIED is used for both dimensions, so the view measures to whatever its content
        // asks for without any limit from the parent.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, widthSpec);

        Log.d(TAG, "zz "+ widthSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Log.d(TAG, "zz "+ view.getMeasuredWidth() + " " + view.getMeasuredHeight());
        // The canvas size does not depend on the measured size. Content smaller than the canvas
        // leaves the rest transparent, and content larger than it is clipped.
        Bitmap bitmap = Bitmap.createBitmap(2865, 3877, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Offsets by the view's scroll so that scrolled content is drawn from the bitmap's origin.
        // A freshly inflated view has zero scroll, so this has no effect there.
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        return bitmap;
    }
    //----------------print bluetooth----------------
    private void printBitmap(Bitmap resiImage) {
        // Rotates the receipt by 180 degrees, scales it to 730 pixels wide keeping the aspect
        // ratio, previews it and sends it to the printer. The printer binder is a static field on
        // KurlogHomeFragment, so a connection made through Connect is reused here.
        Bitmap rotated;
        Log.d(TAG, "(resiImage) w: " + resiImage.getWidth() + " h: " + resiImage.getHeight());
        rotated = rotateBitmap(resiImage, 180);
        Log.d(TAG, "(grey) w: " + rotated.getWidth() + " h: " + rotated.getHeight());
        // Worked example: the 2865 x 3877 bitmap gives ratio 2865 / 3877 ≈ 0.739, so height = 730
        // / 0.739 ≈ 987.9, which rounds to 988.
        float ratio = (float) rotated.getWidth() / (float) rotated.getHeight();
        float width = 730;
        float height = width / ratio;
        int finalHeight = Math.round(height);
        Log.d(TAG, "w:" + (int)width + " h:" + finalHeight);
        // The preview gets this same scaled bitmap, so it shows exactly what goes to the printer.
        Bitmap scaled = Bitmap.createScaledBitmap(rotated, (int)width, finalHeight, true);
        printPreview.setImageBitmap(scaled);
        // WriteSendData takes the outcome callback first and then the builder for the command
        // list. The toasts only report which callback fired.
        KurlogHomeFragment.printerBinder.WriteSendData(new TaskCallback() {
            @Override
            public void OnSucceed() {
                Toast.makeText(getContext(), "print sukses", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void OnFailed() {
                Toast.makeText(getContext(), "print fail", Toast.LENGTH_SHORT).show();
            }
        }, new ProcessData() {
            @Override
            public List<byte[]> processDataBeforeSend() {
                List<byte[]> list = new ArrayList<>();

                //初始化，清除打印缓冲区数据
                list.add(DataForSendToPrinterTSC.cls());
                //设置标签尺寸，按照实际尺寸设置
                list.add(DataForSendToPrinterTSC.sizeBymm(90.0, 148.0));
                //设置标签间隙，按照实际尺寸设置，如果为无间隙纸则设置为0
                list.add(DataForSendToPrinterTSC.gapBymm(10, 50));
                // A second buffer clear comes after the size and gap settings and before the image
                // is placed.
                list.add(DataForSendToPrinterTSC.cls());
                // Places the scaled bitmap at x = 0, y = 0 and converts it to printer data using
                // dithering.
                list.add(DataForSendToPrinterTSC.bitmap(0, 0, 0, scaled, BitmapToByteData.BmpType.Dithering));
                //打印，1是打印数量
                list.add(DataForSendToPrinterTSC.print(1));
                return list;
            }
        });
    }

    /**
     * Builds a detached receipt view from the first connote and first koli, or returns null when
     * no detail has loaded. As a side effect, it also shows the receipt number on this screen.
     */
    private View generateResi(){
        if (parent.getData().detailTransactionResponse == null) return null;
        DetailNiposResponse.Data data = parent.getData().detailTransactionResponse.results;
        // get(0) on listConnote or koli throws when either list is empty, and that throw is not
        // caught here.
        DetailNiposResponse.Connote connote = data.listConnote.get(0);
        DetailNiposResponse.Koli koli = data.koli.get(0);
        DetailNiposResponse.Origin origin = data.origin;
        DetailNiposResponse.Destination destination = data.destination;
        DetailNiposResponse.B2bposAgen b2bposAgen = data.b2bposAgen;
        String resi = koli.code;

        Log.d(TAG, "resi: " + resi);

        // The receipt number is also shown on the success screen, not only on the generated
        // receipt.
        noResiTv.setText(resi);

        // Inflated with no parent, so the view has no layout params and is never attached;
        // createBitmapFromLayout measures and lays it out later.
        View resiView = View.inflate(getActivity(), R.layout.fragment_kurlog_receipt, null);

        TextView txtNoHpPenerima                        = resiView.findViewById(R.id.textNoHpPenerima);
        TextView txtNohpPengirim                        = resiView.findViewById(R.id.textNoHpPengirim);

        ImageView imageQrCode                           = resiView.findViewById(R.id.imageQrCode);
        ImageView imageBarcode                          = resiView.findViewById(R.id.imageBarcode);
        TextView textBarcode                            = resiView.findViewById(R.id.textBarcode);
        ImageView imageBarcodeBottom                    = resiView.findViewById(R.id.imageBarcodeBottom);
        TextView textBarcodeBottom                      = resiView.findViewById(R.id.textBarcodeBottom);

        TextView textServiceType                        = resiView.findViewById(R.id.textServiceType);
        TextView textSenderName                         = resiView.findViewById(R.id.textSenderName);
        TextView textSenderAddress                      = resiView.findViewById(R.id.textSenderAddress);
        TextView textSenderPhone                        = resiView.findViewById(R.id.textSenderPhone);
        TextView textSenderKodePos                      = resiView.findViewById(R.id.textSenderKodePos);
        TextView textReceiverName                       = resiView.findViewById(R.id.textReceiverName);
        TextView textReceiverAddress                    = resiView.findViewById(R.id.textReceiverAddress);
        TextView textReceiverPhone                      = resiView.findViewById(R.id.textReceiverPhone);
        TextView textReceiverKodePos                    = resiView.findViewById(R.id.textReceiverKodePos);
        TextView textWeight                             = resiView.findViewById(R.id.textWeight);
        TextView textTanggalTrasaction                  = resiView.findViewById(R.id.textTanggalTrasaction);
        TextView textNamaPengirim                       = resiView.findViewById(R.id.textNamaPengirim);
        TextView textAlamatPengirim                     = resiView.findViewById(R.id.textAlamatPengirim);
        TextView textKodePosPengirim                    = resiView.findViewById(R.id.textKodePosPengirim);
        TextView textNamaPenerima                       = resiView.findViewById(R.id.textNamaPenerima);
        TextView textAlamatPenerima                     = resiView.findViewById(R.id.textAlamatPenerima);
        TextView textKodePosPenerima                    = resiView.findViewById(R.id.textKodePosPenerima);
        TextView textBerat                              = resiView.findViewById(R.id.textBerat);
        TextView textBeaKirim                           = resiView.findViewById(R.id.textBeaKirim);
        TextView textJenisKirim                         = resiView.findViewById(R.id.textJenisKirim);
        TextView textCod                                = resiView.findViewById(R.id.textCod);
        TextView textKantorKirim                        = resiView.findViewById(R.id.textKantorKirim);
        TextView textTanggalPosting                     = resiView.findViewById(R.id.textTanggalPosting);
        TextView textWaktuPosting                       = resiView.findViewById(R.id.textWaktuPosting);
        TextView textAgentName                          = resiView.findViewById(R.id.textAgentName);
        TextView labelCod                               = resiView.findViewById(R.id.labelCod);
        TextView labelSenderRef                         = resiView.findViewById(R.id.labelSenderRef);
        TextView textZoneNameOrigin                     = resiView.findViewById(R.id.textZoneNameOrigin);
        TextView textZoneNameDestination                = resiView.findViewById(R.id.textZoneNameDestination);
        TextView textIsiKirim                           = resiView.findViewById(R.id.textIsiKirim);
        TextView textNilaiTanggung                      = resiView.findViewById(R.id.textNilaiTanggung);
        TextView textAsuransi                           = resiView.findViewById(R.id.textAsuransi);
        TextView textVolume                             = resiView.findViewById(R.id.textVolume);
        TextView textVolumeBarang                       = resiView.findViewById(R.id.textVolumeBarang);

        // Any exception in this block, for example from DateUtil or Integer.valueOf, stops filling
        // at that point. Fields set before it keep their values, and later ones keep the layout
        // defaults, yet the view is still returned.
        try {
            String slaDate = DateUtil.getFormatDate(connote.slaDate, "yyyy-MM-dd HH:mm:ss","dd/MM/yyyy");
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
            textTanggalTrasaction.setText(slaDate);

            textNamaPengirim.setText(origin.name);
            textKodePosPengirim.setText(origin.zipCode);
            textKodePosPenerima.setText(destination.zipCode);
            textBerat.setText(koli.weight + " Kg");

            textJenisKirim.setText(data.serviceName);
            textServiceType.setText(data.serviceName);
            labelSenderRef.setText(koli.description);
            textZoneNameOrigin.setText(origin.zoneCode);
            textZoneNameDestination.setText(destination.zoneCode);
            // Each amount is passed through Integer.valueOf and then turned back into a string
            // before WidgetUtil.formatDecimal formats it, then prefixed with "Rp. ".
            textNilaiTanggung.setText("Rp. " + WidgetUtil.formatDecimal("" + Integer.valueOf(koli.hargaBarang)));
            textAsuransi.setText("Rp. " + WidgetUtil.formatDecimal("" + Integer.valueOf(connote.surchargeAmount)));
            textBeaKirim.setText("Rp. " + WidgetUtil.formatDecimal("" + Integer.valueOf(connote.amount)));
            textIsiKirim.setText(koli.description);

            textNamaPenerima.setText(destination.name);
            textAlamatPengirim.setText(origin.address);
            textAgentName.setText(b2bposAgen.locationName);
            textKantorKirim.setText(b2bposAgen.locationName);

            // Example: width 10, height 20 and length 30 give "10cmx20cmx30cm", which is shown in
            // both volume fields.
            String jenisUkuran = koli.width + "cm" + "x" + koli.height + "cm" + "x" + koli.length + "cm";
            textVolume.setText(jenisUkuran);
            textVolumeBarang.setText(jenisUkuran);

            // Uses destination.address when it is present and non-empty, and otherwise
            // connote.receiverAddress.
            String alamatPenerima = "";
            if (destination.address != null && !destination.address.isEmpty()) {
                alamatPenerima = destination.address;
            } else {
                alamatPenerima = connote.receiverAddress;
            }

            // Adds the part of receiverDetail before the first ':' in bold. For example, "Blok
            // A:Rumah 5" appends ", <b>Blok A</b>". A string made only of colons splits to an
            // empty array and adds nothing, and a null receiverDetail is caught here, so the rest
            // of the fields are still filled.
            try{
                String[] addrPenerima = connote.receiverDetail.split(":");
                if (addrPenerima.length >= 1){
                    String receiverDetail = "<b>" + addrPenerima[0] + "</b>";
                    alamatPenerima += ", " + receiverDetail;
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // Html.fromHtml renders the bold tag, so the whole address string is read as HTML, not
            // only the added part.
            textReceiverAddress.setText(Html.fromHtml(alamatPenerima));
            textAlamatPenerima.setText(Html.fromHtml(alamatPenerima));

            // Only "1", in any letter case, means COD. Any other value gives NON COD, and a null
            // value throws into the outer catch.
            if (connote.codValue.equalsIgnoreCase("1")){
                labelCod.setText("COD");
            } else {
                labelCod.setText("NON COD");
            }

            // The same stateUpdatedAt timestamp is split into a date part and a time part, using
            // the same input pattern for both.
            String tanggalPosting = DateUtil.getFormatDate(data.stateUpdatedAt, "yyyy-MM-dd HH:mm:ss","dd/MM/yyyy");
            String waktuPosting = DateUtil.getFormatDate(data.stateUpdatedAt, "yyyy-MM-dd HH:mm:ss","HH:mm:ss");
            textTanggalPosting.setText(tanggalPosting);
            textWaktuPosting.setText(waktuPosting);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Barcode and QR code both encode the receipt number. Errors here are caught apart from
        // the text fields, so the view is still returned even without them.
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            int width = 250;
            int height = 50;
            // Code 128 at 250 x 50. Each matrix cell becomes one pixel, set to opaque black or
            // opaque white.
            BitMatrix bitMatrix = multiFormatWriter.encode(resi, BarcodeFormat.CODE_128, width, height);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bitmap.setPixel(x, y, bitMatrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
                }
            }
            // One bitmap instance is shared by the top and bottom barcode views, each with the
            // number printed under it.
            imageBarcode.setImageBitmap(bitmap);
            imageBarcodeBottom.setImageBitmap(bitmap);
            textBarcode.setText(resi);
            textBarcodeBottom.setText(resi);

            // The QR code is 400 x 400 here, larger than the 200 x 200 used in the PDF version.
            int qrWidth = 400;
            int qrHeight = 400;
            BitMatrix qrBitMatrix = multiFormatWriter.encode(resi, BarcodeFormat.QR_CODE, qrWidth, qrHeight);
            Bitmap qrBitmap = Bitmap.createBitmap(qrWidth, qrHeight, Bitmap.Config.RGB_565);
            for (int x = 0; x < qrWidth; x++) {
                for (int y = 0; y < qrHeight; y++) {
                    qrBitmap.setPixel(x, y, qrBitMatrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
                }
            }
            imageQrCode.setImageBitmap(qrBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resiView;
    }

    /**
     * Renders the receipt to a PDF named after the first koli's code, then shares it or opens it
     * depending on isShare. This returns at once, and the share or open step runs later in the
     * completion callback.
     */
    private void generateFileResiAndShareOrOpen(boolean isShare) {
        if (parent.getData().detailTransactionResponse == null) return;
        DetailNiposResponse.Data data = parent.getData().detailTransactionResponse.results;
        DetailNiposResponse.Connote connote = data.listConnote.get(0);
        DetailNiposResponse.Koli koli = data.koli.get(0);
        DetailNiposResponse.Origin origin = data.origin;
        DetailNiposResponse.Destination destination = data.destination;
        DetailNiposResponse.B2bposAgen b2bposAgen = data.b2bposAgen;
        String resi = koli.code;

        Log.d(TAG, "resi: " + resi);

        // The renderer inflates the receipt layout and fills it in initView. It reads the locals
        // captured above (data, connote, koli, origin, destination, b2bposAgen, resi), so changing
        // them would change the PDF.
        AbstractViewRenderer page = new AbstractViewRenderer(getActivity(), R.layout.fragment_kurlog_receipt) {
            private TextView txtNoHpPenerima ;
            private TextView txtNohpPengirim;

            private ImageView qrCodeIv;
            private ImageView barCodeIv;
            private TextView barCodeTv;
            private ImageView barCodeBottomIv;
            private TextView barCodeBottomTv;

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

            // Fills the same fields in the same order as generateResi, with the same
            // catch-and-continue behaviour. The differences are that this writes to the renderer's
            // own fields and does not touch noResiTv.
            @Override
            protected void initView(View resiView) {
                txtNoHpPenerima                                     = resiView.findViewById(R.id.textNoHpPenerima);
                txtNohpPengirim                                     = resiView.findViewById(R.id.textNoHpPengirim);

                qrCodeIv                                            = resiView.findViewById(R.id.imageQrCode);
                barCodeIv                                           = resiView.findViewById(R.id.imageBarcode);
                barCodeTv                                           = resiView.findViewById(R.id.textBarcode);
                barCodeBottomIv                                     = resiView.findViewById(R.id.imageBarcodeBottom);
                barCodeBottomTv                                     = resiView.findViewById(R.id.textBarcodeBottom);

                textServiceType                                     = resiView.findViewById(R.id.textServiceType);
                textSenderName                                      = resiView.findViewById(R.id.textSenderName);
                textSenderAddress                                   = resiView.findViewById(R.id.textSenderAddress);
                textSenderPhone                                     = resiView.findViewById(R.id.textSenderPhone);
                textSenderKodePos                                   = resiView.findViewById(R.id.textSenderKodePos);

                textReceiverName                                    = resiView.findViewById(R.id.textReceiverName);
                textReceiverAddress                                 = resiView.findViewById(R.id.textReceiverAddress);
                textReceiverPhone                                   = resiView.findViewById(R.id.textReceiverPhone);
                textReceiverKodePos                                 = resiView.findViewById(R.id.textReceiverKodePos);

                textWeight                                          = resiView.findViewById(R.id.textWeight);
                textTanggalTrasaction                               = resiView.findViewById(R.id.textTanggalTrasaction);
                textNamaPengirim                                    = resiView.findViewById(R.id.textNamaPengirim);
                textAlamatPengirim                                  = resiView.findViewById(R.id.textAlamatPengirim);
                textKodePosPengirim                                 = resiView.findViewById(R.id.textKodePosPengirim);
                textNamaPenerima                                    = resiView.findViewById(R.id.textNamaPenerima);
                textAlamatPenerima                                  = resiView.findViewById(R.id.textAlamatPenerima);
                textKodePosPenerima                                 = resiView.findViewById(R.id.textKodePosPenerima);
                textBerat                                           = resiView.findViewById(R.id.textBerat);
                textBeaKirim                                        = resiView.findViewById(R.id.textBeaKirim);
                textJenisKirim                                      = resiView.findViewById(R.id.textJenisKirim);
                textCod                                             = resiView.findViewById(R.id.textCod);
                textKantorKirim                                     = resiView.findViewById(R.id.textKantorKirim);
                textTanggalPosting                                  = resiView.findViewById(R.id.textTanggalPosting);
                textWaktuPosting                                    = resiView.findViewById(R.id.textWaktuPosting);

                textAgentName                                       = resiView.findViewById(R.id.textAgentName);
                labelCod                                            = resiView.findViewById(R.id.labelCod);
                labelSenderRef                                      = resiView.findViewById(R.id.labelSenderRef);
                textZoneNameOrigin                                  = resiView.findViewById(R.id.textZoneNameOrigin);
                textZoneNameDestination                             = resiView.findViewById(R.id.textZoneNameDestination);
                textIsiKirim                                        = resiView.findViewById(R.id.textIsiKirim);
                textNilaiTanggung                                   = resiView.findViewById(R.id.textNilaiTanggung);
                textAsuransi                                        = resiView.findViewById(R.id.textAsuransi);
                textVolume                                          = resiView.findViewById(R.id.textVolume);
                textVolumeBarang                                    = resiView.findViewById(R.id.textVolumeBarang);

                // Any exception here ends filling at that point, and the page is still rendered
                // with whatever was set so far.
                try {
                    String slaDate = DateUtil.getFormatDate(connote.slaDate, "yyyy-MM-dd HH:mm:ss","dd/MM/yyyy");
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
                    textTanggalTrasaction.setText(slaDate);

                    textNamaPengirim.setText(origin.name);
                    textKodePosPengirim.setText(origin.zipCode);
                    textKodePosPenerima.setText(destination.zipCode);
                    textBerat.setText(koli.weight + " Kg");

                    textJenisKirim.setText(data.serviceName);
                    textServiceType.setText(data.serviceName);
                    labelSenderRef.setText(koli.description);
                    textZoneNameOrigin.setText(origin.zoneCode);
                    textZoneNameDestination.setText(destination.zoneCode);
                    textNilaiTanggung.setText("Rp. " + WidgetUtil.formatDecimal("" + Integer.valueOf(koli.hargaBarang)));
                    textAsuransi.setText("Rp. " + WidgetUtil.formatDecimal("" + Integer.valueOf(connote.surchargeAmount)));
                    textBeaKirim.setText("Rp. " + WidgetUtil.formatDecimal("" + Integer.valueOf(connote.amount)));
                    textIsiKirim.setText(koli.description);

                    textNamaPenerima.setText(destination.name);
                    textAlamatPengirim.setText(origin.address);
                    textAgentName.setText(b2bposAgen.locationName);
                    textKantorKirim.setText(b2bposAgen.locationName);

                    String jenisUkuran = koli.width + "cm" + "x" + koli.height + "cm" + "x" + koli.length + "cm";
                    textVolume.setText(jenisUkuran);
                    textVolumeBarang.setText(jenisUkuran);

                    String alamatPenerima = "";
                    if (destination.address != null && !destination.address.isEmpty()) {
                        alamatPenerima = destination.address;
                    } else {
                        alamatPenerima = connote.receiverAddress;
                    }

                    try{
                        String[] addrPenerima = connote.receiverDetail.split(":");
                        if (addrPenerima.length >= 1){
                            String receiverDetail = "<b>" + addrPenerima[0] + "</b>";
                            alamatPenerima += ", " + receiverDetail;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    textReceiverAddress.setText(Html.fromHtml(alamatPenerima));
                    textAlamatPenerima.setText(Html.fromHtml(alamatPenerima));

                    if (connote.codValue.equalsIgnoreCase("1")){
                        labelCod.setText("COD");
                    } else {
                        labelCod.setText("NON COD");
                    }

                    String tanggalPosting = DateUtil.getFormatDate(data.stateUpdatedAt, "yyyy-MM-dd HH:mm:ss","dd/MM/yyyy");
                    String waktuPosting = DateUtil.getFormatDate(data.stateUpdatedAt, "yyyy-MM-dd HH:mm:ss","HH:mm:ss");
                    textTanggalPosting.setText(tanggalPosting);
                    textWaktuPosting.setText(waktuPosting);
                }catch (Exception e){
                    e.printStackTrace();
                }

                MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
                // Smaller codes than in generateResi: Code 128 at 160 x 40 and QR at 200 x 200,
                // drawn one pixel per matrix cell.
                try {
                    int width = 160;
                    int height = 40;
                    BitMatrix bitMatrix = multiFormatWriter.encode(resi, BarcodeFormat.CODE_128
                            , width, height
                    );
                    Bitmap bitmap = Bitmap.createBitmap(width, height
                            , Bitmap.Config.RGB_565);

                    for (int x = 0; x < width; x++) {
                        for (int y = 0; y < height; y++) {
                            bitmap.setPixel(x,
                                    y,
                                    bitMatrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
                        }
                    }
                    barCodeIv.setImageBitmap(bitmap);
                    barCodeBottomIv.setImageBitmap(bitmap);
                    barCodeTv.setText(resi);
                    barCodeBottomTv.setText(resi);

                    // Reuses the same writer for the QR code, which encodes the same receipt
                    // number as the barcode.
                    int qrWidth = 200;
                    int qrHeight = 200;
                    BitMatrix qrBitMatrix = multiFormatWriter.encode(resi, BarcodeFormat.QR_CODE, qrWidth, qrHeight);
                    Bitmap qrBitmap = Bitmap.createBitmap(qrWidth, qrHeight, Bitmap.Config.RGB_565);
                    for (int x = 0; x < qrWidth; x++) {
                        for (int y = 0; y < qrHeight; y++) {
                            qrBitmap.setPixel(x, y, qrBitMatrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
                        }
                    }
                    qrCodeIv.setImageBitmap(qrBitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };


        page.setReuseBitmap(true);
        PdfDocument doc = new PdfDocument(getActivity());
        doc.addPage(page);
        // The page is rendered 1400 pixels wide in A4 portrait.
        doc.setRenderWidth(1400);
        doc.setOrientation(PdfDocument.A4_MODE.PORTRAIT);
        doc.setProgressTitle(R.string.generate_resi);
        doc.setProgressMessage(R.string.memproses);
        // The file name is the receipt code and it is saved in resiDirectory, the same place
        // onClick looks for <code>.pdf, so a later Share or Open tap finds the file without
        // rendering it again.
        doc.setFileName(resi);
        doc.setSaveDirectory(resiDirectory);
        // The progress title and message above are string resources shown while the PDF is being
        // built.
        doc.setInflateOnMainThread(false);

        // Only runs after createPdf has finished writing the file. Errors are printed and nothing
        // is shared or opened.
        doc.setListener(new PdfDocument.Callback() {

            @Override
            public void onComplete(File file) {
                Log.i(TAG, file.getAbsolutePath());
                Log.i(TAG, "Complete");
                // Same sharing steps as in onClick, except that permissions are granted to the
                // apps that resolve the ACTION_SEND intent itself.
                if (isShare) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    File file2 = new File(file.getAbsolutePath());
                    if (file2.exists()) {
                        Uri uri = FileProvider.getUriForFile(getContext(), getActivity().getPackageName() + ".fileprovider", file2);
                        intent.setType("application/pdf");
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Sharing Resi...");
                        intent.putExtra(Intent.EXTRA_TEXT, "Sharing Resi...");

                        // Read and write grants go to each matching package before the chooser is
                        // shown.
                        List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            getActivity().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }

                        startActivity(Intent.createChooser(intent, "Share Resi"));
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        Uri uri = FileProvider.getUriForFile(getContext(), getActivity().getPackageName() + ".fileprovider", file);

                        Intent intent2 = new Intent(Intent.ACTION_VIEW);
                        intent2.setData(uri);
                        intent2.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(intent2, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            getActivity().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        // Started with startActivity and not for a result, so coming back from the
                        // viewer does not reach onActivityResult and the parent stays open.
                        startActivity(intent2);
                        return;
                    }
                    // Pre-N path: a plain file URI typed as PDF, opened through a chooser in a new
                    // task.
                    Intent intent2 = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.fromFile(file);
                    intent2.setDataAndType(uri, "application/pdf");
                    Intent open = Intent.createChooser(intent2, "Open File");
                    open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(open, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        getActivity().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }

                    // This is also a plain startActivity, so, unlike the Open button path, no
                    // OPEN_RESI_REQUEST result comes back.
                    startActivity(open);
                }
            }

            // A failure is only printed, so a tap on Share or Open that triggered generation ends
            // without feedback to the user.
            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });

        // Starts building the PDF; the page is inflated off the main thread, as set above.
        doc.createPdf(getActivity());

    }

}
