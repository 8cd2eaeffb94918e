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

public class KurlogSuksesFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = KurlogSuksesFragment.class.getSimpleName();
    private View view;
    private Button btnTutup;
    private Button btnShare;
    private Button btnOpen;
    private Button btnNext;
    private Button btnConnect;
    private TextView noResiTv;
    private File resiDirectory;
    KurlogHomeFragment parent;
    private static final int BT_PAIRING_REQUEST = 201;
    private static final int TP_OPEN_RESI = 202;
    private ImageView test;

    KurlogSuksesFragment(KurlogHomeFragment parent){
        super();
        this.parent = parent;
    }

    public KurlogSuksesFragment() {
        this(null);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A fragment re-created by the system comes back without its parent.
        if (parent == null) parent = (KurlogHomeFragment) getParentFragment();
        if(view == null){
            view = inflater.inflate(R.layout.fragment_kurlog_success, container, false);
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        resiDirectory = getActivity().getExternalFilesDir(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            // allow file:// URIs to be handed to other apps
            try{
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

        test = view.findViewById(R.id.test);

        // Transaction details are fetched only when a saved draft exists. The callback is empty,
        // so the results come back only through the parent's stored data, which the print, share
        // and open handlers read.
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
            // Any result from the PDF viewer, success or cancel, closes the parent flow.
            case TP_OPEN_RESI:
                parent.close();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnTutup:
                parent.close();
                break;
            case R.id.btnNext:
                // The receipt layout is built fresh on each press and is never attached to the
                // window; it only becomes visible when drawn into a bitmap.
                View v2 = generateResi();
                // nothing to print until the transaction detail is loaded
                if (v2 == null) break;
                printBitmap(createBitmapFromLayout(v2));
                break;
            case R.id.btnShare: {
                // Share and open both need the loaded transaction detail. They use the first
                // koli's code as the PDF file name, so the same receipt maps to the same file each
                // time.
                if (parent.getData().detailTransactionResponse == null) return;
                DetailNiposResponse.Data data1 = parent.getData().detailTransactionResponse.results;
                DetailNiposResponse.Koli koli1 = data1.koli.get(0);
                String resi2 = koli1.code;

                String resiPath1 = resiDirectory.getAbsolutePath() + "/" + resi2 + ".pdf";

                Log.d(TAG, "resi path: " + resiPath1);
                File file = new File(resiPath1);
                // When no PDF exists yet, it is generated first and shared in the completion
                // callback, so this branch ends here.
                if (!file.exists()) {
                    generateFileResiAndShareOrOpen(true);
                    break;
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                // This chooser is used only to find candidate apps for granting permissions; a
                // separate chooser is started below.
                Intent share = Intent.createChooser(intent, "Share File");

                String resi_path3 = resiPath1;
                File file2 = new File(resi_path3);
                if (file2.exists()) {
                    Uri uri = FileProvider.getUriForFile(getContext(), getActivity().getPackageName() + ".fileprovider", file2);
                    intent.setType("application/pdf");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Sharing Resi...");
                    intent.putExtra(Intent.EXTRA_TEXT, "Sharing Resi...");

                    // Read and write access is granted to every app that can handle the chooser,
                    // since it is not known in advance which one the user will pick.
                    List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        getActivity().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }

                    startActivity(Intent.createChooser(intent, "Share Resi"));
                }

                break;
            }
            case R.id.btnOpen: {
                if (parent.getData().detailTransactionResponse == null) return;
                DetailNiposResponse.Data data2 = parent.getData().detailTransactionResponse.results;
                DetailNiposResponse.Koli koli2 = data2.koli.get(0);
                String resi3 = koli2.code;

                String resiPath2 = resiDirectory.getAbsolutePath() + "/" + resi3 + ".pdf";

                Log.d(TAG, "resi path: " + resiPath2);
                File file2 = new File(resiPath2);
                if (!file2.exists()) {
                    generateFileResiAndShareOrOpen(false);
                    break;
                }

                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        Uri uri = FileProvider.getUriForFile(getContext(), getActivity().getPackageName() + ".fileprovider", file2);

                        Intent intent2 = new Intent(Intent.ACTION_VIEW);
                        intent2.setData(uri);
                        intent2.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(intent2, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            getActivity().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        // Starting for a result lets onActivityResult close the parent once the
                        // viewer returns.
                        startActivityForResult(intent2, TP_OPEN_RESI);
                    break;
                }
                Intent intent2 = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.fromFile(file2);
                intent2.setDataAndType(uri, "application/pdf");
                Intent open = Intent.createChooser(intent2, "Open File");
                // NEW_TASK lets the chooser start a separate task.
                open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(open, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    getActivity().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                startActivityForResult(open, TP_OPEN_RESI);

                    break;
            }
            case R.id.btnConnect:
                startActivityForResult(new Intent(getActivity(), PrinterActivity.class), BT_PAIRING_REQUEST);
                break;
        }
    }

    /**
     * The filter flag smooths the result. For a 180 degree turn the width and height stay the
     * same; a 90 degree turn swaps them.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private Bitmap createBitmapFromLayout(View view) {
        // The same UNSPECIFIED spec is used for both width and height, so the view measures to its
        // natural content size with no limit from a parent.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, widthSpec);

        Log.d(TAG, "zz "+ widthSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Log.d(TAG, "zz "+ view.getMeasuredWidth() + " " + view.getMeasuredHeight());
        // The bitmap size is fixed, not the measured size, so content wider or taller than
        // 2865x3877 pixels is cut off and a smaller layout leaves blank area to the right and
        // below.
        Bitmap bitmap = Bitmap.createBitmap(2865, 3877, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The scroll offset is undone so the drawing starts at the top-left of the content, not at
        // a scrolled position.
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        return bitmap;
    }
    //----------------print bluetooth----------------
    private void printBitmap(Bitmap resiImage) {
        Bitmap grey;
        Log.d(TAG, "(resiImage) w: " + resiImage.getWidth() + " h: " + resiImage.getHeight());
        // The whole receipt is turned upside down before printing, so the label comes out in the
        // orientation the feed direction expects; dropping this step prints it inverted.
        grey = rotateBitmap(resiImage, 180);
        Log.d(TAG, "(grey) w: " + grey.getWidth() + " h: " + grey.getHeight());
        // The image is scaled to 730 pixels wide while keeping its aspect ratio. For the 2865x3877
        // bitmap from createBitmapFromLayout the ratio is about 0.739, so the height becomes 730 /
        // 0.739, about 988.
        float ratio = (float) grey.getWidth() / (float) grey.getHeight();
        float width = (float) (730);
        float height = width / ratio;
        int finalHeight = Math.round(height);
        Log.d(TAG, "w:" + (int)width + " h:" + finalHeight);
        Bitmap imageGrey = Bitmap.createScaledBitmap(grey, (int)width, finalHeight, true);
        // The scaled image is also shown in the on-screen preview view, so what is sent to the
        // printer can be checked visually.
        test.setImageBitmap(imageGrey);
        // This relies on the static printerBinder held by KurlogHomeFragment; it has to be
        // connected, for example via btnConnect, before printing can reach a device.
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
                // The buffer is cleared again after the size and gap settings, so the bitmap
                // starts on an empty label.
                list.add(DataForSendToPrinterTSC.cls());
                // The bitmap is placed at the top-left corner (0, 0) and dithered, because the
                // label printer only prints black or white dots.
                list.add(DataForSendToPrinterTSC.bitmap(0, 0, 0, imageGrey, BitmapToByteData.BmpType.Dithering));
                //打印，1是打印数量
                list.add(DataForSendToPrinterTSC.print(1));
                return list;
            }
        });
    }

    /**
     * This returns null when the transaction detail has not been loaded yet. It assumes
     * listConnote and koli each hold at least one entry, because get(0) throws on an empty list.
     */
    private View generateResi(){
        if (parent.getData().detailTransactionResponse == null) return null;
        DetailNiposResponse.Data data1 = parent.getData().detailTransactionResponse.results;
        DetailNiposResponse.Connote connote1 = data1.listConnote.get(0);
        DetailNiposResponse.Koli koli1 = data1.koli.get(0);
        DetailNiposResponse.Origin Origin = data1.origin;
        DetailNiposResponse.Destination Destination = data1.destination;
        DetailNiposResponse.B2bposAgen B2bposAgen = data1.b2bposAgen;
        String resi = koli1.code;
        String resi1 = koli1.code;

        Log.d(TAG, "resi: " + resi);

        // The code is also shown on the success screen as a side effect of building the receipt.
        noResiTv.setText(resi);

        View view1 = View.inflate(getActivity(), R.layout.fragment_kurlog_receipt, null);

        TextView txtNoHpPenerima                        = view1.findViewById(R.id.textNoHpPenerima);
        TextView txtNohpPengirim                        = view1.findViewById(R.id.textNoHpPengirim);

        ImageView imageQrCode                           = view1.findViewById(R.id.imageQrCode);
        ImageView imageBarcode                          = view1.findViewById(R.id.imageBarcode);
        TextView textBarcode                            = view1.findViewById(R.id.textBarcode);
        ImageView imageBarcodeBottom                    = view1.findViewById(R.id.imageBarcodeBottom);
        TextView textBarcodeBottom                      = view1.findViewById(R.id.textBarcodeBottom);

        TextView textServiceType                        = view1.findViewById(R.id.textServiceType);
        TextView textSenderName                         = view1.findViewById(R.id.textSenderName);
        TextView textSenderAddress                      = view1.findViewById(R.id.textSenderAddress);
        TextView textSenderPhone                        = view1.findViewById(R.id.textSenderPhone);
        TextView textSenderKodePos                      = view1.findViewById(R.id.textSenderKodePos);
        TextView textReceiverName                       = view1.findViewById(R.id.textReceiverName);
        TextView textReceiverAddress                    = view1.findViewById(R.id.textReceiverAddress);
        TextView textReceiverPhone                      = view1.findViewById(R.id.textReceiverPhone);
        TextView textReceiverKodePos                    = view1.findViewById(R.id.textReceiverKodePos);
        TextView textWeight                             = view1.findViewById(R.id.textWeight);
        TextView textTanggalTrasaction                  = view1.findViewById(R.id.textTanggalTrasaction);
        TextView textNamaPengirim                       = view1.findViewById(R.id.textNamaPengirim);
        TextView textAlamatPengirim                     = view1.findViewById(R.id.textAlamatPengirim);
        TextView textKodePosPengirim                    = view1.findViewById(R.id.textKodePosPengirim);
        TextView textNamaPenerima                       = view1.findViewById(R.id.textNamaPenerima);
        TextView textAlamatPenerima                     = view1.findViewById(R.id.textAlamatPenerima);
        TextView textKodePosPenerima                    = view1.findViewById(R.id.textKodePosPenerima);
        TextView textBerat                              = view1.findViewById(R.id.textBerat);
        TextView textBeaKirim                           = view1.findViewById(R.id.textBeaKirim);
        TextView textJenisKirim                         = view1.findViewById(R.id.textJenisKirim);
        TextView textCod                                = view1.findViewById(R.id.textCod);
        TextView textKantorKirim                        = view1.findViewById(R.id.textKantorKirim);
        TextView textTanggalPosting                     = view1.findViewById(R.id.textTanggalPosting);
        TextView textWaktuPosting                       = view1.findViewById(R.id.textWaktuPosting);
        TextView textAgentName                          = view1.findViewById(R.id.textAgentName);
        TextView labelCod                               = view1.findViewById(R.id.labelCod);
        TextView labelSenderRef                         = view1.findViewById(R.id.labelSenderRef);
        TextView textZoneNameOrigin                     = view1.findViewById(R.id.textZoneNameOrigin);
        TextView textZoneNameDestination                = view1.findViewById(R.id.textZoneNameDestination);
        TextView textIsiKirim                           = view1.findViewById(R.id.textIsiKirim);
        TextView textNilaiTanggung                      = view1.findViewById(R.id.textNilaiTanggung);
        TextView textAsuransi                           = view1.findViewById(R.id.textAsuransi);
        TextView textVolume                             = view1.findViewById(R.id.textVolume);
        TextView textVolumeBarang                       = view1.findViewById(R.id.textVolumeBarang);

        // Any failure while filling the fields, such as a null origin or a number that cannot be
        // parsed, stops the remaining fields in this block. The barcodes below are still drawn,
        // because they are in a separate block.
        try {
            String slaDate = DateUtil.getFormatDate(connote1.slaDate, "yyyy-MM-dd HH:mm:ss","dd/MM/yyyy");
            txtNohpPengirim.setText(Origin.phone);
            txtNoHpPenerima.setText(Destination.phone);

            textSenderName.setText(Origin.name);
            textSenderAddress.setText(Origin.address);
            textSenderPhone.setText(Origin.phone);
            textSenderKodePos.setText(Origin.zipCode);

            textReceiverName.setText(Destination.name);
            textReceiverPhone.setText(Destination.phone);
            textReceiverKodePos.setText(Destination.zipCode);

            textWeight.setText(koli1.weight + " Kg");
            textTanggalTrasaction.setText(slaDate);

            textNamaPengirim.setText(Origin.name);
            textKodePosPengirim.setText(Origin.zipCode);
            textKodePosPenerima.setText(Destination.zipCode);
            textBerat.setText(koli1.weight + " Kg");

            textJenisKirim.setText(data1.serviceName);
            textServiceType.setText(data1.serviceName);
            labelSenderRef.setText(koli1.description);
            textZoneNameOrigin.setText(Origin.zoneCode);
            textZoneNameDestination.setText(Destination.zoneCode);
            // Integer.valueOf throws NumberFormatException on an empty or decimal string, which
            // stops the rest of this block.
            textNilaiTanggung.setText("Rp. " + WidgetUtil.formatDecimal("" + Integer.valueOf(koli1.hargaBarang)));
            textAsuransi.setText("Rp. " + WidgetUtil.formatDecimal("" + Integer.valueOf(connote1.surchargeAmount)));
            textBeaKirim.setText("Rp. " + WidgetUtil.formatDecimal("" + Integer.valueOf(connote1.amount)));
            textIsiKirim.setText(koli1.description);

            textNamaPenerima.setText(Destination.name);
            textAlamatPengirim.setText(Origin.address);
            textAgentName.setText(B2bposAgen.locationName);
            textKantorKirim.setText(B2bposAgen.locationName);

            String jenisUkuran = koli1.width + "cm" + "x" + koli1.height + "cm" + "x" + koli1.length + "cm";
            textVolume.setText(jenisUkuran);
            textVolumeBarang.setText(jenisUkuran);

            // The destination address is preferred; connote receiverAddress is used only when it
            // is null or empty.
            String alamatPenerima = "";
            if (Destination.address != null && !Destination.address.isEmpty()) {
                alamatPenerima = Destination.address;
            } else {
                alamatPenerima = connote1.receiverAddress;
            }

            try{
                // Only the part before the first colon is added, in bold. A string with no colon
                // is added whole. A null receiverDetail is caught here, so the address is still
                // set.
                String[] addrPenerima = connote1.receiverDetail.split(":");
                if (addrPenerima.length >= 1){
                    String receiverDetail = "<b>" + addrPenerima[0] + "</b>";
                    alamatPenerima += ", " + receiverDetail;
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // The text is parsed as HTML so the bold tag renders; any markup that is already in
            // the address fields is also interpreted.
            textReceiverAddress.setText(Html.fromHtml(alamatPenerima));
            textAlamatPenerima.setText(Html.fromHtml(alamatPenerima));

            // Only the value "1", in any letter case, counts as COD; any other value gives NON
            // COD. A null value throws.
            if (connote1.codValue.equalsIgnoreCase("1")){
                labelCod.setText("COD");
            } else {
                labelCod.setText("NON COD");
            }

            String tanggalPosting = DateUtil.getFormatDate(data1.stateUpdatedAt, "yyyy-MM-dd HH:mm:ss","dd/MM/yyyy");
            String waktuPosting = DateUtil.getFormatDate(data1.stateUpdatedAt, "yyyy-MM-dd HH:mm:ss","HH:mm:ss");
            textTanggalPosting.setText(tanggalPosting);
            textWaktuPosting.setText(waktuPosting);
        }catch (Exception e){
            e.printStackTrace();
        }

        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            int width = 250;
            int height = 50;
            // CODE_128 is encoded into a 250x50 module matrix and copied pixel by pixel into black
            // and white. The same bitmap is used for both the top and the bottom barcode.
            BitMatrix bitMatrix = multiFormatWriter.encode(resi, BarcodeFormat.CODE_128, width, height);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bitmap.setPixel(x, y, bitMatrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
                }
            }
            imageBarcode.setImageBitmap(bitmap);
            imageBarcodeBottom.setImageBitmap(bitmap);
            textBarcode.setText(resi);
            textBarcodeBottom.setText(resi);

            int qrWidth = 400;
            int qrHeight = 400;
            // The QR code uses the same code at 400x400. Both are larger than the PDF version,
            // because this image is drawn onto the large print bitmap.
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

        return view1;
    }

    /**
     * This builds the receipt PDF named after the first koli code in resiDirectory, then shares it
     * when isShare is true or opens it otherwise. It does nothing when the detail is not loaded.
     */
    private void generateFileResiAndShareOrOpen(boolean isShare) {
        if (parent.getData().detailTransactionResponse == null) return;
        DetailNiposResponse.Data data = parent.getData().detailTransactionResponse.results;
        DetailNiposResponse.Connote connote = data.listConnote.get(0);
        DetailNiposResponse.Koli koli = data.koli.get(0);
        DetailNiposResponse.Origin Origin = data.origin;
        DetailNiposResponse.Destination Destination = data.destination;
        DetailNiposResponse.B2bposAgen B2bposAgen = data.b2bposAgen;
        String resi = koli.code;
        String resi1 = koli.code;

        Log.d(TAG, "resi: " + resi);

        // The renderer inflates the receipt layout itself and calls initView to fill it, so the
        // data captured from the enclosing method must stay unchanged until rendering runs.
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

            @Override
            protected void initView(View view1) {
                txtNoHpPenerima                                     = view1.findViewById(R.id.textNoHpPenerima);
                txtNohpPengirim                                     = view1.findViewById(R.id.textNoHpPengirim);

                qrCodeIv                                            = view1.findViewById(R.id.imageQrCode);
                barCodeIv                                           = view1.findViewById(R.id.imageBarcode);
                barCodeTv                                           = view1.findViewById(R.id.textBarcode);
                barCodeBottomIv                                     = view1.findViewById(R.id.imageBarcodeBottom);
                barCodeBottomTv                                     = view1.findViewById(R.id.textBarcodeBottom);

                textServiceType                                     = view1.findViewById(R.id.textServiceType);
                textSenderName                                      = view1.findViewById(R.id.textSenderName);
                textSenderAddress                                   = view1.findViewById(R.id.textSenderAddress);
                textSenderPhone                                     = view1.findViewById(R.id.textSenderPhone);
                textSenderKodePos                                   = view1.findViewById(R.id.textSenderKodePos);

                textReceiverName                                    = view1.findViewById(R.id.textReceiverName);
                textReceiverAddress                                 = view1.findViewById(R.id.textReceiverAddress);
                textReceiverPhone                                   = view1.findViewById(R.id.textReceiverPhone);
                textReceiverKodePos                                 = view1.findViewById(R.id.textReceiverKodePos);

                textWeight                                          = view1.findViewById(R.id.textWeight);
                textTanggalTrasaction                               = view1.findViewById(R.id.textTanggalTrasaction);
                textNamaPengirim                                    = view1.findViewById(R.id.textNamaPengirim);
                textAlamatPengirim                                  = view1.findViewById(R.id.textAlamatPengirim);
                textKodePosPengirim                                 = view1.findViewById(R.id.textKodePosPengirim);
                textNamaPenerima                                    = view1.findViewById(R.id.textNamaPenerima);
                textAlamatPenerima                                  = view1.findViewById(R.id.textAlamatPenerima);
                textKodePosPenerima                                 = view1.findViewById(R.id.textKodePosPenerima);
                textBerat                                           = view1.findViewById(R.id.textBerat);
                textBeaKirim                                        = view1.findViewById(R.id.textBeaKirim);
                textJenisKirim                                      = view1.findViewById(R.id.textJenisKirim);
                textCod                                             = view1.findViewById(R.id.textCod);
                textKantorKirim                                     = view1.findViewById(R.id.textKantorKirim);
                textTanggalPosting                                  = view1.findViewById(R.id.textTanggalPosting);
                textWaktuPosting                                    = view1.findViewById(R.id.textWaktuPosting);

                textAgentName                                       = view1.findViewById(R.id.textAgentName);
                labelCod                                            = view1.findViewById(R.id.labelCod);
                labelSenderRef                                      = view1.findViewById(R.id.labelSenderRef);
                textZoneNameOrigin                                  = view1.findViewById(R.id.textZoneNameOrigin);
                textZoneNameDestination                             = view1.findViewById(R.id.textZoneNameDestination);
                textIsiKirim                                        = view1.findViewById(R.id.textIsiKirim);
                textNilaiTanggung                                   = view1.findViewById(R.id.textNilaiTanggung);
                textAsuransi                                        = view1.findViewById(R.id.textAsuransi);
                textVolume                                          = view1.findViewById(R.id.textVolume);
                textVolumeBarang                                    = view1.findViewById(R.id.textVolumeBarang);

                try {
                    String slaDate = DateUtil.getFormatDate(connote.slaDate, "yyyy-MM-dd HH:mm:ss","dd/MM/yyyy");
                    txtNohpPengirim.setText(Origin.phone);
                    txtNoHpPenerima.setText(Destination.phone);

                    textSenderName.setText(Origin.name);
                    textSenderAddress.setText(Origin.address);
                    textSenderPhone.setText(Origin.phone);
                    textSenderKodePos.setText(Origin.zipCode);

                    textReceiverName.setText(Destination.name);
                    textReceiverPhone.setText(Destination.phone);
                    textReceiverKodePos.setText(Destination.zipCode);

                    textWeight.setText(koli.weight + " Kg");
                    textTanggalTrasaction.setText(slaDate);

                    textNamaPengirim.setText(Origin.name);
                    textKodePosPengirim.setText(Origin.zipCode);
                    textKodePosPenerima.setText(Destination.zipCode);
                    textBerat.setText(koli.weight + " Kg");

                    textJenisKirim.setText(data.serviceName);
                    textServiceType.setText(data.serviceName);
                    labelSenderRef.setText(koli.description);
                    textZoneNameOrigin.setText(Origin.zoneCode);
                    textZoneNameDestination.setText(Destination.zoneCode);
                    textNilaiTanggung.setText("Rp. " + WidgetUtil.formatDecimal("" + Integer.valueOf(koli.hargaBarang)));
                    textAsuransi.setText("Rp. " + WidgetUtil.formatDecimal("" + Integer.valueOf(connote.surchargeAmount)));
                    textBeaKirim.setText("Rp. " + WidgetUtil.formatDecimal("" + Integer.valueOf(connote.amount)));
                    textIsiKirim.setText(koli.description);

                    textNamaPenerima.setText(Destination.name);
                    textAlamatPengirim.setText(Origin.address);
                    textAgentName.setText(B2bposAgen.locationName);
                    textKantorKirim.setText(B2bposAgen.locationName);

                    String jenisUkuran = koli.width + "cm" + "x" + koli.height + "cm" + "x" + koli.length + "cm";
                    textVolume.setText(jenisUkuran);
                    textVolumeBarang.setText(jenisUkuran);

                    String alamatPenerima = "";
                    if (Destination.address != null && !Destination.address.isEmpty()) {
                        alamatPenerima = Destination.address;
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
                try {
                    // The barcode is 160x40 and the QR code is 200x200, which are smaller than on
                    // the print path to fit the A4 page render.
                    int widthDp = 160;
                    int heightDp = 40;
                    BitMatrix bitMatrix = multiFormatWriter.encode(resi, BarcodeFormat.CODE_128
                            , widthDp, heightDp
                    );
                    Bitmap bitmap = Bitmap.createBitmap(widthDp, heightDp
                            , Bitmap.Config.RGB_565);

                    for (int x = 0; x < widthDp; x++) {
                        for (int y = 0; y < heightDp; y++) {
                            bitmap.setPixel(x,
                                    y,
                                    bitMatrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
                        }
                    }
                    barCodeIv.setImageBitmap(bitmap);
                    barCodeBottomIv.setImageBitmap(bitmap);
                    barCodeTv.setText(resi);
                    barCodeBottomTv.setText(resi);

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


        // Reusing the bitmap saves memory across pages; this document has only one page.
        page.setReuseBitmap(true);
        PdfDocument doc = new PdfDocument(getActivity());
        doc.addPage(page);
        // The layout is rendered 1400 pixels wide and then placed on an A4 portrait page.
        doc.setRenderWidth(1400);
        doc.setOrientation(PdfDocument.A4_MODE.PORTRAIT);
        doc.setProgressTitle(R.string.generate_resi);
        doc.setProgressMessage(R.string.memproses);
        // The file name must match the path that the share and open handlers check, resiDirectory
        // + "/" + code + ".pdf", so that later presses reuse the file instead of regenerating it.
        doc.setFileName(resi1);
        doc.setSaveDirectory(resiDirectory);
        // Inflation runs off the main thread, so initView must only set view content and never
        // touch views that are already on screen.
        doc.setInflateOnMainThread(false);

        doc.setListener(new PdfDocument.Callback() {

            @Override
            public void onComplete(File file) {
                Log.i(TAG, file.getAbsolutePath());
                Log.i(TAG, "Complete");
                if (isShare) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    String resi_path = file.getAbsolutePath();
                    File file2 = new File(resi_path);
                    if (file2.exists()) {
                        Uri uri = FileProvider.getUriForFile(getContext(), getActivity().getPackageName() + ".fileprovider", file2);
                        intent.setType("application/pdf");
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Sharing Resi...");
                        intent.putExtra(Intent.EXTRA_TEXT, "Sharing Resi...");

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
                        // The viewer is started without a request code here, so onActivityResult
                        // does not close the parent after a first-time open.
                        startActivity(intent2);
                        return;
                    }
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

                    startActivity(open);
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });

        doc.createPdf(getActivity());

    }

}
