/*
 * Hosts a multi-step KurLog shipment draft flow: five child step fragments live in this fragment's
 * child FragmentManager, and next and back pick which one is visible. A single Data object holds
 * the draft as the server last returned it. loadDraft, edit, setServiceCode, addKoli and editKoli
 * each send a request through APIInterface, copy the returned draft into Data with mapping, and
 * then call render so the ready children refresh. saveDraft stores the save result, and
 * detailNipos uses it to fetch transaction details. Binding the POS printer service connects
 * Bluetooth to the stored printer address and records the outcome in static fields.
 */
package com.melvolin.fintech.ui.fragment.kurlog;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.R;
import com.melvolin.fintech.callback.CommonCallback;
import com.melvolin.fintech.constant.APIConstant;
import com.melvolin.fintech.data.PropertyTable;
import com.melvolin.fintech.listener.DialogClickListener;
import com.melvolin.fintech.network.APIInterface;
import com.melvolin.fintech.network.response.DetailNiposResponse;
import com.melvolin.fintech.network.response.DraftPacketResponse;
import com.melvolin.fintech.network.response.SaveDraftResponse;
import com.melvolin.fintech.ui.activity.MainActivity;
import com.melvolin.fintech.ui.activity.SignInActivity;
import com.melvolin.fintech.ui.fragment.BaseFragment;
import com.melvolin.fintech.util.Log;
import com.melvolin.fintech.util.PropertyUtil;
import com.melvolin.fintech.util.WidgetUtil;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;

import net.posprinter.posprinterface.IMyBinder;
import net.posprinter.posprinterface.TaskCallback;
import net.posprinter.service.PosprinterService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own click listener, so onClick must dispatch on the clicked view's id.
 */
