/*
 * Shows a receipt-style detail for either a history record or a transaction result, and can pass a
 * bitmap of the receipt panel to a caller. The two setupDetail overloads only store their
 * argument. onCreate, run on the first show, fills the views from whichever is set. If both are
 * set, the transaction block runs last and overwrites the shared fields, while the terminal line
 * and customer text stay from the history record. The close icon dismisses the dialog, and the
 * receipt button sends the captured panel to the listener.
 */
package com.melvolin.fintech.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melvolin.fintech.R;
import com.melvolin.fintech.network.response.HistoryResponse;
import com.melvolin.fintech.network.response.TransactionResponse;
import com.melvolin.fintech.util.WidgetUtil;

public class HistoryDetailDialog extends Dialog {
    private static final String TAG = HistoryDetailDialog.class.getSimpleName();

    private Button btnReciept;
    private LinearLayout recieptLayout;

    private ImageView ivClose;

    private HistoryResponse.Data detail;
    private TransactionResponse.Data transaction;

    private RecieptListener onClickListener;

    private TextView tvHistoryId, tvPlatform;
    private TextView tvDate, tvProductName, tvInfo,
            tvAdmin, tvPrice, tvTotal, tvCustomer,
            tvCustomerTitle, tvBillerNumber;

    public HistoryDetailDialog(@NonNull Context context) { super(context); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_history_detail);

        tvHistoryId = findViewById(R.id.tv_history_id);
        tvPlatform = findViewById(R.id.tv_platform);

        btnReciept = findViewById(R.id.btn_reciept);
        // The capture happens at tap time, so it shows the panel as currently filled. With no
        // listener set, the bitmap is made and discarded.
        btnReciept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = WidgetUtil.viewToBitmap(recieptLayout);

                if (onClickListener != null) {
                    onClickListener.onSourceReady(HistoryDetailDialog.this, v, bitmap);
                }
            }
        });

        tvDate = findViewById(R.id.tv_date);
        tvBillerNumber = findViewById(R.id.tv_biller_number);
        tvProductName = findViewById(R.id.tv_product_name);
        tvInfo = findViewById(R.id.tv_info);
        tvAdmin = findViewById(R.id.tv_admin_pay);
        tvPrice = findViewById(R.id.tv_price);
        tvTotal = findViewById(R.id.tv_total);
        tvCustomer = findViewById(R.id.tv_customer);
        tvCustomerTitle = findViewById(R.id.tv_customer_title);

        recieptLayout = findViewById(R.id.reciept_panel);

        ivClose = findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Every field is read without a null check. One null value, such as trxCode or
        // infoPrintable, throws and leaves the later views with their layout text. The exception
        // is only printed.
        try{
            if(detail != null){
                tvHistoryId.setText("TXID:" + detail.trxCode.toUpperCase());
                tvPlatform.setText("TERMINAL: " + detail.appInfo);
                tvCustomer.setText(detail.customerName + " - " + detail.customerPhoneNumber);
                tvDate.setText(detail.trxDatetime);
                tvBillerNumber.setText(detail.trxBillNumber);
                tvProductName.setText(detail.description);
                // Pipes become line breaks, so "A|B|C" shows as three lines.
                tvInfo.setText(detail.infoPrintable.replace("|", "\n"));
                // Each amount is concatenated to a string before formatDecimal and prefixed with
                // "Rp. ". fee fills the admin row and amount fills the total.
                tvPrice.setText("Rp. " + WidgetUtil.formatDecimal("" + detail.nominal));
                tvAdmin.setText("Rp. " + WidgetUtil.formatDecimal("" + detail.fee));
                tvTotal.setText("Rp. " + WidgetUtil.formatDecimal("" + detail.amount));
            }
            // The transaction path hides both customer views and does not touch tvPlatform.
            if (transaction != null) {
                tvHistoryId.setText("Kode Transaksi: " + transaction.trxCode.toUpperCase());
                tvCustomerTitle.setVisibility(View.GONE);
                tvCustomer.setVisibility(View.GONE);
                tvDate.setText(transaction.dateTime);
                tvBillerNumber.setText(transaction.billerNumber);
                tvProductName.setText(transaction.productName);
                tvInfo.setText(transaction.info.replace("|", "\n"));
                tvPrice.setText("Rp. " + WidgetUtil.formatDecimal("" + transaction.nominal));
                tvAdmin.setText("Rp. " + WidgetUtil.formatDecimal("" + transaction.fee));
                tvTotal.setText("Rp. " + WidgetUtil.formatDecimal("" + transaction.total));
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public void show() {
        super.show();

        // After super.show, the window is resized to full width and to the height of its content.
        ViewGroup.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setLayout(params.width, params.height);
    }

    /**
     * The overload is picked by the static argument type. Each keeps its own field, so setting one
     * does not clear the other.
     */
    public void setupDetail(HistoryResponse.Data data){
        this.detail = data;
    }

    public void setupDetail(TransactionResponse.Data transaction){
        this.transaction = transaction;
    }

    public void setOnClickListener(RecieptListener listener){
        this.onClickListener = listener;
    }

    public interface RecieptListener{
        void onSourceReady(Dialog dialog, View view, Bitmap bitmap);
    }
}
