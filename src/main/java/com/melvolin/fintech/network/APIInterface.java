/*
 * Retrofit declaration of the agent backend's HTTP endpoints: login, OTP, registration and profile
 * editing with photo uploads, balance, reports and history, transactions, giro remittance,
 * geographic lookups, captcha and courier packet drafts. Retrofit resolves each relative path
 * against the base URL of the instance that creates it. It serializes @Body arguments with that
 * instance's converter and decodes the reply into the declared type. A Call does nothing until
 * executed or enqueued, and each Call runs only once; clone it to retry.
 */
package com.melvolin.fintech.network;

import com.melvolin.fintech.network.response.BalanceResponse;
import com.melvolin.fintech.network.response.BaseResponse;
import com.melvolin.fintech.network.response.BonusListResponse;
import com.melvolin.fintech.network.response.BonusReportResponse;
import com.melvolin.fintech.network.response.CheckUserExistResponse;
import com.melvolin.fintech.network.response.CommisionListResponse;
import com.melvolin.fintech.network.response.CommisionReportResponse;
import com.melvolin.fintech.network.response.DetailNiposResponse;
import com.melvolin.fintech.network.response.DraftPacketResponse;
import com.melvolin.fintech.network.response.GeonameListResponse;
import com.melvolin.fintech.network.response.GiroCashInInquiryResponse;
import com.melvolin.fintech.network.response.GiroCashInPaymentResponse;
import com.melvolin.fintech.network.response.GiroInquiryResponse;
import com.melvolin.fintech.network.response.GiroPaymentResponse;
import com.melvolin.fintech.network.response.HistoryResponse;
import com.melvolin.fintech.network.response.ListPostalCodeResponse;
import com.melvolin.fintech.network.response.ListServiceResponse;
import com.melvolin.fintech.network.response.ProfilePublicResponse;
import com.melvolin.fintech.network.response.ProfileResponse;
import com.melvolin.fintech.network.response.SaveDraftResponse;
import com.melvolin.fintech.network.response.SignInResponse;
import com.melvolin.fintech.network.response.SignUpRequest;
import com.melvolin.fintech.network.response.SignUpResponse;
import com.melvolin.fintech.network.response.TransactionResponse;
import com.melvolin.fintech.network.response.UploadPhotoIDResponse;
import com.melvolin.fintech.network.response.UploadPhotoResponse;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Url;

public interface APIInterface {

    /**
     * Adds per-call headers from the map to the credentials body. This and requestLogin post to
     * the same path and differ only in the extra headers and the response type decoded.
     */
    @POST("v2/agent/auth/login")
    Call<SignInResponse> login(@HeaderMap Map<String, String> headers, @Body Map<String, String> body);

    /**
     * Decodes only into BaseResponse, so Gson ignores any login-specific fields in the same reply.
     */
    @POST("v2/agent/auth/login")
    Call<BaseResponse> requestLogin(@Body Map<String, String> body);

    @POST("v2/agent/auth/logout")
    Call<BaseResponse> logout(@Body Map<String, String> body);

    /**
     * Decodes into SignInResponse even though the path is under registration, so callers read the
     * same response shape as login.
     */
    @POST("v2/agent/reg/request-approval")
    Call<SignInResponse> requestApproval(@Body Map<String, String> body);

    /**
     * Several bodies here are declared as HashMap rather than Map, so callers must pass a HashMap
     * instance.
     */
    @POST("v2/agent/auth/submit-token-sms")
    Call<BaseResponse> sendOTP(@Body HashMap<String, String> body);

    @POST("v2/agent/password/change")
    Call<BaseResponse> changePassword(@Body Map<String, String> body);

    @POST("v2/agent/balance/deposit")
    Call<BalanceResponse> getUserBalance(@Body Map<String, String> body);

    @POST("v2/agent/reg/profile/info")
    Call<ProfileResponse> signUpGetProfile(@Body HashMap<String, String> body);

    /**
     * user_id is sent as its own part named user_id. The file part carries the name and filename
     * already set in the MultipartBody.Part the caller builds, and uploadPhotoRegister uses the
     * same layout.
     */
    @Multipart
    @POST("v2/agent/reg/profile/upload/id-card")
    Call<UploadPhotoIDResponse> uploadKTP(@Part("user_id") RequestBody user_id,
                                           @Part MultipartBody.Part requestFile);

