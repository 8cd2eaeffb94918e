/*
 * Lists printer entries, showing each one's device name as the title and its MAC address as the
 * subtitle. The list can be replaced in full through addItems, extended with addItem or emptied
 * with clear, and each of these redraws every row. A click on any row is forwarded to the listener
 * set through setListener, with the row's position.
 */
package com.melvolin.fintech.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.R;
import com.melvolin.fintech.listener.OnItemClickListener;
import com.melvolin.fintech.model.PrinterItemModel;
import com.melvolin.fintech.ui.viewholder.PrinterViewHolder;

import java.util.ArrayList;

public class PrinterAvailableAdapter extends RecyclerView.Adapter<PrinterViewHolder> {
    private Context context;
    private OnItemClickListener listener;
    /**
     * Created in the constructor and never reassigned, which is why getItemCount reads it without
     * a null check.
     */
    private ArrayList<PrinterItemModel> items;

    public PrinterAvailableAdapter() {
        this.context = Application.getContext();
        this.items = new ArrayList<>();
    }

    /**
     * Non-null input replaces every entry; null keeps the current entries but still redraws.
     */
    public void addItems(ArrayList<PrinterItemModel> contents) {
        if (contents != null) {
            items.clear();
            items.addAll(contents);
        }

        notifyDataSetChanged();
    }

    /**
     * Appends without checking for duplicates, so adding the same printer twice shows it twice;
     * null is ignored.
     */
    public void addItem(PrinterItemModel content) {
        if (content != null) {
            items.add(content);
        }

        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public PrinterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutItem = LayoutInflater.from(context).inflate(R.layout.item_printer, parent, false);
        PrinterViewHolder holder = new PrinterViewHolder(layoutItem);
        // The listener field is read at click time, so setListener must have been called before a
        // row is tapped.
        holder.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                listener.onItemClick(v, position);
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(PrinterViewHolder holder, int position) {
        if (items != null) {
            PrinterItemModel item = getItem(position);
            holder.tvTitle.setText(item.deviceName);
            holder.tvSubTitle.setText(item.macAddress);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Index lookup; a position outside 0..size-1 throws IndexOutOfBoundsException.
     */
    public PrinterItemModel getItem(int position) {
        return items.get(position);
    }
}
