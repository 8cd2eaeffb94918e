/*
 * Supplies the title, menu type and the fixed list heading that BaseTrxGridFragment uses to build
 * its screen.
 */
package com.melvolin.fintech.ui.fragment;

import android.os.Bundle;

public class TrxTelkomPayFragment extends BaseTrxGridFragment {

    private static final String ARGS = "menu_type";
    private static String title = "TELKOM PAY";

    /**
     * Returns a new fragment each call with its own menu type. The title is static and shared, so
     * a non-null value replaces it for every instance.
     */
    public static TrxTelkomPayFragment newInstance(String title, String menuType) {
        if (title != null) {
            TrxTelkomPayFragment.title = title;
        }

        TrxTelkomPayFragment fragment = new TrxTelkomPayFragment();
        Bundle data = new Bundle();
        data.putString(ARGS, menuType);
        fragment.setArguments(data);

        return fragment;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getMenuType() {
        // Falls back to an empty menu type when no arguments were set.
        return getArguments() != null ? getArguments().getString(ARGS) : "";
    }

    @Override
    public String getListTitle() {
        return "Tagihan";
    }
}
