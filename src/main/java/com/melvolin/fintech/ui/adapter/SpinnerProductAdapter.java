/*
 * BaseAdapter that shows one item_spinner row per product, with the product name in its text view.
 * addItems replaces the products and notifies any attached view, and getItemPosition gives
 * positional access to the stored products.
 */
package com.melvolin.fintech.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvolin.fintech.R;
import com.melvolin.fintech.network.response.ListServiceResponse;

import java.util.ArrayList;
import java.util.List;

public class SpinnerProductAdapter extends BaseAdapter {
    /**
     * Created in the constructor and never reassigned; addItems changes its contents only.
     */
    private List<ListServiceResponse.Product> items;
    private LayoutInflater inflater;

    public SpinnerProductAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<>();
    }

    /**
     * Non-null input replaces all products; null keeps the current ones but still notifies.
     */
    public void addItems(ArrayList<ListServiceResponse.Product> contents) {
        if (contents != null) {
            items.clear();
            items.addAll(contents);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Index lookup; a position outside 0..size-1 throws IndexOutOfBoundsException.
     */
    public ListServiceResponse.Product getItemPosition(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // A new row is inflated on every call with parent for layout params but not attached, and
        // only its textView is filled with productName.
        ListServiceResponse.Product item = getItemPosition(position);
        View spinnerView = inflater.inflate(R.layout.item_spinner, parent, false);
        TextView tvTitle = spinnerView.findViewById(R.id.textView);
        tvTitle.setText(item.productName);
        return spinnerView;
    }
}
