/*
 * Lets the user pick a courier service, an item type (document or package), a COD value and
 * delivery instructions, as one step of a KurlogHomeFragment flow. render fills the service
 * spinner from the parent's draft services as "name (etd)" items and restores earlier choices.
 * Changing the service selection sends its position to parent.setServiceCode. Next validates,
 * calls parent.edit and on success parent.next; Back calls parent.back.
 */
package com.melvolin.fintech.ui.fragment.kurlog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.melvolin.fintech.R;
import com.melvolin.fintech.callback.CommonCallback;
import com.melvolin.fintech.constant.APIConstant;
import com.melvolin.fintech.network.response.DraftPacketResponse;
import com.melvolin.fintech.ui.fragment.BaseFragment;
import com.melvolin.fintech.util.Log;
import com.melvolin.fintech.util.WidgetUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class KurlogServiceFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = KurlogServiceFragment.class.getSimpleName();
    private View view;
    public boolean ready = false;
    KurlogHomeFragment parent;
    public Spinner sChooseService;

    public RadioGroup rgJenisBarang;
    public RadioButton typeDocument;
    public RadioButton typePackage;
    public Spinner sCod;
    public EditText etInstruction;
    private Button nextBtn;
    private Button backBtn;
    /**
     * -1 means no service position has been sent to the parent yet; afterwards it holds the last
     * position passed to setServiceCode.
     */
    private int serviceSelectedIndex = -1;

    KurlogServiceFragment(KurlogHomeFragment parent){
        this.parent = parent;
    }

    public KurlogServiceFragment() {
        this(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment re-created by the system comes back without its parent.
        if (parent == null) parent = (KurlogHomeFragment) getParentFragment();
        // Inflated only once per fragment instance, so re-created views keep the same widgets and
        // their state.
        if (view == null){
            view = inflater.inflate(R.layout.fragment_kurlog_service, container, false);
        }

        sChooseService = view.findViewById(R.id.chooseService);

        rgJenisBarang = view.findViewById(R.id.rgJenisBarang);
        typeDocument = view.findViewById(R.id.typeDocument);
        typePackage = view.findViewById(R.id.typePackage);

        sCod = view.findViewById(R.id.spinnerCod);
        etInstruction = view.findViewById(R.id.textInstruction);

        nextBtn = view.findViewById(R.id.btnNext);
        backBtn = view.findViewById(R.id.btnBack);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        nextBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);

        // The listener is attached before render runs below, so the service selections render
        // makes also reach it.
        sCod.setAdapter(WidgetUtil.simpleSpinnerAdapter(getActivity(),APIConstant.NO));
        sChooseService.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View selectedView, int position, long id) {
                sChooseService.getSelectedItem().toString();

                // only update the service code when the selection actually changed
                boolean callSetServiceCode = false;
                // A call happens on the first selection or whenever the position differs from the
                // last one sent. If 2 was sent, picking 2 again does nothing, while picking 0
                // sends 0.
                if (serviceSelectedIndex == -1){
                    callSetServiceCode = true;
                }
                else
                if ((serviceSelectedIndex != -1) && serviceSelectedIndex == sChooseService.getSelectedItemPosition()){

                }else callSetServiceCode = true;

                if (callSetServiceCode){
                    serviceSelectedIndex = sChooseService.getSelectedItemPosition();
                    // The callback is empty, so a failed setServiceCode gives no feedback here,
                    // and serviceSelectedIndex has already moved on.
                    parent.setServiceCode(sChooseService.getSelectedItemPosition(), new CommonCallback() {
                        @Override
                        public void onSuccess(JSONObject data) {

                        }

                        @Override
                        public void onError(Throwable throwable) {

                        }

                        @Override
                        public void onSessionInvalid() {

                        }
                    });
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // ready is raised before render, so it is already true while the saved choices are being
        // restored.
        ready = true;
        render();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnNext:
                if (validate()){
                    parent.edit(new CommonCallback() {
                        @Override
                        public void onSuccess(JSONObject data) {
                            parent.next(KurlogServiceFragment.this);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            parent.showDialog("Error", throwable.getMessage());
                        }

                        @Override
                        public void onSessionInvalid() {

                        }
                    });
                }else {
                    parent.showDialog("Error", "Lengkapi semua data yang dibutuhkan");
                }
                break;
            case R.id.btnBack:
                parent.back(this);
                break;
        }
    }


    /**
     * Rebuilds the service adapter on every call from the parent's shared Data, then restores the
     * saved service, instruction and item type.
     */
    public void render(){
        KurlogHomeFragment.Data data = parent.getData();
        // A step re-created by the system can render before the draft's services have loaded.
        if (data.services == null) return;
        ArrayList<String> list = new ArrayList<>();
        Log.d(TAG,data.services.size() + " size");
        for (DraftPacketResponse.Service service : data.services){
            Log.d(TAG,service.serviceName);
            // Items read as "serviceName (etd)"; the match below relies on this form.
            list.add(service.serviceName + " ("+service.etd+")");
        }
        if (sChooseService != null){
            ArrayAdapter<String> serviceAdapter = WidgetUtil.simpleSpinnerAdapter(getActivity(),list);
            sChooseService.setAdapter(serviceAdapter);
            serviceAdapter.notifyDataSetChanged();

            if (data.serviceName!=null){
                // The loop does not stop at the first match, so the last matching item is
                // selected. With serviceName "REG", "REG (2 hari)" matches but "REGULAR (1 hari)"
                // does not, because of the " (" suffix.
                for (int i = 0; i<serviceAdapter.getCount();i++){
                    String item = serviceAdapter.getItem(i);
                    if (item.startsWith(data.serviceName + " (")){
                        sChooseService.setSelection(i);
                    }
                }
            }
        }
        // Only "paket" and "dokumen" are recognised, ignoring case; any other value leaves the
        // radio group unchanged.
        if (data.instruksiPengiriman != null) etInstruction.setText(data.instruksiPengiriman);
        if (data.jenisBarang != null){
            if (data.jenisBarang.equalsIgnoreCase("paket")){
                typePackage.setChecked(true);
            }
            else
            if (data.jenisBarang.equalsIgnoreCase("dokumen")){
                typeDocument.setChecked(true);
            }
        }
    }

    /**
     * An empty service list gives a null selected item, and -1 means no radio button is checked;
     * the instruction text is not required.
     */
    private boolean validate(){
        if (sChooseService.getSelectedItem()==null) return false;

        int selectedId = rgJenisBarang.getCheckedRadioButtonId();
        if (selectedId == -1) return false;

        String cod = sCod.getSelectedItem().toString();
        if (cod.isEmpty())  return false;
        return true;
    }
}
