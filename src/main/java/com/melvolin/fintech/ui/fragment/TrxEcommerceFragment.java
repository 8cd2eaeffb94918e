/*
 * Plugs e-commerce-specific values into BaseTrxGridFragment by overriding its title, menu type and
 * list-heading getters. newInstance puts the menu type in the argument bundle and puts the title
 * in a static field shared by all instances.
 */
package com.melvolin.fintech.ui.fragment;

import android.os.Bundle;

public class TrxEcommerceFragment extends BaseTrxGridFragment {

    private final static String ARGS = "menu_type";
    private static String title = "E-COMMERCE";

    /**
     * A non-null title overwrites the shared static title for every instance; null keeps the
     * earlier one.
     */
    public static TrxEcommerceFragment newInstance(String title,String menuType) {
        if (title != null){
            TrxEcommerceFragment.title = title;
        }
        TrxEcommerceFragment fragment = new TrxEcommerceFragment();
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
        return "Tagihan";
    }
}
