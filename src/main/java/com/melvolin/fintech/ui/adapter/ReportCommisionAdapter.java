/*
 * Shows monthly commission report rows, each with a period and status label, a transaction count,
 * a transaction total and the commission received. addItems reverses the incoming list before
 * storing it, so rows appear in the opposite order from the one received. Row clicks go to the
 * listener set through setOnItemClickListener, with the row's position.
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
import com.melvolin.fintech.network.response.CommisionReportResponse;
import com.melvolin.fintech.ui.viewholder.ReportCommisionViewHolder;
import com.melvolin.fintech.util.DateUtil;
import com.melvolin.fintech.util.WidgetUtil;

import java.util.ArrayList;
import java.util.Collections;

public class ReportCommisionAdapter extends RecyclerView.Adapter<ReportCommisionViewHolder> {

    private OnItemClickListener onItemClickListener;
    private ArrayList<CommisionReportResponse.Data> items;
    /**
     * Taken from Application.getContext() and used only to inflate rows.
     */
    public Context context;

    public ReportCommisionAdapter() {
        context = Application.getContext();
        items = new ArrayList<>();
    }

    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Collections.reverse works in place, so the caller's own list is reversed as well: input [A,
     * B, C] displays C, B, A and leaves the caller holding [C, B, A].
     */
    public void addItems(ArrayList<CommisionReportResponse.Data> contents) {
        if (contents != null) {
            items.clear();
            Collections.reverse(contents);
            items.addAll(contents);
        }

        notifyDataSetChanged();
    }

    /**
     * Any exception from clearing or notifying is caught and printed rather than passed on.
     */
    public void clear() {
        try {
            items.clear();
            notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public CommisionReportResponse.Data getItem(int position) {
        return items.get(position);
    }

    @Override
    public ReportCommisionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutItem = LayoutInflater.from(context).inflate(R.layout.item_commision_report, parent, false);
        ReportCommisionViewHolder holder = new ReportCommisionViewHolder(layoutItem);
        // The listener field is read at click time and is not null-checked, so it must be set
        // before any row is tapped.
        holder.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                onItemClickListener.onItemClick(v, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ReportCommisionViewHolder holder, int position) {

        // A bind failure is printed, and the recycled holder keeps its previous text.
        try {
            CommisionReportResponse.Data item = getItem(position);
            if (item != null) {
                // The label is built as month text from DateUtil.getMonthFromInteger, then ", ",
                // the year, " - " and the status.
                holder.tvMonth.setText(DateUtil.getMonthFromInteger(item.reportMonth) + ", " + item.reportYear + " - " + item.status);
                holder.tvTransaction.setText(item.totalTrxEvent + "");
                // Only values above 1000 go through formatDecimal, as strings; 1000 shows as
                // "1000", while 1500 shows as formatDecimal("1500").
                holder.tvTotalTransaction.setText(item.totalTrxPrice > 1000 ? WidgetUtil.formatDecimal(item.totalTrxPrice + "") : item.totalTrxPrice + "");
                // The commission amount goes into the holder's tvBonus view under the same 1000
                // threshold.
                holder.tvBonus.setText(item.totalCommissionReceived > 1000 ? WidgetUtil.formatDecimal(item.totalCommissionReceived + "") : item.totalCommissionReceived + "");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

}
