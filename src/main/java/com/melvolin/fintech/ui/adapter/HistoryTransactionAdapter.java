/*
 * Shows a paged transaction history in a RecyclerView, with an optional loading footer at the end.
 * Callers feed pages through addItem, which can clear or append, add a footer row and refresh the
 * list. The footer is a null entry in the same list, and getItemViewType maps that null to the
 * footer layout. During binding, reaching the second-to-last row of the count saved by addItem
 * asks the listener for the next page. Content rows are styled by transaction type (labels,
 * amounts, balance and which receipt, print and complain icons show), and icon taps go to the
 * listener with a position.
 */
package com.melvolin.fintech.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.R;
import com.melvolin.fintech.listener.HistoryListener;
import com.melvolin.fintech.network.response.HistoryResponse;
import com.melvolin.fintech.ui.viewholder.HistoryViewHolder;
import com.melvolin.fintech.util.DateUtil;
import com.melvolin.fintech.util.WidgetUtil;

import java.util.ArrayList;

public class HistoryTransactionAdapter extends RecyclerView.Adapter {

    private static final String TAG = HistoryTransactionAdapter.class.getSimpleName();
    /**
     * Receives icon taps and load-more requests. The callbacks call it directly, so it must be set
     * through setListener before rows are bound or tapped.
     */
    private HistoryListener listener;
    /**
     * addFooter sets this to true and removeFooter sets it to false. This class never reads it
     * itself; it is only exposed through isLoading.
     */
    private boolean loading;
    /**
     * View types returned by getItemViewType: FOOTER for a null entry, CONTENT for a transaction.
     */
    private static final int FOOTER = 0;
    private static final int CONTENT = 1;
    /**
     * Size of items as of the last addItem call, footer included; removeFooter and clearAdapter
     * leave it unchanged. onBindViewHolder compares positions against it to decide when to ask for
     * more.
     */
    private int itemCount = 0;
    /**
     * Transactions in display order; a null entry is the footer row appended by addFooter.
     */
    private ArrayList<HistoryResponse.Data> items = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;

    /**
     * Inflation uses the application context, so the adapter holds no Activity reference.
     */
    public HistoryTransactionAdapter() {
        context = Application.getContext();
        inflater = LayoutInflater.from(context);
    }

    public void setListener(HistoryListener listener) {
        this.listener = listener;
    }

