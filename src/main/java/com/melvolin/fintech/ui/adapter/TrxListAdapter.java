/*
 * Backs a RecyclerView of products with two lists. items holds everything loaded by addItem, while
 * itemFilter is what the rows, getItemCount and getSelectedItem read. The Filter from getFilter
 * matches product names without regard to case over items, off the UI thread, and swaps itemFilter
 * in publishResults. Positions reported by clicks therefore index into the filtered list. Item
 * clicks travel from each view holder through a wrapper to the listener set with
 * setOnItemClickListener.
 */
package com.melvolin.fintech.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.melvolin.fintech.R;
import com.melvolin.fintech.listener.OnItemClickListener;
import com.melvolin.fintech.network.response.ListServiceResponse;
import com.melvolin.fintech.ui.viewholder.TrxListViewHolder;

import java.util.ArrayList;

public class TrxListAdapter extends RecyclerView.Adapter<TrxListViewHolder> implements Filterable {
    private Context context;
    /**
     * Full list, whose contents change only in addItem and clear.
     */
    private ArrayList<ListServiceResponse.Product> items;
    /**
     * Shown list. After addItem it is the very same object as items, so clear empties one list.
     * After filtering it is a separate list, or items again for an empty query.
     */
    private ArrayList<ListServiceResponse.Product> itemFilter;

    public TrxListAdapter(Context context){
        this.context = context;

        items = new ArrayList<>();
        itemFilter = new ArrayList<>();
    }

    private OnItemClickListener onItemClickListener;
    public void setOnItemClickListener(OnItemClickListener listener){
        onItemClickListener = listener;
    }

    /**
     * A null response keeps the current lists but still redraws. Otherwise the contents are
     * replaced and any active filter is dropped, because itemFilter points back at items.
     */
    public void addItem(ArrayList<ListServiceResponse.Product> response){
        if(response != null){
            items.clear();
            items.addAll(response);
            itemFilter = items;
        }

        notifyDataSetChanged();
    }

    /**
     * Position is in the filtered list, so it matches the position given to the click listener
     * while a filter is active.
     */
    public ListServiceResponse.Product getSelectedItem(int position){
        return itemFilter.get(position);
    }

    public void clear(){
        items.clear();
        itemFilter.clear();

        notifyDataSetChanged();
    }

    @Override
    public TrxListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(context).inflate(R.layout.item_trx_list, null, false);
        TrxListViewHolder holder = new TrxListViewHolder(v);
        // The wrapper reads onItemClickListener at click time, so the listener may be set after
        // holders exist, but it must be set before any click.
        holder.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                onItemClickListener.onItemClick(view, position);
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(TrxListViewHolder holder, int position) {
        ListServiceResponse.Product item = itemFilter.get(position);
        holder.tvDemon.setText(item.productName);
    }

    @Override
    public int getItemCount() {
        return (itemFilter != null) ? itemFilter.size() : 0;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                try {
                    String query = constraint.toString();

                    FilterResults filterResults = new FilterResults();

                    if (query.isEmpty()) {
                        filterResults.values = items;
                    } else {
                        ArrayList<ListServiceResponse.Product> filteredObjects = new ArrayList<>();
                        // Both sides are lowercased, so query "tok" keeps a product named "Token
                        // 20" and drops "Pulsa 5". A null constraint or a null productName throws
                        // and falls to the catch.
                        for (ListServiceResponse.Product model : items) {
                            if (model.productName.toLowerCase().contains(query.toLowerCase())) {
                                filteredObjects.add(model);
                            }
                        }

                        // The shown list changes only in publishResults, on the UI thread.
                        filterResults.values = filteredObjects;
                    }

                    return filterResults;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // results is null when performFiltering fails, which shows an empty list.
                itemFilter = results != null ? (ArrayList<ListServiceResponse.Product>) results.values : new ArrayList<ListServiceResponse.Product>();
                notifyDataSetChanged();
            }
        };
    }
}
