/*
 * Uploads an image file as a multipart request to one of three endpoints and reports the outcome
 * through the given UploadPhotoCallback. Each method wraps the file in a "fileupload" form part
 * under its own file name and pairs it with a plain-text part holding either the user id or the
 * session id. A success code in the body goes to onSuccess with the whole body. Any other code
 * yields the server's error text or a localized fallback. A non-2xx status or missing body yields
 * a fixed failure text, and a transport failure passes on the throwable's message.
 */
package com.melvolin.fintech.controller;

import android.content.Context;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.R;
import com.melvolin.fintech.callback.UploadPhotoCallback;
import com.melvolin.fintech.constant.APIConstant;
import com.melvolin.fintech.network.APIInterface;
import com.melvolin.fintech.network.response.UploadPhotoIDResponse;
import com.melvolin.fintech.network.response.UploadPhotoResponse;
import com.melvolin.fintech.util.PropertyUtil;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UploadPhotoController {
    private Context context;
    private APIInterface service;

    /**
     * The Application context is kept only to resolve the fallback error strings.
     */
    public UploadPhotoController() {
        context = Application.getContext();
        service = Application.getInstance().getHttpRequest();
    }

    /**
     * Identity-card upload, keyed by the stored user id. Unlike the other two methods, a non-2xx
     * status, a missing body or a setup exception all report the localized not-connected string.
     */
    public void uploadKtp(File file, final UploadPhotoCallback callback) {
        try {
            // "file" is not in type/subtype form, so OkHttp's parse yields null and the part has
            // no content type. The file is read when the request is written, so it must stay on
            // disk until the callback fires.
            RequestBody requestBody = RequestBody.create(MediaType.parse("file"), file);
            MultipartBody.Part imagePart = MultipartBody.Part.createFormData("fileupload", file.getName(), requestBody);

            String userId = PropertyUtil.getUserIdProp();
            RequestBody userIdBody = RequestBody.create(MediaType.parse("text/plain"), userId);

            service.uploadKTP(userIdBody, imagePart).enqueue(new Callback<UploadPhotoIDResponse>() {
                @Override
                public void onResponse(Call<UploadPhotoIDResponse> call, Response<UploadPhotoIDResponse> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        // The body's error object must be present; both success and failure are
                        // decided by its code, not by the HTTP status alone.
                        final int responseCode = response.body().getError().getCode();
                        final String errorMessage = response.body().getError().getErrorMessage();
                        if (responseCode == APIConstant.ErrorCode.SUCCESS) {
                            callback.onSuccess(response.body());
                        } else {
                            // Falls back to the localized string when the server sends an error
                            // code without any text.
                            callback.onError(new Throwable(errorMessage == null ? context.getString(R.string.error_message_server_not_connected) : errorMessage));
                        }
                    } else {
                        callback.onError(new Throwable(context.getString(R.string.error_message_server_not_connected)));
                    }
                }

                @Override
                public void onFailure(Call<UploadPhotoIDResponse> call, Throwable t) {
                    // Only the message is passed on, so a throwable without a message produces a
                    // Throwable with a null message.
                    callback.onError(new Throwable(t.getMessage()));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Setup failures, such as an unreadable user id, invoke the callback synchronously,
            // before this method returns.
            callback.onError(new Throwable(context.getString(R.string.error_message_server_not_connected)));
        }
    }

    /**
     * Registration photo upload, also keyed by the user id. A non-2xx status, a missing body or a
     * setup exception report "Failed upload file" rather than a localized string.
     */
    public void uploadImageRegister(File file, final UploadPhotoCallback<UploadPhotoResponse> callback) {
        try {
            RequestBody requestBody = RequestBody.create(MediaType.parse("file"), file);
            MultipartBody.Part imagePart = MultipartBody.Part.createFormData("fileupload", file.getName(), requestBody);

            String userId = PropertyUtil.getUserIdProp();
            RequestBody userIdBody = RequestBody.create(MediaType.parse("text/plain"), userId);

            service.uploadPhotoRegister(userIdBody, imagePart).enqueue(new Callback<UploadPhotoResponse>() {
                @Override
                public void onResponse(Call<UploadPhotoResponse> call, Response<UploadPhotoResponse> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        final int responseCode = response.body().getError().getCode();
                        final String errorMessage = response.body().getError().getErrorMessage();
                        if (responseCode == APIConstant.ErrorCode.SUCCESS) {
                            callback.onSuccess(response.body());
                        } else {
                            callback.onError(new Throwable(errorMessage == null ? context.getString(R.string.error_message_server_not_connected) : errorMessage));
                        }
                    } else {
                        callback.onError(new Throwable("Failed upload file"));
                    }
                }

                @Override
                public void onFailure(Call<UploadPhotoResponse> call, Throwable t) {
                    callback.onError(new Throwable(t.getMessage()));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(new Throwable("Failed upload file"));
        }
    }

    /**
     * General photo upload, keyed by the current session id instead of the user id. Otherwise it
     * handles replies the same way as uploadImageRegister.
     */
    public void uploadImage(File file, final UploadPhotoCallback<UploadPhotoResponse> callback) {
        try {
            RequestBody requestBody = RequestBody.create(MediaType.parse("file"), file);
            MultipartBody.Part imagePart = MultipartBody.Part.createFormData("fileupload", file.getName(), requestBody);

            String sessionId = PropertyUtil.getSessionIdProp();
            RequestBody sessionIdBody = RequestBody.create(MediaType.parse("text/plain"), sessionId);

            service.uploadPhoto(sessionIdBody, imagePart).enqueue(new Callback<UploadPhotoResponse>() {
                @Override
                public void onResponse(Call<UploadPhotoResponse> call, Response<UploadPhotoResponse> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        final int responseCode = response.body().getError().getCode();
                        final String errorMessage = response.body().getError().getErrorMessage();
                        if (responseCode == APIConstant.ErrorCode.SUCCESS) {
                            callback.onSuccess(response.body());
                        } else {
                            callback.onError(new Throwable(errorMessage == null ? context.getString(R.string.error_message_server_not_connected) : errorMessage));
                        }
                    } else {
                        callback.onError(new Throwable("Failed upload file"));
                    }
                }

                @Override
                public void onFailure(Call<UploadPhotoResponse> call, Throwable t) {
                    callback.onError(new Throwable(t.getMessage()));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(new Throwable("Failed upload file"));
        }
    }
}
