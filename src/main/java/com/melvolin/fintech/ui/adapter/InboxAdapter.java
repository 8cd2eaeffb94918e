/*
 * Lists inbox messages through a BaseAdapter, taking a copy of InboxManager's list each time
 * refresh is called. getView reuses row views through a tag-stored ViewHolder and fills in title,
 * message, date and time. It then picks, per push type, which of the image, the action text and
 * its separator show and where taps lead. Taps start InboxDetailsActivity, a WebviewActivity for a
 * link, or a screen that ActivityManager picks from the message's endpoint. Every start uses the
 * application context, so each intent is given FLAG_ACTIVITY_NEW_TASK.
 */
package com.melvolin.fintech.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.R;
import com.melvolin.fintech.manager.ActivityManager;
import com.melvolin.fintech.manager.InboxManager;
import com.melvolin.fintech.model.InboxObj;
import com.melvolin.fintech.ui.activity.InboxDetailsActivity;
import com.melvolin.fintech.ui.activity.WebviewActivity;
import com.melvolin.fintech.ui.helper.EndpointAPI;
import com.melvolin.fintech.util.Log;
import com.melvolin.fintech.util.Util;
import com.melvolin.fintech.widget.RGlide;

import java.util.ArrayList;
import java.util.List;

public class InboxAdapter extends BaseAdapter {

    private static final String TAG = InboxAdapter.class.getSimpleName();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Snapshot of the manager's messages; after construction it changes only when refresh runs.
     */
    private List<InboxObj> contents;

    public InboxAdapter() {
        context = Application.getInstance().getApplicationContext();
        inflater = LayoutInflater.from(context);
        contents = new ArrayList<>();
    }

    /**
     * Clears and refills from InboxManager, then notifies so visible rows are rebuilt; an empty
     * manager list leaves the inbox empty.
     */
    public void refresh() {
        contents.clear();
        contents.addAll(InboxManager.getInstance().getList());
        notifyDataSetChanged();
        Log.d(TAG, "inbox -- size: " + contents.size());
    }

    @Override
    public int getCount() {
        return contents.size();
    }

