/*
 * Shows one deposit record from the history response as a full-width dialog and can hand a bitmap
 * of its receipt panel to a caller. setupDetail and setOnClickListener only store values. The
 * views are filled in onCreate, which runs on the first show, so the detail must be set before
 * that. The receipt button captures the panel when tapped, and the dismiss button closes the
 * dialog.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melvolin.fintech.R;
import com.melvolin.fintech.network.response.HistoryResponse;
import com.melvolin.fintech.util.WidgetUtil;

public class DepositDialog extends Dialog {
    private Button btnDismiss;
    private LinearLayout btnReciept;
    private LinearLayout recieptLayout;

    private HistoryResponse.Data detail;

    private RecieptListener onClickListener;

    private TextView tvTransactionCode, tvAgent, tvDate,
            tvStartBalance, tvNominal, tvLastBalance;

    public DepositDialog(@NonNull Context context) { super(context); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_deposit_detail);

        btnReciept = findViewById(R.id.btn_reciept);
        // recieptLayout is assigned a few lines below, before any tap can arrive. The bitmap is
        // made even when no listener is set and is then dropped.
        btnReciept.setOnClickListener(v -> {
            Bitmap bitmap = WidgetUtil.viewToBitmap(recieptLayout);

            if (onClickListener != null) {
                onClickListener.onSourceReady(DepositDialog.this, v, bitmap);
            }
        });

        tvTransactionCode = findViewById(R.id.tv_trx_code);
        tvDate = findViewById(R.id.tv_date);
        tvAgent = findViewById(R.id.tv_agent);
        tvStartBalance = findViewById(R.id.tv_start_balance);
        tvNominal = findViewById(R.id.tv_nominal);
        tvLastBalance = findViewById(R.id.tv_last_balance);

        recieptLayout = findViewById(R.id.reciept_panel);

        btnDismiss = findViewById(R.id.btn_dismiss);
        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Amounts are turned into strings with "" + value before formatting and get an "Rp. "
        // prefix. Any exception stops the remaining fields and is only printed, leaving the dialog
        // open with partial text.
        try{
            if (detail != null) {
                tvDate.setText(detail.trxDatetime);
                tvTransactionCode.setText(detail.trxCode);
                tvAgent.setText(detail.agentId);
                tvStartBalance.setText("Rp. " +  WidgetUtil.formatDecimal("" + detail.balanceValueBefore));
                tvNominal.setText("Rp. " + WidgetUtil.formatDecimal("" + detail.amount));
                tvLastBalance.setText("Rp. " + WidgetUtil.formatDecimal("" + detail.balanceValueAfter));
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public void show() {
        super.show();

        // Set after super.show so this is the last layout applied to the shown window. Width fills
        // the parent and height wraps the content.
        ViewGroup.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setLayout(params.width, params.height);
    }

    public void setupDetail(HistoryResponse.Data data) {
        this.detail = data;
    }

    public void setOnClickListener(RecieptListener listener) {
        this.onClickListener = listener;
    }

    public interface RecieptListener {
        void onSourceReady(Dialog dialog, View view, Bitmap bitmap);
    }
}
