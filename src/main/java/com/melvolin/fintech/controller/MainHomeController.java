/*
 * Supplies a service list from ProductManager and refreshes the stored user profile from the
 * server. getListService answers at once through HomeCallback. getUserDetail sends the session id,
 * saves the profile fields into PropertyUtil on success, and calls back only for an invalid
 * session or a network failure.
 */
package com.melvolin.fintech.controller;

import android.content.Context;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.callback.HomeCallback;
import com.melvolin.fintech.constant.APIConstant;
import com.melvolin.fintech.manager.ProductManager;
import com.melvolin.fintech.network.APIInterface;
import com.melvolin.fintech.network.response.ProfileResponse;
import com.melvolin.fintech.util.PropertyUtil;
import com.melvolin.fintech.util.WidgetUtil;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainHomeController {
    private APIInterface service;
    private ProductManager productManager;
    private Context context = Application.getContext();
    private HomeCallback callback;

    public MainHomeController(HomeCallback callback) {
        this.callback = callback;
        this.service = Application.getInstance().getHttpRequest();
        productManager = ProductManager.getInstance();
    }

    /**
     * Runs on the calling thread. Any exception from ProductManager is printed and passed to
     * onError instead of onSuccess.
     */
    public void getListService() {
        try {
            callback.onSuccess(productManager.getListService());
        } catch (Exception e) {
            e.printStackTrace();

            callback.onError(e);
        }
    }

    public void getUserDetail() {
        try {
            HashMap<String, String> body = new HashMap<>();
            body.put("session_id", PropertyUtil.getSessionIdProp());

            service.profileDetail(body).enqueue(new Callback<ProfileResponse>() {
                @Override
                public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                    // Codes other than success and invalid session, and unsuccessful HTTP replies,
                    // end here with no callback at all.
                    if (response.isSuccessful() && response.body() != null) {
                        switch (response.body().getError().getCode()) {
                            case APIConstant.ErrorCode.SUCCESS:
                                if (response.body() != null) {
                                    // On success nothing is sent to the callback and the profile
                                    // is only written to properties. A null results object leaves
                                    // the stored values untouched.
                                    ProfileResponse.Data data = response.body().results;
                                    if (data != null) {
                                        PropertyUtil.setFullname(data.fullname);
                                        // Email and phone pass through WidgetUtil.textUtils before
                                        // being stored, while fullname is stored as received.
                                        PropertyUtil.setEmailProp(WidgetUtil.textUtils(data.email));
                                        PropertyUtil.setPhoneNumber(WidgetUtil.textUtils(data.phoneNumber));
                                    }
                                }
                                break;

                            // session invalid
                            case APIConstant.ErrorCode.INVALID_SESSION:
                                // User properties are cleared before onSessionInvalid is called,
                                // so the callback sees the session already gone.
                                PropertyUtil.resetUserProperty();
                                callback.onSessionInvalid();
                                break;
                        }
                    }
                }

                @Override
                public void onFailure(Call<ProfileResponse> call, Throwable t) {
                    callback.onError(t);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
