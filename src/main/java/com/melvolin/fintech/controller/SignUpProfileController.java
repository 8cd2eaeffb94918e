/*
 * Sends sign-up profile updates and location lookups through the shared Retrofit service and
 * reports each outcome to one SignUpProfileCallback. Every request is enqueued asynchronously, so
 * results arrive only through Retrofit's response or failure handlers and no method returns
 * anything. The four lookups form a chain in which each level takes the previous level's
 * parameters plus one more: province takes none, then city, district and village. A successful
 * profile update starts requestApproval before it notifies the callback. An invalid-session code
 * clears the stored user properties before the callback is told.
 */
package com.melvolin.fintech.controller;

import android.app.Activity;
import android.content.Context;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.callback.SignUpProfileCallback;
import com.melvolin.fintech.constant.APIConstant;
import com.melvolin.fintech.network.APIInterface;
import com.melvolin.fintech.network.response.BaseResponse;
import com.melvolin.fintech.network.response.GeonameListResponse;
import com.melvolin.fintech.network.response.ProfileResponse;
import com.melvolin.fintech.network.response.SignInResponse;
import com.melvolin.fintech.util.PropertyUtil;
import com.melvolin.fintech.util.WidgetUtil;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds no request state of its own, so several requests can be in flight at once, and their
 * callbacks fire in whatever order the responses arrive.
 */
public class SignUpProfileController {

    private SignUpProfileCallback callback;
    private APIInterface service;
    private Context context = Application.getContext();

    /**
     * Used only to resolve user-facing error text through WidgetUtil.getErrorMessage.
     */
    private Activity activity;

    public SignUpProfileController(SignUpProfileCallback callback, Activity activity) {
        this.callback = callback;
        this.activity = activity;
        // The service is fetched once at construction from the Application singleton and reused by
        // every request below.
        service = Application.getInstance().getHttpRequest();
    }

