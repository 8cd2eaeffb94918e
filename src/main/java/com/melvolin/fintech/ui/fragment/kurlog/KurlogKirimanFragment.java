/*
 * Shows and edits the parcel details of a shipment, which are weight, length, width, height,
 * description, insurance, item price and quantity, for the parent KurlogHomeFragment. The parent's
 * data is read to prefill the fields, and the Next button hands off to the parent to add or edit
 * the first parcel entry. Views are bound in onCreateView, listeners in onViewCreated, and then
 * render fills them. The parent does all network work and step navigation; a parent callback
 * reports success, and only then does the flow advance.
 */
package com.melvolin.fintech.ui.fragment.kurlog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvolin.fintech.R;
import com.melvolin.fintech.callback.CommonCallback;
import com.melvolin.fintech.constant.APIConstant;
import com.melvolin.fintech.network.response.DraftPacketResponse;
import com.melvolin.fintech.ui.fragment.BaseFragment;
import com.melvolin.fintech.util.WidgetUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class KurlogKirimanFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = KurlogKirimanFragment.class.getSimpleName();

    /**
     * Inflated once and kept for the fragment's lifetime, so a later onCreateView returns the same
     * hierarchy with whatever the user had typed.
     */
    private View view;
    private Button nextBtn;
    /**
     * Public so that code outside this fragment can read the entered parcel values.
     */
    public EditText etWeight, etWidth, etHeight, etLong, etShipmentInfo,
            etHargaBarang;
    public Spinner sInsurance;
    private Button backBtn;
    private ImageButton quantityButtonUp;
    private ImageButton quantityButtonDown;
    public TextView tvTotalAmount;
    public EditText etQuantity;
    /**
     * Becomes true only after listeners are set and all views are bound, marking the point from
     * which render can touch the widgets.
     */
    public boolean ready = false;

    /**
     * Owner of the shipment data and of navigation, dialogs and parcel requests; every click path
     * and render dereference it.
     */
    KurlogHomeFragment parent;
    KurlogKirimanFragment(KurlogHomeFragment parent) {
        this.parent = parent;
    }

    /**
     * Constructor the system uses when it re-creates the fragment; parent is then filled from
     * getParentFragment in onCreateView.
     */
    public KurlogKirimanFragment() {
        this(null);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment re-created by the system comes back without its parent.
        if (parent == null) parent = (KurlogHomeFragment) getParentFragment();
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_kurlog_shipment, container, false);
        }

        // Rebound on every call even when the cached view is reused, so the fields always point at
        // the widgets of the returned view.
        etWeight = view.findViewById(R.id.textWeight);
        etLong = view.findViewById(R.id.textLong);
        etWidth = view.findViewById(R.id.textWidth);
        etHeight = view.findViewById(R.id.textHeight);
        etShipmentInfo = view.findViewById(R.id.textShipmentInfo);
        sInsurance = view.findViewById(R.id.spinnerInsurance);
        etHargaBarang = view.findViewById(R.id.textAmount);
        quantityButtonUp = view.findViewById(R.id.buttonUp);
        quantityButtonDown = view.findViewById(R.id.buttonDown);
        tvTotalAmount = view.findViewById(R.id.textTotalAmount);
        etQuantity = view.findViewById(R.id.textQuantity);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nextBtn = view.findViewById(R.id.btnNext);
        backBtn = view.findViewById(R.id.btnBack);
        quantityButtonUp.setOnClickListener(this);
        quantityButtonDown.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        sInsurance.setAdapter(WidgetUtil.simpleSpinnerAdapter
                (getActivity(), APIConstant.YESNO));

        ready = true;
        render();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNext:
                // An incomplete form shows one general dialog and stops before any request to the
                // parent.
                if (!validate()) {
                    parent.showDialog("Error", "Lengkapi semua data yang dibutuhkan");
                    break;
                }
                DraftPacketResponse.Koli koli = null;
                boolean isKoliExists = false;
                // Only the first entry of the parent's parcel list matters; a null or empty list
                // means no parcel has been saved yet.
                if (parent.getData().koli != null
                        && parent.getData().koli.size() != 0) {
                    isKoliExists = true;
                    koli = parent.getData().koli.get(0);
                }

                if (!isKoliExists) {
                    // No parcel exists yet, so the parent creates one; the step advances only in
                    // onSuccess, and onError shows the throwable's message.
                    parent.addKoli(new CommonCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            parent.next(KurlogKirimanFragment.this);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            parent.showDialog("Error", throwable.getMessage());
                        }

                        @Override
                        public void onSessionInvalid() {

                        }
                    });
                } else {
                    // An existing parcel is updated in place, identified by the first entry's
                    // itemId and itemCode.
                    parent.editKoli(koli.itemId, koli.itemCode, new CommonCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            parent.next(KurlogKirimanFragment.this);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            parent.showDialog("Error", throwable.getMessage());
                        }

                        @Override
                        public void onSessionInvalid() {

                        }
                    });
                }
                break;
            case R.id.btnBack:
                parent.back(this);
                break;
            case R.id.buttonDown:
                try {
                    // A non-numeric field throws and only the stack trace is printed.
                    int qty = Integer.parseInt(etQuantity.getText().toString());
                    // The new value is one below the parsed value; no lower bound is applied here,
                    // and validate later rejects a quantity of exactly 0.
                    etQuantity.setText(String.valueOf(qty - 1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.buttonUp:
                try {
                    int qty = Integer.parseInt(etQuantity.getText().toString());
                    etQuantity.setText(String.valueOf(qty + 1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Prefills the dimension, description and price fields from the first parcel when one exists,
     * then always shows the formatted total. Any exception, including a null parent or volumetric,
     * is printed and leaves the remaining fields unchanged.
     */
    public void render() {
        try {
            KurlogHomeFragment.Data data = parent.getData();

            if (data.koli != null
                    && data.koli.size() != 0) {
                DraftPacketResponse.Koli koli = parent.getData().koli.get(0);
                etWeight.setText(String.valueOf(koli.weight));
                etWidth.setText(String.valueOf(koli.volumetric.width));
                etHeight.setText(String.valueOf(koli.volumetric.height));
                etLong.setText(String.valueOf(koli.volumetric.length));
                etShipmentInfo.setText(String.valueOf(koli.description));
                etHargaBarang.setText(String.valueOf(koli.hargaBarang));
            }
            // The total goes through WidgetUtil.textUtils and then formatDecimal before display.
            String totalAmount = WidgetUtil.formatDecimal(WidgetUtil.textUtils(String.valueOf(data.total)));
            tvTotalAmount.setText(totalAmount);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false at the first empty field, checked in order from weight to quantity, then
     * rejects a quantity of 0. The empty check on quantity runs before parseInt, so parseInt never
     * receives an empty string.
     */
    private boolean validate() {
        if (etWeight.getText().toString().isEmpty()) {
            return false;
        } else if (etLong.getText().toString().isEmpty()) {
            return false;
        } else if (etWidth.getText().toString().isEmpty()) {
            return false;
        } else if (etHeight.getText().toString().isEmpty()) {
            return false;
        } else if (etShipmentInfo.getText().toString().isEmpty()) {
            return false;
        } else if (sInsurance.getSelectedItem().toString().isEmpty()) {
            return false;
        } else if (etHargaBarang.getText().toString().isEmpty()) {
            return false;
        } else if (etQuantity.getText().toString().isEmpty()) {
            // For example, "" fails here, "0" fails at the next check and "2" passes.
            return false;
        } else if (Integer.parseInt(etQuantity.getText().toString()) == 0) {
            return false;
        }
        return true;
    }
}
