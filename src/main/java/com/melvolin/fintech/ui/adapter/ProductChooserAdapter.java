/*
 * Each product cell shows its name. Tapping a cell stores its position in selectedPosition,
 * redraws every cell, then tells the listener. The highlight is worked out only at bind time by
 * comparing each position with selectedPosition, so any change to the selection needs a redraw
 * before it shows. Callers fetch a product with getSelectedItem, passing the index they were
 * given.
 */
package com.melvolin.fintech.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melvolin.fintech.R;
import com.melvolin.fintech.listener.OnItemClickListener;
import com.melvolin.fintech.network.response.ListServiceResponse;
import com.melvolin.fintech.ui.viewholder.DenomChooserViewHolder;

import java.util.ArrayList;

/**
 * Single-choice product grid; selectedPosition is -1 when nothing is selected.
 */
public class ProductChooserAdapter extends RecyclerView.Adapter<DenomChooserViewHolder> {
    /**
     * Supplied by the caller and used both for inflation and for resolving the highlight colours.
     */
    private Context context;
    private OnItemClickListener onItemClickListener;
    private ArrayList<ListServiceResponse.Product> items;
    private int selectedPosition = -1;

    public ProductChooserAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Replacing the items does not reset selectedPosition, so the same index stays highlighted in
     * the new list; clear() does reset it.
     */
    public void addItem(ArrayList<ListServiceResponse.Product> contents) {
        if (contents != null) {
            items.clear();
            items.addAll(contents);
        }

        notifyDataSetChanged();
    }

    /**
     * Despite its name, this ignores selectedPosition and returns the product at whatever index is
     * passed.
     */
    public ListServiceResponse.Product getSelectedItem(int position) {
        return items.get(position);
    }

    public void clear() {
        selectedPosition = -1;
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public DenomChooserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutDenom = LayoutInflater.from(context).inflate(R.layout.item_denom_chooser, null, false);
        return new DenomChooserViewHolder(layoutDenom);
    }

    @Override
    public void onBindViewHolder(DenomChooserViewHolder holder, int position) {
        ListServiceResponse.Product product = items.get(position);
        // String concatenation turns a null productName into the text "null" rather than throwing.
        holder.tvDemon.setText(""+product.productName);
        // The click handler is replaced on every bind because holders are recycled, and it uses
        // the position captured at that bind.
        holder.itemDemon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters here: the selection is stored, then all cells are redrawn so the
                // old highlight is cleared, and only then is the listener called. With 2 selected,
                // a tap on 5 rebinds both cells and only 5 is highlighted.
                selectedPosition = position;
                notifyDataSetChanged();
                // Called without a null check, so setOnItemClickListener must run before any cell
                // is tapped.
                onItemClickListener.onItemClick(v, position);
            }
        });

        // Highlight the selected row
        if (selectedPosition == position) {
            // Selected style: bold white text on a card in the secondary colour.
            holder.tvDemon.setTextColor(context.getResources().getColor(R.color.colorWhite));
            holder.tvDemon.setTypeface(null,Typeface.BOLD);
            holder.itemDemon.setCardBackgroundColor(context.getResources().getColor(R.color.colorSecondary));
        } else {
            // Every style property is reset here, because a recycled holder may still carry the
            // selected styling.
            holder.tvDemon.setTextColor(context.getResources().getColor(R.color.colorTextLightPrimary));
            holder.tvDemon.setTypeface(null,Typeface.NORMAL);
            holder.itemDemon.setCardBackgroundColor(context.getResources().getColor(R.color.colorWhite));
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

}
