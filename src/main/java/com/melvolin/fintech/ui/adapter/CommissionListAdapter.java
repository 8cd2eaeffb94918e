/*
 * Feeds a RecyclerView with commission transaction rows, one page at a time. Rows live in items,
 * and a trailing null entry added by addFooter stands for the loading footer. getItemViewType
 * returns FOOTER for null and CONTENT otherwise, and onCreateViewHolder inflates the matching
 * layout. When binding reaches the entry two places from the end, the listener's onLoadMore asks
 * for the next page, which arrives through addItem. removeFooter takes off the final entry
 * whatever it is, so it relies on the footer still being last.
 */
package com.melvolin.fintech.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.R;
import com.melvolin.fintech.listener.CommissionListener;
import com.melvolin.fintech.network.response.CommisionListResponse;
import com.melvolin.fintech.ui.viewholder.CommissionListViewHolder;
import com.melvolin.fintech.util.WidgetUtil;

import java.util.ArrayList;

public class CommissionListAdapter extends RecyclerView.Adapter {
    private static final int FOOTER = 0;
    private static final int CONTENT = 1;

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<CommisionListResponse.ListComission> items;
    private CommissionListener listener;
    private boolean loading;

    public CommissionListAdapter() {
        context = Application.getContext();
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
    }

    public void setListener(CommissionListener listener) {
        this.listener = listener;
    }


    public CommisionListResponse.ListComission getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) == null ? FOOTER:CONTENT;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case FOOTER:{
                //inflate layout footer
                View view = inflater.inflate(R.layout.layout_footer_, parent, false);
                return new FooterViewHolder(view);
            }
            case CONTENT:{
                //inflate layout item comission
                View view = LayoutInflater.from(context).inflate(R.layout.item_comission, parent, false);
                return new CommissionListViewHolder(view);
            }
        }
        // Reached only for a view type outside FOOTER and CONTENT, which getItemViewType does not
        // produce.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        try{
            //menentukan batas untuk menjalankan view footer
            if (position == items.size()-2){
                listener.onLoadMore();
            }
            //bind view
            if (viewHolder instanceof CommissionListViewHolder){
                final CommissionListViewHolder holder = (CommissionListViewHolder) viewHolder;
                CommisionListResponse.ListComission item = getItem(position);
                holder.tvDate.setText(item.trxDatetime);
                holder.tvProductName.setText(item.productName);

                holder.tvTotalPrice.setText(WidgetUtil.formatDecimal(""+item.trxPriceTotal));
                holder.tvTotalFee.setText(WidgetUtil.formatDecimal(""+item.trxPriceFeeEndUser));
                // Each amount is concatenated into a string first, because formatDecimal is called
                // with text here.
                holder.tvRecieveFee.setText(WidgetUtil.formatDecimal(""+item.trxCommissionReceived));

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uses the position captured at bind time, not the holder's current
                        // adapter position.
                        listener.onItemClick(view, position);
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size():0;
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder{
        public FooterViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public void addFooter(){
        try{
            // Only marks loading without notifying the list; addItem covers that with
            // notifyDataSetChanged right after.
            items.add(null);
            setLoading(true);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void removeFooter(){
        try{
            items.remove(items.size()-1);
            // The removed entry's index is the new size, e.g. size 21 becomes 20 and index 20 is
            // announced. An empty list throws on remove(-1), and the catch leaves loading as it
            // was.
            notifyItemRemoved(items.size());
            setLoading(false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    public void addItem(ArrayList<CommisionListResponse.ListComission> items, boolean isReset, boolean isShowLoadmore){
        if (items != null){
            // A false isReset clears and replaces the list, and a true one appends to it. Either
            // way, the footer goes after the new rows when isShowLoadmore is set.
            if (!isReset){
                this.items.clear();
            }
            this.items.addAll(items);
            if(isShowLoadmore) {
                addFooter();
            }
        }
        notifyDataSetChanged();
    }

    public void clearAdapter(){
        this.items.clear();
        notifyDataSetChanged();
    }
}