    @Override
    public InboxObj getItem(int i) {
        return contents.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids do not follow a message across refreshes.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder as the tag; a new row is inflated and
        // tagged once.
        if (view != null) {
            holder = (ViewHolder) view.getTag();
        } else {
            view = inflater.inflate(R.layout.inbox_item, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }

        final InboxObj o = getItem(i);
        holder.title.setText(o.getTitle());
        holder.message.setText(o.getMessage());

        // If formatting the timestamp fails, the error is printed and a reused row keeps the date
        // and time of the message it showed before.
        try {
            // Get date & time from timestamp.
            String date = Util.getFormatTime(o.getTimestamp());
            String time = Util.getHourMin(o.getTimestamp());
            holder.date.setText(date);
            holder.time.setText(time);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The details link is set on every row and opens the full message, passing the InboxObj to
        // the activity's intent factory.
        holder.detailsTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = InboxDetailsActivity.createIntent(context, o);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        });

        // Rows are reused, so each push type sets the visibility of the image, the action text and
        // the separator.
        if (o.getPushType() == InboxManager.TEXT) {
            holder.clickTx.setVisibility(View.GONE);
            holder.sepTx.setVisibility(View.GONE);
            holder.image.setVisibility(View.GONE);

        } else if (o.getPushType() == InboxManager.TEXT_PICTURE) {
            // A picture with a link shows the image and opens that link in the web view on tap;
            // without a link the image is hidden.
            if (o.getLink() != null) {
                holder.image.setVisibility(View.VISIBLE);
                RGlide.loadImageBitmap(context, o.getLink(), holder.image);
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = WebviewActivity.createIntent(context, o.getTitle(), o.getLink());
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    }
                });
            } else {
                holder.image.setVisibility(View.GONE);
            }
            holder.clickTx.setVisibility(View.GONE);
            holder.sepTx.setVisibility(View.GONE);

        } else if (o.getPushType() == InboxManager.TEXT_LINK) {
            // The action text uses the message's own label when present, otherwise the default
            // open-URL string.
            if (o.getShow() != null) {
                holder.clickTx.setText(o.getShow());
            } else {
                holder.clickTx.setText(context.getString(R.string.open_url_text));
            }

            holder.clickTx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = WebviewActivity.createIntent(context, o.getTitle(), o.getLink());
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            });
            holder.image.setVisibility(View.GONE);
            holder.clickTx.setVisibility(View.VISIBLE);
            holder.sepTx.setVisibility(View.VISIBLE);

        } else if (o.getPushType() == InboxManager.TEXT_CLICKABLE_PICTURE) {
            // Here the image opens getLink while the action text opens getClick, so the two can
            // lead to different pages.
            if (o.getLink() != null) {
                holder.image.setVisibility(View.VISIBLE);
                RGlide.loadImageBitmap(context, o.getLink(), holder.image);
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = WebviewActivity.createIntent(context, o.getTitle(), o.getLink());
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    }
                });
            } else {
                holder.image.setVisibility(View.GONE);
            }
            holder.clickTx.setText(context.getString(R.string.open_url_text));
            holder.clickTx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = WebviewActivity.createIntent(context, o.getTitle(), o.getClick());
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            });
            holder.clickTx.setVisibility(View.VISIBLE);
            holder.sepTx.setVisibility(View.VISIBLE);

        } else if (o.getPushType() == InboxManager.OPEN_MENU) {
            // The endpoint is read once at bind time and captured by the click listener below.
            final EndpointAPI endpointAPI = o.getEndpointAPI();
            holder.clickTx.setText(context.getString(R.string.open_page_text));
            holder.clickTx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no endpoint, or one that opens no screen, the tap does nothing.
                    Intent i = endpointAPI != null ? ActivityManager.getInstance().getIntentActivity(o.getTitle(), endpointAPI, context) : null;
                    if (i != null) {
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    }
                }
            });
            if (o.getLink() != null) {
                holder.image.setVisibility(View.VISIBLE);
                RGlide.loadImageBitmap(context, o.getLink(), holder.image);
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = WebviewActivity.createIntent(context, o.getTitle(), o.getLink());
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    }
                });
            } else {
                holder.image.setVisibility(View.GONE);
            }
            holder.clickTx.setVisibility(View.VISIBLE);
            holder.sepTx.setVisibility(View.VISIBLE);
        } else if (o.getPushType() == InboxManager.TEXT_URL) {
            holder.clickTx.setText(context.getString(R.string.open_url_text));
            holder.clickTx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = WebviewActivity.createIntent(context, o.getTitle(), o.getLink());
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            });
            holder.image.setVisibility(View.GONE);
            holder.clickTx.setVisibility(View.VISIBLE);
            holder.sepTx.setVisibility(View.VISIBLE);
        } else {
            holder.image.setVisibility(View.GONE);
            holder.clickTx.setVisibility(View.GONE);
            holder.sepTx.setVisibility(View.GONE);
        }
        holder.detailsTx.setVisibility(View.VISIBLE);

        return view;
    }

    /**
     * Caches the row's child views so getView does not repeat findViewById on reused rows.
     */
    private class ViewHolder {
        TextView title;
        TextView message;
        TextView date;
        TextView time;
        TextView detailsTx;
        TextView sepTx;
        TextView clickTx;
        ImageView image;
        ImageView detailsIv;

        public ViewHolder(View v) {
            title = v.findViewById(R.id.title_tx);
            message = v.findViewById(R.id.message_tx);
            date = v.findViewById(R.id.date_tx);
            time = v.findViewById(R.id.time_tx);
            detailsTx = v.findViewById(R.id.details_tx);
            sepTx = v.findViewById(R.id.separator);
            clickTx = v.findViewById(R.id.click_tx);
            image = v.findViewById(R.id.icon_iv);
            detailsIv = v.findViewById(R.id.icon_details);

            // Both action texts are underlined once here by adding the underline flag to their
            // existing paint flags.
            clickTx.setPaintFlags(clickTx.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            detailsTx.setPaintFlags(detailsTx.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
    }
}
