/*
 * Sends analytics events to Firebase through a singleton that registers itself with the
 * Application when the class loads. The FirebaseAnalytics client is created on first use from the
 * application context. In staging builds, event names get a prefix so they are kept apart from
 * production events.
 */
package com.melvolin.fintech.manager;

import android.os.Bundle;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.listener.OnInitializedListener;
import com.melvolin.fintech.util.Log;
import com.melvolin.fintech.util.PropertyUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsManager implements OnInitializedListener {
    private static final String TAG = AnalyticsManager.class.getSimpleName();

    private static  volatile AnalyticsManager instance = new AnalyticsManager();
    private FirebaseAnalytics firebaseAnalytics;

    public static final String
            PARAM_NOMINAL = "nominal",
            PARAM_PRODUCT_NAME = "product_name",
            PARAM_LOGIN_USERNAME = "login_username"
    ;

    public static final String
            EVENT_LOGIN = "login",
            EVENT_TX_INQUIRY = "tx_inquiry",
            EVENT_TX_PURCHASE = "tx_purchase",
            EVENT_TX_PAYMENT = "tx_payment"
    ;

    static {
        Application.getInstance().addManager(instance);
    }

    private AnalyticsManager() {

    }

    public static AnalyticsManager getInstance() {
        return instance;
    }

    /**
     * Created lazily on the first event rather than at class load, when the Application may not be
     * ready yet.
     */
    private FirebaseAnalytics getFirebaseAnalytics(){
        if (this.firebaseAnalytics == null){
            this.firebaseAnalytics = FirebaseAnalytics.getInstance(Application.getInstance());
        }
        return this.firebaseAnalytics;
    }

    public void hitAnalytic(String event, Bundle params){
        // params must be non-null, because toString() runs before the try block.
        Log.d(TAG, "event - " + event + " params - " + params.toString());
        try {
            if (PropertyUtil.isStaging()){
                // Example: "login" is logged as "stg_login" in staging.
                event = "stg_" + event;
            }
            getFirebaseAnalytics().logEvent(event, params);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onInitialized() {

    }
}
