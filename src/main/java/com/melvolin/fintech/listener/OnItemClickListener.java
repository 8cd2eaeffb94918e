/*
 * Click callback giving the clicked view and its position.
 */
package com.melvolin.fintech.listener;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
