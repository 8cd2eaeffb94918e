/*
 * Profile editor for the signed-in user, driven by ProfileController, with this activity receiving
 * the replies through its ProfileCallback methods. Loading shows a progress dialog, asks for the
 * user detail and fills the fields from the stored profile object; saving writes the fields into
 * that same object and sends it. Region fields are picked level by level from lists the controller
 * fetches, and each choice stores the matching id and clears the levels below it. Photos from the
 * camera or gallery are written to a cache file and uploaded on their own, outside the save. An
 * invalid session opens SignInActivity, and the profile reloads after a successful sign-in.
 */
package com.melvolin.fintech.ui.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.melvolin.fintech.R;
import com.melvolin.fintech.callback.ProfileCallback;
import com.melvolin.fintech.callback.UploadPhotoCallback;
import com.melvolin.fintech.controller.ProfileController;
import com.melvolin.fintech.listener.DialogClickListener;
import com.melvolin.fintech.network.response.BaseResponse;
import com.melvolin.fintech.network.response.GeonameListResponse;
import com.melvolin.fintech.network.response.ProfileResponse;
import com.melvolin.fintech.network.response.UploadPhotoResponse;
import com.melvolin.fintech.ui.dialog.SpinnerDialog;
import com.melvolin.fintech.ui.helper.SingleActivity;
import com.melvolin.fintech.util.PropertyUtil;
import com.melvolin.fintech.util.WidgetUtil;
import com.melvolin.fintech.widget.RGlide;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The signed-in agent's own profile: loaded with getUserDetail, edited in place and saved with
 * updateProfile. Region fields are filled only from the server pick lists; the photo is replaced
 * from the camera or the gallery and uploaded at once.
 */
