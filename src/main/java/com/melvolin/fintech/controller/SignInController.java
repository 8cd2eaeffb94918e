/*
 * Drives a two-step digest sign-in through asynchronous Retrofit calls and reports every outcome
 * to the SignInCallback given at construction. requestLogin sends the captcha and treats a 401
 * reply as success, turning its www-authenticate header into LoginRequestHeaders for the caller.
 * The caller then passes LoginHeaders to login, which builds a Digest Authorization header and
 * posts the device details. A login with error code SUCCESS stores its data in signInData and
 * chains into getListServices, which only then fires onLoginSuccess with that stored data. Captcha
 * rejections call refreshCaptcha, and requestImageCaptcha reloads the captcha image with every
 * cache bypassed.
 */
package com.melvolin.fintech.controller;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.R;
import com.melvolin.fintech.callback.SignInCallback;
import com.melvolin.fintech.constant.APIConstant;
import com.melvolin.fintech.model.LoginHeaders;
import com.melvolin.fintech.model.LoginRequestHeaders;
import com.melvolin.fintech.network.APIInterface;
import com.melvolin.fintech.network.response.BalanceResponse;
import com.melvolin.fintech.network.response.BaseResponse;
import com.melvolin.fintech.network.response.ListServiceResponse;
import com.melvolin.fintech.network.response.SignInRequest;
import com.melvolin.fintech.network.response.SignInResponse;
import com.melvolin.fintech.util.Log;
import com.melvolin.fintech.util.PropertyUtil;
import com.melvolin.fintech.util.Util;
import com.google.gson.Gson;
import com.squareup.picasso.Cache;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignInController{
    private static final String TAG = SignInController.class.getSimpleName();

    /**
     * Written by login on SUCCESS and read by getListServices when it reports onLoginSuccess; it
     * stays null until a login succeeds, so calling getListServices on its own would report
     * onLoginSuccess(null).
     */
    private SignInResponse.Data signInData;
    private APIInterface service;
    private Context context;
    /**
     * Used for the localized failure strings; the other methods read strings from the application
     * Context instead.
     */
    private Activity activity;
    private SignInCallback callback;

    /**
     * The service and context come from the Application singleton, so Application must already be
     * set up before a controller is created.
     */
    public SignInController(Activity activity, SignInCallback callback){
        this.activity = activity;
        this.context = Application.getContext();
        this.callback = callback;
        this.service = Application.getInstance().getHttpRequest();
    }

    /**
     * Sends only the white label id and the captcha; the expected answer is a 401 digest
     * challenge, which is the success path here.
     */
    public void requestLogin(String captcha){
        try{
            Map<String, String> body = new HashMap<>();
            body.put("white_label_id", APIConstant.getWhiteLabel());
            body.put("captcha", captcha);
            service.requestLogin(body).enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    // A 200 reply is acted on only when its error code is INVALID_CAPTCHA; with
                    // any other code no callback fires at all.
                    switch (response.code()){
                        case HttpURLConnection.HTTP_OK:
                            if(response.body().getError().getCode() == APIConstant.ErrorCode.INVALID_CAPTCHA){
                                // Empty defaults let getErrorMessage call isEmpty on both values
                                // without a null check.
                                String errorMessage = new String();
                                String message = new String();

                                if(response.body().getMessage() != null){
                                    message = response.body().getMessage();
                                }

                                if(response.body().getError().getErrorMessage() != null){
                                    errorMessage = response.body().getError().getErrorMessage();
                                }

                                // A new captcha is requested before the failure is reported, so
                                // the next attempt uses a fresh one.
                                refreshCaptcha();
                                callback.onRequestLoginFailed(null, getErrorMessage(errorMessage, message));
                            }
                            break;

                        // The 401 carries the digest challenge; the caller must compute the digest
                        // response from these headers before calling login.
                        case HttpURLConnection.HTTP_UNAUTHORIZED:
                            LoginRequestHeaders loginHeaders = new LoginRequestHeaders();
                            loginHeaders.setContentType(response.headers().get("Content-Type"));
                            loginHeaders.generateHeaderRequest(response.headers().get("www-authenticate"));
                            callback.onRequestLoginSuccess(loginHeaders);
                            break;

                        // Any other status is reported as the server being unreachable.
                        default:
                            callback.onRequestLoginFailed(null, activity.getString(R.string.error_message_server_not_connected));
                            break;
                    }

                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    // Reached only when no HTTP response arrived, so the no-connection message is
                    // sent along with the throwable.
                    callback.onRequestLoginFailed(t, activity.getString(R.string.error_message_no_connection));
                }
            });
        }catch (Exception e){
            // Errors thrown while building or queueing the call are only printed; the callback is
            // not told.
            e.printStackTrace();
        }
    }

    public void login(LoginHeaders loginHeader, SignInRequest signInRequest){
        try{
            // Fields go in a fixed order, comma-separated with no spaces, e.g. username u and
            // realm r give Digest username="u",realm="r",nonce="…"; a null getter result becomes
            // the literal text null through string concatenation.
            String authenticate = "Digest username=\"" + loginHeader.getUsername()+"\"," +
                    "realm=\"" + loginHeader.getRealm()+"\"," +
                    "nonce=\"" + loginHeader.getNonce()+"\"," +
                    "uri=\"" + loginHeader.getUri()+"\"," +
                    "response=\"" + loginHeader.getResponse()+"\"," +
                    "opaque=\"" + loginHeader.getOpaque()+"\"";

            Map<String, String> header = new HashMap<>();
            header.put("Authorization", authenticate);
            // The Content-Type is the one captured from the 401 reply in requestLogin.
            header.put("Content-Type", loginHeader.getContentType());

            Map<String, String> body = new HashMap<>();
            body.put("white_label_id", signInRequest.getWhiteLabelId());
            body.put("captcha", signInRequest.getCaptcha());
            body.put("language", signInRequest.getLanguage());
            body.put("platform",signInRequest.getPlatform());
            body.put("device_id", signInRequest.getDeviceId());
            body.put("push_token_standard", signInRequest.getPushTokenStandard());
            body.put("push_token_voip", signInRequest.getPushTokenVoip());
            body.put("http_user_agent", signInRequest.getHttpUserAgent());
            body.put("app_version", signInRequest.getAppVersion());
            body.put("campaign_code", signInRequest.getCampaignCode());
            // device_name is the only field left out when null; every other field is put even if
            // its value is null.
            if(signInRequest.getDeviceName() != null){
                body.put("device_name", signInRequest.getDeviceName());
            }

            service.login(header, body).enqueue(new Callback<SignInResponse>() {
                @Override
                public void onResponse(Call<SignInResponse> call, Response<SignInResponse> response) {
                    try{
                        // A non-2xx reply has no parsed body, so both messages stay empty.
                        String message = response.body() != null && response.body().getMessage() != null ? response.body().getMessage() : "";
                        String errorMessage = response.body() != null && response.body().getError().getErrorMessage() != null ? response.body().getError().getErrorMessage() : "";
                        if(response.isSuccessful() && response.body() != null){
                            if(response.body() != null){
                                // The HTTP layer succeeded, so the outcome is chosen by the error
                                // code inside the body.
                                switch (response.body().getError().getCode()){
                                    case APIConstant.ErrorCode.SUCCESS:
                                        // onLoginSuccess is not fired here; the data is stored and
                                        // persisted first, and getListServices fires it once the
                                        // services list has also been fetched.
                                        signInData = response.body().getData();
                                        PropertyUtil.setupSignInProperty(signInData);
                                        getListServices();
                                        break;
                                    case APIConstant.ErrorCode.INVALID_CAPTCHA:
                                        refreshCaptcha();
                                        callback.onLoginFailed(null, getErrorMessage(errorMessage, message));
                                        break;
                                    // The stored user properties are cleared and no callback
                                    // fires.
                                    case APIConstant.ErrorCode.INVALID_SESSION:
                                        PropertyUtil.resetUserProperty();
                                        break;
                                    case APIConstant.ErrorCode.DEVICE_LOCKED:
                                        // The message preference differs from getErrorMessage: a
                                        // non-empty body message wins, then a non-empty error
                                        // message, then the localized device_locked text.
                                        String errMsg = context.getString(R.string.device_locked);

                                        if(response.body().getMessage() != null && !response.body().getMessage().isEmpty()){
                                            errMsg = response.body().getMessage();
                                        }else{
                                            if(response.body().getError().getErrorMessage() != null && !response.body().getError().getErrorMessage().isEmpty()){
                                                errMsg = response.body().getError().getErrorMessage();
                                            }
                                        }
                                        callback.onDeviceIsLocked(errMsg);
                                        break;
                                    default:
                                        callback.onLoginFailed(null, getErrorMessage(errorMessage, message));
                                        break;
                                }
                            }
                        }else{

                            // A non-2xx status or missing body leaves both messages empty, so
                            // getErrorMessage returns the generic server-not-connected text.
                            callback.onLoginFailed(null,  getErrorMessage(errorMessage, message));
                        }
                    }catch (Exception e){
                        // Any exception raised while reading the response is turned into a login
                        // failure with the generic message, so the caller always hears back.
                        e.printStackTrace();
                        callback.onLoginFailed(e, activity.getString(R.string.error_message_server_not_connected));
                    }

                }

                @Override
                public void onFailure(Call<SignInResponse> call, Throwable t) {
                    callback.onLoginFailed(t, activity.getString(R.string.error_message_no_connection));
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The request is posted through Application's runOnUiThread before it is queued, so this can
     * be called from inside other Retrofit callbacks. INVALID_SESSION, a non-2xx status or an
     * empty body fire no callback.
     */
    public void refreshCaptcha(){
        Application.getInstance().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                service.refreshCaptcha(APIConstant.getWhiteLabel()).enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                switch (response.body().getError().getCode()) {
                                    case APIConstant.ErrorCode.SUCCESS:
                                        callback.onRefreshCaptchaSuccess();
                                        Log.d(TAG, "Refresh Captcha success");
                                        break;
                                    case APIConstant.ErrorCode.INVALID_SESSION:
                                        break;
                                    default:
                                        // The throwable carries the HTTP status message, not the
                                        // server's error text.
                                        callback.onRefreshCaptchaFailed(new Throwable(response.message()));
                                        Log.e(TAG, "Refresh Captcha error");
                                        break;
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        t.printStackTrace();
                        callback.onRefreshCaptchaFailed(t);
                        Log.e(TAG, "Refresh Captcha error");
                    }
                });
            }
    });
    }

    /**
     * A new OkHttp client and Picasso instance are built on each call; the interceptor adds the
     * app User-Agent to every request that Picasso makes.
     */
    public void requestImageCaptcha(ImageView ivCaptcha){
        Application.getInstance().runOnUiThread(new Runnable() {

        @Override
        public void run() {
            // Send the app's User-Agent with the captcha image request
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public okhttp3.Response intercept(Chain chain) throws IOException {
                            Request newRequest = chain.request().newBuilder()
                                    .addHeader("User-Agent", Util.getUserAgentApp())
                                    .build();
                            return chain.proceed(newRequest);
                        }
                    }).build();

            // Disabling the memory cache on the instance, and the memory and network policies on
            // the request, make each call download a new image instead of showing the previous
            // captcha.
            Picasso picasso = new Picasso.Builder(context)
                    .downloader(new OkHttp3Downloader(client))
                    .memoryCache(Cache.NONE)
                    .build();

            // The URL is server base + captcha path + white label + /image.png?x=<current millis>;
            // the changing x value makes every URL unique, which also defeats any cache along the
            // way.
            String captchaUrl = APIConstant.getServer("https://api.service.example/api/v2")
                    + APIConstant.GET_IMAGE_CAPTCHA
                    + APIConstant.getWhiteLabel()
                    + "/image.png?x="
                    +System.currentTimeMillis();
            // The background color shows while loading and the no_img drawable replaces it if the
            // download fails.
            picasso.load(captchaUrl)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                    .placeholder(R.color.colorBackground)
                    .error(R.drawable.no_img)
                    .into(ivCaptcha);

            Log.d(TAG, captchaUrl);
        }
        });
    }

    /**
     * Second step of a successful login: it reads the session id that
     * PropertyUtil.setupSignInProperty stored, and on SUCCESS saves the services list as JSON
     * before reporting onLoginSuccess with signInData.
     */
    public void getListServices(){
        Application.getInstance().runOnUiThread(new Runnable() {
        @Override
        public void run() {
            Map<String, String> body = new HashMap<>();
            body.put("session_id", PropertyUtil.getSessionIdProp());
            service.getServices(body).enqueue(new Callback<ListServiceResponse>() {
                @Override
                public void onResponse(Call<ListServiceResponse> call, Response<ListServiceResponse> response) {
                    try{
                        if (response.isSuccessful() && response.body() != null) {
                            switch (response.body().getError().getCode()) {
                                case APIConstant.ErrorCode.SUCCESS:
                                    PropertyUtil.setListServices(new Gson().toJson(response.body().data.list));
                                    callback.onLoginSuccess(signInData);
                                    break;
                                // An invalid session fires no callback, so the login flow ends
                                // without success or failure.
                                case APIConstant.ErrorCode.INVALID_SESSION:
                                    break;
                                default:
                                    callback.onLoginFailed(null, response.body().getError().getErrorMessage());
                                    break;
                            }

                            // Runs for every 2xx reply with a body, whichever branch the switch
                            // took.
                            Log.e(TAG, new Gson().toJson(response.body()));
                        } else {
                            callback.onLoginFailed(null, activity.getString(R.string.error_message_server_not_connected));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        callback.onLoginFailed(e, activity.getString(R.string.error_message_server_not_connected));
                    }

                }

                @Override
                public void onFailure(Call<ListServiceResponse> call, Throwable t) {
                    // A transport failure here is reported with an empty message, unlike the other
                    // failure paths.
                    callback.onLoginFailed(t, "");
                }
            });
        }
        });
    }

    /**
     * Only stores the balance; it fires no callback on success, failure or error.
     */
    public void getUserBalance(){
        try{
            HashMap<String, String> body = new HashMap<>();
            body.put("session_id", PropertyUtil.getSessionIdProp());
            service.getUserBalance(body).enqueue(new Callback<BalanceResponse>() {
                @Override
                public void onResponse(Call<BalanceResponse> call, Response<BalanceResponse> response) {
                    if(response.isSuccessful() && response.body() != null && response.body().getError().getCode() == APIConstant.ErrorCode.SUCCESS){
                        // Takes the first list entry and drops the fraction through longValue,
                        // e.g. a balance of 1234.99 is stored as "1234".
                        String balance = response.body().results.list.get(0).balanceValue.longValue()+"";
                        PropertyUtil.setUserBalance(balance);
                    }
                }

                @Override
                public void onFailure(Call<BalanceResponse> call, Throwable t) {
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Picks the first non-empty value: errorMessage, then message, then the generic
     * server-not-connected string; e.g. ("", "Bad captcha") returns "Bad captcha". Both arguments
     * must be non-null.
     */
    private String getErrorMessage(String errorMessage, String message){
        String errMsg = activity.getString(R.string.error_message_server_not_connected);
        if(!errorMessage.isEmpty()){
            errMsg =  errorMessage;
        }else if (!message.isEmpty()){
            errMsg = message;
        }
        return errMsg;
    }

}