    /**
     * Appends the null footer row and marks loading, but does not notify the RecyclerView itself;
     * addItem calls notifyDataSetChanged afterwards.
     */
    public void addFooter() {
        try {
            items.add(null);
            setLoading(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the last entry, which is the footer when addFooter ran last, and reports removal at
     * its old index, which equals the new size. With 10 transactions and a footer, index 10 is
     * removed and notified. On an empty list, remove(-1) throws, the exception is printed and
     * loading stays as it was.
     */
    public void removeFooter() {
        try {
            items.remove(items.size() - 1);
            notifyItemRemoved(items.size());
            setLoading(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * A null entry, which only addFooter adds, selects the footer layout; every other entry is
     * CONTENT.
     */
    @Override
    public int getItemViewType(int position) {
        return (getItemPosition(position) == null) ? FOOTER : CONTENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {

            case CONTENT:
                View itemView = inflater.inflate(R.layout.item_history, parent, false);
                HistoryViewHolder vh = new HistoryViewHolder(itemView);
                // Taps on the row's icons are forwarded unchanged to the adapter listener, with
                // the position the holder reports.
                vh.setClickListener(new HistoryViewHolder.HistoryClickListener() {
                    @Override
                    public void onRecieptClicked(View view, int position) {
                        listener.onRecieptClicked(view, position);
                    }

                    @Override
                    public void onPrintClicked(View view, int position) {
                        listener.onPrintClicked(view, position);
                    }

                    @Override
                    public void onComplainClicked(View view, int position) {
                        listener.onComplainClicked(view, position);
                    }
                });
                return vh;

            case FOOTER:
                View footerView = inflater.inflate(R.layout.layout_footer_, parent, false);
                return new FooterViewHolder(footerView);
        }
        // getItemViewType only returns FOOTER or CONTENT, so this is reached only for some other
        // view type.
        return null;
    }

    /**
     * Plain holder for the footer layout; binding fills in nothing for it, since only
     * HistoryViewHolder rows are populated.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Any exception during binding, such as a null field on an item, is printed, and the row
        // keeps whatever was set before the failure.
        try {
            // Load data more, if position hit at -2.
            if (position == itemCount - 2) {
                // With itemCount 11 (10 transactions plus footer), binding position 9, the last
                // transaction, requests the next page. The request fires again each time that
                // position is bound.
                listener.onLoadMore();
            }

            // For the footer row item is null, but the holder is then a FooterViewHolder, so the
            // block below that reads item is skipped.
            final HistoryResponse.Data item = getItemPosition(position);

            if (holder instanceof HistoryViewHolder) {
                HistoryViewHolder content = (HistoryViewHolder) holder;
                content.tvHolderPrice.setVisibility(View.VISIBLE);
                // Types are matched ignoring case. Holders are recycled, so each branch sets the
                // visibility of all three icons and of the balance pair, and no state leaks from a
                // row bound earlier.
                if (item.trxType.equalsIgnoreCase("COMMISSION")) {
                    content.ivReciept.setVisibility(View.VISIBLE);
                    content.ivPrint.setVisibility(View.GONE);
                    content.ivComplain.setVisibility(View.GONE);

                    // Commission and bonus rows show the receipt icon only when infoPrintable is
                    // non-empty; print and complain stay hidden.
                    if (item.infoPrintable.isEmpty()) {
                        content.ivReciept.setVisibility(View.GONE);
                    }
                    content.tvTitle.setText("KOMISI" + "\n" + item.description);
                    content.tvHolderPrice.setText("Komisi");
                    content.tvTotal.setText("Rp. " + WidgetUtil.formatDecimal("" + item.amount));
                    // The formatted time has its spaces turned into line breaks, so a value
                    // holding a date and a time prints on two lines.
                    content.tvDate.setText(DateUtil.getCurrentTime(item.trxDatetimeUtc).replace(" ", "\n"));
                    // A final balance of zero hides both the balance value and its "Saldo Akhir"
                    // label; the text below is set either way.
                    if (item.balanceValueAfter == 0) {
                        content.tvBalance.setVisibility(View.GONE);
                        content.tvHolderRecent.setVisibility(View.GONE);
                    } else {
                        content.tvBalance.setVisibility(View.VISIBLE);
                        content.tvHolderRecent.setVisibility(View.VISIBLE);
                    }
                    content.tvHolderRecent.setText("Saldo Akhir");
                    content.tvBalance.setText("Rp. " + WidgetUtil.formatDecimal("" + item.balanceValueAfter));
                } else if (item.trxType.equalsIgnoreCase("BONUS")) {
                    content.ivReciept.setVisibility(View.VISIBLE);
                    content.ivPrint.setVisibility(View.GONE);
                    content.ivComplain.setVisibility(View.GONE);
                    if (item.infoPrintable.isEmpty()) {
                        content.ivReciept.setVisibility(View.GONE);
                    }
                    content.tvTitle.setText("BONUS" + "\n" + item.description);
                    content.tvHolderPrice.setText("Bonus");
                    content.tvTotal.setText("Rp. " + WidgetUtil.formatDecimal("" + item.amount));
                    content.tvDate.setText(DateUtil.getCurrentTime(item.trxDatetimeUtc).replace(" ", "\n"));
                    if (item.balanceValueAfter == 0) {
                        content.tvBalance.setVisibility(View.GONE);
                        content.tvHolderRecent.setVisibility(View.GONE);
                    } else {
                        content.tvBalance.setVisibility(View.VISIBLE);
                        content.tvHolderRecent.setVisibility(View.VISIBLE);
                    }
                    content.tvHolderRecent.setText("Saldo Akhir");
                    content.tvBalance.setText("Rp. " + WidgetUtil.formatDecimal("" + item.balanceValueAfter));
                } else if (item.trxType.equalsIgnoreCase("TOPUP")) {
                    content.ivPrint.setVisibility(View.GONE);
                    content.ivReciept.setVisibility(View.VISIBLE);
                    content.ivComplain.setVisibility(View.VISIBLE);
                    content.tvTitle.setText(item.description);
                    content.tvHolderPrice.setText("Deposit");
                    content.tvTotal.setText("Rp. " + WidgetUtil.formatDecimal("" + item.amount));
                    content.tvDate.setText(DateUtil.getCurrentTime(item.trxDatetimeUtc).replace(" ", "\n"));
                    content.tvHolderRecent.setText("Saldo Akhir");
                    content.tvBalance.setText("Rp. " + WidgetUtil.formatDecimal("" + item.balanceValueAfter));
                    content.tvBalance.setVisibility(View.VISIBLE);
                    content.tvHolderRecent.setVisibility(View.VISIBLE);
                } else if (item.trxType.equalsIgnoreCase("PURCHASE") || item.trxType.equalsIgnoreCase("PAYMENT") || item.trxType.equalsIgnoreCase("INQUIRY")) {
                    if (item.trxType.equalsIgnoreCase("INQUIRY")) {
                        content.tvTitle.setText("TAGIHAN" + "\n" + item.description);
                        content.ivReciept.setVisibility(View.GONE);
                    } else {
                        content.tvTitle.setText(item.description);
                        content.ivReciept.setVisibility(View.VISIBLE);
                    }
                    content.ivPrint.setVisibility(View.VISIBLE);
                    content.ivComplain.setVisibility(View.VISIBLE);
                    content.tvHolderPrice.setText("Harga");
                    content.tvTotal.setText("Rp. " + WidgetUtil.formatDecimal("" + item.amount));
                    content.tvDate.setText(DateUtil.getCurrentTime(item.trxDatetimeUtc).replace(" ", "\n"));
                    if (item.balanceValueAfter == 0) {
                        content.tvBalance.setVisibility(View.GONE);
                        content.tvHolderRecent.setVisibility(View.GONE);
                    } else {
                        content.tvBalance.setVisibility(View.VISIBLE);
                        content.tvHolderRecent.setVisibility(View.VISIBLE);
                    }
                    content.tvHolderRecent.setText("Saldo Akhir");
                    content.tvBalance.setText("Rp. " + WidgetUtil.formatDecimal("" + item.balanceValueAfter));
                } else if (item.trxType.equalsIgnoreCase("GIRO")) {
                    content.ivReciept.setVisibility(View.VISIBLE);
                    content.ivPrint.setVisibility(View.VISIBLE);
                    content.ivComplain.setVisibility(View.VISIBLE);
                    content.tvTitle.setText(item.description);
                    content.tvDate.setText(DateUtil.getCurrentTime(item.trxDatetimeUtc).replace(" ", "\n"));
                    if (item.amount != null) {
                        content.tvHolderPrice.setText("Total");
                        content.tvTotal.setText("Rp. " + WidgetUtil.formatDecimal("" + item.amount));
                    }else {
                        content.tvTotal.setText("");
                    }
                    if (item.balanceValueAfter != null) {
                        content.tvHolderRecent.setText("Saldo Akhir");
                        content.tvBalance.setText("Rp. " + WidgetUtil.formatDecimal("" + item.balanceValueAfter));
                        content.tvBalance.setVisibility(View.VISIBLE);
                        content.tvHolderRecent.setVisibility(View.VISIBLE);
                    } else {
                        content.tvBalance.setText("");
                        content.tvHolderRecent.setVisibility(View.GONE);
                        content.tvBalance.setVisibility(View.GONE);
                    }
                } else if (item.trxType.equalsIgnoreCase("PACKET")) {
                    content.ivReciept.setVisibility(View.VISIBLE);
                    content.ivPrint.setVisibility(View.VISIBLE);
                    content.ivComplain.setVisibility(View.VISIBLE);
                    content.tvTitle.setText(item.description);
                    content.tvDate.setText(DateUtil.getCurrentTime(item.trxDatetimeUtc).replace(" ", "\n"));
                    if (item.amount != null) {
                        content.tvHolderPrice.setText("Total");
                        content.tvTotal.setText("Rp. " + WidgetUtil.formatDecimal("" + item.amount));
                    }else {
                        content.tvTotal.setText("");
                    }
                    if (item.balanceValueAfter != null) {
                        content.tvHolderRecent.setText("Saldo Akhir");
                        content.tvBalance.setText("Rp. " + WidgetUtil.formatDecimal("" + item.balanceValueAfter));
                        content.tvBalance.setVisibility(View.VISIBLE);
                        content.tvHolderRecent.setVisibility(View.VISIBLE);
                    } else {
                        content.tvBalance.setText("");
                        content.tvHolderRecent.setVisibility(View.GONE);
                        content.tvBalance.setVisibility(View.GONE);
                    }
                } else {
                    // Any other type gets no icons and uses the "Harga" label, and hides that
                    // label too when there is no amount.
                    content.tvTitle.setText(item.description);
                    content.tvDate.setText(DateUtil.getCurrentTime(item.trxDatetimeUtc).replace(" ", "\n"));
                    if (item.amount != null) {
                        content.tvHolderPrice.setText("Harga");
                        content.tvTotal.setText("Rp. " + WidgetUtil.formatDecimal("" + item.amount));
                    }else {
                        content.tvTotal.setText("");
                        // Only this branch hides tvHolderPrice; every bind shows it again first.
                        content.tvHolderPrice.setVisibility(View.GONE);
                    }
                    if (item.balanceValueAfter != null) {
                        content.tvHolderRecent.setText("Saldo Akhir");
                        content.tvBalance.setText("Rp. " + WidgetUtil.formatDecimal("" + item.balanceValueAfter));
                        content.tvBalance.setVisibility(View.VISIBLE);
                        content.tvHolderRecent.setVisibility(View.VISIBLE);
                    } else {
                        content.tvBalance.setText("");
                        content.tvBalance.setVisibility(View.GONE);
                        content.tvHolderRecent.setVisibility(View.GONE);
                    }
                    content.ivReciept.setVisibility(View.GONE);
                    content.ivPrint.setVisibility(View.GONE);
                    content.ivComplain.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Returns the raw entry, which is null for the footer; an index outside the list throws
     * IndexOutOfBoundsException.
     */
    public HistoryResponse.Data getItemPosition(int position) {
        return items.get(position);
    }

    /**
     * isLoadMore false replaces the list and true appends to it; isAddFooter then adds the footer
     * row. A footer already in the list stays where it is, so appending after it leaves the null
     * before the new page unless removeFooter runs first. A null history leaves the list as is,
     * yet itemCount is still refreshed and the view notified. Example: a first page of 10 with
     * isAddFooter gives 11 entries and itemCount 11.
     */
    public void addItem(ArrayList<HistoryResponse.Data> history, boolean isLoadMore, boolean isAddFooter) {
        if (history != null) {
            if (!isLoadMore) items.clear();
            items.addAll(history);
            if (isAddFooter) addFooter();
        }
        itemCount = items.size();
        notifyDataSetChanged();
    }

    /**
     * Empties the list but leaves itemCount and the loading flag as they were.
     */
    public void clearAdapter() {
        items.clear();
        notifyDataSetChanged();
    }


}
