/*
 * Binds one transaction history row: six text views for product, date, total and balance and their
 * captions, plus complaint, print and receipt icons. The holder registers itself as the click
 * listener of all three icons. onClick routes each tap by view id to the matching
 * HistoryClickListener method, passing the row's current adapter position. setClickListener must
 * be called before any icon is tapped, because onClick calls that listener directly.
 */
package com.melvolin.fintech.ui.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvolin.fintech.R;
import com.melvolin.fintech.listener.OnItemClickListener;

public class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView tvTitle, tvDate, tvTotal, tvBalance, tvHolderPrice, tvHolderRecent;
    private OnItemClickListener listener;
    public ImageView ivComplain, ivPrint, ivReciept;
    private HistoryClickListener clickListener;

    public HistoryViewHolder(@NonNull View itemView) {
        super(itemView);
        tvTitle = itemView.findViewById(R.id.tv_product_name);
        tvDate = itemView.findViewById(R.id.tv_date);
        tvTotal = itemView.findViewById(R.id.tv_total);
        tvBalance = itemView.findViewById(R.id.tv_last_balance);
        tvHolderPrice = itemView.findViewById(R.id.tv_tv_total_holder);
        tvHolderRecent = itemView.findViewById(R.id.tv_last_balance_holder);

        ivComplain = itemView.findViewById(R.id.iv_komplain);
        ivComplain.setOnClickListener(this);


        ivPrint = itemView.findViewById(R.id.iv_print);
        ivPrint.setOnClickListener(this);


       ivReciept = itemView.findViewById(R.id.iv_reciept);
        ivReciept.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The position is read at tap time rather than stored at bind time, so it follows later
        // inserts and removals; it can be RecyclerView.NO_POSITION while an adapter change is
        // still waiting to be laid out.
        switch (v.getId()) {
            case R.id.iv_komplain:
                clickListener.onComplainClicked(v, getAdapterPosition());
                break;
            case R.id.iv_print:
                clickListener.onPrintClicked(v, getAdapterPosition());
                break;
            case R.id.iv_reciept:
                clickListener.onRecieptClicked(v, getAdapterPosition());
                break;
        }
    }

    public interface HistoryClickListener {
        void onComplainClicked(View v, int position);

        void onPrintClicked(View v, int position);

        void onRecieptClicked(View v, int position);
    }

    public void setClickListener(HistoryClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
