/*
 * Lets the user attach a KTP photo and a profile photo during registration, each taken with the
 * camera or picked from the gallery. A tap on either capture button records in isKtp which photo
 * is wanted and opens a chooser for the source. onActivityResult then writes the returned image to
 * a cache file and uploads it through UploadPhotoController, calling uploadKtp or
 * uploadImageRegister according to isKtp. A successful upload puts a check icon on the matching
 * arrow, and a successful KTP upload also enables continue, which moves RegisterActivity to its
 * profile step. The base class's progressDialog is shown before processing and hidden by the
 * upload callbacks or an exception handler.
 */
package com.melvolin.fintech.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.R;
import com.melvolin.fintech.callback.UploadPhotoCallback;
import com.melvolin.fintech.controller.UploadPhotoController;
import com.melvolin.fintech.listener.DialogClickListener;
import com.melvolin.fintech.network.response.UploadPhotoIDResponse;
import com.melvolin.fintech.network.response.UploadPhotoResponse;
import com.melvolin.fintech.ui.activity.RegisterActivity;
import com.melvolin.fintech.util.Log;
import com.melvolin.fintech.util.PropertyUtil;
import com.melvolin.fintech.util.WidgetUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class SignUpUploadPhotoFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = SignUpUploadPhotoFragment.class.getSimpleName();

    /**
     * Root view, inflated once and reused on later onCreateView calls.
     */
    private View view;
    private RelativeLayout btnCaptureKTP, btnCaptureProfile;
    private ImageView ivPhoto, ivArrowKtp, ivArrowProfile;
    private Button btnContinue;
    /**
     * Application context, used here only for its cache directory when saving camera images.
     */
    private Context context;
    private UploadPhotoController controller;

    /**
     * Separate codes let onActivityResult tell a camera result from a gallery result.
     */
    private static final int CAMERA_REQ_CODE = 111;
    private static final int GALLERY_REQ_CODE = 112;
    /**
     * isKtp records which photo the pending pick is for; a button tap sets it and onActivityResult
     * reads it, so a second tap before the result arrives changes the target.
     */
    private boolean isKtpUploaded = false, isKtp;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Widgets and the controller are built only on the first call.
        if(view == null){
            context = Application.getContext();

            controller = new UploadPhotoController();

            view = inflater.inflate(R.layout.fragment_upload_photo, container, false);

            btnCaptureKTP = view.findViewById(R.id.btn_capture_ktp);
            btnCaptureKTP.setOnClickListener(this);
            btnCaptureProfile = view.findViewById(R.id.btn_capture_profile);
            btnCaptureProfile.setOnClickListener(this);
            ivPhoto =  view.findViewById(R.id.iv_foto);
            btnContinue = view.findViewById(R.id.btn_continue);
            btnContinue.setOnClickListener(this);

            ivArrowKtp = view.findViewById(R.id.iv_arrow_cam);
            ivArrowProfile = view.findViewById(R.id.iv_arrow_profile);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.btn_capture_ktp:

                // Set before the chooser opens because onActivityResult reads it to choose which
                // upload to run.
                isKtp = true;
                showPictureDialog();
                break;

            case R.id.btn_capture_profile:

                isKtp = false;

                showPictureDialog();

                break;

            case R.id.btn_continue:
                // Continue navigates only when hosted by RegisterActivity, switching it to its
                // signUpProfile fragment; a successful KTP upload enables this button.
                if(getActivity() instanceof RegisterActivity){
                    ((RegisterActivity)getActivity()).setCurrentFragment(((RegisterActivity)getActivity()).signUpProfile);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Bitmap bitmap;

        switch (requestCode) {

            case CAMERA_REQ_CODE :

                // A cancelled pick changes nothing and shows no progress.
                if (resultCode == Activity.RESULT_OK) {
                    progressDialog.show();
                    // The camera intent has no output URI, so the image arrives as a small bitmap
                    // in the result's "data" extra.
                    bitmap = (Bitmap) data.getExtras().get("data");
                    processImageFromCamera(bitmap, isKtp);
                    Log.e("RESULT_CAMERA", bitmap.toString());
                }

                break;

            case GALLERY_REQ_CODE:

                if (resultCode == Activity.RESULT_OK) {
                    progressDialog.show();
                    // The gallery returns a content URI, which processImageFromGallery decodes.
                    processImageFromGallery(data.getData(), isKtp);
                }

                break;
        }
    }

    /**
     * Saves the bitmap as a PNG in the reciept folder of the cache directory, then uploads that
     * file; every camera image reuses the same file name, so each one overwrites the previous one.
     */
    private void processImageFromCamera(Bitmap bitmap, boolean isKTP) {

        FileOutputStream out;

        try {

            File file = new File(context.getCacheDir(), "reciept");
            // mkdirs creates the folder on first use and does nothing when it already exists.
            file.mkdirs();

            PropertyUtil.getUserIdProp();

            out = new FileOutputStream(file + "/chace_image.png");
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();

            // imageFile points to the same path that was just written.
            File cacheDir = new File(context.getCacheDir(), "reciept");
            File imageFile = new File(cacheDir, "chace_image.png");

            if (isKTP) {

                controller.uploadKtp(imageFile, new UploadPhotoCallback<UploadPhotoIDResponse>() {
                    @Override
                    public void onSuccess(UploadPhotoIDResponse response) {
                        progressDialog.dismiss();
                        // Only a successful KTP upload enables continue; a profile photo upload
                        // does not.
                        btnContinue.setEnabled(true);
                        ivArrowKtp.setImageResource(R.drawable.ic_check_circle);
                    }

                    @Override
                    public void onError(Throwable throwable) {

                        progressDialog.dismiss();

                        showDialog(throwable.getMessage());
                    }
                });

            } else {
                controller.uploadImageRegister(imageFile, new UploadPhotoCallback<UploadPhotoResponse>() {
                    @Override
                    public void onSuccess(UploadPhotoResponse response) {
                        progressDialog.dismiss();
                        ivArrowProfile.setImageResource(R.drawable.ic_check_circle);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        progressDialog.dismiss();

                        showDialog(throwable.getMessage());
                    }
                });
            }

        } catch (IOException e) {
            // An I/O failure while writing hides the progress and shows an error message built by
            // WidgetUtil.getErrorMessage.
            e.printStackTrace();
            progressDialog.dismiss();
            showDialog(WidgetUtil.getErrorMessage(getActivity(), e.getMessage()));
        }
    }

    /**
     * Decodes the picked image, writes it to a new temp file in the external cache and uploads
     * that file; a null URI skips all of this.
     */
    private void processImageFromGallery(Uri contentURI, boolean isKTP) {

        if (contentURI != null) {
            Bitmap bitmap;

            try {

                bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), contentURI);

                // The current time in the prefix, together with the random part createTempFile
                // adds, gives each pick its own file.
                File tempFile = File.createTempFile("image-" + new Date().getTime(), ".png", getActivity().getExternalCacheDir());
                FileOutputStream out = new FileOutputStream(tempFile);

                // Written as JPEG at quality 70, a lossy encoding.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                out.close();
                // The bitmap is not used after writing, so its pixel memory is released at once.
                bitmap.recycle();

                if (isKTP) {
                    controller.uploadKtp(tempFile, new UploadPhotoCallback<UploadPhotoIDResponse>() {
                        @Override
                        public void onSuccess(UploadPhotoIDResponse response) {
                            progressDialog.dismiss();
                            btnContinue.setEnabled(true);
                            ivArrowKtp.setImageResource(R.drawable.ic_check_circle);
                        }

                        @Override
                        public void onError(Throwable throwable) {

                            progressDialog.dismiss();

                            showDialog(throwable.getMessage());
                        }
                    });
                } else {
                    controller.uploadImageRegister(tempFile, new UploadPhotoCallback<UploadPhotoResponse>() {
                        @Override
                        public void onSuccess(UploadPhotoResponse response) {
                            progressDialog.dismiss();
                            ivArrowProfile.setImageResource(R.drawable.ic_check_circle);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            progressDialog.dismiss();

                            showDialog(throwable.getMessage());
                        }
                    });
                }
            } catch (Exception e) {
                // Any failure, from decoding through writing, hides the progress and shows an
                // error message.
                e.printStackTrace();
                progressDialog.dismiss();
                showDialog(WidgetUtil.getErrorMessage(getActivity(), e.getMessage()));
            }
        }
    }

    private void showPictureDialog(){
        AlertDialog.Builder pictureDialog = new AlertDialog.Builder(getActivity());
        pictureDialog.setTitle("Pilih File");
        // Item order matters: index 0 opens the gallery and index 1 the camera in the switch
        // below.
        String[] pictureDialogItems = {"Gallery", "Kamera"};
        pictureDialog.setItems(pictureDialogItems,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {

                            case 0:
                                choosePhotoFromGallary();
                                break;

                            case 1:
                                takePhotoFromCamera();
                                break;
                        }
                    }
                });
        pictureDialog.show();
    }

    public void choosePhotoFromGallary() {

        // ACTION_PICK on the external images URI lets the user choose one picture, whose URI comes
        // back in the result data.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(galleryIntent, GALLERY_REQ_CODE);
    }

    private void takePhotoFromCamera() {

        // No output file is given, so the camera app returns its image as a bitmap extra.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, CAMERA_REQ_CODE);
    }

    /**
     * Shows the message in a one-button confirmation dialog whose button only closes it.
     */
    private void showDialog(String message) {

        WidgetUtil.showSingleButtonDialog(getActivity(), getString(R.string.confirmation), message, new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {

                dialog.dismiss();
            }
        });
    }
}
