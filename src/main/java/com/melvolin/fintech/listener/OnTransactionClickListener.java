/*
 * Click callback giving the view, its position and a TypeContent value.
 */
package com.melvolin.fintech.listener;

import android.view.View;

import com.melvolin.fintech.ui.helper.TypeContent;

public interface OnTransactionClickListener {

    void onItemClick(View view,int position, TypeContent type);
}
