/*
 * Shows a ticket product list by passing BaseTrxListFragment the menu type from the fragment
 * arguments and a shared title.
 */
package com.melvolin.fintech.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

public class TrxTicketFragment extends BaseTrxListFragment {

    private static TrxTicketFragment instance;
    private static String title = "TIKET";
    private static final String ARGS = "menu_type";

    /**
     * Caches a single fragment. Only the first call's menu type is kept, and any non-null title
     * passed later replaces the static title used when the view is next created.
     */
    public static TrxTicketFragment getInstance(String title, String menuType) {
        if (title != null) {
            TrxTicketFragment.title = title;
        }

        if (instance == null){
            instance = new TrxTicketFragment();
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
        // Without arguments, the list and title are left as the base class set them.
        if (getArguments() != null){
            setProductList(getArguments().getString(ARGS));
            setTitle(title);
        }
    }
}
