/*
 * Plugs token-gas values into BaseGridDenomFragment by overriding its title, menu type and
 * list-heading getters. The menu type travels in the argument bundle, and the title lives in a
 * static field shared by all instances.
 */
package com.melvolin.fintech.ui.fragment;

import android.os.Bundle;

public class TrxGasPrepaidFragment extends BaseGridDenomFragment {

    private final static String ARGS = "menu_type";
    private static String title = "TOKEN GAS";

    /**
     * A non-null title overwrites the shared static title for every instance; null keeps the
     * earlier one.
     */
    public static TrxGasPrepaidFragment newInstance(String title,String menuType) {
        if (title != null){
            TrxGasPrepaidFragment.title = title;
        }
        TrxGasPrepaidFragment fragment = new TrxGasPrepaidFragment();
        Bundle args = new Bundle();
        args.putString(ARGS, menuType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getMenuType() {
        // Returns an empty string when the fragment was created without arguments.
        return getArguments() != null ? getArguments().getString(ARGS) : "";
    }

    @Override
    public String getListTitle() {
        return "Denom";
    }
}
