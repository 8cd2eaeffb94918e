/*
 * Builds the Retrofit instances that call the backend: one on an OkHttp client with default
 * timeouts, and one whose read, connect and write timeouts are 30 minutes. Both use lenient Gson
 * and an interceptor that sets Content-type and User-Agent on each request. Each getter builds a
 * new client and Retrofit object on every call and also stores it in a static field. Calling a
 * getter once per request therefore creates a new connection pool each time.
 */
package com.melvolin.fintech.network;

import com.melvolin.fintech.constant.APIConstant;

import com.melvolin.fintech.util.Log;
import com.melvolin.fintech.util.PropertyUtil;
import com.melvolin.fintech.util.Util;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class APIService {

    private static Retrofit service;
    private static Retrofit trxService;
    private static final String TAG = APIService.class.getSimpleName();

    /**
     * Each call returns a new client with its own connection pool and dispatcher and OkHttp's
     * default timeouts.
     */
    private static OkHttpClient okHttpClient() {

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();
                Request.Builder ongoing = request.newBuilder();

                // header() replaces any value already set under these names instead of adding a
                // second one, so every request carries JSON content type and the app user agent.
                ongoing.header("Content-type", "application/json");
                ongoing.header("User-Agent", Util.getUserAgentApp());

                return chain.proceed(ongoing.build());
            }

        });

        return httpClient.build();

    }

    private static OkHttpClient trxHttpClient() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // The logging interceptor comes first in the chain, so at BASIC level it records method,
        // URL, status and timing, seeing each request before the header interceptor runs.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.MINUTES)
                .connectTimeout(30, TimeUnit.MINUTES)
                .writeTimeout(30, TimeUnit.MINUTES)
                .addInterceptor(loggingInterceptor)
                .addInterceptor(new Interceptor() {

                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        Request.Builder ongoing = request.newBuilder();

                        ongoing.header("Content-type", "application/json");
                        ongoing.header("User-Agent", Util.getUserAgentApp());

                        return chain.proceed(ongoing.build());
                    }

                })
                .build();

        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();

        httpBuilder.readTimeout(20, TimeUnit.MINUTES);
        httpBuilder.connectTimeout(20, TimeUnit.MINUTES);
        httpBuilder.writeTimeout(20, TimeUnit.MINUTES);

        httpBuilder.addInterceptor(new Interceptor() {

            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Request.Builder ongoing = request.newBuilder();

                ongoing.header("Content-type", "application/json");
                ongoing.header("User-Agent", Util.getUserAgentApp());

                return chain.proceed(ongoing.build());
            }

        });

        return httpClient;
    }

    public static Retrofit getClientService() {

        Log.e(TAG, "White label : " + PropertyUtil.getWhiteLabel());

        // setLenient lets Gson accept malformed JSON, such as unquoted names or single-quoted
        // strings, instead of failing the call.
        Gson gson = new GsonBuilder().setLenient().create();

        // The base URL is whatever APIConstant.getServer returns for the given URL string.
        // Retrofit rejects a base URL that does not end in a slash.
        return service = new Retrofit.Builder()
                .baseUrl(APIConstant.getServer("https://api.fintech.example/api/"))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okHttpClient())
                .build();

    }

    public static Retrofit getTransactionService() {

        Gson gson = new GsonBuilder().setLenient().create();

        // Same Gson and base URL as getClientService but on the long-timeout client, so both
        // instances reach the same server and differ only in timeouts and logging.
        return trxService = new Retrofit.Builder()
                .baseUrl(APIConstant.getServer("https://api.fintech.example/api/"))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(trxHttpClient())
                .build();

    }

}
