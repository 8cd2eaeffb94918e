/*
 * Binds one monthly commission report row. It reads the same five view ids as
 * ReportBonusViewHolder, including the one stored in tvBonus, and forwards taps anywhere on the
 * row to an OnItemClickListener with the adapter position.
 */
package com.melvolin.fintech.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvolin.fintech.R;
import com.melvolin.fintech.listener.OnItemClickListener;

public class ReportCommisionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView tvMonth, tvDetail, tvTransaction, tvTotalTransaction, tvBonus;
    public OnItemClickListener listener;


    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    public ReportCommisionViewHolder(@NonNull View itemView) {
        super(itemView);
        tvMonth = itemView.findViewById(R.id.tv_month);
        tvDetail = itemView.findViewById(R.id.tv_detail);
        tvTransaction = itemView.findViewById(R.id.tv_transaction);
        tvTotalTransaction = itemView.findViewById(R.id.tv_total_trx);
        tvBonus = itemView.findViewById(R.id.tv_bonus);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The position is read when the tap happens, so it stays correct after rows above are
        // inserted or removed, but it can be RecyclerView.NO_POSITION while an adapter change is
        // pending.
        listener.onItemClick(v, getAdapterPosition());

    }
}
