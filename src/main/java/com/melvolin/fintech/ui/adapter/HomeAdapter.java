/*
 * Shows the home screen's service shortcuts as icon-and-title tiles in a RecyclerView. addItem
 * replaces the whole list, and onBindViewHolder fills each tile from its service. Each tile is
 * sized from the screen width of the Activity passed to the constructor. Taps are forwarded to the
 * listener together with the service's typeContent.
 */
package com.melvolin.fintech.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.R;
import com.melvolin.fintech.listener.OnTransactionClickListener;
import com.melvolin.fintech.network.response.ListServiceResponse;
import com.melvolin.fintech.ui.helper.TypeContent;
import com.melvolin.fintech.ui.viewholder.HomeViewHolder;

import java.util.ArrayList;

public class HomeAdapter extends RecyclerView.Adapter<HomeViewHolder> {

    private static final String TAG = HomeAdapter.class.getSimpleName();

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private OnTransactionClickListener listener;
    private Context context;
    private Activity activity;
    private ArrayList<ListServiceResponse.Service> items = new ArrayList<>();

    /**
     * The Activity is kept for its window manager, which is used when sizing tiles; inflation uses
     * the application context.
     */
    public HomeAdapter(Activity activity) {
        this.context = Application.getContext();
        this.activity = activity;
    }

    public void setListener(OnTransactionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public HomeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_home, parent, false);
        HomeViewHolder vh = new HomeViewHolder(v);
        // The holder's own typeContent argument is ignored; the value is looked up again from the
        // item at the tapped position.
        vh.setListener(new OnTransactionClickListener() {
            @Override
            public void onItemClick(View view, int position, TypeContent typeContent) {
                listener.onItemClick(view, position, getItemPosition(position).typeContent);
            }

        });
        return vh;
    }

    @Override
    public void onBindViewHolder(HomeViewHolder holder, int position) {

        final ListServiceResponse.Service service = getItemPosition(position);
        holder.ivIcon.setImageResource(service.iconRes);
        holder.tvTitle.setText(service.title);
        setViewHeight(holder.container);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public ListServiceResponse.Service getItemPosition(int position) {
        return items.get(position);
    }

    /**
     * Replaces all items with the given list; null keeps the current items but still notifies.
     */
    public void addItem(ArrayList<ListServiceResponse.Service> services) {
        if (services != null) {
            items.clear();
            items.addAll(services);
        }
        notifyDataSetChanged();
    }


    private void setViewHeight(View v) {
        try {
            // Item height is a quarter of the screen width, minus a margin.
            DisplayMetrics outMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            // The division is integer, so Math.floor has nothing left to round. A 1080-pixel-wide
            // display gives 1080 / 4 = 270, minus 18 = 252 pixels.
            int width = (int) Math.floor(outMetrics.widthPixels / 4) - 18;
            int height = width;

            // Set view height
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height);
            // New RelativeLayout params replace the container's existing ones, with full width and
            // the computed height.
            v.setLayoutParams(lp);
            v.requestLayout();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
