/*
 * Holds the five text views of one bonus list row, each looked up once when the holder is built,
 * so an adapter can set a row's date, product, price and fee text without searching the layout
 * again.
 */
package com.melvolin.fintech.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvolin.fintech.R;

public class BonusListViewHolder extends RecyclerView.ViewHolder {

    public TextView tvDate, tvProductName, tvTotalPrice, tvTotalFee, tvRecieveFee;


    public BonusListViewHolder(@NonNull View itemView) {
        super(itemView);
        tvDate = itemView.findViewById(R.id.tv_date);
        tvProductName = itemView.findViewById(R.id.tv_product_name);
        tvTotalPrice = itemView.findViewById(R.id.tv_total_price);
        tvTotalFee = itemView.findViewById(R.id.tv_total_fee);
        tvRecieveFee = itemView.findViewById(R.id.tv_frecieve_ee);

    }
}