    @Multipart
    @POST("v2/agent/reg/profile/upload/photo")
    Call<UploadPhotoResponse> uploadPhotoRegister(@Part("user_id") RequestBody user_id,
                                           @Part MultipartBody.Part requestFile);

    /**
     * Posts a ProfileResponse.Data object as the JSON body, the same type that profile info
     * returns.
     */
    @POST("v2/agent/reg/profile/edit")
    Call<BaseResponse> signUpModifyProfile(@Body ProfileResponse.Data request);

    @POST("v2/agent/reg/verify")
    Call<BaseResponse> signUpVerify(@Body Map<String, String> body);

    @POST("v2/agent/reg/signup")
    Call<SignUpResponse> signUp(@Body SignUpRequest body);

    @POST("v2/agent/auth/resend-token-sms")
    Call<BaseResponse> resendOTP(@Body HashMap<String, String> body);

    @POST("v2/agent/profile/info")
    Call<ProfileResponse> profileDetail(@Body HashMap<String, String> body);

    @POST("v2/agent/profile/edit")
    Call<BaseResponse> profileUpdate(@Body ProfileResponse.Data request);

    /**
     * Unlike the registration uploads, this one identifies the caller by a session_id part instead
     * of user_id.
     */
    @Multipart
    @POST("v2/agent/profile/upload/photo")
    Call<UploadPhotoResponse> uploadPhoto(@Part("session_id") RequestBody session_id,
                             @Part MultipartBody.Part requestFile);

    /**
     * Retrofit URL-encodes each path value, so a slash inside either argument is escaped rather
     * than adding a segment.
     */
    @GET("v2/master-agent/profile/public/{whitelabel}/{master_id}")
    Call<ProfilePublicResponse> profileMasterDetail(@Path("whitelabel") String whitelabel, @Path("master_id") String master_id);

    @POST("v2/agent/check-exist")
    Call<CheckUserExistResponse> checkUserExist(@Body HashMap<String, String> body);

    /**
     * Year and month are inserted unchanged as path segments, so any format or zero padding comes
     * from the caller.
     */
    @POST("v2/agent/report/bonus/monthly/{year}/{month}")
    Call<BonusReportResponse> getBonusReport(@Body HashMap<String, String> body,
                                     @Path("year") String year,
                                     @Path("month") String month);

    /**
     * Fixed-path variant. bonusPage posts the same kind of body to a caller-supplied URL and
     * decodes the same BonusListResponse.
     */
    @POST("v2/agent/report/bonus/list/{date_start}/{date_stop}")
    Call<BonusListResponse> bonusList(@Body HashMap<String, String> body,
                                             @Path("date_start") String date_start,
                                             @Path("date_stop") String date_stop);

    @POST
    Call<BonusListResponse> bonusPage(@Url String url, @Body HashMap<String, String> body);

    @POST("v2/agent/report/commission/monthly/{current_year}/{current_month}")
    Call<CommisionReportResponse> getCommisionReport(@Body HashMap<String, String> body,
                                             @Path("current_year") String current_year,
                                             @Path("current_month") String current_month);

    @POST("v2/agent/report/commission/list/{date_start}/{date_stop}")
    Call<CommisionListResponse> commissionList(@Body HashMap<String, String> body,
                                             @Path("date_start") String date_start,
                                             @Path("date_stop") String date_stop);

    @POST
    Call<CommisionListResponse> commisionPage(@Url String url, @Body HashMap<String, String> body);

    @POST("v2/agent/trx/history/{mode}/{page}")
    Call<HistoryResponse> transactionHistory(@Path("mode") String mode,
                                 @Path("page") String page,
                                 @Body HashMap<String, String> body);
    @POST
    Call<HistoryResponse> historyPage(@Url String url, @Body HashMap<String, String> body);

    /**
     * Inquiry, payment and purchase all decode into TransactionResponse, so the same response type
     * is read after each of the three steps.
     */
    @POST("v2/agent/trx/inquiry")
    Call<TransactionResponse> inquiry(@Body Map<String, String> body);

    @POST("v2/agent/trx/payment")
    Call<TransactionResponse> payment(@Body Map<String, String> body);

    @POST("v2/agent/trx/purchase")
    Call<TransactionResponse> purchase(@Body Map<String, String> body);

