/*
 * Collects a user's profile during sign-up and sends it through SignUpProfileController. The
 * address is picked one level at a time. Tapping the province, city, kecamatan or kelurahan field
 * shows the progress dialog and asks the controller for that level's names. The matching
 * onGet...Success callback then fills a list and opens a spinner dialog, and the pick is stored in
 * the province, city, district or village field, which later requests pass as parameters. Submit
 * checks three required fields, asks for confirmation, then copies every input into a
 * ProfileResponse.Data for updateProfile, whose callbacks hide the progress dialog and report the
 * result.
 */
package com.melvolin.fintech.ui.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.melvolin.fintech.R;
import com.melvolin.fintech.callback.SignUpProfileCallback;
import com.melvolin.fintech.constant.APIConstant;
import com.melvolin.fintech.controller.SignUpProfileController;
import com.melvolin.fintech.listener.DialogClickListener;
import com.melvolin.fintech.network.response.BaseResponse;
import com.melvolin.fintech.network.response.GeonameListResponse;
import com.melvolin.fintech.network.response.ProfileResponse;
import com.melvolin.fintech.ui.activity.RegisterActivity;
import com.melvolin.fintech.ui.activity.SignInActivity;
import com.melvolin.fintech.ui.dialog.GeneralDialog;
import com.melvolin.fintech.ui.dialog.SpinnerDialog;
import com.melvolin.fintech.util.PropertyUtil;
import com.melvolin.fintech.util.WidgetUtil;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Calendar;

