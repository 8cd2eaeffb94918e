/*
 * Feeds a RecyclerView with bonus transaction rows loaded page by page. The items list holds the
 * rows, and a null entry appended by addFooter marks a loading footer. getItemViewType maps that
 * null to the footer layout and any other entry to a bonus row. Binding the entry two places
 * before the end calls the listener's onLoadMore, and the next page comes in through addItem.
 * removeFooter drops whatever entry is last, so the footer must still be the final entry when it
 * is called.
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
import com.melvolin.fintech.network.response.BonusListResponse;
import com.melvolin.fintech.ui.viewholder.BonusListViewHolder;
import com.melvolin.fintech.util.WidgetUtil;

import java.util.ArrayList;

public class BonusListAdapter extends RecyclerView.Adapter {
    private static final int FOOTER = 0;
    private static final int CONTENT = 1;

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<BonusListResponse.ListBonus> items;
    private CommissionListener listener;
    private boolean loading;

    public BonusListAdapter() {
        context = Application.getContext();
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
    }

    public void setListener(CommissionListener listener) {
        this.listener = listener;
    }


    public BonusListResponse.ListBonus getItem(int position) {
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
                //inflate layout item bonus
                View view = LayoutInflater.from(context).inflate(R.layout.item_bonus, parent, false);
                return new BonusListViewHolder(view);
            }
        }
        // Reached only for a view type other than FOOTER or CONTENT, which getItemViewType never
        // returns.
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
            if (viewHolder instanceof BonusListViewHolder){
                final BonusListViewHolder holder = (BonusListViewHolder) viewHolder;
                BonusListResponse.ListBonus item = getItem(position);
                holder.tvDate.setText(item.trxDatetime);
                holder.tvProductName.setText(item.productName);

                holder.tvTotalPrice.setText(WidgetUtil.formatDecimal(""+item.trxPriceTotal));
                holder.tvTotalFee.setText(WidgetUtil.formatDecimal(""+item.trxPriceFeeEndUser));
                holder.tvRecieveFee.setText(WidgetUtil.formatDecimal(""+item.trxBonusReceived));

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reports the position captured when this row was bound.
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
            // No change is announced here; addItem calls notifyDataSetChanged right after adding
            // the footer, and other callers must notify themselves.
            items.add(null);
            setLoading(true);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void removeFooter(){
        try{
            // Removes the last entry and announces its old index, which equals the new size; on an
            // empty list remove(-1) throws, and the catch leaves the loading flag unchanged.
            items.remove(items.size()-1);
            notifyItemRemoved(items.size());
            setLoading(false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void addItem(ArrayList<BonusListResponse.ListBonus> items, boolean isReset, boolean isShowLoadmore){
        if (items != null){
            // When isReset is false, the current rows are cleared and replaced by the new page;
            // when true, the page is appended. A null list changes nothing but still triggers a
            // full refresh.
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
