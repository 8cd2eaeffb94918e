/*
 * Presents a read-only summary of the whole shipment for final confirmation: sender, receiver,
 * service, item type, instruction, COD, first parcel details and the amounts. Values come from the
 * parent KurlogHomeFragment's data in render, which runs once the views are bound in
 * onViewCreated. Next asks the parent to save the draft, and the parent moves to the following
 * step once that succeeds. Back returns control to the parent.
 */
package com.melvolin.fintech.ui.fragment.kurlog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melvolin.fintech.R;
import com.melvolin.fintech.callback.CommonCallback;
import com.melvolin.fintech.network.response.DraftPacketResponse;
import com.melvolin.fintech.ui.fragment.BaseFragment;
import com.melvolin.fintech.util.Log;
import com.melvolin.fintech.util.WidgetUtil;

import org.json.JSONObject;

public class KurlogPreviewFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Cached after the first inflation and returned again on later onCreateView calls.
     */
    private View view;
    private Button nextBtn;
    private TextView chooseService;
    private TextView type;
    private TextView textCod;
    private TextView textInstruction;
    private TextView textWeight;
    private TextView textLong;
    private TextView textWidth;
    private TextView textHeight;
    private TextView textShipmentInfo;
    private TextView textInsurance;
    private TextView textHargaBarang;
    private TextView textQuantity;
    private TextView textTotalPayment;
    private TextView textSenderName;
    private TextView textSenderPhone;
    private TextView textSenderAddress;
    private TextView textSenderPostCode;
    private TextView textSenderKelurahan;
    private TextView textReceiverName;
    private TextView textReceiverPhone;
    private TextView textReceiverAddress;
    private TextView textReceiverKelurahan;
    private TextView textReceiverPostCode;
    /**
     * Set only once every TextView below is bound and the listeners are in place, right before the
     * first render.
     */
    public boolean ready = false;
    private Button backBtn;
    private TextView textAdmin;
    private TextView textAsuransi;
    private TextView textNominal;
    private static final String TAG = KurlogPreviewFragment.class.getSimpleName();

    /**
     * Source of the shipment data and of navigation and draft saving.
     */
    KurlogHomeFragment parent;
    KurlogPreviewFragment(KurlogHomeFragment parent) {
        this.parent = parent;
    }

    /**
     * No-argument constructor for system re-creation; onCreateView then takes the parent from
     * getParentFragment.
     */
    public KurlogPreviewFragment() {
        this(null);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment re-created by the system comes back without its parent.
        if (parent == null) parent = (KurlogHomeFragment) getParentFragment();
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_kurlog_preview, container, false);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nextBtn = view.findViewById(R.id.btnNext);
        backBtn = view.findViewById(R.id.btnBack);
        nextBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);

        // The widgets are looked up here instead of in onCreateView, so they are bound to the view
        // passed in and must be in place before render below.
        textSenderName = view.findViewById(R.id.textSenderName);
        textSenderPhone = view.findViewById(R.id.textSenderPhone);
        textSenderAddress = view.findViewById(R.id.textSenderAddress);
        textSenderKelurahan = view.findViewById(R.id.textSenderKelurahan);
        textSenderPostCode = view.findViewById(R.id.textSenderPostCode);

        textReceiverName = view.findViewById(R.id.textReceiverName);
        textReceiverPhone = view.findViewById(R.id.textReceiverPhone);
        textReceiverAddress = view.findViewById(R.id.textReceiverAddress);
        textReceiverKelurahan = view.findViewById(R.id.textReceiverKelurahan);
        textReceiverPostCode = view.findViewById(R.id.textReceiverPostCode);

        chooseService = view.findViewById(R.id.chooseService);
        type = view.findViewById(R.id.type);
        textCod = view.findViewById(R.id.textCod);
        textInstruction = view.findViewById(R.id.textInstruction);

        textWeight = view.findViewById(R.id.textWeight);
        textLong = view.findViewById(R.id.textLong);
        textWidth = view.findViewById(R.id.textWidth);
        textHeight = view.findViewById(R.id.textHeight);
        textShipmentInfo = view.findViewById(R.id.textShipmentInfo);
        textInsurance = view.findViewById(R.id.textInsurance);
        textHargaBarang = view.findViewById(R.id.textAmount);
        textQuantity = view.findViewById(R.id.textQuantity);
        textTotalPayment = view.findViewById(R.id.textTotalPayment);
        textAdmin = view.findViewById(R.id.textAdmin);
        textAsuransi = view.findViewById(R.id.textAsuransi);
        textNominal = view.findViewById(R.id.textNominal);

        ready = true;
        render();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNext:
                Log.d("klik saja", "sukses");
                // The step advances only when the parent's saveDraft reports success; an error or
                // invalid session leaves the screen as it is.
                parent.saveDraft(new CommonCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        Log.d("klik suksse", "sukses");
                        parent.next(KurlogPreviewFragment.this);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }

                    @Override
                    public void onSessionInvalid() {

                    }
                });
                break;
            case R.id.btnBack:
                parent.back(this);
                break;
        }
    }

    /**
     * Each text field is copied only when its source is non-null, so a null value keeps whatever
     * the view showed before. Amount fields are formatted separately, each in its own try block,
     * so one failure does not stop the others from showing.
     */
    public void render() {
        KurlogHomeFragment.Data data = parent.getData();

        if (data.senderName != null) {
            textSenderName.setText(data.senderName);
        }
        if (data.senderPhone != null) {
            textSenderPhone.setText(data.senderPhone);
        }
        if (data.senderAddress != null) {
            textSenderAddress.setText(data.senderAddress);
        }
        // Only the kelurahan is checked for null; the kota is prefixed to it, for example
        // "Bandung, Cicendo".
        if (data.senderKelurahan != null) {
            String kota = data.senderKota + ", " + data.senderKelurahan;
            textSenderKelurahan.setText(kota);
        }
        if (data.senderPostCode != null) {
            textSenderPostCode.setText(data.senderPostCode);
        }

        if (data.receiverName != null) {
            textReceiverName.setText(data.receiverName);
        }
        if (data.receiverPhone != null) {
            textReceiverPhone.setText(data.receiverPhone);
        }
        if (data.receiverAddress != null) {
            textReceiverAddress.setText(data.receiverAddress);
        }
        if (data.receiverKelurahan != null) {
            String kota = data.receiverKota + ", " + data.receiverKelurahan;
            textReceiverKelurahan.setText(kota);
        }
        if (data.receiverPostCode != null) {
            textReceiverPostCode.setText(data.receiverPostCode);
        }
        if (data.serviceName != null) {
            chooseService.setText(data.serviceName);
        }
        if (data.jenisBarang != null) {
            // The item type is shown in upper case, for example "dokumen" becomes "DOKUMEN".
            type.setText(data.jenisBarang.toUpperCase());
        }
        if (data.instruksiPengiriman != null) {
            textInstruction.setText(data.instruksiPengiriman);
        }
        // Only the first parcel in the list is summarised, matching the entry the shipment step
        // adds or edits.
        if (parent.getData().koli != null
                && parent.getData().koli.size() != 0) {
            DraftPacketResponse.Koli koli = parent.getData().koli.get(0);

            textWeight.setText(String.valueOf(koli.weight));
            // The dimensions are skipped when volumetric is null, while weight and description are
            // always set once a parcel exists.
            if (koli.volumetric != null) {
                textLong.setText(String.valueOf(koli.volumetric.length));
                textWidth.setText(String.valueOf(koli.volumetric.width));
                textHeight.setText(String.valueOf(koli.volumetric.height));
            }
            textShipmentInfo.setText(String.valueOf(koli.description));
            try {
                String hargaBarang = WidgetUtil.formatDecimal(WidgetUtil.textUtils(String.valueOf(koli.hargaBarang)));
                textHargaBarang.setText(hargaBarang);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The quantity is always displayed as 1, whatever value was entered.
            textQuantity.setText("1");
            try {
                // A surcharge code of "INS", in any letter case, means insurance was chosen. A
                // null code throws, and the catch leaves the insurance text unchanged.
                if (koli.surchargeCode.equalsIgnoreCase("INS")) {
                    textInsurance.setText("Ya");
                } else {
                    textInsurance.setText("Tidak");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The parcel's insurance amount is shown formatted; it may be replaced with "0"
                // further down.
                String insurance = WidgetUtil.formatDecimal(WidgetUtil.textUtils(String.valueOf(koli.insurance)));
                textAsuransi.setText(insurance);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only the strings "1" and "0" are mapped, to Ya and Tidak; any other value leaves the COD
        // text as it was.
        if (data.cod != null) {
            if (data.cod.equalsIgnoreCase("1")) {
                textCod.setText("Ya");
            } else if (data.cod.equalsIgnoreCase("0")) {
                textCod.setText("Tidak");
            }
        }
        try {
            String nominal = WidgetUtil.formatDecimal(WidgetUtil.textUtils(String.valueOf(data.nominal)));
            textNominal.setText(nominal);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String admin = WidgetUtil.formatDecimal(WidgetUtil.textUtils(String.valueOf(data.admin)));
            textAdmin.setText(admin);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // This reads the insurance text set earlier in render, so it must run after the parcel
            // block. Without a parcel, the text is whatever the layout or a previous render left
            // there.
            if (textInsurance.getText().toString().equalsIgnoreCase("ya")) {
                String totalPayment = WidgetUtil.formatDecimal(WidgetUtil.textUtils(String.valueOf(data.total)));
                textTotalPayment.setText(totalPayment);
            } else {
                String totalPayment = WidgetUtil.formatDecimal(WidgetUtil.textUtils(String.valueOf(data.total)));
                // Both branches show the same total. Without insurance, the insurance amount shown
                // above is overwritten with "0".
                textAsuransi.setText("0");
                textTotalPayment.setText(totalPayment);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
