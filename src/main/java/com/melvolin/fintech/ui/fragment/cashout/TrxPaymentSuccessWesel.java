package com.melvolin.fintech.ui.fragment.cashout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.R;
import com.melvolin.fintech.ui.activity.MainActivity;
import com.melvolin.fintech.ui.fragment.BaseFragment;

/**
 * Last Wesel Pos screen (UI only): a success message and a button that ends the flow and returns
 * to the home screen.
 */
public class TrxPaymentSuccessWesel extends BaseFragment {

    public TrxPaymentSuccessWesel() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_success_wesel, container, false);

        Button btnFinish = view.findViewById(R.id.btn_finish);
        btnFinish.setOnClickListener(view1 -> {
            // The activity is kept before popping, because this fragment is detached by the pop.
            final FragmentActivity activity = getActivity();
            FragmentManager fragmentManager = getFragmentManager();
            // The flow put three screens on the back stack (detail, verification, this one).
            // Popping them brings back the wesel form, which is then hidden like its own close
            // button does.
            int first = fragmentManager.getBackStackEntryCount() - 3;
            // With fewer than three entries nothing is popped, but the home screen is still
            // restored below.
            if (first >= 0) {
                // An inclusive pop removes the entry with this ID and every entry above it. For
                // example, with 5 entries first is 2, so entries 2, 3 and 4 are popped and 2
                // remain.
                fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(first).getId(),
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            // popBackStack is asynchronous. The 200 ms delay lets the pop finish before the
            // fragment is hidden and the navigation bar comes back.
            Application.getInstance().runOnUIThreadDelay(new Runnable() {
                @Override
                public void run() {
                    // This is also false when the fragment had no activity, so a null is skipped.
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).hideFragment();
                        ((MainActivity) activity).showBottomNavigation();
                    }
                }
            }, 200);
        });

        return view;
    }
}
