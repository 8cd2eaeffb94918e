/*
 * Shows the first screen of the cash-out flow. Its next button swaps
 * TrxDetailTransactionWeselFragment into the shared frame_layout container and pushes that swap
 * onto the back stack. Its close icon waits 200 ms, then asks MainActivity to hide the fragment
 * area and show the bottom navigation.
 */
package com.melvolin.fintech.ui.fragment.cashout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.R;
import com.melvolin.fintech.ui.activity.MainActivity;
import com.melvolin.fintech.ui.fragment.BaseFragment;

public class TrxCashoutFragment extends BaseFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Reassigned by every getInstance call, so it holds the most recently created fragment.
     */
    private static TrxCashoutFragment instance;

    private Fragment parentFragment;
    private Fragment contentFragment;


    /**
     * Builds a new fragment on every call and stores both strings under the param1 and param2
     * keys, which onCreate reads back.
     */
    public static TrxCashoutFragment getInstance(String param1, String param2) {
        instance = new TrxCashoutFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        instance.setArguments(args);
        return instance;
    }

    public TrxCashoutFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wesel_pos, container, false);

        Button btnNext = view.findViewById(R.id.nextWesel);
        ImageView closeButton = view.findViewById(R.id.iv_close);

        btnNext.setOnClickListener(view1 ->  {
            TrxDetailTransactionWeselFragment detailFragment   = new TrxDetailTransactionWeselFragment();
            FragmentTransaction transactionFrag = getFragmentManager().beginTransaction();
            transactionFrag.setCustomAnimations(R.anim.slide_bottom, R.anim.slide_bottom);
            transactionFrag.replace(R.id.frame_layout, detailFragment);
            // Because the transaction is on the back stack, pressing back brings this screen back.
            transactionFrag.addToBackStack(null);
            transactionFrag.commit();
        });
        closeButton.setOnClickListener(view1 -> Application.getInstance().runOnUIThreadDelay(new Runnable() {
            @Override
            public void run() {
                // getActivity() is read only when the delay ends; if the fragment has been
                // detached by then it returns null, and the check skips both calls.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).hideFragment();
                    ((MainActivity) getActivity()).showBottomNavigation();
                }
            }
        }, 200));

        return view;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

}
