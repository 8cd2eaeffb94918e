/*
 * Keeps the label and the card container of one denomination choice so an adapter can fill the
 * text and act on the whole card; no listener is attached here, so any click handling is left to
 * the adapter.
 */
package com.melvolin.fintech.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.melvolin.fintech.R;

public class DenomChooserViewHolder extends RecyclerView.ViewHolder {

    public TextView tvDemon;
    public CardView itemDemon;

    public DenomChooserViewHolder(@NonNull View itemView) {
        super(itemView);
        tvDemon = itemView.findViewById(R.id.tv_demon);
        itemDemon = itemView.findViewById(R.id.item_demon);
    }
}
