package com.melvolin.fintech.ui.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.melvolin.fintech.R;
import com.melvolin.fintech.ui.fragment.HistoryDepositFragment;
import com.melvolin.fintech.ui.fragment.HistoryInfoFragment;
import com.melvolin.fintech.ui.fragment.HistoryTransactionFragment;
import com.melvolin.fintech.ui.helper.PrinterHostActivity;

/**
 * Giro history: three tabs (cash-out history, cash-in history, info) over one fragment area. The
 * printer members the fragments call through a cast of getActivity() (mBluetoothAdapter, mService,
 * startBluetoothService(), pairing(String)) come from PrinterHostActivity.
 */
public class HistoryTransactionActivity extends PrinterHostActivity {

    /**
     * These tags are how onCreate finds fragments restored after re-creation; each tab must keep
     * its own.
     */
    private static final String TAG_CASHOUT = "history_cashout";
    private static final String TAG_CASHIN  = "history_cashin";
    private static final String TAG_INFO    = "history_info";

    private HistoryTransactionFragment historyTransactionFragment;
    private HistoryDepositFragment historyDepositFragment;
    private HistoryInfoFragment historyInfoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_transaction);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Riwayat Transaksi");
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
        setupToolbar(toolbar);

        // After a re-creation the fragment manager has already restored the fragments, so they are
        // looked up by tag instead of being added a second time.
        FragmentManager fragmentManager = getSupportFragmentManager();
        historyTransactionFragment = (HistoryTransactionFragment) fragmentManager.findFragmentByTag(TAG_CASHOUT);
        historyDepositFragment = (HistoryDepositFragment) fragmentManager.findFragmentByTag(TAG_CASHIN);
        historyInfoFragment = (HistoryInfoFragment) fragmentManager.findFragmentByTag(TAG_INFO);
        if (historyTransactionFragment == null) historyTransactionFragment = new HistoryTransactionFragment();
        if (historyDepositFragment == null) historyDepositFragment = new HistoryDepositFragment();
        if (historyInfoFragment == null) historyInfoFragment = new HistoryInfoFragment();

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("Tarik Tunai"));
        tabLayout.addTab(tabLayout.newTab().setText("Setor Tunai"));
        tabLayout.addTab(tabLayout.newTab().setText("Info"));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Positions follow the order the tabs are added above: 0 cash-out, 1 cash-in, 2
                // info.
                switch (tab.getPosition()) {
                    case 0:
                        setCurrentFragment(historyTransactionFragment, TAG_CASHOUT);
                        break;
                    case 1:
                        setCurrentFragment(historyDepositFragment, TAG_CASHIN);
                        break;
                    case 2:
                        setCurrentFragment(historyInfoFragment, TAG_INFO);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // The first added tab is selected before the listener exists, so its fragment is shown
        // here by hand.
        setCurrentFragment(historyTransactionFragment, TAG_CASHOUT);
    }

    /**
     * A tab's fragment is added the first time it is chosen (so each list loads only when first
     * opened) and only shown afterwards; every other fragment is hidden and keeps its state.
     */
    private void setCurrentFragment(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction mTransaction = fragmentManager.beginTransaction();
        // After re-creation a restored fragment is already added, so it is shown rather than added
        // again.
        if (!fragment.isAdded()) {
            mTransaction.add(R.id.fl_history, fragment, tag);
        } else {
            mTransaction.show(fragment);
        }
        // getFragments() lists every fragment of this activity, so any other fragment added here
        // is hidden too; the one added in this transaction is not listed yet.
        for (Fragment f : fragmentManager.getFragments()) {
            if (f != fragment) {
                mTransaction.hide(f);
            }
        }
        // Allowing state loss lets a tab switch go through after the state is saved; that switch
        // is then not restored.
        mTransaction.commitAllowingStateLoss();
    }
}