public class SignUpProfileFragment extends BaseFragment implements View.OnClickListener,
        SignUpProfileCallback, DatePickerDialog.OnDateSetListener {

    /**
     * Request code used when the controller reports an invalid session and the sign-in screen is
     * opened.
     */
    private static final int SIGN_IN_SESSION_REQ_CODE = 111;

    /**
     * Root view, kept after the first inflation so later onCreateView calls return the same
     * widgets with the values already entered.
     */
    private View view;
    private Button btnSubmit;
    private EditText etEmail, etPhoneNumber, etFax, etBirthPlace, etBirthDate,
            etJob, etAddress, etProvince, etCity, etKecamatan, etKelurahan, etPoscode, etFullName, etCardNumber, etNpwp;
    private Spinner spGender, spCardType;
    private Calendar calendar;
    private SignUpProfileController controller;
    private TextInputLayout tiEmail, tiIDFullname, tiIDNumber;
    /**
     * Initial date for the birth-date picker, set to today once in onCreateView; onDateSet's
     * parameters shadow these fields and leave them unchanged.
     */
    private int year, month, day;
    private ScrollView scrollView;
    /**
     * Names shown by the location spinner dialogs, one list per level, each cleared and refilled
     * on every successful fetch.
     */
    private ArrayList<String> listProvince, listCity, listDistrict, listVillage;

    /**
     * Chosen location names, null until picked; choosing a level resets every level below it to
     * null, so a lower-level request carries the parents picked most recently.
     */
    private String province = null;
    private String city = null;
    private String district = null;
    private String village = null;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Widgets and the controller are created only on the first call; later calls return the
        // cached view as it is.
        if (view == null) {
            controller = new SignUpProfileController(this, getActivity());

            view = inflater.inflate(R.layout.fragment_profile_signup, container, false);

            listCity = new ArrayList<>();
            listDistrict = new ArrayList<>();
            listProvince = new ArrayList<>();
            listVillage = new ArrayList<>();

            calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);

            scrollView = view.findViewById(R.id.scrollview);

            btnSubmit = view.findViewById(R.id.btn_submit);
            btnSubmit.setOnClickListener(this);

            etEmail = view.findViewById(R.id.et_master_agent);
            etPhoneNumber = view.findViewById(R.id.et_phone_number);
            etFax = view.findViewById(R.id.et_fax);
            etBirthPlace = view.findViewById(R.id.et_birth_place);
            etBirthDate = view.findViewById(R.id.et_birth_date);
            etBirthDate.setOnClickListener(this);
            spGender = view.findViewById(R.id.sp_gender);
            etJob = view.findViewById(R.id.et_job);
            etAddress = view.findViewById(R.id.et_address);
            etProvince = view.findViewById(R.id.et_province);
            etProvince.setOnClickListener(this);
            etCity = view.findViewById(R.id.et_city);
            etCity.setOnClickListener(this);
            etKecamatan = view.findViewById(R.id.et_kecamatan);
            etKecamatan.setOnClickListener(this);
            etKelurahan = view.findViewById(R.id.et_kelurahan);
            etKelurahan.setOnClickListener(this);
            etPoscode = view.findViewById(R.id.et_poscode);
            etFullName = view.findViewById(R.id.et_fullname);
            tiIDNumber = view.findViewById(R.id.ti_no_id);
            tiIDFullname = view.findViewById(R.id.ti_fullname);
            tiEmail = view.findViewById(R.id.ti_email);
            spCardType = view.findViewById(R.id.sp_id_type);
            etCardNumber = view.findViewById(R.id.tv_no_id);
            etNpwp = view.findViewById(R.id.tv_npwp);

            // profileUpdate treats spinner position 0 as no choice, so the order of
            // APIConstant.GENDER and CARD_TYPES has to match the position checks there.
            spGender.setAdapter(WidgetUtil.simpleSpinnerAdapter(getActivity(), APIConstant.GENDER));
            spCardType.setAdapter(WidgetUtil.simpleSpinnerAdapter(getActivity(), APIConstant.CARD_TYPES));

            // Ties each required field to the TextInputLayout that isValidateField marks with an
            // error.
            WidgetUtil.setTextChange(etFullName, tiIDFullname);
            WidgetUtil.setTextChange(etCardNumber, tiIDNumber);
            WidgetUtil.setTextChange(etEmail, tiEmail);

        }

        return view;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.et_birth_date:
                // Passing this as the listener routes the chosen date to onDateSet.
                new DatePickerDialog(getActivity(), this, year, month, day).show();
                break;

            case R.id.btn_submit:
                // The confirmation dialog, and so the upload, appears only after all required
                // fields pass.
                if(isValidateField()) {
                    showUpdateDialog();
                }

                break;

            case R.id.et_province:
                // The progress stays up until a callback such as onGetProvinceSuccess or onError
                // hides it.
                showProgressDialog(true);
                controller.getProvince();

                break;

            case R.id.et_city:
                showProgressDialog(true);
                // Sends the parent names chosen so far; each is null while that level has not been
                // picked.
                controller.getCity(province);

                break;

            case R.id.et_kecamatan:
                showProgressDialog(true);
                controller.getDistrict(province, city);

                break;

            case R.id.et_kelurahan:
                showProgressDialog(true);
                controller.getVillage(province, city, district);

                break;
        }
    }

    /**
     * Reads every input into a new ProfileResponse.Data, passing each text through
     * WidgetUtil.textUtils, and hands it to the controller; an exception while building it is only
     * printed, and no request is sent.
     */
    private void profileUpdate() {

        try {

            ProfileResponse.Data profileData = new ProfileResponse.Data();

            profileData.userId = WidgetUtil.textUtils(PropertyUtil.getUserIdProp());
            profileData.fullname = WidgetUtil.textUtils(etFullName.getText().toString());
            profileData.phoneNumber = WidgetUtil.textUtils(etPhoneNumber.getText().toString());
            profileData.faxNumber = WidgetUtil.textUtils(etFax.getText().toString());
            profileData.email = WidgetUtil.textUtils(etEmail.getText().toString());
            profileData.placeBirth = WidgetUtil.textUtils(etBirthPlace.getText().toString());
            profileData.birthDate = WidgetUtil.textUtils(etBirthDate.getText().toString());
            profileData.jobTitle = WidgetUtil.textUtils(etJob.getText().toString());

            // Position 1 sends "M", position 2 sends "F", and position 0 or any other sends an
            // empty string.
            switch (spGender.getSelectedItemPosition()) {

                case 1:
                    profileData.gender = "M";
                    break;

                case 2:
                    profileData.gender = "F";
                    break;

                default:
                    profileData.gender = "";
                    break;

            }

            profileData.address = WidgetUtil.textUtils(etAddress.getText().toString());
            // Location names are read back from the text fields, which showDialogSpinner keeps
            // equal to the stored province, city, district and village.
            profileData.provinceName = WidgetUtil.textUtils(etProvince.getText().toString());
            profileData.cityName = WidgetUtil.textUtils(etCity.getText().toString());
            profileData.districtName = WidgetUtil.textUtils(etKecamatan.getText().toString());
            profileData.villageName = WidgetUtil.textUtils(etKelurahan.getText().toString());
            profileData.postalCode = WidgetUtil.textUtils(etPoscode.getText().toString());

            // The card type's display text is sent unless position 0 is selected, in which case an
            // empty string is sent.
            profileData.idCardType = spCardType.getSelectedItemPosition() > 0 ? WidgetUtil.textUtils(spCardType.getSelectedItem().toString()) : "";
            profileData.idCardNumber = WidgetUtil.textUtils(etCardNumber.getText().toString());
            profileData.npwpNumber = WidgetUtil.textUtils(etNpwp.getText().toString());

            controller.updateProfile(profileData);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showUpdateDialog() {
        WidgetUtil.showDialog(getActivity(),
                getString(R.string.confirmation),
                getString(R.string.update_profie_confirm),
                getString(R.string.btn_positive), getString(R.string.btn_negative),
                new DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View view) {

                        // Progress is shown before the request starts and is hidden by
                        // onProfileUpdateSuccess or onProfileUpdateFailed.
                        showProgressDialog(true);
                        profileUpdate();
                        dialog.dismiss();
                    }
                }, new DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View view) {
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public void onError(Throwable throwable) {

        // Any controller error hides the progress and shows the throwable's message in a
        // one-button dialog.
        showProgressDialog(false);

        showDialog(getString(R.string.error), throwable.getMessage(), new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Builds a GeneralDialog with a single positive button that runs the given listener.
     */
    private void showDialog(String title, String message, DialogClickListener dialogClickListener) {

        GeneralDialog generalDialog = new GeneralDialog(getActivity());
        generalDialog.setTitle(title);
        generalDialog.setMessage(message);
        generalDialog.setButtonPositive(
                getString(R.string.btn_positive),
                dialogClickListener);

        generalDialog.show();
    }

    @Override
    public void onSessionInvalid() {

        // Sends the user to sign in; the result comes back under SIGN_IN_SESSION_REQ_CODE.
        showProgressDialog(false);

        Intent intent = new Intent(getActivity(), SignInActivity.class);
        startActivityForResult(intent, SIGN_IN_SESSION_REQ_CODE);
    }

    @Override
    public void onInvalidAgent() {

        // Only hides the progress; nothing is shown to the user.
        showProgressDialog(false);
    }

    @Override
    public void onProfileUpdateSuccess(BaseResponse response) {

        showProgressDialog(false);


        WidgetUtil.showSingleButtonDialog(getActivity(), getString(R.string.confirmation), getString(R.string.profie_update_sent), new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                dialog.dismiss();

                // Once the user acknowledges, the host is closed only when it is RegisterActivity,
                // which ends sign-up; any other host stays open.
                if (getActivity() instanceof RegisterActivity) {
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public void onProfileUpdateFailed(Throwable throwable) {

        showProgressDialog(false);

        WidgetUtil.showSingleButtonDialog(getActivity(),
                getString(R.string.confirmation), throwable.getMessage(), new DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View view) {

                        dialog.dismiss();
                    }
                });
    }

    @Override
    public void onSuccess(ProfileResponse response) {

    }

    @Override
    public void onGetProvinceSuccess(ArrayList<GeonameListResponse.Province> provinces) {

        showProgressDialog(false);

        // The shared list is cleared first so names from an earlier fetch never mix in; a null
        // result opens an empty dialog.
        listProvince.clear();

        if (provinces != null) {

            for(GeonameListResponse.Province province : provinces) {
                listProvince.add(province.name);
            }
        }

        // The title also serves as the key showDialogSpinner uses to decide which level the choice
        // sets, so it must match the strings checked there.
        showDialogSpinner("Provinsi", listProvince);

    }

    @Override
    public void onGetCitySuccess(ArrayList<GeonameListResponse.City> cities) {

        showProgressDialog(false);

        listCity.clear();

        if (cities != null) {

            for(GeonameListResponse.City city : cities) {
                listCity.add(city.name);
            }
        }

        showDialogSpinner("Kota", listCity);

    }

    @Override
    public void onGetDistrictSuccess(ArrayList<GeonameListResponse.District> districts) {

        showProgressDialog(false);

        listDistrict.clear();

        if (districts != null) {

            for(GeonameListResponse.District district : districts) {
                listDistrict.add(district.name);
            }
        }

        showDialogSpinner("Kecamatan", listDistrict);
    }

    @Override
    public void onGetVillageSuccess(ArrayList<GeonameListResponse.Village> villages) {

        showProgressDialog(false);

        listVillage.clear();

        if (villages != null) {

            for(GeonameListResponse.Village village : villages) {
                listVillage.add(village.name);
            }
        }

        showDialogSpinner("Kelurahan", listVillage);

    }

    /**
     * Opens the spinner dialog over values; on a pick, stores the value in the level named by
     * title and updates that level's text field, while a title matching none of the four levels
     * only dismisses the dialog.
     */
    private void showDialogSpinner(String title, ArrayList<String> values) {

        WidgetUtil.showSpinnerDialog(getActivity(), title, new SpinnerDialog.SpinnerDialogClickListener() {
            @Override
            public void onItemChoosed(Dialog dialog, String value) {

                // Picking a higher level clears the levels below it, which belong to the old one.
                if (title.equalsIgnoreCase("Kelurahan")) {
                    village = value;
                    etKelurahan.setText(village);
                } else if (title.equalsIgnoreCase("Kecamatan")) {
                    district = value;
                    etKecamatan.setText(district);
                    village = null;
                    etKelurahan.setText("");
                } else if (title.equalsIgnoreCase("Kota")) {
                    // For example, picking a new city after a kecamatan and kelurahan were set
                    // clears both, so the next kecamatan request sends the new city.
                    city = value;
                    etCity.setText(city);
                    district = village = null;
                    etKecamatan.setText("");
                    etKelurahan.setText("");
                } else if (title.equalsIgnoreCase("Provinsi")) {
                    province = value;
                    etProvince.setText(province);
                    city = district = village = null;
                    etCity.setText("");
                    etKecamatan.setText("");
                    etKelurahan.setText("");
                }

                dialog.dismiss();
            }
        }, values);


    }

    /**
     * Checks isShowing so repeated show or dismiss calls on the base class's progressDialog have
     * no effect.
     */
    private void showProgressDialog(boolean show) {

        if (show) {

            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }

        } else {

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {

        // DatePicker months start at 0, so one is added; month index 2 with day 5 becomes "03" and
        // "05", giving year-03-05.
        month = (month + 1);

        String monthStr = month+"";
        String dayStr = day+"";

        // Values below 10 get a leading zero, so the text is always yyyy-MM-dd for four-digit
        // years.
        if(month < 10){
            monthStr = "0"+month;
        }
        if(day < 10){
            dayStr = "0"+day;
        }

        etBirthDate.setText(year+"-"+monthStr+"-"+dayStr);
    }

    /**
     * Checks card number, full name and email in that order and stops at the first that fails
     * WidgetUtil.validateEditText; that field's layout is marked and scrolled into view, so only
     * the first failure is marked on each call.
     */
    private boolean isValidateField() {

        if (!WidgetUtil.validateEditText(etCardNumber)) {
            showError(tiIDNumber, "Nomor Identitas tidak boleh kosong");
            WidgetUtil.scrollToView(scrollView, etCardNumber);
            return false;
        }

        if (!WidgetUtil.validateEditText(etFullName)) {
            showError(tiIDFullname, "Nama Lengkap tidak boleh kosong");
            WidgetUtil.scrollToView(scrollView, etFullName);
            return false;
        }

        if (!WidgetUtil.validateEditText(etEmail)) {
            showError(tiEmail, "Email tidak boleh kosong");
            WidgetUtil.scrollToView(scrollView, etEmail);
            return false;
        }

        return true;
    }

    private void showError(TextInputLayout textInputLayout, String msg) {
        textInputLayout.setError(msg);
        textInputLayout.requestFocus();
    }

}
