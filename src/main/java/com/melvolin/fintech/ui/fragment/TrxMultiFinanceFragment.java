/*
 * Configures a list-style transaction screen built on BaseTrxListFragment. The menu type travels
 * in the fragment arguments, and once the base view exists it is passed to setProductList along
 * with the static title.
 */
package com.melvolin.fintech.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class TrxMultiFinanceFragment extends BaseTrxListFragment {
    /**
     * Static, so a non-null pageTitle given to any getInstance call changes the title for every
     * later instance.
     */
    private static String title = "CICILAN";
    private static final String ARGS = "menu_type";

    /**
     * Storing menuType in arguments lets it be read again when the framework recreates the
     * fragment, unlike the static title.
     */
    public static TrxMultiFinanceFragment getInstance(String pageTitle, String menuType){
        if(pageTitle != null){
            title = pageTitle;
        }
        TrxMultiFinanceFragment fragment = new TrxMultiFinanceFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARGS, menuType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments neither the product list nor the title is set.
        if(getArguments() != null){
            setProductList(getArguments().getString(ARGS));
            setTitle(title);
        }
    }
}
