/*
 * Binds one tile of the home menu grid: a card, an icon and a title. Taps on any of the three go
 * through onClick to the OnTransactionClickListener with the tile's adapter position and a null
 * content type, so this holder never supplies the type itself. setListener has to be called before
 * the first tap.
 */
package com.melvolin.fintech.ui.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.melvolin.fintech.R;
import com.melvolin.fintech.listener.OnTransactionClickListener;

public class HomeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public CardView container;
    public ImageView ivIcon;
    public TextView tvTitle;
    private OnTransactionClickListener listener;

    public HomeViewHolder(@NonNull View itemView) {
        super(itemView);

        container = itemView.findViewById(R.id.item_container);
        container.setOnClickListener(this);

        ivIcon = itemView.findViewById(R.id.iv_icon);
        ivIcon.setOnClickListener(this);

        tvTitle = itemView.findViewById(R.id.tv_title);
        tvTitle.setOnClickListener(this);

        itemView.setOnClickListener(this);
    }

    public void setListener(OnTransactionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_container:
            case R.id.iv_icon:
            case R.id.tv_title:
                listener.onItemClick(v, getAdapterPosition(), null);
                break;
        }
    }
}
