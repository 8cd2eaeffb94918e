/*
 * Holds the date, commission, bonus, transaction and total transaction text views of a header row,
 * each found once at construction, so an adapter can write summary figures into them directly; it
 * sets no click handling.
 */
package com.melvolin.fintech.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvolin.fintech.R;

public class HeaderViewHolder extends RecyclerView.ViewHolder {
    public TextView tvDate, tvCommision, tvBonus, tvTransaction, tvTotalTransaction;

    public HeaderViewHolder(@NonNull View itemView) {
        super(itemView);
        tvDate = itemView.findViewById(R.id.tv_date);
        tvCommision = itemView.findViewById(R.id.tv_comission);
        tvBonus = itemView.findViewById(R.id.tv_bonus);
        tvTransaction = itemView.findViewById(R.id.tv_transaction);
        tvTotalTransaction = itemView.findViewById(R.id.tv_total_trasaction);

    }
}
