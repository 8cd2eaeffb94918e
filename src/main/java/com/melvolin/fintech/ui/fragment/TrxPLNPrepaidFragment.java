/*
 * Configures a grid-style prepaid denomination screen built on BaseGridDenomFragment, supplying
 * its title, menu type and list heading through overrides. The menu type is kept in the fragment
 * arguments, set by newInstance.
 */
package com.melvolin.fintech.ui.fragment;

import android.os.Bundle;

public class TrxPLNPrepaidFragment extends BaseGridDenomFragment {

    /**
     * Static and replaced by any non-null pageTitle, so the most recent title applies to every
     * instance.
     */
    private static String title = "TOKEN LISTRIK";
    private static final String ARGS = "menu_type";

    /**
     * Returns a new fragment each call; the menu type is kept in arguments, and a null title
     * leaves the static one unchanged.
     */
    public static TrxPLNPrepaidFragment newInstance(String pageTitle, String menuType) {
        if (pageTitle != null) {
            title = pageTitle;
        }

        TrxPLNPrepaidFragment fragment = new TrxPLNPrepaidFragment();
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
        // Returns an empty string when there are no arguments; a missing key still yields null
        // from Bundle.getString.
        return getArguments() != null ? getArguments().getString(ARGS) : "";
    }

    @Override
    public String getListTitle() {
        // Fixed heading, not affected by pageTitle.
        return "Denom";
    }
}
