/*
 * Lets the user pick a Bluetooth printer from two lists, bonded devices and devices found by a
 * live discovery scan, and returns the confirmed device's MAC address to the calling activity.
 * onCreate registers mReceiver, builds both adapters with tap listeners and attaches them to their
 * lists. It then finishes if there is no Bluetooth, asks the system to enable Bluetooth if it is
 * off, or calls doDiscovery directly. doDiscovery fills the paired list at once and starts the
 * scan, whose results reach the available list through mReceiver until the finished broadcast
 * hides the progress bar. onDestroy cancels any scan and unregisters the receiver that onCreate
 * registered.
 */
package com.melvolin.fintech.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.melvolin.fintech.R;
import com.melvolin.fintech.listener.DialogClickListener;
import com.melvolin.fintech.listener.OnItemClickListener;
import com.melvolin.fintech.model.PrinterItemModel;
import com.melvolin.fintech.ui.adapter.PrinterAvailableAdapter;
import com.melvolin.fintech.ui.adapter.PrinterPairedAdapter;
import com.melvolin.fintech.ui.helper.SingleActivity;
import com.melvolin.fintech.util.Log;
import com.melvolin.fintech.util.PropertyUtil;
import com.melvolin.fintech.util.RecyclerUtil;
import com.melvolin.fintech.util.WidgetUtil;

import java.util.Set;

public class PrinterActivity extends SingleActivity {

    private static final String TAG = PrinterActivity.class.getSimpleName();

    /**
     * Key of the Intent extra that carries the chosen MAC address back to the caller.
     */
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";
    /**
     * Request code for the system enable-Bluetooth prompt, matched again in onActivityResult.
     */
    public static final int REQUEST_ENABLE_BT = 111;

    private PrinterAvailableAdapter availableAdapter;
    private PrinterPairedAdapter pairedAdapter;

    /**
     * Null when the device has no Bluetooth. It is assigned after the tap listeners are created,
     * but those listeners only run on user taps, which come after onCreate returns.
     */
    private BluetoothAdapter mBtAdapter;

