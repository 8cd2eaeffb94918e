/*
 * Shows a tax payment list by handing BaseTrxListFragment a menu type from the arguments and a
 * title.
 */
package com.melvolin.fintech.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

public class TrxTaxFragment extends BaseTrxListFragment {

    private static TrxTaxFragment instance;
    private static String title = "Pajak";
    private static final String ARGS = "menu_type";

    /**
     * Returns one cached fragment. The menu type is stored only on first creation, so later calls
     * keep the first one, while a non-null title still replaces the shared static title.
     */
    public static TrxTaxFragment getInstance(String title, String menuType) {
        if (title != null) {
            TrxTaxFragment.title = title;
        }

        if (instance == null) {
            instance = new TrxTaxFragment();
            Bundle data = new Bundle();
            data.putString(ARGS, menuType);
            instance.setArguments(data);
        }

        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no arguments, neither the product list nor the title is set.
        if (getArguments() != null) {
            setProductList(getArguments().getString(ARGS));
            setTitle(title);
        }
    }

}
