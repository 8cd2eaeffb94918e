/*
 * Configures BaseTrxListFragment for gas by reusing one cached instance. After the base class
 * creates the view, it loads the product list for the stored menu type and sets the title.
 */
package com.melvolin.fintech.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class TrxGasFragment extends BaseTrxListFragment {

    private final static String ARGS = "menu_type";
    private static String title = "GAS";


    /**
     * Cached across calls, so every caller gets the same fragment object.
     */
    private static TrxGasFragment instance;

    public TrxGasFragment() {
    }

    /**
     * Only the first call stores a menu type. Later calls can change only the static title, which
     * takes effect the next time the view is created.
     */
    public static TrxGasFragment getInstance(String title, String menuType) {
        if (title != null) {
            TrxGasFragment.title = title;
        }
        if (instance == null) {
            instance = new TrxGasFragment();
            Bundle args = new Bundle();
            args.putString(ARGS, menuType);
            instance.setArguments(args);
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments, neither the product list nor the title is set.
        if (getArguments() != null) {
            setProductList(getArguments().getString(ARGS));
            setTitle(title);
        }
    }
}