public class ProfileActivity extends SingleActivity implements ProfileCallback, View.OnClickListener,
        DatePickerDialog.OnDateSetListener {

    private static final int SIGN_IN_SESSION_REQ_CODE = 111;
    private static final int CAMERA_REQ_CODE = 121;
    private static final int GALLERY_REQ_CODE = 122;

    /**
     * Created with this activity for both arguments; every server request on this screen goes
     * through it.
     */
    private ProfileController controller;

    private ImageView ivPhoto;
    private EditText etFullName, etEmail, etPhoneNumber, etBirthPlace, etBirthDate, etAddress,
            etProvince, etCity, etKecamatan, etKelurahan, etPoscode;

    /**
     * The profile as last loaded. Saving sends this object with the edited fields written over
     * it, so fields this screen does not show go back unchanged.
     */
    private ProfileResponse.Data profile;

    /** The last pick lists, to find the id of the chosen name. */
    private ArrayList<GeonameListResponse.Province> provinces = new ArrayList<>();
    /**
     * Each list is replaced whenever its pick list arrives, so an id lookup always uses the names
     * last offered for that level.
     */
    private ArrayList<GeonameListResponse.City> cities = new ArrayList<>();
    private ArrayList<GeonameListResponse.District> districts = new ArrayList<>();
    private ArrayList<GeonameListResponse.Village> villages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Profil");
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
        setupToolbar(toolbar);

        // Must exist before loadProfile runs at the end of onCreate.
        controller = new ProfileController(this, this);

        ivPhoto = findViewById(R.id.iv_photo);
        etFullName = findViewById(R.id.et_fullname);
        etEmail = findViewById(R.id.et_email);
        etPhoneNumber = findViewById(R.id.et_phone_number);
        etBirthPlace = findViewById(R.id.et_birth_place);
        etBirthDate = findViewById(R.id.et_birth_date);
        etAddress = findViewById(R.id.et_address);
        etProvince = findViewById(R.id.et_province);
        etCity = findViewById(R.id.et_city);
        etKecamatan = findViewById(R.id.et_kecamatan);
        etKelurahan = findViewById(R.id.et_kelurahan);
        etPoscode = findViewById(R.id.et_poscode);

        // The date and region fields are not typed into: a tap opens the picker.
        for (EditText picker : new EditText[]{etBirthDate, etProvince, etCity, etKecamatan, etKelurahan}) {
            // Not focusable, so tapping opens no keyboard; clickable, so the tap reaches onClick.
            picker.setFocusable(false);
            picker.setClickable(true);
            picker.setOnClickListener(this);
        }

        Button btnChangePhoto = findViewById(R.id.btn_change_photo);
        btnChangePhoto.setOnClickListener(this);
        Button btnSave = findViewById(R.id.btn_save);
        btnSave.setOnClickListener(this);

        // Called last, after every field is bound, since the reply fills them.
        loadProfile();
    }

    private void loadProfile() {
        showProgressDialog();
        // The progress dialog opened above is dismissed in onSuccess, onError or onSessionInvalid.
        controller.getUserDetail();
    }

    @Override
    public void onClick(View view) {
        // One listener serves the two buttons and the five picker fields, told apart by view id.
        switch (view.getId()) {
            case R.id.btn_change_photo:
                showPictureDialog();
                break;

            case R.id.btn_save:
                saveProfile();
                break;

            case R.id.et_birth_date:
                showDatePicker();
                break;

            case R.id.et_province:
                showProgressDialog();
                // Provinces need no parent, so this list is fetched without a check.
                controller.getProvince();
                break;

            // The geoname lookups take the parent names as path segments, so each level needs
            // the levels above it chosen first.
            case R.id.et_city:
                if (isChosen(etProvince, "provinsi")) {
                    showProgressDialog();
                    controller.getCity(text(etProvince));
                }
                break;

            case R.id.et_kecamatan:
                if (isChosen(etProvince, "provinsi") && isChosen(etCity, "kota")) {
                    showProgressDialog();
                    controller.getDistrict(text(etProvince), text(etCity));
                }
                break;

            case R.id.et_kelurahan:
                if (isChosen(etProvince, "provinsi") && isChosen(etCity, "kota")
                        && isChosen(etKecamatan, "kecamatan")) {
                    showProgressDialog();
                    controller.getVillage(text(etProvince), text(etCity), text(etKecamatan));
                }
                break;
        }
    }

    /**
     * Shows a toast such as "Pilih kota terlebih dahulu" and returns false when the field fails
     * validation; otherwise returns true.
     */
    private boolean isChosen(EditText field, String name) {
        if (!WidgetUtil.validateEditText(field)) {
            WidgetUtil.showToast(this, "Pilih " + name + " terlebih dahulu", Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * Trimmed text, used both for the parent-name lookups and for the values saved.
     */
    private static String text(EditText field) {
        return field.getText().toString().trim();
    }

    private void saveProfile() {
        // Checks run in order and stop at the first empty field, so only one error shows at a
        // time.
        if (!WidgetUtil.validateEditText(etFullName)) {
            etFullName.setError("Nama Lengkap tidak boleh kosong");
            return;
        }
        if (!WidgetUtil.validateEditText(etEmail)) {
            etEmail.setError("Email tidak boleh kosong");
            return;
        }

        // Without a loaded profile a fresh object is sent, holding only the fields set here plus
        // any region ids picked.
        ProfileResponse.Data data = profile != null ? profile : new ProfileResponse.Data();
        // updateProfile sends the object as it is, so the session goes in here.
        data.sessionid = PropertyUtil.getSessionIdProp();
        data.fullname = text(etFullName);
        data.email = text(etEmail);
        data.phoneNumber = text(etPhoneNumber);
        data.placeBirth = text(etBirthPlace);
        data.birthDate = text(etBirthDate);
        data.address = text(etAddress);
        data.provinceName = text(etProvince);
        data.cityName = text(etCity);
        data.districtName = text(etKecamatan);
        data.villageName = text(etKelurahan);
        // Region ids are not set here; they were written into the same object when each region was
        // picked.
        data.postalCode = text(etPoscode);

        showProgressDialog();
        controller.updateProfile(data);
    }

    private void showProfile(ProfileResponse.Data data) {
        // Overwrites every field, including unsaved edits, each time a profile arrives.
        etFullName.setText(WidgetUtil.textUtils(data.fullname));
        etEmail.setText(WidgetUtil.textUtils(data.email));
        etPhoneNumber.setText(WidgetUtil.textUtils(data.phoneNumber));
        etBirthPlace.setText(WidgetUtil.textUtils(data.placeBirth));
        etBirthDate.setText(WidgetUtil.textUtils(data.birthDate));
        etAddress.setText(WidgetUtil.textUtils(data.address));
        etProvince.setText(WidgetUtil.textUtils(data.provinceName));
        etCity.setText(WidgetUtil.textUtils(data.cityName));
        etKecamatan.setText(WidgetUtil.textUtils(data.districtName));
        etKelurahan.setText(WidgetUtil.textUtils(data.villageName));
        etPoscode.setText(WidgetUtil.textUtils(data.postalCode));
        // The image is loaded only when a photo file name is present; otherwise the current image
        // stays.
        if (data.photoFilename != null && !data.photoFilename.isEmpty()) {
            RGlide.loadImageProfile(this, data.photoFilename, ivPhoto);
        }
    }

    @Override
    public void onSuccess(ProfileResponse data) {
        dismissProgressDialog();
        // A reply with no results keeps the previous profile and the fields as they are.
        if (data != null && data.results != null) {
            // Stored before display so later saves and region picks write into this object.
            profile = data.results;
            showProfile(profile);
        }
    }

    @Override
    public void onProfileUpdateSuccess(BaseResponse result) {
        dismissProgressDialog();
        WidgetUtil.showSingleButtonDialog(this, getString(R.string.confirmation), "Profil berhasil diperbarui",
                new DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View view) {
                        dialog.dismiss();
                        // Reloading also refreshes the name, email and phone cached for other
                        // screens.
                        loadProfile();
                    }
                });
    }

    @Override
    public void onProfileUpdateFailed(Throwable t) {
        // Update failures show the same error dialog as any other failure.
        onError(t);
    }

    @Override
    public void onError(Throwable t) {
        // Also used for upload failures, so it closes whichever progress dialog is open.
        dismissProgressDialog();
        WidgetUtil.showSingleButtonDialog(this, getString(R.string.error), t.getMessage(),
                new DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View view) {
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public void onSessionInvalid() {
        dismissProgressDialog();
        // Only a RESULT_OK return reloads the profile; a cancelled sign-in leaves the screen as it
        // was.
        startActivityForResult(new Intent(this, SignInActivity.class), SIGN_IN_SESSION_REQ_CODE);
    }

    @Override
    public void onGetProvinceSuccess(ArrayList<GeonameListResponse.Province> data) {
        dismissProgressDialog();
        // A null list is treated as empty, and the dialog still opens.
        provinces = data != null ? data : new ArrayList<GeonameListResponse.Province>();
        ArrayList<String> names = new ArrayList<>();
        for (GeonameListResponse.Province item : provinces) names.add(item.name);
        showDialogSpinner("Provinsi", names);
    }

    @Override
    public void onGetCitySuccess(ArrayList<GeonameListResponse.City> data) {
        dismissProgressDialog();
        // Kept in cities so the name chosen next can be matched to its id.
        cities = data != null ? data : new ArrayList<GeonameListResponse.City>();
        ArrayList<String> names = new ArrayList<>();
        for (GeonameListResponse.City item : cities) names.add(item.name);
        showDialogSpinner("Kota", names);
    }

    @Override
    public void onGetDistrictSuccess(ArrayList<GeonameListResponse.District> data) {
        dismissProgressDialog();
        // Null becomes an empty list here too, so the id loop in the dialog never meets null.
        districts = data != null ? data : new ArrayList<GeonameListResponse.District>();
        ArrayList<String> names = new ArrayList<>();
        for (GeonameListResponse.District item : districts) names.add(item.name);
        showDialogSpinner("Kecamatan", names);
    }

    @Override
    public void onGetVillageSuccess(ArrayList<GeonameListResponse.Village> data) {
        dismissProgressDialog();
        // Names are offered in the order the server sent them.
        villages = data != null ? data : new ArrayList<GeonameListResponse.Village>();
        ArrayList<String> names = new ArrayList<>();
        for (GeonameListResponse.Village item : villages) names.add(item.name);
        showDialogSpinner("Kelurahan", names);
    }

    /**
     * A new choice at one level clears the levels below it, which belonged to the old parent.
     * The chosen region's id goes into the loaded profile with its name.
     */
    private void showDialogSpinner(final String title, ArrayList<String> values) {
        // The title string selects which level the choice belongs to, so it must match the titles
        // passed by the onGet methods above.
        WidgetUtil.showSpinnerDialog(this, title, new SpinnerDialog.SpinnerDialogClickListener() {
            @Override
            public void onItemChoosed(Dialog dialog, String value) {
                dialog.dismiss();
                // The prompt row answers "", which changes nothing.
                if (value.isEmpty()) return;
                // Created when nothing was loaded, so the id writes and the clear methods below
                // have an object to write into.
                if (profile == null) profile = new ProfileResponse.Data();

                if (title.equals("Provinsi")) {
                    etProvince.setText(value);
                    // The loop does not stop at a match, so with two equal names the later id
                    // wins; with no match the old id stays.
                    for (GeonameListResponse.Province item : provinces)
                        if (value.equals(item.name)) profile.provinceId = item.id;
                    // For example, a new province empties city, kecamatan and kelurahan and their
                    // three ids through the chained clears.
                    clearCity();
                } else if (title.equals("Kota")) {
                    etCity.setText(value);
                    for (GeonameListResponse.City item : cities)
                        if (value.equals(item.name)) profile.cityId = item.id;
                    clearDistrict();
                } else if (title.equals("Kecamatan")) {
                    etKecamatan.setText(value);
                    for (GeonameListResponse.District item : districts)
                        if (value.equals(item.name)) profile.districtId = item.id;
                    clearVillage();
                } else if (title.equals("Kelurahan")) {
                    // Village is the lowest level, so nothing is cleared after it.
                    etKelurahan.setText(value);
                    for (GeonameListResponse.Village item : villages)
                        if (value.equals(item.name)) profile.villageId = item.id;
                }
            }
        }, values);
    }

    /**
     * Each clear calls the one below it, so clearing a level empties every level under it; all
     * three need profile to be non-null.
     */
    private void clearCity() {
        etCity.setText("");
        profile.cityId = "";
        clearDistrict();
    }

    private void clearDistrict() {
        etKecamatan.setText("");
        profile.districtId = "";
        clearVillage();
    }

    private void clearVillage() {
        etKelurahan.setText("");
        profile.villageId = "";
    }

    /**
     * Starts at the birth date already in the field when it reads as yyyy-MM-dd, else at today.
     */
    private void showDatePicker() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String[] parts = text(etBirthDate).split("-");
        // For example, "1990-03-05" gives year 1990, month 2 (Calendar months start at 0) and day
        // 5; any other shape keeps today.
        if (parts.length == 3) {
            // A bad part keeps today's value for itself and the later parts, but parts already
            // parsed stay, e.g. "1990-xx-05" keeps 1990 with the current month and day.
            try {
                year = Integer.parseInt(parts[0]);
                month = Integer.parseInt(parts[1]) - 1;
                day = Integer.parseInt(parts[2]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // This activity is the listener, so the picked date arrives in onDateSet.
        new DatePickerDialog(this, this, year, month, day).show();
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // Written as yyyy-MM-dd, e.g. 5 March 1990 gives "1990-03-05".
        etBirthDate.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
    }

    private void showPictureDialog() {
        AlertDialog.Builder pictureDialog = new AlertDialog.Builder(this);
        pictureDialog.setTitle("Pilih File");
        String[] pictureDialogItems = {"Gallery", "Kamera"};
        pictureDialog.setItems(pictureDialogItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 is Gallery; any other index opens the camera.
                if (which == 0) {
                    startActivityForResult(new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALLERY_REQ_CODE);
                } else {
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQ_CODE);
                }
            }
        });
        pictureDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results of all three requests end here with no action.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            case SIGN_IN_SESSION_REQ_CODE:
                loadProfile();
                break;

            case CAMERA_REQ_CODE:
                // Without an output URI the camera returns a small bitmap in the "data" extra.
                if (data != null && data.getExtras() != null) {
                    // PNG is lossless, so the quality of 100 has no effect on the written file.
                    uploadPhoto((Bitmap) data.getExtras().get("data"), Bitmap.CompressFormat.PNG, 100);
                }
                break;

            case GALLERY_REQ_CODE:
                if (data != null && data.getData() != null) {
                    try {
                        Uri uri = data.getData();
                        // getBitmap reads the full image through the content resolver; any
                        // exception here is printed and nothing is uploaded.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                        uploadPhoto(bitmap, Bitmap.CompressFormat.JPEG, 70);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Writes the bitmap to a cache file, shows it and uploads it with the session.
     */
    private void uploadPhoto(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        // A missing bitmap, e.g. a camera result whose "data" extra holds no image, ends here with
        // nothing uploaded.
        if (bitmap == null) return;
        try {
            File dir = new File(getCacheDir(), "profile");
            dir.mkdirs();
            // The name depends only on the format, so each upload overwrites the previous cache
            // file of that type.
            File file = new File(dir, format == Bitmap.CompressFormat.PNG ? "photo.png" : "photo.jpg");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(format, quality, out);
            out.close();

            // The new image is shown before the upload finishes and stays even if the upload
            // fails.
            ivPhoto.setImageBitmap(bitmap);
            showProgressDialog();
            controller.uploadImage(file, new UploadPhotoCallback<UploadPhotoResponse>() {
                @Override
                public void onSuccess(UploadPhotoResponse response) {
                    dismissProgressDialog();
                    // The new file name is kept in the loaded profile, so a later save sends it;
                    // before any profile has loaded it is dropped.
                    if (profile != null && response.results != null) {
                        profile.photoFilename = response.results.photoFileName;
                    }
                    WidgetUtil.showToast(ProfileActivity.this, "Foto profil berhasil diperbarui", Toast.LENGTH_SHORT);
                }

                @Override
                public void onError(Throwable t) {
                    ProfileActivity.this.onError(t);
                }
            });
        } catch (Exception e) {
            // A failure writing the file is only printed, and it happens before the progress
            // dialog opens.
            e.printStackTrace();
        }
    }
}
