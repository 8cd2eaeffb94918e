/*
 * Plugs BPJS-specific values into BaseTrxGridFragment by overriding its title, menu type and
 * list-heading getters. newInstance puts the menu type in the fragment's argument bundle and puts
 * the title in a static field that every instance shares.
 */
package com.melvolin.fintech.ui.fragment;

import android.os.Bundle;

public class TrxBPJSFragment extends BaseTrxGridFragment{


    private final static String ARGS = "menu_type";
    private static String title = "BPJS";


    /**
     * Each call makes a new fragment, but a non-null title overwrites the shared static title, so
     * already-created instances report the new title as well. A null title keeps the previous one.
     */
    public static TrxBPJSFragment newInstance(String title,String menuType) {
        if (title != null){
            TrxBPJSFragment.title = title;
        }
        TrxBPJSFragment fragment = new TrxBPJSFragment();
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
