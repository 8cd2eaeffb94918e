/*
 * Lists denomination choices as cards and tracks a single selected card. Tapping a card stores its
 * position, rebinds every row so only that card gets the highlight colours and bold text, and then
 * tells the click listener. addItem replaces the list and keeps the selection only when the new
 * list equals the old one.
 */
package com.melvolin.fintech.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvolin.fintech.R;
import com.melvolin.fintech.listener.OnItemClickListener;
import com.melvolin.fintech.network.response.ListServiceResponse;
import com.melvolin.fintech.ui.viewholder.DenomChooserViewHolder;

import java.util.ArrayList;

public class DenomChooserAdapter extends RecyclerView.Adapter<DenomChooserViewHolder>{

    private Context context;
    private ArrayList<ListServiceResponse.Denom> items;

    /**
     * Selected position, where -1 means nothing is selected; clear() and a new list reset it.
     */
    private int selectedPosition = -1;

    private OnItemClickListener onItemClickListener;

    public DenomChooserAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void addItem(ArrayList<ListServiceResponse.Denom> items){
        // A null list keeps the current items and selection; a different list drops the selection.
        if (items != null){
            // List equality compares element by element with each Denom's equals.
            if (!this.items.equals(items)) selectedPosition = -1;
            this.items.clear();
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the item at the given index; it does not consult selectedPosition.
     */
    public ListServiceResponse.Denom getSelectedItem(int position){
        return this.items.get(position);
    }

    public void clear(){
        selectedPosition = -1;
        this.items.clear();
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public DenomChooserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With a null root, layout_ attributes on the item layout's root element are not applied,
        // and RecyclerView gives the view default layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_denom_chooser, null, false);
        return new DenomChooserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final DenomChooserViewHolder holder, final int position) {
        ListServiceResponse.Denom item = items.get(position);
        // Concatenating with an empty string shows the text null instead of throwing when
        // productName is null.
        holder.tvDemon.setText(item.productName + "");

        holder.itemDemon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The whole list is rebound so the previously selected card loses its highlight;
                // setOnItemClickListener must have run before the first tap.
                selectedPosition = position;
                notifyDataSetChanged();
                onItemClickListener.onItemClick(view, position);
            }
        });

        // Both branches set all three attributes, because a recycled holder may still carry the
        // highlighted style from another position.
        if (selectedPosition == position){
            holder.tvDemon.setTextColor(context.getResources().getColor(R.color.colorWhite));
            holder.tvDemon.setTypeface(null, Typeface.BOLD);
            holder.itemDemon.setCardBackgroundColor(context.getResources().getColor(R.color.colorSecondary));
        }else{
            holder.tvDemon.setTextColor(context.getResources().getColor(R.color.colorTextLightPrimary));
            holder.tvDemon.setTypeface(null, Typeface.NORMAL);
            holder.itemDemon.setCardBackgroundColor(context.getResources().getColor(R.color.colorWhite));
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size():0;
    }
}
