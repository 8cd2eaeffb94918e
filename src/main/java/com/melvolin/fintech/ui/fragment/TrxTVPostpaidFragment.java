/*
 * Shows the TV subscription product list from the shared list base class. getInstance stores the
 * menu type in the fragment arguments, and onViewCreated passes it to setProductList and applies
 * the title.
 */
package com.melvolin.fintech.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class TrxTVPostpaidFragment extends BaseTrxListFragment {

    /**
     * Static, so a non-null title given to getInstance becomes the title for all later instances.
     */
    private static String title = "TV BERLANGGANAN";
    private static final String ARGS = "menu_type";

    public static TrxTVPostpaidFragment getInstance(String title, String menuType) {
        if (title != null) {
            TrxTVPostpaidFragment.title = title;
        }
        TrxTVPostpaidFragment fragment = new TrxTVPostpaidFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARGS, menuType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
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
