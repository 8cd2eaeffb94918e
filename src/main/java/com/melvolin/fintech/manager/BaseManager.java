/*
 * Fires session-based Retrofit requests and stores their results in PropertyUtil for later use. A
 * singleton built at class load takes the HTTP service from Application and registers itself as a
 * manager. getListServices runs on the UI thread and retries failed calls through a shared
 * counter. getUserBalance saves the first balance returned, and getProvince resets the user's
 * properties when the server reports an invalid session. Every call reads the current session id
 * from PropertyUtil when it is made.
 */
package com.melvolin.fintech.manager;

import android.content.Context;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.constant.APIConstant;
import com.melvolin.fintech.listener.OnInitializedListener;
import com.melvolin.fintech.network.APIInterface;
import com.melvolin.fintech.network.response.BalanceResponse;
import com.melvolin.fintech.network.response.GeonameListResponse;
import com.melvolin.fintech.network.response.ListServiceResponse;
import com.melvolin.fintech.util.Log;
import com.melvolin.fintech.util.PropertyUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseManager implements OnInitializedListener{

    private static final String TAG = BaseManager.class.getSimpleName();

    /**
     * The service is fetched once in the constructor, so this instance keeps whatever
     * Application.getHttpRequest returned at class load.
     */
    private static BaseManager instance = new BaseManager(Application.getContext());

    private APIInterface service;

    private Context context;

    /**
     * Retry counter shared by every getListServices call; it is reset to 0 on any response and
     * after the last retry.
     */
    private int count;

    static {
        Application.getInstance().addManager(instance);
    }

    public BaseManager(Context context) {
        Application.getInstance();
        this.service = Application.getHttpRequest();
        this.context = context;
    }

    public static BaseManager getInstance() {
        return instance;
    }

    public void getListServices(){

        // Parameters are built inside the runnable, so each attempt, retries included, reads the
        // session id in force at that moment.
        Application.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("session_id", PropertyUtil.getSessionIdProp());

                service.getServices(params).enqueue(new Callback<ListServiceResponse>() {
                    @Override
                    public void onResponse(Call<ListServiceResponse> call, Response<ListServiceResponse> response) {
                        // Any server response ends the failure streak, so a later failure starts
                        // counting again from 0.
                        count = 0;
                        try {
                            if (response.isSuccessful()) {
                                // The list is stored only when the code is SUCCESS and is not
                                // INVALID_SESSION, and it is saved as the JSON text of data.list.
                                if (response.body().getError().getCode() != APIConstant.ErrorCode.INVALID_SESSION
                                        && response.body().getError().getCode() == APIConstant.ErrorCode.SUCCESS) {
                                    PropertyUtil.setListServices(new Gson().toJson(response.body().data.list));
                                }
                                // Logs the whole body at error level whatever the result code,
                                // including failed ones.
                                Log.e(TAG, new Gson().toJson(response.body()));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ListServiceResponse> call, Throwable t) {
                        // Retry up to three times
                        if (count < 3){
                            count = count + 1;
                            getListServices();
                        } else {
                            count = 0;
                        }
                    }
                });
            }
        });
    }

    public void getUserBalance() {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("session_id", PropertyUtil.getSessionIdProp());

            service.getUserBalance(params).enqueue(new Callback<BalanceResponse>() {
                @Override
                public void onResponse(Call<BalanceResponse> call, Response<BalanceResponse> response) {
                    // A missing body, or a code other than SUCCESS, leaves the stored balance as
                    // it was.
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            if (response.body().getError().getCode() == APIConstant.ErrorCode.SUCCESS) {
                                // Takes only the first entry and stores longValue() as a decimal
                                // string; this runs in the callback, outside the surrounding try.
                                long balance = response.body().results.list.get(0).balanceValue.longValue();
                                PropertyUtil.setUserBalance(balance + "");
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<BalanceResponse> call, Throwable t) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getProvince(){
        try {
            Call<GeonameListResponse<GeonameListResponse.ProvinceData>> call = service.provinceList();

            call.enqueue(new Callback<GeonameListResponse<GeonameListResponse.ProvinceData>>() {
                @Override
                public void onResponse(Call<GeonameListResponse<GeonameListResponse.ProvinceData>> call, Response<GeonameListResponse<GeonameListResponse.ProvinceData>> response) {
                    if (response.isSuccessful()){
                        // SUCCESS does nothing with the data here; INVALID_SESSION clears the
                        // stored user properties, and other codes are ignored.
                        switch (response.body().getError().getCode()) {
                            case APIConstant.ErrorCode.SUCCESS:
                                break;
                            case APIConstant.ErrorCode.INVALID_SESSION:
                                PropertyUtil.resetUserProperty();
                                break;
                        }
                    }
                }

                @Override
                public void onFailure(Call<GeonameListResponse<GeonameListResponse.ProvinceData>> call, Throwable t) {

                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onInitialized() {

    }


}
