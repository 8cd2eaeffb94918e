/*
 * Starts the app in a fixed order: onCreate sets the static instance and two main-looper handlers,
 * loads the table and manager singletons, and opens the database on the single background thread.
 * Once the database is open, onLoaded is posted back to the main thread. Objects registered
 * through addManager are then told in two passes, with the initialized flag switched between them.
 * Static accessors hand out the instance, new API interfaces and a lazily built printer service.
 */
package com.melvolin.fintech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.melvolin.fintech.bluetoothPrinter.BluetoothService;
import com.melvolin.fintech.constant.AppConstant;
import com.melvolin.fintech.data.InboxTable;
import com.melvolin.fintech.data.PropertyTable;
import com.melvolin.fintech.listener.OnInitializedListener;
import com.melvolin.fintech.listener.OnLoadListener;
import com.melvolin.fintech.manager.ActivityManager;
import com.melvolin.fintech.manager.AnalyticsManager;
import com.melvolin.fintech.manager.BaseManager;
import com.melvolin.fintech.manager.DatabaseManager;
import com.melvolin.fintech.manager.InboxManager;
import com.melvolin.fintech.manager.PushNotificationManager;
import com.melvolin.fintech.manager.RemoteConfigManager;
import com.melvolin.fintech.network.APIInterface;
import com.melvolin.fintech.network.APIService;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app singleton: loads the tables and managers, opens the database in the background, then
 * tells the managers (OnInitializedListener) and whoever waits for the load (OnLoadListener).
 * Also holds the API clients, the UI and background runners and the Bluetooth printer handler.
 */
public class Application extends android.app.Application {

    /**
     * Set in onCreate; getInstance and getContext return null before that.
     */
    private static Application instance;

    /**
     * Receives the Bluetooth printer service's messages and tells the user about the connection.
     */
    public static Handler mHandler;

    /**
     * Built on first use with the current instance and mHandler, so a call before onCreate gets a
     * service with a null context and handler.
     */
    private static BluetoothService mBluetoothService;

    private final ArrayList<Object> managers = new ArrayList<>();
    /**
     * One thread, so background tasks run one at a time in the order submitted.
     */
    private final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    private Handler handler;
    /**
     * False until onLoaded runs on the main thread after the database opened.
     */
    private boolean initialized;

    public static Application getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        handler = new Handler(Looper.getMainLooper());
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Other message codes, such as state changes, are ignored.
                switch (msg.what) {
                    case AppConstant.MESSAGE_DEVICE_NAME:
                        Toast.makeText(instance, "Terhubung ke " + msg.getData().getString(AppConstant.DEVICE_NAME), Toast.LENGTH_SHORT).show();
                        break;
                    case AppConstant.MESSAGE_CONNECTION_LOST:
                        Toast.makeText(instance, "Koneksi printer terputus", Toast.LENGTH_SHORT).show();
                        break;
                    case AppConstant.MESSAGE_UNABLE_CONNECT:
                        Toast.makeText(instance, "Tidak dapat terhubung ke printer", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };

        // Tables register with the database before anything opens it, then the managers.
        PropertyTable.getInstance();
        InboxTable.getInstance();
        ActivityManager.getInstance();
        AnalyticsManager.getInstance();
        BaseManager.getInstance();
        InboxManager.getInstance();
        PushNotificationManager.getInstance();
        RemoteConfigManager.getInstance();

        // getWritableDatabase may create or upgrade tables, so it runs off the main thread.
        runInBackground(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getInstance().getWritableDatabase();
                // Posting back makes every listener run on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onLoaded();
                    }
                });
            }
        });
    }

    private void onLoaded() {
        // Iterates over a copy, so listeners may add managers and the second pass may remove them
        // without breaking the loop.
        for (Object manager : new ArrayList<>(managers)) {
            if (manager instanceof OnInitializedListener) {
                ((OnInitializedListener) manager).onInitialized();
            }
        }
        // Set between the passes, so onInitialized sees false and onLoad sees true.
        initialized = true;
        for (Object manager : new ArrayList<>(managers)) {
            if (manager instanceof OnLoadListener) {
                // Removed before the call, so an OnLoadListener is told once; one added after
                // onLoaded has run is not called here.
                managers.remove(manager);
                ((OnLoadListener) manager).onLoad();
            }
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Registers a manager; an OnLoadListener is told once, when loading has finished.
     */
    public void addManager(Object manager) {
        managers.add(manager);
    }

    public static APIInterface getHttpRequest() {
        // Each call creates a new interface from the client APIService provides.
        return APIService.getClientService().create(APIInterface.class);
    }

    /**
     * Client with the long timeouts for payments and purchases.
     */
    public APIInterface getTrxHttpRequest() {
        return APIService.getTransactionService().create(APIInterface.class);
    }

    public static BluetoothService getmBluetoothService() {
        if (mBluetoothService == null) {
            mBluetoothService = new BluetoothService(instance, mHandler);
        }
        return mBluetoothService;
    }

    public void runOnUiThread(Runnable runnable) {
        // Runs the task on the main thread later, never inline.
        handler.post(runnable);
    }

    public void runOnUIThreadDelay(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public void runInBackground(Runnable runnable) {
        // An exception thrown by the task is kept in the returned Future, which is discarded, so
        // it is not rethrown.
        backgroundExecutor.submit(runnable);
    }
}
