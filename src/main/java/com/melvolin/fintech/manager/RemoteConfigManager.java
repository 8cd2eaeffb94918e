/*
 * Wraps Firebase Remote Config. The constructor registers local defaults for the key constants,
 * onInitialized fetches remote values in the background, and get reads a value. When PropertyUtil
 * reports staging, get prefers a staging variant of the key. The instance is created and passed to
 * Application.addManager in the static initializer.
 */
package com.melvolin.fintech.manager;

import android.content.Context;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.R;
import com.melvolin.fintech.listener.OnInitializedListener;
import com.melvolin.fintech.util.Log;
import com.melvolin.fintech.util.PropertyUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;

public class RemoteConfigManager implements OnInitializedListener {
    public static final String URL_FAQ = "faq_url";
    public static final String URL_TNC = "tnc_url";
    public static final String URL_TOPUP = "topup_url";

    public static final String URL_HEKSA_INSURANCE = "url_heksa_insurance";
    public static final String MENU_HEKSA_INSURANCE = "menu_heksa_insurance";
    public static final String SHOW_HEKSA_INSURANCE = "show_heksa_insurance";
    public static final String OPEN_HEKSA_INSURANCE = "open_heksa_insurance";

    public static final String MENU_MOBILCOM = "menu_mobilcom";
    public static final String SHOW_MOBILCOM = "show_mobilcom";
    public static final String OPEN_MOBILCOM = "open_mobilcom";
    public static final String URL_MOBILCOM = "url_mobilcom";

    private static final String TAG = RemoteConfigManager.class.getSimpleName();

    private static volatile RemoteConfigManager instance = null;

    static {
        instance = new RemoteConfigManager();
        Application.getInstance().addManager(instance);
    }

    public static RemoteConfigManager getInstance() {
        return instance;
    }

    private Context context;
    private FirebaseRemoteConfig remoteConfig;

    private RemoteConfigManager() {
        this.context = Application.getContext();
        this.remoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();

        // The settings are built with no options set, so the library's defaults for fetch
        // behaviour apply.
        remoteConfig.setConfigSettingsAsync(configSettings);

        // These defaults answer get until fetched values are activated, and keep answering for any
        // key the server does not define. ProductManager adds its extra menu entries only while
        // the two show flags read "1".
        HashMap<String, Object> defaults = new HashMap<>();
        defaults.put(URL_FAQ, context.getString(R.string.url_faq));
        defaults.put(URL_TNC, context.getString(R.string.url_tnc));
        defaults.put(URL_TOPUP, context.getString(R.string.url_topup));

        defaults.put(URL_HEKSA_INSURANCE, "https://partner-one.example/doa/portal");
        defaults.put(MENU_HEKSA_INSURANCE, "POS ASSURANCE");
        defaults.put(SHOW_HEKSA_INSURANCE, "1");
        defaults.put(OPEN_HEKSA_INSURANCE, "webview");

        defaults.put(MENU_MOBILCOM, "E-Meterai");
        defaults.put(SHOW_MOBILCOM, "1");
        defaults.put(OPEN_MOBILCOM, "browser");
        defaults.put(URL_MOBILCOM, "https://stamp-portal.example/backoffice/login?return=backoffice/loket_pembelian");

        remoteConfig.setDefaultsAsync(defaults);
    }

    @Override
    public void onInitialized() {
        Application.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                // The argument is the cache expiration in seconds, so a fetch within an hour of
                // the last one may be served from cache.
                remoteConfig.fetch(3600)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                if (task.isSuccessful()) {
                                    // Activation happens through fetchAndActivate, which fetches
                                    // again and then makes the values visible to get. A plain
                                    // fetch alone does not change what get returns.
                                    remoteConfig.fetchAndActivate();
                                }
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                try {
                                    e.printStackTrace();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
            }
        });
    }

    public String get(String key) {
        try {
            boolean staging = PropertyUtil.isStaging();
            String lookupKey = key;
            if (staging) {
                // In staging, "faq_url" is looked up as "faq_url_stg" first.
                lookupKey += "_stg";
            }
            String value = remoteConfig.getString(lookupKey);
            Log.d(TAG, lookupKey + " - " + value);
            if (staging) {
                // Falls back to the plain key only when the staging value is empty, so a staging
                // override is optional per key.
                if (value == null || value.isEmpty()) {
                    Log.d(TAG, key + " - " + value);
                    value = remoteConfig.getString(key);
                }
            }

            return value;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure yields null rather than the default. Callers that call methods on the
            // result, such as ProductManager.getList with equals, then throw there.
            return null;
        }
    }
}
