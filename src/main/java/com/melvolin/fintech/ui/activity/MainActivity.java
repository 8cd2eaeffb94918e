/*
 * Main screen of the app: it shows the stored balance, refreshes it from the server on every
 * resume, and switches four bottom-navigation tabs whose fragments are created on first use and
 * then hidden or shown. It also owns the printer flow. Tabs call processPrint or
 * processPrintInquiry; print checks Bluetooth and the connection through PrintUtil and then asks
 * to print, connects to the saved printer, or opens PrinterActivity to choose one. Back press
 * first closes a content screen opened from the home tab before leaving.
 */
package com.melvolin.fintech.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.melvolin.fintech.Application;
import com.melvolin.fintech.R;
import com.melvolin.fintech.bluetoothPrinter.BluetoothService;
import com.melvolin.fintech.constant.APIConstant;
import com.melvolin.fintech.listener.PrinterStateListener;
import com.melvolin.fintech.manager.FragmentHomeManager;
import com.melvolin.fintech.network.response.BalanceResponse;
import com.melvolin.fintech.network.response.HistoryResponse;
import com.melvolin.fintech.network.response.TransactionResponse;
import com.melvolin.fintech.ui.fragment.MainHistoryFragment;
import com.melvolin.fintech.ui.fragment.MainHomeFragment;
import com.melvolin.fintech.ui.fragment.MainInboxFragment;
import com.melvolin.fintech.ui.fragment.MainOtherFragment;
import com.melvolin.fintech.ui.helper.SingleActivity;
import com.melvolin.fintech.util.PrintUtil;
import com.melvolin.fintech.util.PropertyUtil;
import com.melvolin.fintech.util.WidgetUtil;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The main screen: the balance, and the home, history, inbox and other tabs behind a bottom
 * navigation. It also holds the Bluetooth printer service the tabs print through.
 */
public class MainActivity extends SingleActivity {
    /**
     * Request codes for the Bluetooth-enable prompt and PrinterActivity; onActivityResult treats
     * both alike.
     */
    private static final int REQUEST_ENABLE_BT = 2;
    private static final int BT_PAIRING_REQUEST = 3;

    /**
     * Null on a device without Bluetooth; every use below checks for that first.
     */
    public BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * The BluetoothService object held by Application, used for starting, connecting and every
     * print.
     */
    public BluetoothService mService = Application.getmBluetoothService();

