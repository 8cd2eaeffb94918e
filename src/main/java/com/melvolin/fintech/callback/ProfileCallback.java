/*
 * Listener for loading a ProfileResponse, for four region lookups, and for a profile update with
 * its own success and failure hooks. Each region lookup delivers a list of its own
 * GeonameListResponse type: Province, City, District or Village. General Throwable errors and
 * session invalidation each have their own method.
 */
package com.melvolin.fintech.callback;

import com.melvolin.fintech.network.response.BaseResponse;
import com.melvolin.fintech.network.response.GeonameListResponse;
import com.melvolin.fintech.network.response.ProfileResponse;

import java.util.ArrayList;

public interface ProfileCallback {

    void onError(Throwable t);

    void onSuccess(ProfileResponse data);

    void onGetProvinceSuccess(ArrayList<GeonameListResponse.Province> data);

    void onGetCitySuccess(ArrayList<GeonameListResponse.City> data);

    void onGetDistrictSuccess(ArrayList<GeonameListResponse.District> data);

    void onGetVillageSuccess(ArrayList<GeonameListResponse.Village> data);

    void onProfileUpdateSuccess(BaseResponse result);

    void onProfileUpdateFailed(Throwable t);

    void onSessionInvalid();

}
