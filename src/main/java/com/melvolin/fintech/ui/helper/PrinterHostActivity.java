package com.melvolin.fintech.ui.helper;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.bluetoothPrinter.BluetoothService;
import com.melvolin.fintech.util.PropertyUtil;

/**
 * Base of the screens that print receipts to the Bluetooth printer themselves or through their
 * fragments (ListTransactionActivity, HistoryTransactionActivity): it owns the adapter and the
 * printer service, asks to switch Bluetooth on when the screen starts, reconnects the saved printer
 * on every resume and stops the service when the screen goes away.
 */
public abstract class PrinterHostActivity extends SingleActivity {

    /**
     * This request code identifies the enable prompt's result and must not be reused for other
     * results in subclasses.
     */
    protected static final int REQUEST_ENABLE_BT = 97;

    /**
     * This stays null on a device without Bluetooth. Every use checks it first.
     */
    public BluetoothAdapter mBluetoothAdapter = null;
    /**
     * This starts as the service shared through Application. If that is null, onStart creates one
     * once Bluetooth is on.
     */
    public BluetoothService  mService          = Application.getmBluetoothService();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // With no adapter there is no prompt and no new service. onResume then acts only on a
        // service taken from Application.
        if (mBluetoothAdapter == null)
            return;

        // If Bluetooth is off, the system enable prompt is shown and the service is created later
        // through onActivityResult.
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // If the prompt is declined, mService is left as it was, because onActivityResult acts
            // only on RESULT_OK.
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        } else {
            if (mService == null) {
                mService = new BluetoothService(this, Application.mHandler);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Performing this check in onResume() covers the case in which BT was
        // not enabled during onStart(), so we were paused to enable it...
        // onResume() will be called when ACTION_REQUEST_ENABLE activity
        // returns.
        if (mService != null) {
            // Only if the state is 0 (none), do we know that we haven't
            // started already
            if (mService.getState() == BluetoothService.STATE_NONE) {
                // State 0 means the service has not been started; start() is called only then, so
                // it is not restarted twice.
                mService.start();
            }
            // Each resume tries to reconnect the saved printer. pairing() does nothing when there
            // is no valid address.
            pairing(PropertyUtil.getPrinterAddress());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The service is stopped when the screen goes away, even though it may have come from
        // Application.
        if (mService != null)
            mService.stop();
    }

    /**
     * This override is public, while the ManagedActivity override it builds on is protected.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
            String address = PropertyUtil.getPrinterAddress();
            // The service must exist and be running before pairing() calls connect() on it.
            startBluetoothService();
            pairing(address);
        }
    }

    /**
     * This does nothing without an adapter or while Bluetooth is off.
     */
    public void startBluetoothService() {
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            if (mService == null) {
                mService = new BluetoothService(this, Application.mHandler);
            }
            // Like onResume, this starts the service only from state 0.
            if (mService.getState() == BluetoothService.STATE_NONE) {
                mService.start();
            }
        }
    }

    /**
     * When the address is valid, mService is used without a null check, so callers must make sure
     * it exists first.
     */
    public void pairing(String address) {
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()){
            // The address must be non-empty and pass checkBluetoothAddress before getRemoteDevice,
            // which rejects badly formed addresses.
            if (address != null && !address.isEmpty()){
                if (BluetoothAdapter.checkBluetoothAddress(address)) {
                    BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
                    mService.connect(device);
                }
            }
        }
    }
}