    /**
     * Uploads the edited profile data and, on a success code, fires an approval request and then
     * calls onProfileUpdateSuccess without waiting for that approval to finish.
     */
    public void updateProfile(ProfileResponse.Data data){
        try {
            Call<BaseResponse> call = service.signUpModifyProfile(data);
            call.enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    // Both an HTTP success status and a non-null body are required; a 500 response
                    // or an empty body falls to the else branch and yields the generic error
                    // message.
                    if(response.isSuccessful() && response.body() != null){
                        // The server reports its outcome in the body's error code, so a 200
                        // response can still be a failure such as an invalid session.
                        switch (response.body().getError().getCode()) {
                            case APIConstant.ErrorCode.SUCCESS:
                                BaseResponse baseResponse = response.body();
                                if(baseResponse != null){
                                    // requestApproval is enqueued before the success callback, and
                                    // its failures also go to onError, so the callback can receive
                                    // onProfileUpdateSuccess followed later by onError.
                                    requestApproval();
                                    callback.onProfileUpdateSuccess(baseResponse);
                                }
                                break;
                            // Only the profile update distinguishes an invalid agent; the lookup
                            // methods send this code to their default branch.
                            case APIConstant.ErrorCode.INVALID_AGENT:
                                callback.onInvalidAgent();
                                break;
                            case APIConstant.ErrorCode.INVALID_SESSION:
                                // Stored user properties are reset before onSessionInvalid runs,
                                // so the callback already sees the cleared state.
                                PropertyUtil.resetUserProperty();
                                callback.onSessionInvalid();
                                break;
                            default:
                                // Any other code passes the server's own message through
                                // WidgetUtil, together with the activity, to build the text for
                                // onError.
                                String errorMessage = WidgetUtil.getErrorMessage(activity, response.body().getError().getErrorMessage());
                                callback.onError(new Throwable(errorMessage));
                                break;
                        }
                    } else {
                        // With no usable body, an empty string is passed, so WidgetUtil produces
                        // its fallback message.
                        String errorMessage = WidgetUtil.getErrorMessage(activity, "");
                        callback.onError(new Throwable(errorMessage));
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    // The transport Throwable t is dropped and replaced by the generic message, so
                    // the callback never sees the network cause.
                    String errorMessage = WidgetUtil.getErrorMessage(activity, "");
                    callback.onError(new Throwable(errorMessage));
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while building or enqueuing the call land here; they are
            // printed, and the callback is not notified.
            e.printStackTrace();
        }
    }


    /**
     * Fetches the top-level province list and, on a success code, passes body.data.list to
     * onGetProvinceSuccess.
     */
    public void getProvince(){
        try {
            Call<GeonameListResponse<GeonameListResponse.ProvinceData>> call = service.provinceList();
            call.enqueue(new Callback<GeonameListResponse<GeonameListResponse.ProvinceData>>() {
                @Override
                public void onResponse(Call<GeonameListResponse<GeonameListResponse.ProvinceData>> call, Response<GeonameListResponse<GeonameListResponse.ProvinceData>> response) {
                    if(response.isSuccessful() && response.body() != null) {
                        switch (response.body().getError().getCode()) {
                            case APIConstant.ErrorCode.SUCCESS:
                                GeonameListResponse<GeonameListResponse.ProvinceData> listResponse = response.body();
                                if(listResponse != null){
                                    callback.onGetProvinceSuccess(listResponse.data.list);
                                }
                                break;
                            // A session error clears stored user properties first, as in
                            // updateProfile.
                            case APIConstant.ErrorCode.INVALID_SESSION:
                                PropertyUtil.resetUserProperty();
                                callback.onSessionInvalid();
                                break;
                            // An invalid-agent code is not handled separately here, so it reaches
                            // onError with the server's message.
                            default:
                                String errorMessage = WidgetUtil.getErrorMessage(activity, response.body().getError().getErrorMessage());
                                callback.onError(new Throwable(errorMessage));
                                break;
                        }
                    } else {
                        String errorMessage = WidgetUtil.getErrorMessage(activity, "");
                        callback.onError(new Throwable(errorMessage));
                    }
                }

                @Override
                public void onFailure(Call<GeonameListResponse<GeonameListResponse.ProvinceData>> call, Throwable t) {
                    // Network failures are reported with the generic message, not with t.
                    String errorMessage = WidgetUtil.getErrorMessage(activity, "");
                    callback.onError(new Throwable(errorMessage));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the cities under the given province string, with the same success, session and error
     * handling as getProvince.
     */
    public void getCity(String province){
        try {
            Call<GeonameListResponse<GeonameListResponse.CityData>> call = service.cityList(province);
            call.enqueue(new Callback<GeonameListResponse<GeonameListResponse.CityData>>() {
                @Override
                public void onResponse(Call<GeonameListResponse<GeonameListResponse.CityData>> call, Response<GeonameListResponse<GeonameListResponse.CityData>> response) {
                    if(response.isSuccessful() && response.body() != null) {
                        switch (response.body().getError().getCode()) {
                            case APIConstant.ErrorCode.SUCCESS:
                                GeonameListResponse<GeonameListResponse.CityData> listResponse = response.body();
                                if(listResponse != null){
                                    // The city list from body.data.list is handed to the callback
                                    // as received.
                                    callback.onGetCitySuccess(listResponse.data.list);
                                }
                                break;
                            case APIConstant.ErrorCode.INVALID_SESSION:
                                PropertyUtil.resetUserProperty();
                                callback.onSessionInvalid();
                                break;
                            default:
                                String errorMessage = WidgetUtil.getErrorMessage(activity, response.body().getError().getErrorMessage());
                                callback.onError(new Throwable(errorMessage));
                                break;
                        }
                    } else {
                        String errorMessage = WidgetUtil.getErrorMessage(activity, "");
                        callback.onError(new Throwable(errorMessage));
                    }
                }

                @Override
                public void onFailure(Call<GeonameListResponse<GeonameListResponse.CityData>> call, Throwable t) {
                    String errorMessage = WidgetUtil.getErrorMessage(activity, "");
                    callback.onError(new Throwable(errorMessage));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches districts for a province and city pair, handling responses exactly as getCity does.
     */
    public void getDistrict(String province, String city){
        try {
            Call<GeonameListResponse<GeonameListResponse.DistrictData>> call = service.districtList(province, city);
            call.enqueue(new Callback<GeonameListResponse<GeonameListResponse.DistrictData>>() {
                @Override
                public void onResponse(Call<GeonameListResponse<GeonameListResponse.DistrictData>> call, Response<GeonameListResponse<GeonameListResponse.DistrictData>> response) {
                    if(response.isSuccessful() && response.body() != null) {
                        switch (response.body().getError().getCode()) {
                            case APIConstant.ErrorCode.SUCCESS:
                                GeonameListResponse<GeonameListResponse.DistrictData> listResponse = response.body();
                                if(listResponse != null){
                                    // Passes the district list from body.data.list to
                                    // onGetDistrictSuccess.
                                    callback.onGetDistrictSuccess(listResponse.data.list);
                                }
                                break;
                            case APIConstant.ErrorCode.INVALID_SESSION:
                                PropertyUtil.resetUserProperty();
                                callback.onSessionInvalid();
                                break;
                            default:
                                String errorMessage = WidgetUtil.getErrorMessage(activity, response.body().getError().getErrorMessage());
                                callback.onError(new Throwable(errorMessage));
                                break;
                        }
                    } else {
                        String errorMessage = WidgetUtil.getErrorMessage(activity, "");
                        callback.onError(new Throwable(errorMessage));
                    }
                }

                @Override
                public void onFailure(Call<GeonameListResponse<GeonameListResponse.DistrictData>> call, Throwable t) {
                    String errorMessage = WidgetUtil.getErrorMessage(activity, "");
                    callback.onError(new Throwable(errorMessage));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches villages for a province, city and district triple; this is the deepest level of the
     * lookup chain.
     */
    public void getVillage(String province, String city, String district){
        try {
            Call<GeonameListResponse<GeonameListResponse.VillageData>> call = service.villageList(province, city, district);
            call.enqueue(new Callback<GeonameListResponse<GeonameListResponse.VillageData>>() {
                @Override
                public void onResponse(Call<GeonameListResponse<GeonameListResponse.VillageData>> call, Response<GeonameListResponse<GeonameListResponse.VillageData>> response) {
                    if(response.isSuccessful() && response.body() != null) {
                        switch (response.body().getError().getCode()) {
                            case APIConstant.ErrorCode.SUCCESS:
                                GeonameListResponse<GeonameListResponse.VillageData> listResponse = response.body();
                                if(listResponse != null){
                                    // Passes the village list from body.data.list to
                                    // onGetVillageSuccess.
                                    callback.onGetVillageSuccess(listResponse.data.list);
                                }
                                break;
                            case APIConstant.ErrorCode.INVALID_SESSION:
                                PropertyUtil.resetUserProperty();
                                callback.onSessionInvalid();
                                break;
                            default:
                                String errorMessage = WidgetUtil.getErrorMessage(activity, response.body().getError().getErrorMessage());
                                callback.onError(new Throwable(errorMessage));
                                break;
                        }
                    } else {
                        String errorMessage = WidgetUtil.getErrorMessage(activity, "");
                        callback.onError(new Throwable(errorMessage));
                    }
                }

                @Override
                public void onFailure(Call<GeonameListResponse<GeonameListResponse.VillageData>> call, Throwable t) {
                    String errorMessage = WidgetUtil.getErrorMessage(activity, "");
                    callback.onError(new Throwable(errorMessage));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to approve the user whose id is currently stored in PropertyUtil; it is
     * called automatically after a successful profile update.
     */
    public void requestApproval(){
        try {
            // The user id comes from stored properties, which SignUpVerifyController sets when a
            // phone number matches an existing user.
            String userId = PropertyUtil.getUserIdProp();
            HashMap<String, String> param = new HashMap<>();
            param.put("user_id", userId);
            Call<SignInResponse> call = service.requestApproval(param);
            call.enqueue(new Callback<SignInResponse>() {
                @Override
                public void onResponse(Call<SignInResponse> call, Response<SignInResponse> response) {
                    // Non-success statuses, non-success error codes and even successful replies
                    // produce no callback at all; only transport failures are reported.
                    if(response.isSuccessful() && response.body() != null) {
                        if(response.body().getError().getCode() == APIConstant.ErrorCode.SUCCESS){
                            response.body().getData();
                        }
                    }
                }
                @Override
                public void onFailure(Call<SignInResponse> call, Throwable t) {
                    // Unlike the other handlers, this forwards the raw Throwable to onError
                    // instead of a WidgetUtil message.
                    callback.onError(t);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