public class KurlogHomeFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = KurlogHomeFragment.class.getSimpleName();

    /**
     * Static, so a title given to getInstance applies to every instance created afterwards, not
     * just the one returned. For example, getInstance("A") followed by getInstance(null) still
     * shows "A".
     */
    private static String title = "KurLog";
    /**
     * Cached across onCreateView calls. Because of it, the layout, the listeners and the child
     * fragments are built once per fragment instance.
     */
    private View view;

    private TextView tvTitle;
    private ImageView ivClose;


    /**
     * Taken from the Application singleton in the constructor, so every request method can use it
     * without null checks.
     */
    private APIInterface service;

    public KurlogHomeFragment() {
        service = Application.getInstance().getHttpRequest();
    }

    /**
     * A null title leaves the shared static title unchanged rather than clearing it.
     */
    public static KurlogHomeFragment getInstance(String title) {
        if (title != null) {
            KurlogHomeFragment.title = title;
        }
        return new KurlogHomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // bind the POS printer service; the Bluetooth connection starts once it is bound
        getActivity().bindService(new Intent(getActivity(), PosprinterService.class), printerConnection, Context.BIND_AUTO_CREATE);
        // The view is kept in a field and reused when the fragment returns, so the children are
        // set up and the first step is loaded only once. The service bind above runs on every
        // call and is undone in onDestroyView.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_kurlog_home, container, false);

            tvTitle = view.findViewById(R.id.tv_title);
            tvTitle.setText(title);

            ivClose = view.findViewById(R.id.iv_close);
            ivClose.setOnClickListener(this);

            // Must run before loadChildFragment, because that call dereferences fragmentSender,
            // which stays null until setupChildFragments creates it.
            setupChildFragments();
            loadChildFragment(fragmentSender);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs each time the view is created, including when the cached view is returned. The
        // draft is therefore fetched again from the server while the child fragments keep their
        // state. It also relies on onCreateView having created the children, since render
        // dereferences them.
        loadDraft();
    }

    @Override
    public void onDestroyView() {
        // Matches the bindService call in onCreateView, so each view lifetime has exactly one bind
        // and one unbind.
        getActivity().unbindService(printerConnection);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the close icon is wired to this listener; clicks on any other view are ignored.
        if (id == R.id.iv_close) {
            close();
        }
    }

    /**
     * Moves forward one step: sender to service, service to kiriman, kiriman to preview, preview
     * to sukses. Any other fragment, sukses included, leaves the visible step unchanged.
     */
    public void next(Fragment f) {
        if (f instanceof KurlogSenderFragment) {
            loadChildFragment(fragmentService);
        } else if (f instanceof KurlogServiceFragment) {
            loadChildFragment(fragmentKiriman);
        } else if (f instanceof KurlogKirimanFragment) {
            loadChildFragment(fragmentPreview);
        }else if (f instanceof KurlogPreviewFragment){
            loadChildFragment(fragmentSukses);
        }
    }

    /**
     * The reverse of next for service, kiriman and preview. Sender and sukses have no previous
     * step here, so passing them does nothing.
     */
    public void back(Fragment f) {
        if (f instanceof KurlogServiceFragment) {
            loadChildFragment(fragmentSender);
        } else if (f instanceof KurlogKirimanFragment) {
            loadChildFragment(fragmentService);
      }else if(f instanceof KurlogPreviewFragment){
          loadChildFragment(fragmentKiriman);
        }
    }

    public void close() {
        // The keyboard is hidden at once, while the fragment is hidden only after a 200 ms delay.
        // Both steps act only when the host is MainActivity.
        hideSoftKeyboard();
        Application.getInstance().runOnUIThreadDelay(new Runnable() {

            @Override
            public void run() {
                // The activity is checked inside the delayed runnable. If the fragment was
                // detached during the 200 ms, getActivity returns null, the instanceof test fails,
                // and nothing runs.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).hideFragment();
                    ((MainActivity) getActivity()).showBottomNavigation();
                }
            }
        }, 200);
    }

    /**
     * Shared, mutable draft state. mapping overwrites its fields from each draft response,
     * saveDraft and detailNipos fill the two response fields, and getData exposes the same
     * instance to callers. As a non-static inner class, each instance holds a reference to this
     * fragment.
     */
    public class Data {
        public String senderAddress;
        public String senderName;
        public String senderPhone;
        public String senderPostCode;
        /**
         * senderKota and senderKelurahan come from the shipper note split at ':', and edit sends
         * them back joined the same way.
         */
        public String senderKota;
        public String senderKelurahan;

        public String serviceCode;
        public String serviceName;

        public String receiverAddress;
        public String receiverName;
        public String receiverPhone;
        public String receiverPostCode;
        public String receiverKota;
        public String receiverKelurahan;

        public String jenisBarang;
        public String instruksiPengiriman;
        /**
         * Holds the text form of the draft's codValue, whatever its type. edit, by contrast, sends
         * cod_value as 1 or 0 based on the selector.
         */
        public String cod;

        public ArrayList<DraftPacketResponse.Service> services;
        /**
         * admin, total and nominal are copied unchanged from the draft in mapping; nothing here
         * computes them.
         */
        public int admin;
        public int total;
        public int nominal;
        public ArrayList<DraftPacketResponse.Koli> koli;

        /**
         * Stays null until saveDraft succeeds, and detailNipos does nothing while it is null.
         * detailTransactionResponse is set only by a successful detailNipos.
         */
        public SaveDraftResponse savedDraftResponse = null;
        public DetailNiposResponse detailTransactionResponse= null;
    }

    /**
     * setData replaces this reference. Later mapping calls then write into the new object, and an
     * object taken earlier from getData no longer receives updates.
     */
    private Data data = new Data();

    public void setData(Data data) {
        this.data = data;
    }

    public Data getData() {
        return this.data;
    }

    /**
     * Uses the window token of the currently focused view. With no focused view, or a host other
     * than MainActivity, nothing happens. Any exception is only printed.
     */
    private void hideSoftKeyboard() {
        try {
            if (getActivity() instanceof MainActivity) {
                View view = getActivity().getCurrentFocus();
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
     * All five are null until setupChildFragments runs. render, edit, addKoli and editKoli
     * dereference them directly.
     */
    private KurlogSenderFragment fragmentSender;
    private KurlogServiceFragment fragmentService;
    private KurlogKirimanFragment fragmentKiriman;
    private KurlogSuksesFragment fragmentSukses;
    private KurlogPreviewFragment fragmentPreview;


    /**
     * The null check on fragmentSender alone is enough because all five children are created
     * together. Each child gets this fragment as its host so it can call next, back and the
     * request methods.
     */
    private void setupChildFragments() {
        if (fragmentSender == null) {
            fragmentSender = new KurlogSenderFragment(this);
            fragmentService = new KurlogServiceFragment(this);
            fragmentKiriman = new KurlogKirimanFragment(this);
            fragmentSukses = new KurlogSuksesFragment(this);
            fragmentPreview = new KurlogPreviewFragment(this);
        }
    }

    /**
     * Shows exactly one child. The target is added with its class simple name as tag on first use
     * and shown on later calls, and every other fragment in the child manager is hidden in the
     * same transaction. For example, the first move from sender to service adds the service
     * fragment and hides sender; moving back shows sender and hides service.
     */
    private void loadChildFragment(Fragment fragmentToShow) {
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        if (!fragmentToShow.isAdded()) {
            transaction.add(R.id.mainFragment, fragmentToShow, fragmentToShow.getClass().getSimpleName());
        } else {
            transaction.show(fragmentToShow);
        }

        for (Fragment fragment : manager.getFragments()) {
            if (fragment != fragmentToShow) {
                transaction.hide(fragment);
            }
        }

        // Lets the transaction go through even after the host state has been saved, in which case
        // this change is not part of the saved state. The commit is applied asynchronously.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Redraws only the children whose ready flag is set; the sukses fragment is never redrawn
     * here. Call it after mapping so that redrawn children see the updated Data.
     */
    public void render() {
        if (fragmentSender.ready) {
            fragmentSender.render();
        }

        if (fragmentService.ready) {
            fragmentService.render();
        }

        if (fragmentKiriman.ready) {
            fragmentKiriman.render();
        }
        if (fragmentPreview.ready) {
            fragmentPreview.render();
        }
    }

    /**
     * Fetches the current draft for the session and fills Data from it. The same response handling
     * appears in the other request methods: SUCCESS applies the result, INVALID_SESSION sends the
     * user to sign in, and any other code shows the server's message. An HTTP error status skips
     * all three.
     */
    public void loadDraft() {
        try {
            progressDialog.show();
            HashMap<String, String> params = new HashMap<>();
            params.put("session_id", PropertyUtil.getSessionIdProp());

            service.showDraftPacket(params).enqueue(new Callback<DraftPacketResponse>() {
                @Override
                public void onResponse(Call<DraftPacketResponse> call, Response<DraftPacketResponse> response) {
                    if (response.isSuccessful()) {
                        int code = response.body().getError().getCode();
                        switch (code) {
                            case APIConstant.ErrorCode.SUCCESS: {
                                // mapping comes before render, so any child reading getData during
                                // render sees the new values.
                                mapping(response.body().results);

                                render();
                                break;
                            }

                            case APIConstant.ErrorCode.INVALID_SESSION: {
                                PropertyUtil.resetUserProperty();
                                // Clears the stored user properties, then starts SignInActivity
                                // with request code 100.
                                startActivityForResult(new Intent(getContext(), SignInActivity.class), 100);
                                break;
                            }

                            default: {
                                // Last case, so no break is needed. The server's error text is
                                // shown in a dialog with one dismiss button.
                                showDialog("Error", response.body().getError().getErrorMessage());
                            }
                        }
                    }

                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(Call<DraftPacketResponse> call, Throwable t) {
                    // A network failure only closes the progress dialog; the user sees no message.
                    progressDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Copies a draft response into Data field by field. The kota and kelurahan values are parsed
     * from the shipper and receiver notes inside their own try, so a badly formed note does not
     * stop the other fields from updating.
     */
    private void mapping(DraftPacketResponse.Data draft) {
        DraftPacketResponse.Shipper shipper = draft.shipper;
        DraftPacketResponse.Receiver receiver = draft.receiver;

        data.senderAddress = shipper.address;
        data.senderName = shipper.fullname;
        data.senderPhone = shipper.phoneNumber;
        data.senderPostCode = shipper.postalCode;

        try {
            data.serviceCode = draft.serviceCode;
            data.serviceName = draft.serviceName;

            String senderNote = shipper.note;
            // split drops trailing empty parts. For example, "A:B" gives kota "A" and kelurahan
            // "B", "A:B:C" ignores "C", and both "A" and "A:" give one part, which leaves all four
            // kota and kelurahan fields at their previous values. A receiver note without ':' sets
            // receiverKota, then throws on index 1, which is caught and leaves receiverKelurahan
            // unchanged.
            String[] senderNotes = senderNote.split(":");
            if(senderNotes.length >= 2){
                data.senderKota = senderNotes[0];
                data.senderKelurahan = senderNotes[1];
                String receiverNote= receiver.note;
                String[] receiverNotes = receiverNote.split(":");
                data.receiverKota = receiverNotes[0];
                data.receiverKelurahan = receiverNotes[1];
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        data.receiverAddress = receiver.address;
        data.receiverName = receiver.fullname;
        data.receiverPhone = receiver.phoneNumber;
        data.receiverPostCode = receiver.postalCode;

        data.jenisBarang = draft.jenisBarang;
        data.instruksiPengiriman = draft.instruksiPengiriman;
        try {
            // If String.valueOf throws here, the exception is swallowed and cod keeps its previous
            // value.
            data.cod = String.valueOf(draft.codValue);
        } catch(Exception e){

        }

        // Assigns the response's list references directly, so setServiceCode's position refers to
        // this list as last received.
        data.services = draft.listService;

        data.total = draft.total;
        data.admin = draft.admin;
        data.nominal = draft.nominal;

        data.koli = draft.koli;
    }

    /**
     * Sends the sender step's current input as the draft's shipper and receiver; the receiver
     * fields are also read from fragmentSender. Each note is sent as kota and kelurahan joined by
     * ':', matching what mapping splits. zone_code and the customer fields are always sent empty.
     */
    public void edit(final CommonCallback cb) {
        try {
            progressDialog.show();

            JsonObject shipper = new JsonObject();
            shipper.addProperty("fullname", fragmentSender.etSenderName.getText().toString());
            shipper.addProperty("address", fragmentSender.etSenderAddress.getText().toString());
            shipper.addProperty("postal_code", fragmentSender.etSenderPostCode.getText().toString());
            shipper.addProperty("phone_number", fragmentSender.etSenderPhone.getText().toString());
            shipper.addProperty("note", fragmentSender.etSenderKota.getText().toString() + ":" + fragmentSender.etSenderKelurahan.getText().toString());
            shipper.addProperty("zone_code", "");

            JsonObject receiver = new JsonObject();
            receiver.addProperty("fullname", fragmentSender.etReceiverName.getText().toString());
            receiver.addProperty("address", fragmentSender.etReceiverAddress.getText().toString());
            receiver.addProperty("postal_code", fragmentSender.etReceiverPostCode.getText().toString());
            receiver.addProperty("phone_number", fragmentSender.etReceiverPhone.getText().toString());
            receiver.addProperty("note", fragmentSender.etReceiverKota.getText().toString() + ":" + fragmentSender.etReceiverKelurahan.getText().toString());
            receiver.addProperty("zone_code", "");

            HashMap<String, Object> params = new HashMap<>();
            params.put("session_id", PropertyUtil.getSessionIdProp());
            params.put("customer_name", "");
            params.put("customer_code", "");

            int checkedId;
            // jenis_barang is sent only when a radio button is checked (-1 means none is).
            // typePackage maps to "paket" and typeDocument to "dokumen"; any other checked id
            // leaves the key out.
            if (fragmentService != null && fragmentService.rgJenisBarang != null) {
                checkedId = fragmentService.rgJenisBarang.getCheckedRadioButtonId();
                if (checkedId != -1) {
                    if (checkedId == R.id.typePackage) {
                        params.put("jenis_barang", "paket");
                    }

                    if (checkedId == R.id.typeDocument) {
                        params.put("jenis_barang", "dokumen");
                    }
                }
            }

            if (fragmentService != null && fragmentService.etInstruction != null) {
                // An empty instruction leaves the key out of the request instead of sending an
                // empty string.
                if (!fragmentService.etInstruction.getText().toString().isEmpty()) {
                    params.put("instruksi_pengiriman", fragmentService.etInstruction.getText().toString());
                }
            }

            if (fragmentService != null && fragmentService.sCod != null) {
                // Matched without regard to case: "ya" sends cod_value 1, "tidak" sends 0, and any
                // other non-empty option leaves the key out.
                String option = fragmentService.sCod.getSelectedItem().toString();
                if (!option.isEmpty()) {
                    if (option.equalsIgnoreCase("ya")) {
                        params.put("cod_value", 1);
                    }

                    if (option.equalsIgnoreCase("tidak")) {
                        params.put("cod_value", 0);
                    }
                }
            }



            params.put("shipper", shipper);
            params.put("receiver", receiver);

            service.editDraftPacket(params).enqueue(new Callback<DraftPacketResponse>() {
                @Override
                public void onResponse(Call<DraftPacketResponse> call, Response<DraftPacketResponse> response) {
                    if (response.isSuccessful()) {
                        int code = response.body().getError().getCode();
                        switch (code) {
                            case APIConstant.ErrorCode.SUCCESS: {
                                mapping(response.body().results);

                                render();

                                // The callback comes after render. On INVALID_SESSION, an error
                                // code or an HTTP error status, cb is not called at all, so a
                                // caller hears back only on success or network failure.
                                cb.onSuccess(null);
                                break;
                            }

                            case APIConstant.ErrorCode.INVALID_SESSION: {
                                PropertyUtil.resetUserProperty();
                                startActivityForResult(new Intent(getContext(), SignInActivity.class), 100);
                                break;
                            }

                            default: {
                                showDialog("Error", response.body().getError().getErrorMessage());
                            }
                        }
                    }

                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(Call<DraftPacketResponse> call, Throwable t) {
                    // Reports the failure to the caller before closing the dialog.
                    cb.onError(t);

                    progressDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the service at position in data.services. For example, position 2 sends the
     * serviceCode of the third entry. A position out of range throws before the request and is
     * only printed, and cb is not called. No progress dialog is shown, and codes other than
     * SUCCESS and INVALID_SESSION are ignored without a message.
     */
    public void setServiceCode(int position, final CommonCallback cb) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("session_id", PropertyUtil.getSessionIdProp());
            params.put("service_code", data.services.get(position).serviceCode);

            service.setServiceCode(params).enqueue(new Callback<DraftPacketResponse>() {
                @Override
                public void onResponse(Call<DraftPacketResponse> call, Response<DraftPacketResponse> response) {
                    if (response.isSuccessful()) {
                        int code = response.body().getError().getCode();
                        switch (code) {
                            case APIConstant.ErrorCode.SUCCESS: {
                                mapping(response.body().results);

                                render();

                                cb.onSuccess(null);
                                break;
                            }

                            case APIConstant.ErrorCode.INVALID_SESSION: {
                                PropertyUtil.resetUserProperty();
                                startActivityForResult(new Intent(getContext(), SignInActivity.class), 100);
                                break;
                            }
                            default:
                        }
                    }
                }

                @Override
                public void onFailure(Call<DraftPacketResponse> call, Throwable t) {
                    cb.onError(t);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every numeric field is parsed with Integer.parseInt. An empty or non-numeric entry throws
     * before the request and is caught below, which closes the progress dialog and passes the
     * error to cb.
     */
    public void addKoli(final CommonCallback cb) {
        try {
            progressDialog.show();

            JsonObject volumetric = new JsonObject();
            volumetric.addProperty("length", Integer.parseInt(fragmentKiriman.etLong.getText().toString()));
            volumetric.addProperty("width", Integer.parseInt(fragmentKiriman.etWidth.getText().toString()));
            volumetric.addProperty("height", Integer.parseInt(fragmentKiriman.etHeight.getText().toString()));
            // Diameter is always sent as 0. Only length, width and height come from input.
            volumetric.addProperty("diameter", 0);

            HashMap<String, Object> params = new HashMap<>();
            params.put("session_id", PropertyUtil.getSessionIdProp());
            params.put("description", fragmentKiriman.etShipmentInfo.getText().toString());
            params.put("weight", Integer.parseInt(fragmentKiriman.etWeight.getText().toString()));
            params.put("volumetric", volumetric);
            params.put("harga_barang", Integer.parseInt(fragmentKiriman.etHargaBarang.getText().toString()));
            // surcharge_code is "INS" for "ya" and empty for "tidak", compared without regard to
            // case; any other option leaves the key out.
            if (fragmentKiriman != null && fragmentKiriman.sInsurance != null) {
                String option = fragmentKiriman.sInsurance.getSelectedItem().toString();
                if (!option.isEmpty()) {
                    if (option.equalsIgnoreCase("ya")) {
                        params.put("surcharge_code", "INS");
                    }

                    if (option.equalsIgnoreCase("tidak")) {
                        params.put("surcharge_code", "");
                    }
                }
            }

            service.addKoli(params).enqueue(new Callback<DraftPacketResponse>() {
                @Override
                public void onResponse(Call<DraftPacketResponse> call, Response<DraftPacketResponse> response) {
                    if (response.isSuccessful()) {
                        int code = response.body().getError().getCode();
                        switch (code) {
                            case APIConstant.ErrorCode.SUCCESS: {
                                mapping(response.body().results);

                                render();

                                cb.onSuccess(null);
                                break;
                            }

                            case APIConstant.ErrorCode.INVALID_SESSION: {
                                PropertyUtil.resetUserProperty();
                                startActivityForResult(new Intent(getContext(), SignInActivity.class), 100);
                                break;
                            }

                            default: {
                                showDialog("Error", response.body().getError().getErrorMessage());
                            }
                        }
                    }

                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(Call<DraftPacketResponse> call, Throwable t) {
                    progressDialog.dismiss();

                    cb.onError(t);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            progressDialog.dismiss();
            cb.onError(e);
        }
    }

    /**
     * Sends the same fields as addKoli, plus item_id and item_code to pick the entry to change.
     * Bad numeric input is handled as in addKoli: the dialog is closed and the exception goes to
     * cb.
     */
    public void editKoli(int itemId, String itemCode, final CommonCallback cb) {
        try {
            progressDialog.show();

            JsonObject volumetric = new JsonObject();
            volumetric.addProperty("length", Integer.parseInt(fragmentKiriman.etLong.getText().toString()));
            volumetric.addProperty("width", Integer.parseInt(fragmentKiriman.etWidth.getText().toString()));
            volumetric.addProperty("height", Integer.parseInt(fragmentKiriman.etHeight.getText().toString()));
            volumetric.addProperty("diameter", 0);

            HashMap<String, Object> params = new HashMap<>();
            params.put("session_id", PropertyUtil.getSessionIdProp());
            params.put("item_id", itemId);
            params.put("item_code", itemCode);
            params.put("description", fragmentKiriman.etShipmentInfo.getText().toString());
            params.put("weight", Integer.parseInt(fragmentKiriman.etWeight.getText().toString()));
            params.put("volumetric", volumetric);
            params.put("harga_barang", Integer.parseInt(fragmentKiriman.etHargaBarang.getText().toString()));
            if (fragmentKiriman != null && fragmentKiriman.sInsurance != null) {
                String option = fragmentKiriman.sInsurance.getSelectedItem().toString();
                if (!option.isEmpty()) {
                    if (option.equalsIgnoreCase("ya")) {
                        params.put("surcharge_code", "INS");
                    }

                    if (option.equalsIgnoreCase("tidak")) {
                        params.put("surcharge_code", "");
                    }
                }
            }

            service.editKoli(params).enqueue(new Callback<DraftPacketResponse>() {
                @Override
                public void onResponse(Call<DraftPacketResponse> call, Response<DraftPacketResponse> response) {
                    if (response.isSuccessful()) {
                        int code = response.body().getError().getCode();
                        switch (code) {
                            case APIConstant.ErrorCode.SUCCESS: {
                                mapping(response.body().results);

                                render();

                                cb.onSuccess(null);
                                break;
                            }

                            case APIConstant.ErrorCode.INVALID_SESSION: {
                                PropertyUtil.resetUserProperty();
                                startActivityForResult(new Intent(getContext(), SignInActivity.class), 100);
                                break;
                            }

                            default: {
                                showDialog("Error", response.body().getError().getErrorMessage());
                            }
                        }
                    }
                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(Call<DraftPacketResponse> call, Throwable t) {
                    progressDialog.dismiss();

                    cb.onError(t);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            progressDialog.dismiss();
            cb.onError(e);
        }
    }

    /**
     * Asks the server to save the current draft using only the session id. The response is kept
     * whole rather than passed through mapping, and render is not called.
     */
    public void saveDraft(final CommonCallback cb) {
        try {
            progressDialog.show();
            HashMap<String, String> params = new HashMap<>();
            params.put("session_id", PropertyUtil.getSessionIdProp());

            service.saveDraftPacket(params).enqueue(new Callback<SaveDraftResponse>() {
                @Override
                public void onResponse(Call<SaveDraftResponse> call, Response<SaveDraftResponse> response) {
                    Log.d("respone", "data "+response.toString());
                    if (response.isSuccessful()) {
                        int code = response.body().getError().getCode();
                        switch (code) {
                            case APIConstant.ErrorCode.SUCCESS: {
                                // Stored before cb.onSuccess, so the callback can go straight on
                                // to detailNipos, which needs this value.
                                data.savedDraftResponse = response.body();
                                cb.onSuccess(null);
                                break;
                            }

                            case APIConstant.ErrorCode.INVALID_SESSION: {
                                PropertyUtil.resetUserProperty();
                                startActivityForResult(new Intent(getContext(), SignInActivity.class), 100);
                                break;
                            }

                            default: {
                                showDialog("Error", response.body().getError().getErrorMessage());
                            }
                        }
                    }

                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(Call<SaveDraftResponse> call, Throwable t) {

                        // Closes the dialog and reports the failure to the caller, then logs it.
                        progressDialog.dismiss();
                        cb.onError(t);
                        Log.d("waktunya habis", t.toString());

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches details for the item returned by the last successful saveDraft. With no saved draft
     * it returns at once without calling cb.
     */
    public void detailNipos(final CommonCallback cb) {
        try {
            if (data.savedDraftResponse == null) {
                return;
            }

            progressDialog.show();
            HashMap<String, String> params = new HashMap<>();
            params.put("session_id", PropertyUtil.getSessionIdProp());
            params.put("item_id", data.savedDraftResponse.results.itemId);
            params.put("item_code", data.savedDraftResponse.results.itemCode);
            // Pauses the calling thread for 3000 ms before the request is queued. An interruption
            // is only printed, and the request still goes out.
            try{
                Thread.sleep(3000);
            }catch (Exception e){
                e.printStackTrace();
            }
            service.detailNipos(params).enqueue(new Callback<DetailNiposResponse>() {
                @Override
                public void onResponse(Call<DetailNiposResponse> call, Response<DetailNiposResponse> response) {
                    if (response.isSuccessful()) {
                        int code = response.body().getError().getCode();
                        switch (code) {
                            case APIConstant.ErrorCode.SUCCESS: {
                                data.detailTransactionResponse = response.body();
                                String connoteCode = data.detailTransactionResponse.results.connoteCode;
                                // Joins the item id and item code with '~'. For example, id "7"
                                // and code "AB" give "7~AB". The result is stored under
                                // GLOBAL_PROPERTY with the connote code as its key.
                                String itemIdItemCode = data.detailTransactionResponse.results.itemId+"~"+data.detailTransactionResponse.results.itemCode;
                                PropertyTable.getInstance().set(PropertyTable.GLOBAL_PROPERTY,connoteCode,itemIdItemCode);
                            if (cb != null) {
                                    cb.onSuccess(null);
                                }
                                break;
                            }

                            case APIConstant.ErrorCode.INVALID_SESSION: {
                                PropertyUtil.resetUserProperty();
                                startActivityForResult(new Intent(getContext(), SignInActivity.class), 100);
                                break;
                            }

                            default: {
                                showDialog("Error", response.body().getError().getErrorMessage());
                            }
                        }
                    }
                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(Call<DetailNiposResponse> call, Throwable t) {
                    progressDialog.dismiss();

                    cb.onError(t);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Shows a dialog whose single button only dismisses it; nothing else happens on confirm.
     */
    public void showDialog(String title, String message) {
        WidgetUtil.showSingleButtonDialog(getActivity(), title, message, new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * If Bluetooth is off, asks the user to enable it with request code 1 and starts discovery if
     * it is not already running. connectBT is called straight away either way. On a device with no
     * Bluetooth adapter, getDefaultAdapter returns null, the exception is printed, and connectBT
     * does not run.
     */
    public void setBluetooth() {
        try {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (!mBluetoothAdapter.isEnabled()) {
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
                if (!mBluetoothAdapter.isDiscovering()) {
                    mBluetoothAdapter.startDiscovery();
                }
            }
            connectBT();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * The connection result arrives on TaskCallback and is recorded in isPrinterConnected. Printing
     * code can check that flag before sending data.
     */
    public void connectBT() {
        // With an empty stored address, no connection is attempted and only a toast is shown.
        String address = PropertyUtil.getPrinterAddress();
        if (!address.isEmpty()) {
            // The library reports the result asynchronously through OnSucceed or OnFailed, each of
            // which updates the static flag and shows a toast.
            printerBinder.ConnectBtPort(address, new TaskCallback() {
                @Override
                public void OnSucceed() {
                    isPrinterConnected = true;

                    Log.e(TAG, "printer konek sukses");

                   Toast.makeText(getContext(), "konek sukses", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void OnFailed() {
                    isPrinterConnected = false;

                    Log.e(TAG, "printer konek fail");

                    Toast.makeText(getContext(), "konek fail", Toast.LENGTH_SHORT).show();
                }
            });

        } else {
            Toast.makeText(getContext(), "gagal konek", Toast.LENGTH_SHORT).show();
        }


    }
    /**
     * Static, so the binder and the connection flag are shared by all instances and readable from
     * other classes. The binder is set in onServiceConnected and is not cleared on disconnect or
     * unbind.
     */
    public static IMyBinder printerBinder;
    public static boolean isPrinterConnected = false;
    /**
     * Receives the printer service's binder once bindService in onCreateView completes.
     */
    ServiceConnection printerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            //Bind successfully
            printerBinder = (IMyBinder) service;
            Log.e(TAG,"myBinder connect");
        // Runs only after printerBinder is assigned, because connectBT calls it.
        setBluetooth();};

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only logs; printerBinder and isPrinterConnected keep their last values.
            Log.e(TAG,"myBinder disconnect");
        }
    };
}
