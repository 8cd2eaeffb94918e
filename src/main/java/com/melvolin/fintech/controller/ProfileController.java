/*
 * Runs the profile-related network requests (password change, password reset, profile read and
 * update, and four levels of region lists) and routes each outcome to a listener. Each method
 * builds a request from its arguments, adding the stored session id where needed, and enqueues it
 * on the shared APIInterface. The asynchronous handler then maps the body's error code to a
 * success, invalid-session or error callback. changePassword and forgotPassword report to the
 * BaseCallback given through setCallback, while the other six report to the ProfileCallback given
 * to the two-argument constructor. On an invalid session, every ProfileCallback path clears the
 * stored user properties first, and the two BaseCallback paths leave them untouched.
 */
package com.melvolin.fintech.controller;

import android.app.Activity;
import android.content.Context;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.callback.BaseCallback;
import com.melvolin.fintech.callback.ProfileCallback;
import com.melvolin.fintech.constant.APIConstant;
import com.melvolin.fintech.network.APIInterface;
import com.melvolin.fintech.network.response.BaseResponse;
import com.melvolin.fintech.network.response.GeonameListResponse;
import com.melvolin.fintech.network.response.ProfileResponse;
import com.melvolin.fintech.util.PropertyUtil;
import com.melvolin.fintech.util.WidgetUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileController extends UploadPhotoController {

    private Context context = Application.getContext();
    /**
     * Listener for getUserDetail, updateProfile and the four region lists. Only the two-argument
     * constructor sets it, so those methods need an instance built that way.
     */
    private ProfileCallback callback;
    /**
     * Listener for changePassword and forgotPassword. It stays null until setCallback is called,
     * and their handlers call it directly, so setCallback has to come before either request.
     */
    private BaseCallback baseCallback;
    /**
     * Used as the context for WidgetUtil.getErrorMessage whenever a handler builds error text.
     */
    private Activity activity;
    /**
     * Fetched once from the Application singleton at construction and reused for every request
     * this controller sends.
     */
    private APIInterface service;

    /**
     * The handlers read this field when a response arrives, not when the request is sent, so
     * replacing the listener also redirects replies still in flight.
     */
    public void setCallback(BaseCallback baseCallback){this.baseCallback = baseCallback;}

    public ProfileController(ProfileCallback callback, Activity activity) {
        this.callback = callback;
        this.activity = activity;
        this.service = Application.getInstance().getHttpRequest();
    }

    /**
     * Leaves callback null, so an instance built this way suits only the two password requests,
     * which report through the listener from setCallback.
     */
    public  ProfileController(Activity activity){
        this.activity = activity;
        this.service = Application.getInstance().getHttpRequest();
    }
    /**
     * Sends the current session id with both passwords.
     */
    public void changePassword(String passwordConfirm, String passwordNew){
        // The try covers only building and enqueuing the request. Exceptions thrown later inside
        // onResponse or onFailure happen on the callback and are not caught here; the same holds
        // for every method below.
        try {
            HashMap<String,String> data = new HashMap<>();
            // The session id is read from PropertyUtil when the request is built, not when the
            // controller was created.
            data.put("session_id", PropertyUtil.getSessionIdProp());
            data.put("password_confirm", passwordConfirm);
            data.put("password_new", passwordNew);
            // enqueue returns at once, and the outcome arrives later in exactly one of the two
            // handlers below.
            service.changePassword(data).enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    // Both a 2xx status and a parsed body are needed before the error code is
                    // read; anything else is reported as a generic error.
                    if (response.isSuccessful() && response.body() != null){
                        // The HTTP status only shows the reply arrived, and the application result
                        // lives in the body's error code. For example, a 200 reply carrying
                        // INVALID_SESSION still goes to onSessionInvalid.
                        int errorCode = response.body().getError().getCode();
                        switch (errorCode){
                            case APIConstant.ErrorCode.SUCCESS:
                                //Success
                                baseCallback.onSuccess(null);
                                break;
                            case APIConstant.ErrorCode.INVALID_SESSION:
                                //Invalid Session
                                baseCallback.onSessionInvalid();
                                break;
                            default:
                                // Every code other than the two above lands here, including
                                // unknown ones. The server's message goes through
                                // WidgetUtil.getErrorMessage, and the result is wrapped in a new
                                // Throwable.
                                String errorMessage = WidgetUtil.getErrorMessage(activity,response.body().getError().getErrorMessage());
                                baseCallback.onError(new Throwable(errorMessage));
                                break;
                        }
                    }else{
                        // No server message is available on this path, so getErrorMessage is given
                        // an empty string instead.
                        String errorMessage = WidgetUtil.getErrorMessage(activity,"");
                        baseCallback.onError(new Throwable(errorMessage));
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    // Transport problems such as no connection or an unparseable body end here. t
                    // itself is dropped, and the listener sees only the generated text.
                    String errorMessage = WidgetUtil.getErrorMessage(activity,"");
                    baseCallback.onError(new Throwable(errorMessage));
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the white label id instead of a session, so it works before login.
     */
    public void forgotPassword(String username){
        try {
            HashMap<String,String> data = new HashMap<>();
            data.put("white_label_id", APIConstant.getWhiteLabel());
            data.put("username", username);
            // Reports to baseCallback like changePassword does, so setCallback must have been
            // called first.
            service.forgotPassword(data).enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    if (response.isSuccessful() && response.body() != null){
                        int errorCode = response.body().getError().getCode();
                        switch (errorCode){
                            case APIConstant.ErrorCode.SUCCESS:
                                //Success
                                baseCallback.onSuccess(null);
                                break;
                            // The same code table is checked even though no session is sent, so an
                            // INVALID_SESSION reply still reaches onSessionInvalid.
                            case APIConstant.ErrorCode.INVALID_SESSION:
                                //Invalid Session
                                baseCallback.onSessionInvalid();
                                break;
                            default:
                                String errorMessage = WidgetUtil.getErrorMessage(activity,response.body().getError().getErrorMessage());
                                baseCallback.onError(new Throwable(errorMessage));
                                break;
                        }
                    }else{
                        String errorMessage = WidgetUtil.getErrorMessage(activity,"");
                        baseCallback.onError(new Throwable(errorMessage));
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    String errorMessage = WidgetUtil.getErrorMessage(activity,"");
                    baseCallback.onError(new Throwable(errorMessage));
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads the current user's profile, hands the whole response to the listener, then copies
     * name, email and phone into stored properties.
     */
    public void getUserDetail(){
        try{
            HashMap<String,String> data = new HashMap<>();
            data.put("session_id", PropertyUtil.getSessionIdProp());
            service.profileDetail(data).enqueue(new Callback<ProfileResponse>() {
                @Override
                public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                    if(response.isSuccessful() && response.body() != null){
                        int errorCode = response.body().getError().getCode();
                        switch (errorCode){
                            case APIConstant.ErrorCode.SUCCESS:
                                if (response.body() != null){
                                    // The listener runs before the properties below are written.
                                    // Code inside onSuccess that reads PropertyUtil therefore
                                    // still sees the previous name, email and phone.
                                    callback.onSuccess(response.body());
                                    ProfileResponse.Data profile = response.body().results;
                                    // results can be absent even on SUCCESS; then nothing is
                                    // stored and the earlier values remain.
                                    if (profile != null){
                                        PropertyUtil.setFullname(profile.fullname);
                                        // Email and phone pass through WidgetUtil.textUtils before
                                        // storing, while fullname is stored as received.
                                        PropertyUtil.setEmailProp(WidgetUtil.textUtils(profile.email));
                                        PropertyUtil.setPhoneNumber(WidgetUtil.textUtils(profile.phoneNumber));
                                    }
                                }
                                break;
                            case APIConstant.ErrorCode.INVALID_SESSION:
                                // Clearing first means the listener already finds the stored user
                                // data reset when it handles the invalid session.
                                PropertyUtil.resetUserProperty();
                                callback.onSessionInvalid();
                                break;
                            default:
                                String errorMessage = WidgetUtil.getErrorMessage(activity,response.body().getError().getErrorMessage());
                                callback.onError(new Throwable(errorMessage));
                                break;
                        }
                    }else{
                        String errorMessage = WidgetUtil.getErrorMessage(activity,"");
                        callback.onError(new Throwable(errorMessage));

                    }
                }

                @Override
                public void onFailure(Call<ProfileResponse> call, Throwable t) {
                    String errorMessage = WidgetUtil.getErrorMessage(activity,"");
                    callback.onError(new Throwable(errorMessage));
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the caller's ProfileResponse.Data object as the request. No session id is added here,
     * unlike getUserDetail, and this method writes nothing to PropertyUtil on success.
     */
    public void updateProfile(ProfileResponse.Data data){
        try{
            service.profileUpdate(data).enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    if(response.isSuccessful() && response.body() != null){
                        int errorCode = response.body().getError().getCode();
                        switch (errorCode){
                            case APIConstant.ErrorCode.SUCCESS:
                                if (response.body() != null){
                                    // Reports through onProfileUpdateSuccess, a different listener
                                    // method from getUserDetail's onSuccess, passing the bare
                                    // BaseResponse.
                                    callback.onProfileUpdateSuccess(response.body());
                                }
                                break;
                            case APIConstant.ErrorCode.INVALID_SESSION:
                                PropertyUtil.resetUserProperty();
                                callback.onSessionInvalid();
                                break;
                            default:
                                String errorMessage = WidgetUtil.getErrorMessage(activity,response.body().getError().getErrorMessage());
                                callback.onError(new Throwable(errorMessage));
                                break;
                        }
                    }else{
                        String errorMessage = WidgetUtil.getErrorMessage(activity,"");
                        callback.onError(new Throwable(errorMessage));

                    }
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    String errorMessage = WidgetUtil.getErrorMessage(activity,"");
                    callback.onError(new Throwable(errorMessage));
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * This is the first level of the region lists and takes no arguments. Each later level takes
     * the codes of all levels above it: city needs a province code, district adds a city code, and
     * village adds a district code.
     */
    public void getProvince() {
        try {
            service.provinceList().enqueue(new Callback<GeonameListResponse<GeonameListResponse.ProvinceData>>() {
                @Override
                public void onResponse(Call<GeonameListResponse<GeonameListResponse.ProvinceData>> call, Response<GeonameListResponse<GeonameListResponse.ProvinceData>> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        int errorCode = response.body().getError().getCode();
                        switch (errorCode) {
                            case APIConstant.ErrorCode.SUCCESS:
                                if (response.body() != null) {
                                    // Only the inner list is passed on, so a SUCCESS body needs
                                    // its data field for this line to complete.
                                    callback.onGetProvinceSuccess(response.body().data.list);
                                }
                                break;
                            // No session id is sent from this class for region lists, yet an
                            // INVALID_SESSION code is still handled and clears stored user data.
                            case APIConstant.ErrorCode.INVALID_SESSION:
                                PropertyUtil.resetUserProperty();
                                callback.onSessionInvalid();
                                break;
                            default:
                                String errorMessage = WidgetUtil.getErrorMessage(activity,response.body().getError().getErrorMessage());
                                callback.onError(new Throwable(errorMessage));
                                break;
                        }
                    }else{
                        String errorMessage = WidgetUtil.getErrorMessage(activity,"");
                        callback.onError(new Throwable(errorMessage));
                    }
                }

                @Override
                public void onFailure(Call<GeonameListResponse<GeonameListResponse.ProvinceData>> call, Throwable t) {
                    String errorMessage = WidgetUtil.getErrorMessage(activity,"");
                    callback.onError(new Throwable(errorMessage));
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * provCode is passed to cityList unchanged, and this class does no checking of it.
     */
    public void getCity(String provCode) {
        try {
            service.cityList(provCode).enqueue(new Callback<GeonameListResponse<GeonameListResponse.CityData>>() {
                @Override
                public void onResponse(Call<GeonameListResponse<GeonameListResponse.CityData>> call, Response<GeonameListResponse<GeonameListResponse.CityData>> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        int errorCode = response.body().getError().getCode();
                        switch (errorCode) {
                            case APIConstant.ErrorCode.SUCCESS:
                                if (response.body() != null) {
                                    // Each level has its own listener method, so a listener tells
                                    // provinces, cities, districts and villages apart by which
                                    // method is called.
                                    callback.onGetCitySuccess(response.body().data.list);
                                }
                                break;
                            case APIConstant.ErrorCode.INVALID_SESSION:
                                PropertyUtil.resetUserProperty();
                                callback.onSessionInvalid();
                                break;
                            default:
                                String errorMessage = WidgetUtil.getErrorMessage(activity,response.body().getError().getErrorMessage());
                                callback.onError(new Throwable(errorMessage));
                                break;
                        }
                    }else{
                        String errorMessage = WidgetUtil.getErrorMessage(activity,"");
                        callback.onError(new Throwable(errorMessage));
                    }
                }

                @Override
                public void onFailure(Call<GeonameListResponse<GeonameListResponse.CityData>> call, Throwable t) {
                    String errorMessage = WidgetUtil.getErrorMessage(activity,"");
                    callback.onError(new Throwable(errorMessage));
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Both codes are sent in the order given, and nothing here checks that they belong together.
     */
    public void getDistrict(String provCode, String cityCode) {
        try {
            service.districtList(provCode, cityCode).enqueue(new Callback<GeonameListResponse<GeonameListResponse.DistrictData>>() {
                @Override
                public void onResponse(Call<GeonameListResponse<GeonameListResponse.DistrictData>> call, Response<GeonameListResponse<GeonameListResponse.DistrictData>> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        int errorCode = response.body().getError().getCode();
                        switch (errorCode) {
                            case APIConstant.ErrorCode.SUCCESS:
                                if (response.body() != null) {
                                    callback.onGetDistrictSuccess(response.body().data.list);
                                }
                                break;
                            case APIConstant.ErrorCode.INVALID_SESSION:
                                PropertyUtil.resetUserProperty();
                                callback.onSessionInvalid();
                                break;
                            default:
                                String errorMessage = WidgetUtil.getErrorMessage(activity,response.body().getError().getErrorMessage());
                                callback.onError(new Throwable(errorMessage));
                                break;
                        }
                    }else{
                        String errorMessage = WidgetUtil.getErrorMessage(activity,"");
                        callback.onError(new Throwable(errorMessage));
                    }
                }

                @Override
                public void onFailure(Call<GeonameListResponse<GeonameListResponse.DistrictData>> call, Throwable t) {
                    String errorMessage = WidgetUtil.getErrorMessage(activity,"");
                    callback.onError(new Throwable(errorMessage));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The last level takes all three parent codes, just as the district call takes two.
     */
    public void getVillage(String provCode, String cityCode, String districtCode) {
        try {
            service.villageList(provCode, cityCode, districtCode).enqueue(new Callback<GeonameListResponse<GeonameListResponse.VillageData>>() {
                @Override
                public void onResponse(Call<GeonameListResponse<GeonameListResponse.VillageData>> call, Response<GeonameListResponse<GeonameListResponse.VillageData>> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        int errorCode = response.body().getError().getCode();
                        switch (errorCode) {
                            case APIConstant.ErrorCode.SUCCESS:
                                if (response.body() != null) {
                                    callback.onGetVillageSuccess(response.body().data.list);
                                }
                                break;
                            case APIConstant.ErrorCode.INVALID_SESSION:
                                PropertyUtil.resetUserProperty();
                                callback.onSessionInvalid();
                                break;
                            default:
                                String errorMessage = WidgetUtil.getErrorMessage(activity,response.body().getError().getErrorMessage());
                                callback.onError(new Throwable(errorMessage));
                                break;
                        }
                    }else{
                        String errorMessage = WidgetUtil.getErrorMessage(activity,"");
                        callback.onError(new Throwable(errorMessage));
                    }
                }

                @Override
                public void onFailure(Call<GeonameListResponse<GeonameListResponse.VillageData>> call, Throwable t) {
                    String errorMessage = WidgetUtil.getErrorMessage(activity,"");
                    callback.onError(new Throwable(errorMessage));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Arrays.asList gives a fixed-size view backed by the array. Copying it into a new ArrayList
     * yields a list that can grow and no longer writes through to the array. For example,
     * {"A","B"} becomes a two-item list that accepts add, while a null array throws
     * NullPointerException.
     */
    public ArrayList<String> generateSpinnerItems(String[] spinnerItems) {
        return new ArrayList<String>(Arrays.asList(spinnerItems));
    }
}
