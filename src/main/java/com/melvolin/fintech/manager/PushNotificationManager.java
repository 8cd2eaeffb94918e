/*
 * Hands out increasing notification ids and cancels posted notifications through the system
 * NotificationManager. Once initialized, it checks Google Play services availability on a
 * background thread. The single instance is created and passed to Application.addManager when the
 * class loads.
 */
package com.melvolin.fintech.manager;

import android.app.NotificationManager;
import android.content.Context;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.listener.OnInitializedListener;
import com.google.android.gms.common.GoogleApiAvailability;

public class PushNotificationManager implements OnInitializedListener {
    private static final String TAG = PushNotificationManager.class.getSimpleName();

    private static final PushNotificationManager instance = new PushNotificationManager();

    public static PushNotificationManager getInstance() {
        return instance;
    }

    static {
        Application.getInstance().addManager(instance);
    }

    @Override
    public void onInitialized() {
        Application.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(Application.getInstance().getApplicationContext());
            }
        });
    }

    /**
     * Starts at 1000 and is pre-incremented, so the first id handed out is 1001 and the next 1002.
     * Being an in-memory field, it starts over whenever the process restarts.
     */
    private int lastNotificationId = 1000;

    public int getNotificationID() {
        return ++lastNotificationId;
    }

    /**
     * Errors from the service lookup or the cancel are printed and swallowed; closeAll has no such
     * guard.
     */
    public void close(int id) {
        try {
            NotificationManager notificationManager = (NotificationManager) Application.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void closeAll() {
        NotificationManager manager = (NotificationManager) Application.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }
}