    private BottomNavigationView bottomNavigation;
    private TextView tvBalance;
    /**
     * Indexed home 0, history 1, inbox 2, other 3; a slot stays null until its tab is first shown.
     */
    private final Fragment[] tabs = new Fragment[4];
    private Fragment currentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        tvBalance = findViewById(R.id.tv_balance);
        bottomNavigation = findViewById(R.id.bottom_navigation);
        WidgetUtil.setShiftMode(bottomNavigation);
        bottomNavigation.setOnNavigationItemSelectedListener(item -> {
            showTab(item.getItemId());
            return true;
        });
        showTab(R.id.menu_home);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cached balance shows at once; loadBalance replaces it when the server answers.
        setBalance();
        loadBalance();
    }

    /**
     * Asks the server for the balance and shows it when it arrives.
     */
    private void loadBalance() {
        HashMap<String, String> params = new HashMap<>();
        params.put("session_id", PropertyUtil.getSessionIdProp());
        Application.getHttpRequest().getUserBalance(params).enqueue(new Callback<BalanceResponse>() {
            @Override
            public void onResponse(Call<BalanceResponse> call, Response<BalanceResponse> response) {
                // Only a body whose error code is success is used; failures and error replies
                // leave the cached balance in place.
                if (response.body() != null && response.body().getError().getCode() == APIConstant.ErrorCode.SUCCESS) {
                    // The first list entry's balance, cut to whole units by longValue, is cached
                    // as a string, e.g. 150000.75 becomes "150000".
                    PropertyUtil.setUserBalance(response.body().results.list.get(0).balanceValue.longValue() + "");
                    setBalance();
                }
            }

            @Override
            public void onFailure(Call<BalanceResponse> call, Throwable t) {
            }
        });
    }

    private void showTab(int itemId) {
        // Any id other than history, inbox or other maps to the home slot, e.g. R.id.menu_inbox
        // gives 2.
        int index = itemId == R.id.menu_history ? 1 : itemId == R.id.menu_inbox ? 2 : itemId == R.id.menu_other ? 3 : 0;
        if (tabs[index] == null) {
            tabs[index] = index == 0 ? new MainHomeFragment() : index == 1 ? MainHistoryFragment.getInstance()
                    : index == 2 ? new MainInboxFragment() : new MainOtherFragment();
            // The new fragment is added in its own transaction; the one below then hides every
            // other created tab and shows this one.
            getSupportFragmentManager().beginTransaction().add(R.id.main_container, tabs[index]).commitAllowingStateLoss();
        }
        androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (Fragment tab : tabs) {
            if (tab != null && tab != tabs[index]) ft.hide(tab);
        }
        ft.show(tabs[index]).commitAllowingStateLoss();
        // onBackPressed compares this with tabs[0] to know whether the home tab is in front.
        currentTab = tabs[index];
    }

    public void setBalance() {
        String balance = PropertyUtil.getUserBalance();
        // An empty stored balance is shown as 0 rather than passed empty to formatDecimal.
        tvBalance.setText("Rp. " + WidgetUtil.formatDecimal(balance.isEmpty() ? "0" : balance));
    }

    /**
     * Closes the screen a home tile opened.
     */
    public void hideFragment() {
        if (FragmentHomeManager.getInstance().getContentFragment() != null) {
            FragmentHomeManager.getInstance().hideContentFragment();
        }
    }

    public void showBottomNavigation() {
        bottomNavigation.setVisibility(View.VISIBLE);
    }

    public void hideBottomNavigation() {
        bottomNavigation.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        Fragment content = FragmentHomeManager.getInstance().getContentFragment();
        // Only on the home tab with a visible content screen does back close that screen and bring
        // the navigation back; otherwise the activity handles back as usual.
        if (currentTab == tabs[0] && content != null && content.isVisible()) {
            hideFragment();
            showBottomNavigation();
        } else {
            super.onBackPressed();
        }
    }

    public void startBluetoothService() {
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            // Started only from STATE_NONE, so calling this again in any other state does not
            // restart the service.
            if (mService.getState() == BluetoothService.STATE_NONE) {
                mService.start();
            }
        }
    }

    public void pairing(String address) {
        // checkBluetoothAddress rejects empty or malformed addresses, so an unset printer address
        // connects nothing.
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()
                && address != null && BluetoothAdapter.checkBluetoothAddress(address)) {
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
            mService.connect(device);
        }
    }

    public void processPrint(final HistoryResponse.Data data) {
        // The print job is a Runnable so print can run it later, once the user confirms in the
        // connected dialog.
        print(() -> PrintUtil.printStruk(this, mService, data));
    }

    public void processPrintInquiry(final TransactionResponse.Data data) {
        print(() -> PrintUtil.printInquiry(this, mService, data));
    }

    /**
     * Prints when the printer is connected; otherwise connects to the saved printer, or lets the
     * user choose one when none is saved.
     */
    private void print(final Runnable printJob) {
        // With Bluetooth off or absent the user is asked to enable it and this job is dropped; the
        // user prints again after connecting.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
            return;
        }
        PrintUtil.checkStatus(mService, new PrinterStateListener() {
            @Override
            public void onDeviceConnecting(String message) {
                WidgetUtil.showSingleButtonDialog(MainActivity.this, "Printer", message, (dialog, v) -> dialog.dismiss());
            }

            @Override
            public void onConnected(String message) {
                WidgetUtil.showDialog(MainActivity.this, "Printer", message, "Ya, Cetak", "Batalkan",
                        (dialog, v) -> {
                            dialog.dismiss();
                            printJob.run();
                        }, (dialog, v) -> dialog.dismiss());
            }

            @Override
            public void onDeviceNotConnected(String message) {
                WidgetUtil.showSingleButtonDialog(MainActivity.this, "Printer", message, (dialog, v) -> {
                    dialog.dismiss();
                    String address = PropertyUtil.getPrinterAddress();
                    if (address.isEmpty()) {
                        // With no saved printer the user picks one in PrinterActivity; a RESULT_OK
                        // return pairs with the address stored at that point.
                        startActivityForResult(new Intent(MainActivity.this, PrinterActivity.class), BT_PAIRING_REQUEST);
                    } else {
                        startBluetoothService();
                        pairing(address);
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the enable prompt and the printer picker end here; after RESULT_OK the service
        // starts and pairs with the stored address, but the earlier print job is not repeated.
        if ((requestCode == REQUEST_ENABLE_BT || requestCode == BT_PAIRING_REQUEST) && resultCode == RESULT_OK) {
            startBluetoothService();
            pairing(PropertyUtil.getPrinterAddress());
        }
    }
}
