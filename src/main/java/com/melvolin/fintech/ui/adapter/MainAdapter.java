/*
 * Renders a mixed home-screen list from BaseModel items and picks a layout from each item's
 * runtime class. HomeHeaderObj gets the header layout filled with summary figures. MenuItem gets
 * the list-item layout fed with its own service list. HomePlatinumObj gets the platinum menu
 * layout fed with a fixed four-entry service list built in code. addItem replaces the shared items
 * list and forces a full redraw. getItemViewType and onBindViewHolder both index that same list,
 * so the view type chosen for a position matches the object later bound there.
 */
package com.melvolin.fintech.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.R;
import com.melvolin.fintech.model.BaseModel;
import com.melvolin.fintech.model.HomeHeaderObj;
import com.melvolin.fintech.model.HomePlatinumObj;
import com.melvolin.fintech.model.MenuItem;
import com.melvolin.fintech.network.response.ListServiceResponse;
import com.melvolin.fintech.ui.helper.TypeContent;
import com.melvolin.fintech.ui.viewholder.HeaderViewHolder;
import com.melvolin.fintech.ui.viewholder.MainViewHolder;
import com.melvolin.fintech.util.WidgetUtil;

import java.util.ArrayList;

public class MainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private static final String TAG = MainAdapter.class.getSimpleName();

    /**
     * Field initialisers run before the constructor body, so context is already set when the
     * constructor builds the inflater from it.
     */
    private Context context = Application.getContext();
    private LayoutInflater inflater;
    /**
     * Passed unchanged into every MainViewHolder this adapter creates; not read anywhere else
     * here.
     */
    private Fragment fragment;
    /**
     * The list object is never reassigned: addItem replaces its contents in place.
     */
    private ArrayList<BaseModel> items = new ArrayList<>();

    private static final int TYPE_HEADER = 0;  //Declaring Variable to Understand which View is being worked on
    //IF the view under inflation and population is header or Item
    private static final int TYPE_ITEM = 1;
    /**
     * These three values must stay in step with the cases in onCreateViewHolder's switch.
     */
    private static final int TYPE_PLATINUM_MENU = 2;





    public MainAdapter(Fragment fragment) {
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(context);
    }



    /**
     * Classes are tested in order header, menu item, platinum, and the first match wins; each type
     * code doubles as the layout key.
     */
    @Override
    public int getItemViewType(int position) {

        BaseModel object = getItemPosition(position);

        if (object instanceof HomeHeaderObj) {
            return TYPE_HEADER;
        } else if (object instanceof MenuItem) {
            return TYPE_ITEM;
        } else if (object instanceof HomePlatinumObj) {
            return TYPE_PLATINUM_MENU;
        }
        // Any other BaseModel subclass ends up here, and onCreateViewHolder's default branch turns
        // it into a null holder.
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case TYPE_HEADER:
                View layoutHeader = inflater.inflate(R.layout.layout_header, parent, false);
                return new HeaderViewHolder(layoutHeader);
            case TYPE_ITEM:
                View layoutItem = inflater.inflate(R.layout.layout_list_item, parent, false);
                // Both menu view types use MainViewHolder and differ only in the inflated layout,
                // which is why onBindViewHolder must check the model class as well as the holder
                // class.
                return new MainViewHolder(layoutItem, fragment);
            case TYPE_PLATINUM_MENU:
                View layoutPlatinum = inflater.inflate(R.layout.platinum_home_menu, parent, false);
                return new MainViewHolder(layoutPlatinum, fragment);
            default:
                // Reached for -1 and any other unknown view type.
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        BaseModel object = getItemPosition(position);
        // Dispatch needs both checks, because a MainViewHolder may sit at either a MenuItem or a
        // HomePlatinumObj position.
        if (holder instanceof MainViewHolder && object instanceof MenuItem) {
            MenuItem menuItem = (MenuItem) object;
            MainViewHolder mHolder = (MainViewHolder) holder;
            mHolder.addMenu(menuItem.getItems());

        } else if (holder instanceof MainViewHolder && object instanceof HomePlatinumObj) {
            MainViewHolder mHolder = (MainViewHolder) holder;
            // The menu is rebuilt on every bind from constants; apart from its type, the
            // HomePlatinumObj itself contributes nothing.
            MenuItem item = new MenuItem();
            ListServiceResponse.Service kurir = new ListServiceResponse.Service();
            kurir.typeContent = TypeContent.KURIR_LOGISTIK;
            // getIconRes reads typeContent, so typeContent must be assigned before this line; the
            // same order repeats for each entry below.
            kurir.iconRes = TypeContent.getIconRes(kurir.typeContent);
            kurir.menuType = "KURIR_LOGISTIK";
            kurir.title = "Kurir Logistik";

            ListServiceResponse.Service cashIn = new ListServiceResponse.Service();
            cashIn.typeContent = TypeContent.CASH_IN;
            cashIn.iconRes = TypeContent.getIconRes(cashIn.typeContent);
            cashIn.menuType = "CASH_IN";
            cashIn.title = "Cash In";

            ListServiceResponse.Service cashOut = new ListServiceResponse.Service();
            cashOut.typeContent = TypeContent.CASH_OUT;
            cashOut.iconRes = TypeContent.getIconRes(cashOut.typeContent);
            cashOut.menuType = "CASH_OUT";
            cashOut.title = "Cash Out";

            ListServiceResponse.Service remitansi = new ListServiceResponse.Service();
            remitansi.typeContent = TypeContent.REMITANSI;
            remitansi.iconRes = TypeContent.getIconRes(remitansi.typeContent);
            remitansi.menuType = "REMITANSI";
            remitansi.title = "Remitansi";


            // Entries are added in this order, and addMenu receives them in this order.
            ArrayList<ListServiceResponse.Service> serviceList = new ArrayList<>();
            serviceList.add(kurir);
            serviceList.add(cashIn);
            serviceList.add(cashOut);
            serviceList.add(remitansi);

            // The list is wrapped in a MenuItem and read straight back, so addMenu gets the same
            // four entries.
            item.setItems(serviceList);
            mHolder.addMenu(item.getItems());

        } else if (holder instanceof HeaderViewHolder) {

            // The cast holds because HeaderViewHolder is created only for TYPE_HEADER, which is
            // returned only for HomeHeaderObj.
            HomeHeaderObj headerObj = (HomeHeaderObj) object;
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            headerHolder.tvDate.setText(headerObj.getDate());
            // Money fields are shown as "Rp." followed by formatDecimal of the raw getter value;
            // date and transaction count are set unformatted.
            headerHolder.tvCommision.setText("Rp."+ WidgetUtil.formatDecimal(headerObj.getCommission()));
            headerHolder.tvBonus.setText("Rp."+WidgetUtil.formatDecimal(headerObj.getBonus()));
            headerHolder.tvTransaction.setText(headerObj.getTransaction());
            headerHolder.tvTotalTransaction.setText("Rp."+WidgetUtil.formatDecimal(headerObj.getTotalTransaction()));
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Plain index lookup; an out-of-range position throws IndexOutOfBoundsException.
     */
    public BaseModel getItemPosition(int position) {
        return items.get(position);
    }

    /**
     * Non-null input replaces everything, so three items followed by addItem of [header, menu]
     * leaves two. Null keeps the old items but still triggers the redraw.
     */
    public void addItem(ArrayList<BaseModel> contents) {
        if (contents != null) {
            items.clear();
            items.addAll(contents);
        }
        notifyDataSetChanged();
    }



}
