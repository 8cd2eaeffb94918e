/*
 * Holds one row's tv_demon text view and reports taps anywhere on the row to an
 * OnItemClickListener, with the row's adapter position.
 */
package com.melvolin.fintech.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvolin.fintech.R;
import com.melvolin.fintech.listener.OnItemClickListener;

public class TrxListViewHolder extends RecyclerView.ViewHolder {
    public TextView tvDemon;
    private OnItemClickListener listener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public TrxListViewHolder(@NonNull View itemView) {
        super(itemView);
        tvDemon = itemView.findViewById(R.id.tv_demon);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the tap happens, so setListener may be called after
                // construction. getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the
                // row is being removed.
                listener.onItemClick(v, getAdapterPosition());
            }
        });
    }
}
