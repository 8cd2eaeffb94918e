/*
 * Shows inbox messages as rows with an initial letter, title, HTML-rendered body and formatted
 * time. There are two ways to fill it: refresh() replaces the rows with InboxManager's current
 * list, and addContent appends to what is already shown. Every holder forwards clicks to the
 * listener held by the adapter, so setOnItemClickListener should be called before rows can be
 * tapped.
 */
package com.melvolin.fintech.ui.adapter;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.R;
import com.melvolin.fintech.listener.OnItemClickListener;
import com.melvolin.fintech.manager.InboxManager;
import com.melvolin.fintech.model.InboxObj;
import com.melvolin.fintech.ui.viewholder.MessageViewHolder;
import com.melvolin.fintech.util.Log;
import com.melvolin.fintech.util.Util;

import java.util.ArrayList;

public class MessageAdapter extends RecyclerView.Adapter<MessageViewHolder> {

    private static String TAG = MessageAdapter.class.getSimpleName();
    private ArrayList<InboxObj> contents = new ArrayList<>();
    private Context context = Application.getContext();
    private OnItemClickListener listener;

    /**
     * Clear-then-addAll copies the manager's list as it stands now; later changes in the manager
     * stay unseen until refresh runs again.
     */
    public void refresh(){
        contents.clear();
        contents.addAll(InboxManager.getInstance().getList());
        notifyDataSetChanged();
        // Logged after the notify, so the size shown is the new row count.
        Log.d(TAG, "inbox -- size: "+contents.size());
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener=listener;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View layout = LayoutInflater.from(context).inflate(R.layout.item_message, null, false);
        MessageViewHolder holder = new MessageViewHolder(layout);
        // The adapter's listener field is read when the click happens, so a listener set after
        // holders exist still gets their clicks.
        holder.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                listener.onItemClick(v,position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {

        // Any bind failure is caught and printed, and the row keeps whatever text the recycled
        // holder last showed; an empty title, for example, makes substring(0,1) throw.
        try {
            InboxObj item = getItemPosition(position);
            String title = item.getTitle();
            // The badge shows the title's first character in upper case: "inbox" gives "I".
            holder.tvIcon.setText(title.substring(0,1).toUpperCase());
            holder.tvTitle.setText(title);
            // API 24 and later need the flag argument; earlier versions use the single-argument
            // fromHtml.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                holder.tvDesc.setText(Html.fromHtml(item.getMessage(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.tvDesc.setText(Html.fromHtml(item.getMessage()));
            }
            holder.tvDatetime.setText(Util.getFormatTime(item.getTimestamp()));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return contents != null ? contents.size() : 0;
    }

    public InboxObj getItemPosition(int position) {
        return contents.get(position);
    }

    /**
     * Unlike refresh, this appends without clearing, so calling it twice with the same list shows
     * each message twice; null only triggers a redraw.
     */
    public void addContent(ArrayList<InboxObj> contents) {

        if (contents != null) {
            this.contents.addAll(contents);
        }

        notifyDataSetChanged();
    }

}
