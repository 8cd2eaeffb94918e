/*
 * Position-based callbacks for print, complaint and receipt actions, plus a request to load more
 * rows.
 */
package com.melvolin.fintech.listener;

import android.view.View;

public interface HistoryListener {
    void onPrintClicked(View view, int position);

    void onComplainClicked(View view, int position);

    void onRecieptClicked(View view, int position);

    void onLoadMore();
}
