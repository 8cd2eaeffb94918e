/*
 * Collects the sender's and receiver's name, phone, city, kelurahan, postal code and address as
 * one step of a courier order run by a KurlogHomeFragment parent. render copies the parent's saved
 * data into the twelve fields. Next checks that none is blank, then calls parent.edit and, only on
 * its success, parent.next with this step. Each search button sends that side's city and kelurahan
 * to the postal-code service and lists the results as "posCode - address" in a spinner dialog. The
 * chosen code is written into that side's postal-code field.
 */
package com.melvolin.fintech.ui.fragment.kurlog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.R;
import com.melvolin.fintech.callback.CommonCallback;
import com.melvolin.fintech.constant.APIConstant;
import com.melvolin.fintech.network.APIInterface;
import com.melvolin.fintech.network.response.ListPostalCodeResponse;
import com.melvolin.fintech.ui.activity.SignInActivity;
import com.melvolin.fintech.ui.dialog.SpinnerDialog;
import com.melvolin.fintech.ui.fragment.BaseFragment;
import com.melvolin.fintech.util.PropertyUtil;
import com.melvolin.fintech.util.WidgetUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class KurlogSenderFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = KurlogSenderFragment.class.getSimpleName();
    private View view;
    private ImageButton searchSenderKodePosBtn;
    private ImageButton searchReceiverKodePosBtn;
    /**
     * Becomes true in onViewCreated, after the Next button has its listener; nothing here sets it
     * back to false.
     */
    public boolean ready = false;

    /**
     * These fields are rebound from the kept view on every onCreateView and are read by validate,
     * render and searchPostalKode.
     */
    public EditText etSenderName,etSenderPhone;
    public EditText etSenderPostCode,etSenderKota,etSenderKelurahan,etSenderAddress;

    public EditText etReceiverName,etReceiverPhone;
    public EditText etReceiverPostCode,etReceiverKota,etReceiverKelurahan,etReceiverAddress;

    /**
     * Set by the constructor or looked up in onCreateView; every dialog, edit, next and getData
     * call goes through it, so a null parent makes those calls throw.
     */
    KurlogHomeFragment parent;
    private Button nextBtn;
    /**
     * Taken from the Application instance in the constructor, which the no-argument constructor
     * also runs, so both ways of creating the fragment have it.
     */
    private APIInterface service;

    KurlogSenderFragment(KurlogHomeFragment parent){
        this.parent = parent;
        service = Application.getInstance().getHttpRequest();
    }

    /**
     * Delegates with a null parent so the service is still fetched; onCreateView then finds the
     * parent fragment.
     */
    public KurlogSenderFragment() {
        this(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment re-created by the system comes back without its parent.
        if (parent == null) parent = (KurlogHomeFragment) getParentFragment();
        // The view is inflated only once per fragment instance, so a second onCreateView returns
        // the same widgets with their typed text, and the lookups below rebind to them.
        if (view == null){
            view = inflater.inflate(R.layout.fragment_kurlog_sender, container, false);
        }

        etSenderAddress = view.findViewById(R.id.textSenderAddress);
        etSenderKota = view.findViewById(R.id.textSenderKota);
        etSenderKelurahan = view.findViewById(R.id.textSenderKelurahan);
        etSenderPostCode = view.findViewById(R.id.textSenderPostCode);
        etSenderName = view.findViewById(R.id.textSenderName);
        etSenderPhone = view.findViewById(R.id.textSenderPhone);

        etReceiverAddress = view.findViewById(R.id.textReceiverAddress);
        etReceiverKota = view.findViewById(R.id.textReceiverKota);
        etReceiverKelurahan = view.findViewById(R.id.textReceiverKelurahan);
        etReceiverPostCode = view.findViewById(R.id.textReceiverPostCode);
        etReceiverName = view.findViewById(R.id.textReceiverName);
        etReceiverPhone = view.findViewById(R.id.textReceiverPhone);

        searchSenderKodePosBtn = view.findViewById(R.id.buttonSenderSearchKodePos);
        searchReceiverKodePosBtn = view.findViewById(R.id.buttonReceiverSearchKodePos);

        searchSenderKodePosBtn.setOnClickListener(this);
        searchReceiverKodePosBtn.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The Next button is wired here rather than in onCreateView, and ready is raised only
        // after it.
        nextBtn = view.findViewById(R.id.btnNext);
        nextBtn.setOnClickListener(this);

        ready = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnNext:
                // validate returns false at the first blank field, and the same generic message is
                // shown whichever field it was.
                if (validate()){
                    // Only edit's success moves the flow on, through parent.next; an error shows
                    // its message, and an invalid session is ignored at this level.
                    parent.edit(new CommonCallback() {
                        @Override
                        public void onSuccess(JSONObject data) {
                            parent.next(KurlogSenderFragment.this);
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
            case R.id.buttonSenderSearchKodePos:
                // Both values are needed because they become the request's city and address
                // parameters; with either one blank, no request is made.
                if (etSenderKota.getText().toString().isEmpty() || etSenderKelurahan.getText().toString().isEmpty()){
                    parent.showDialog("Error", "Masukkan kota dan kelurahan pengirim terlebih dahulu");
                    break;
                }
                searchPostalKode(R.id.buttonSenderSearchKodePos, new CommonCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        try {
                            ArrayList<String> list = new ArrayList<>();
                            // Expects a results array whose entries carry posCode and address. A
                            // missing key throws into the catch below, so no dialog appears. For
                            // example, posCode 12345 with address X becomes "12345 - X".
                            JSONArray results = data.getJSONArray("results");
                            for (int i = 0; i<results.length();i++){
                                JSONObject entry = (JSONObject) results.get(i);
                                String postalKode = entry.getString("posCode")+" - ";
                                postalKode += entry.getString("address");
                                list.add(postalKode);
                            }
                            WidgetUtil.showSpinnerDialog(getActivity(), "Kode Pos Pengirim", new SpinnerDialog.SpinnerDialogClickListener() {
                                @Override
                                public void onItemChoosed(Dialog dialog, String selected) {
                                    if (!selected.isEmpty()) {
                                        // Keeps the text before the first hyphen, trimmed, so
                                        // "12345 - X" yields "12345".
                                        String[] parts = selected.split("-");
                                        selected = parts[0].trim();
                                        etSenderPostCode.setText(selected);
                                    }
                                    dialog.dismiss();
                                }
                            },list);
                        } catch (Exception e) {
                        e.printStackTrace();
                        }
                    }

                    // searchPostalKode reports failures itself through parent.showDialog and never
                    // calls onError, so nothing is needed here.
                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onSessionInvalid() {

                    }
                });
                break;
            case R.id.buttonReceiverSearchKodePos:
                if (etReceiverKota.getText().toString().isEmpty() || etReceiverKelurahan.getText().toString().isEmpty()){
                    parent.showDialog("Error", "Masukkan kota dan kelurahan penerima terlebih dahulu");
                    break;
                }
                // Same flow as the sender search, using the receiver's fields, the receiver dialog
                // title and etReceiverPostCode.
                searchPostalKode(R.id.buttonReceiverSearchKodePos, new CommonCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        try {
                            ArrayList<String> list = new ArrayList<>();
                            JSONArray results = data.getJSONArray("results");
                            for (int i = 0; i<results.length();i++){
                                JSONObject entry = (JSONObject) results.get(i);
                                String postalKode = entry.getString("posCode")+" - ";
                                postalKode += entry.getString("address");
                                list.add(postalKode);
                            }
                            WidgetUtil.showSpinnerDialog(getActivity(), "Kode Pos Penerima", new SpinnerDialog.SpinnerDialogClickListener() {
                                @Override
                                public void onItemChoosed(Dialog dialog, String selected) {
                                    if (!selected.isEmpty()) {
                                        String[] parts = selected.split("-");
                                        selected = parts[0].trim();
                                        etReceiverPostCode.setText(selected);
                                    }
                                    dialog.dismiss();
                                }
                            },list);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onSessionInvalid() {

                    }
                });
                break;
        }
    }

    /**
     * Needs onCreateView to have bound the fields first, and reads everything from the parent's
     * shared Data object.
     */
    public void render(){
        KurlogHomeFragment.Data data = parent.getData();
        etSenderName.setText(data.senderName);
        etSenderPhone.setText(data.senderPhone);
        etSenderKelurahan.setText(data.senderKelurahan);
        etSenderKota.setText(data.senderKota);
        etSenderPostCode.setText(data.senderPostCode);
        etSenderAddress.setText(data.senderAddress);

        etReceiverName.setText(data.receiverName);
        etReceiverPhone.setText(data.receiverPhone);
        etReceiverKota.setText(data.receiverKota);
        etReceiverKelurahan.setText(data.receiverKelurahan);
        etReceiverPostCode.setText(data.receiverPostCode);
        etReceiverAddress.setText(data.receiverAddress);

    }

    /**
     * Spaces count as filled, because the text is not trimmed before isEmpty.
     */
    private boolean validate(){
        if (etSenderAddress.getText().toString().isEmpty()) return false;
        if (etSenderKota.getText().toString().isEmpty()) return false;
        if (etSenderKelurahan.getText().toString().isEmpty()) return false;
        if (etSenderPostCode.getText().toString().isEmpty()) return false;
        if (etSenderName.getText().toString().isEmpty()) return false;
        if (etSenderPhone.getText().toString().isEmpty()) return false;

        if (etReceiverAddress.getText().toString().isEmpty()) return false;
        if (etReceiverKota.getText().toString().isEmpty()) return false;
        if (etReceiverKelurahan.getText().toString().isEmpty()) return false;
        if (etReceiverPostCode.getText().toString().isEmpty()) return false;
        if (etReceiverName.getText().toString().isEmpty()) return false;
        if (etReceiverPhone.getText().toString().isEmpty()) return false;
        return true;
    }

    /**
     * Shows progressDialog before sending, and the Retrofit callbacks dismiss it once the response
     * or failure arrives. The callback receives only onSuccess, and only for a SUCCESS code.
     */
    public void searchPostalKode(int buttonId, CommonCallback callback) {
        try {
            progressDialog.show();
            HashMap<String, String> postParams = new HashMap<>();

            postParams.put("session_id", PropertyUtil.getSessionIdProp());
            // buttonId picks which side's city and kelurahan are sent; any other id sends only
            // session_id.
            if (buttonId == R.id.buttonSenderSearchKodePos) {
                postParams.put("city", etSenderKota.getText().toString());
                postParams.put("address", etSenderKelurahan.getText().toString());

            }
            else
            if (buttonId == R.id.buttonReceiverSearchKodePos) {
                postParams.put("city", etReceiverKota.getText().toString());
                postParams.put("address", etReceiverKelurahan.getText().toString());
            }

            service.searchPostalCode(postParams).enqueue(new Callback<ListPostalCodeResponse>() {
                @Override
                public void onResponse(Call<ListPostalCodeResponse> call, Response<ListPostalCodeResponse> response) {
                    if (response.isSuccessful()) {

                        // A successful HTTP response still carries an application error code,
                        // which decides among success, expired session and error.
                        switch (response.body().getError().getCode()) {
                            case APIConstant.ErrorCode.SUCCESS:

                                try {
                                    // Re-serialises the typed response with Gson and parses it
                                    // with org.json, so the caller gets a JSONObject keyed by
                                    // Gson's field names. A parse failure is only printed, and the
                                    // callback is not called.
                                    Gson gson = new Gson();
                                    String responseData = gson.toJson(response.body());
                                    JSONObject json = new JSONObject(responseData);

                                    callback.onSuccess(json);

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                break;
                            case APIConstant.ErrorCode.INVALID_SESSION:
                                // session expired: clear stored user and sign in again
                                PropertyUtil.resetUserProperty();
                                // Opens SignInActivity with request code 100; the caller's
                                // callback is not called on this path.
                                Intent intent = new Intent(getContext(), SignInActivity.class);
                                startActivityForResult(intent, 100);
                                break;
                            default:
                                parent.showDialog("Error", response.body().getError().getErrorMessage());
                                break;
                        }
                    } else {
                        // A non-2xx HTTP status shows the generic server-not-connected message
                        // instead of any server text.
                        parent.showDialog("Error", getString(R.string.error_message_server_not_connected));
                    }

                    // Runs after every branch of the switch, including a failed JSON parse, so the
                    // dialog is closed once a response has been handled.
                    progressDialog.dismiss();

                }

                @Override
                public void onFailure(Call<ListPostalCodeResponse> call, Throwable t) {
                    // Network failures or unreadable responses arrive here, where the Throwable's
                    // message is shown.
                    parent.showDialog("Error", t.getMessage());
                    progressDialog.dismiss();
                }
            });

        } catch (Exception ex) {
            // Catches failures while building or enqueueing the request; these are only printed,
            // and the callback is not called.
            ex.printStackTrace();
        }
    }


}
