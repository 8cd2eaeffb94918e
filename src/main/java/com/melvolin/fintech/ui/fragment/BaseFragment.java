/*
 * Gives fragments a shared loading dialog and handles sign-in results that come back to them. The
 * dialog is built once the view exists and dismissed when the view is torn down, so subclasses may
 * only show it between those two callbacks. After a successful result for request code 110, the
 * host MainActivity starts its Bluetooth service and pairs with the stored printer address. For
 * code 111 it only pairs again, and the loading dialog shows while that runs.
 */
package com.melvolin.fintech.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.R;
import com.melvolin.fintech.ui.activity.MainActivity;
import com.melvolin.fintech.util.PropertyUtil;

public abstract class BaseFragment extends Fragment {
    /**
     * These are the request codes onActivityResult matches. A subclass that launches sign-in must
     * use the same values to get this handling.
     */
    private static final int SIGN_IN_REQ_CODE = 110;
    private static final int SIGN_IN_SESSION_REQ_CODE = 111;
    /**
     * Public so subclasses can show and dismiss it. It stays null until onViewCreated runs.
     */
    public ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built here because it needs the host activity. A new dialog is made each time the view
        // is recreated.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading));
    }

    @Override
    public void onDestroyView() {
        // Dismissing before the view goes away stops a dialog that is still showing from outliving
        // the fragment's window.
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SIGN_IN_REQ_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The result is ignored when any other activity hosts the fragment.
                if (getActivity() instanceof MainActivity) {
                    String address = PropertyUtil.getPrinterAddress();
                    ((MainActivity) getActivity()).startBluetoothService();
                    ((MainActivity) getActivity()).pairing(address);
                }
            }
        }else if (requestCode == SIGN_IN_SESSION_REQ_CODE){
            if (resultCode == Activity.RESULT_OK) {
                if (getActivity() instanceof MainActivity) {
                    progressDialog.show();
                    String address = PropertyUtil.getPrinterAddress();
                    ((MainActivity) getActivity()).pairing(address);
                    // The dialog hides after the fixed delay passed to runOnUIThreadDelay, not
                    // when pairing finishes.
                    Application.getInstance().runOnUIThreadDelay(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                        }
                    }, 4000);
                }
            }
        }
    }


}