    @POST("v2/agent/password/forgot")
    Call<BaseResponse> forgotPassword(@Body Map<String, String> body);

    //region TRANSFER

    @POST("v2/agent/remittance/giro/cashout/inquiry")
    Call<GiroInquiryResponse> inquiryGiroCashOut(@Body Map<String, String> body);

    @POST("v2/agent/remittance/giro/cashout/payment")
    Call<GiroPaymentResponse> paymentGiroCashOut(@Body Map<String, String> body);

    @POST("v2/agent/remittance/giro/cashin/inquiry")
    Call<GiroCashInInquiryResponse> inquiryGiroCashIn(@Body Map<String, String> body);

    /**
     * Map<String, Object> lets values be nested maps, lists or numbers, which Gson writes as JSON
     * structures rather than strings.
     */
    @POST("v2/agent/remittance/giro/cashin/payment")
    Call<GiroCashInPaymentResponse> paymentGiroCashIn(@Body Map<String, Object> body);



    //endregion

    //region GEONAME

    @GET("helper/geoname/province/list")
    Call<GeonameListResponse<GeonameListResponse.ProvinceData>> provinceList();

    /**
     * The province name becomes one encoded path segment, so a name with spaces is sent with %20.
     */
    @GET("helper/geoname/{provinceName}/city/list")
    Call<GeonameListResponse<GeonameListResponse.CityData>> cityList(
            @Path("provinceName") String provinceName
    );

    /**
     * Each geographic level adds one path segment before the list suffix. GeonameListResponse is
     * parameterized per level, so Gson decodes the matching data class.
     */
    @GET("helper/geoname/{provinceName}/{cityName}/district/list")
    Call<GeonameListResponse<GeonameListResponse.DistrictData>> districtList(
            @Path("provinceName") String provinceName,
            @Path("cityName") String cityName
    );

    /**
     * A null for any of the three names makes Retrofit throw IllegalArgumentException when it
     * builds the request.
     */
    @GET("helper/geoname/{provinceName}/{cityName}/{districtName}/village/list")
    Call<GeonameListResponse<GeonameListResponse.VillageData>> villageList(
            @Path("provinceName") String provinceName,
            @Path("cityName") String cityName,
            @Path("districtName") String districtName
    );

    //endregion

    @GET("v2/agent/auth/captcha/{whitelabel}/refresh")
    Call<BaseResponse> refreshCaptcha(@Path("whitelabel") String whitelabel);

    //region NIPOS
    @POST("v2/agent/service/list")
    Call<BaseResponse> getListService(@Body Map<String, String> request);

    /**
     * Same path as getListService, but decoded into ListServiceResponse instead of BaseResponse.
     */
    @POST("v2/agent/service/list")
    Call<ListServiceResponse> getServices(@Body Map<String, String> body);

    @POST("v2/agent/courier/nipos/packet/draft/save-to-trx")
    Call<SaveDraftResponse> saveDraftPacket(@Body Map<String, String> body);

    @POST("v2/agent/courier/nipos/trx/detail")
    Call<DetailNiposResponse> detailNipos(@Body Map<String, String> body);

    @POST("v2/agent/courier/nipos/packet/draft")
    Call<DraftPacketResponse> showDraftPacket(@Body Map<String, String> body);

    @POST("v2/agent/courier/util/find-postal-code")
    Call<ListPostalCodeResponse> searchPostalCode(@Body Map<String, String> body);

    /**
     * Draft edit and koli add and edit take Object-valued maps, which allow nested JSON.
     * setServiceCode takes plain strings, and all four decode into DraftPacketResponse.
     */
    @POST("v2/agent/courier/nipos/packet/draft/edit")
    Call<DraftPacketResponse> editDraftPacket(@Body Map<String, Object> body);

    @POST("v2/agent/courier/nipos/packet/draft/set-service-code")
    Call<DraftPacketResponse> setServiceCode(@Body Map<String, String> body);

    @POST("v2/agent/courier/nipos/packet/draft/koli/add")
    Call<DraftPacketResponse> addKoli(@Body Map<String, Object> body);

    @POST("v2/agent/courier/nipos/packet/draft/koli/edit")
    Call<DraftPacketResponse> editKoli(@Body Map<String, Object> body);

    //endregion

}
