/*
 * Configures BaseTrxListFragment for insurance with one cached instance. Once the base class has
 * built the view, it loads the product list for the stored menu type and shows the title.
 */
package com.melvolin.fintech.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class TrxInsuranceFragment extends BaseTrxListFragment {

    private final static String ARGS = "menu_type";
    private static String title = "Asuransi";


    /**
     * Kept across calls, so every caller shares this one fragment.
     */
    private static TrxInsuranceFragment instance;

    public TrxInsuranceFragment() { }

    /**
     * Only the first call's menu type is stored in the arguments. Later calls update just the
     * static title, which appears when the view is next created.
     */
    public static TrxInsuranceFragment getInstance(String title,String menuType) {
        if (title != null) {
            TrxInsuranceFragment.title = title;
        }
        if (instance == null) {
            instance = new TrxInsuranceFragment();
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
        // A fragment without arguments gets neither a product list nor a title.
        if (getArguments() != null) {
            setProductList(getArguments().getString(ARGS));
            setTitle(title);
        }
    }
}
