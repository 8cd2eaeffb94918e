/*
 * Binds one message row and reports taps anywhere on the row to an OnItemClickListener with the
 * row's adapter position; setOnItemClickListener must be called before the first tap.
 */
package com.melvolin.fintech.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvolin.fintech.R;
import com.melvolin.fintech.listener.OnItemClickListener;

public class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView tvTitle, tvDesc, tvDatetime, tvIcon;
    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    public MessageViewHolder(@NonNull View itemView) {
        super(itemView);
        // The view ids and field names do not line up: tvTitle holds the tv_type view and tvDesc
        // holds the tv_title view.
        tvTitle = itemView.findViewById(R.id.tv_type);
        tvDesc = itemView.findViewById(R.id.tv_title);
        tvDatetime = itemView.findViewById(R.id.tv_datetime);
        tvIcon = itemView.findViewById(R.id.tv_icon);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        listener.onItemClick(v, getAdapterPosition());
    }


}
