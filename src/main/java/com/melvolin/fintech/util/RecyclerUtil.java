/*
 * Applies a fixed set-up to a RecyclerView: setHasFixedSize(true), a DefaultItemAnimator, and
 * either a LinearLayoutManager or a GridLayoutManager. Each layout manager is built with the
 * application context rather than the view's own.
 */
package com.melvolin.fintech.util;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.widget.GridSpacingItemDecoration;

public class RecyclerUtil {

    /**
     * The orientation goes straight to LinearLayoutManager with reverse layout off. Only this
     * overload attaches the adapter, so callers of the other overload must set one themselves.
     */
    public static void recyclerLinear(RecyclerView recyclerView, int orientation,
                                      RecyclerView.Adapter adapter) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(Application.getContext(), orientation, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    public static void recyclerLinear(RecyclerView recyclerView, int orientation) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(Application.getContext(), orientation, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    public static void recyclerGrid(RecyclerView recyclerView, int numberColumn) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(Application.getContext(), numberColumn));
        // Each call adds another spacing decoration of 4 dp converted to pixels, so calling this
        // twice on one view stacks the spacing. recyclerGridDynamicHolder sets up the same grid
        // without any decoration.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(numberColumn, WidgetUtil.dpToPx(Application.getContext(), 4), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    public static void recyclerGridDynamicHolder(RecyclerView recyclerView, int numberColumn) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(Application.getContext(), numberColumn));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }
}
