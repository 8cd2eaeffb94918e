/*
 * Binds one printer list row, with a title and a subtitle. It forwards taps anywhere on the row to
 * an OnItemClickListener together with the row's adapter position.
 */
package com.melvolin.fintech.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvolin.fintech.R;
import com.melvolin.fintech.listener.OnItemClickListener;

public class PrinterViewHolder extends RecyclerView.ViewHolder {
    public TextView tvTitle, tvSubTitle;
    private OnItemClickListener listener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public PrinterViewHolder(@NonNull View itemView) {
        super(itemView);
        tvTitle = itemView.findViewById(R.id.tv_title);
        tvSubTitle = itemView.findViewById(R.id.tv_subtitle);

        // The anonymous handler reads listener only when a tap happens, so setListener may be
        // called after construction as long as it runs before the first tap.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, getAdapterPosition());
            }
        });
    }
}
