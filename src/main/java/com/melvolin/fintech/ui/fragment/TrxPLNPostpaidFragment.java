/*
 * Configures a grid-style postpaid screen built on BaseTrxGridFragment, supplying its title, menu
 * type and list heading through three overrides. The menu type is kept in the fragment arguments,
 * set by newInstance.
 */
package com.melvolin.fintech.ui.fragment;

import android.os.Bundle;

public class TrxPLNPostpaidFragment extends BaseTrxGridFragment {

    /**
     * Static and replaced by any non-null pageTitle, so the most recent title applies to every
     * instance.
     */
    private static String title = "TAGIHAN PLN";
    private static final String ARGS = "menu_type";

    /**
     * Returns a new fragment each call; the menu type is kept in arguments, and a null title
     * leaves the static one unchanged.
     */
    public static TrxPLNPostpaidFragment newInstance(String pageTitle, String menuType) {
        if (pageTitle != null) {
            title = pageTitle;
        }

        TrxPLNPostpaidFragment fragment = new TrxPLNPostpaidFragment();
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
        // Returns an empty string when there are no arguments; if the key is missing,
        // Bundle.getString returns null instead.
        return getArguments() != null ? getArguments().getString(ARGS) : "";
    }

    @Override
    public String getListTitle() {
        // Fixed heading, not affected by pageTitle.
        return "Tagihan";
    }
}