    private ProgressBar progressBar;
    private RecyclerView rvAvailable, rvPaired;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer);

        // Sets a default result so that backing out, or finishing because Bluetooth is missing,
        // reports RESULT_CANCELED. Only a confirmed pick replaces it with RESULT_OK.
        setResult(Activity.RESULT_CANCELED);

        // Register for broadcasts when a device is discovered
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // The same receiver is registered again below with a second filter. The single
        // unregisterReceiver call in onDestroy removes both registrations.
        registerReceiver(mReceiver, filter);

        // Register for broadcasts when discovery has finished
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(mReceiver, filter);

        availableAdapter = new PrinterAvailableAdapter();
        availableAdapter.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Stopping the scan prevents further ACTION_FOUND rows from being added while the
                // dialog is open. The cancel also triggers ACTION_DISCOVERY_FINISHED, which hides
                // the progress bar.
                mBtAdapter.cancelDiscovery();

                try {
                    final String address = availableAdapter.getItem(position).macAddress;
                    // Placeholder rows such as "Device not found" carry an empty address, so
                    // tapping them does nothing.
                    if (address == null || address.isEmpty())
                        return;

                    WidgetUtil.showDialog(PrinterActivity.this,
                            getString(R.string.confirmation),
                            "Pilih printer?",
                            "YA",
                            "TIDAK",
                            new DialogClickListener() {
                                @Override
                                public void onClick(Dialog dialog, View v) {
                                    dialog.dismiss();
                                    // Set Property
                                    PropertyUtil.setPrinterAddress(address);
                                    pairedAdapter.clear();
                                    final String macAddress = PropertyUtil.getPrinterAddress();
                                    PrinterItemModel model = new PrinterItemModel();
                                    model.deviceName = "Thermal Printer";
                                    model.macAddress = macAddress;
                                    // Create the result Intent
                                    Intent intent = new Intent();
                                    // The caller reads the tapped address from this extra.
                                    // finish() then leads to onDestroy, which cancels discovery
                                    // and unregisters the receiver.
                                    intent.putExtra(EXTRA_DEVICE_ADDRESS, address);

                                    // Set result and finish this Activity
                                    setResult(Activity.RESULT_OK, intent);
                                    finish();
                                }
                            },

                            new DialogClickListener() {
                                @Override
                                public void onClick(Dialog dialog, View v) {
                                    dialog.dismiss();
                                }
                            }
                    );
                } catch (Exception e) {
                    // Any exception from the row lookup or the dialog is only printed, so the tap
                    // is ignored and the screen stays open.
                    e.printStackTrace();
                }
            }
        });

        // Follows the same confirm-and-return flow as the available list, but for bonded devices.
        pairedAdapter = new PrinterPairedAdapter();
        pairedAdapter.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                mBtAdapter.cancelDiscovery();

                try {
                    final String address = pairedAdapter.getItem(position).macAddress;
                    // Rejects the "No Printer Paired" row, which doDiscovery adds with an empty
                    // address.
                    if (address == null || address.isEmpty())
                        return;

                    WidgetUtil.showDialog(PrinterActivity.this,
                            getString(R.string.confirmation),
                            "Pilih printer?",
                            "Ya",
                            "Tidak",
                            new DialogClickListener() {
                                @Override
                                public void onClick(Dialog dialog, View v) {
                                    dialog.dismiss();
                                    // Set Property
                                    PropertyUtil.setPrinterAddress(address);
                                    pairedAdapter.clear();
                                    final String macAddress = PropertyUtil.getPrinterAddress();
                                    PrinterItemModel model = new PrinterItemModel();
                                    model.deviceName = "Thermal Printer";
                                    model.macAddress = macAddress;
                                    // Create the result Intent
                                    Intent intent = new Intent();
                                    intent.putExtra(EXTRA_DEVICE_ADDRESS, address);

                                    // Set result and finish this Activity
                                    setResult(Activity.RESULT_OK, intent);
                                    finish();
                                }
                            },

                            new DialogClickListener() {
                                @Override
                                public void onClick(Dialog dialog, View v) {
                                    dialog.dismiss();
                                }
                            }
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //view
        progressBar = findViewById(R.id.progressbar);

        // Find and set up the list for available devices
        rvAvailable = findViewById(R.id.rv_available);
        RecyclerUtil.recyclerLinear(rvAvailable, RecyclerView.VERTICAL);
        rvAvailable.setAdapter(availableAdapter);

        // Paired
        rvPaired = findViewById(R.id.rv_paired);
        RecyclerUtil.recyclerLinear(rvPaired, RecyclerView.VERTICAL);
        rvPaired.setAdapter(pairedAdapter);

        // Get the local Bluetooth adapter
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();

        // Check Bluetooth State; a device without Bluetooth has no printer to choose
        if (mBtAdapter == null) {
            finish();
        } else if (!mBtAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The scan starts only if onActivityResult later sees RESULT_OK. If the user refuses,
            // both lists stay empty and the progress bar stays visible.
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        } else {
            doDiscovery();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                // Any other result code, such as the user declining, leaves the screen without a
                // scan.
                if (resultCode == RESULT_OK) {
                    doDiscovery();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Make sure we're not doing discovery anymore
        if (mBtAdapter != null) {
            // The null check covers the case where onCreate finished early because the device has
            // no Bluetooth.
            mBtAdapter.cancelDiscovery();
        }

        // Unregister broadcast listeners
        unregisterReceiver(mReceiver);
    }

    /**
     * Start device discover with the BluetoothAdapter
     */
    private void doDiscovery() {
        // Clearing first means that calling this method again does not duplicate the bonded rows.
        pairedAdapter.clear();
        Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
        // For example, two bonded devices give two rows. Zero bonded devices give a single "No
        // Printer Paired" row with an empty address, which the tap listener ignores.
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                PrinterItemModel model = new PrinterItemModel();
                model.deviceName = device.getName();
                model.macAddress = device.getAddress();
                pairedAdapter.addItem(model);
            }
        } else {
            PrinterItemModel model = new PrinterItemModel();
            model.deviceName = "No Printer Paired";
            model.macAddress = "";
            pairedAdapter.addItem(model);
        }

        Log.d(TAG, "doDiscovery()");

        // Indicate scanning in the title
        setProgressBarIndeterminateVisibility(true);

        // If we're already discovering, stop it
        if (mBtAdapter.isDiscovering()) {
            // Cancelling a running scan lets the new scan start from scratch, in step with the
            // available list cleared just below.
            mBtAdapter.cancelDiscovery();
        }

        // Request discover from BluetoothAdapter
        availableAdapter.clear();
        // Results arrive asynchronously through mReceiver, one ACTION_FOUND broadcast per
        // discovered device, followed by ACTION_DISCOVERY_FINISHED.
        mBtAdapter.startDiscovery();
    }

    // The BroadcastReceiver that listens for discovered devices and
    // hides the progress bar when discovery is finished
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // A discovery can report the same device more than once; each report adds a new row
            // because nothing here checks for duplicates.
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // If it's already paired, skip it, because it's been listed already
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    PrinterItemModel model = new PrinterItemModel();
                    model.deviceName = device.getName();
                    model.macAddress = device.getAddress();
                    availableAdapter.addItem(model);
                }
                // When discovery is finished, hide the progress and show a placeholder if nothing was found
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                setProgressBarIndeterminateVisibility(false);
                // Hides both the window-title indicator and the progress bar in the layout. This
                // also runs when a tap cancels the scan.
                progressBar.setVisibility(View.GONE);
                // The placeholder is added only when the scan produced no rows. For example, a
                // scan that finds only bonded devices shows one "Device not found" row with an
                // empty address.
                if (availableAdapter.getItemCount() == 0) {
                    PrinterItemModel model = new PrinterItemModel();
                    model.deviceName = "Device not found";
                    model.macAddress = "";
                    availableAdapter.addItem(model);
                }
            }
        }
    };

}
