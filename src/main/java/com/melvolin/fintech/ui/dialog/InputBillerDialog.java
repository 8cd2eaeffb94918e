/*
 * Collects a number for a biller product in a dialog and returns it, with the product code, to a
 * caller. Setters store the icon, title, number, product code and name, and the two buttons.
 * onCreate reads them on the first show, so they must be set before it. The number field drives
 * the buy button through a text watcher: empty text disables it and any text enables it. Both
 * buttons report the hidden product code and the current number to their listener, which receives
 * the dialog and must dismiss it itself.
 */
package com.melvolin.fintech.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melvolin.fintech.R;
import com.melvolin.fintech.util.WidgetUtil;

public class InputBillerDialog extends Dialog {
    private int resIcon;
    private ImageView ivIcon;
    private TextView tvTitle;

    /**
     * Defaults are empty strings rather than null, so productName is set as empty text unless a
     * value is given.
     */
    private String title = "";
    private String phoneNumber = "";
    private String productCode = "";
    private String productName = "";

    private Button btnBuy, btnCancel;

    private InputDialogListener positiveListener;
    private InputDialogListener negativeListener;

    /**
     * Public, so callers can read or change the number directly. Any change goes through the
     * watcher and updates the buy button.
     */
    public EditText etPhoneNumber;

    private TextView etProductCode;
    private EditText etProductName;

    private String txtBtnPositive = "";
    private String txtBtnNegative = "";

    public InputBillerDialog(@NonNull Context context) { super(context); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_prepaid);

        ivIcon = findViewById(R.id.iv_icon);
        tvTitle = findViewById(R.id.tv_title);

        etPhoneNumber = findViewById(R.id.et_fax);
        etPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // btnBuy is assigned further down in onCreate, but it is already set by the time
                // any typing happens. A programmatic setText before that would throw.
                if(s.length() == 0){
                    btnBuy.setEnabled(false);
                } else {
                    btnBuy.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Product name and code are display only. They are disabled and not focusable, so the user
        // cannot edit them.
        etProductName = findViewById(R.id.et_product_name);
        etProductName.setEnabled(false);
        etProductName.setFocusable(false);

        etProductCode = findViewById(R.id.et_product_code);
        etProductCode.setEnabled(false);
        etProductCode.setFocusable(false);

        btnBuy = findViewById(R.id.btn_buy);
        // The button is disabled before the prefilled number is set below, and that setText
        // enables it again through the watcher.
        btnBuy.setEnabled(false);

        btnCancel = findViewById(R.id.btn_cancel);

        // The code field is hidden, yet its text is still what both listeners receive as
        // productCode.
        etProductCode.setVisibility(View.GONE);

        try{
            if(resIcon != 0)
                ivIcon.setImageResource(resIcon);

            // Only null is skipped here, so an empty name clears the field, unlike the title,
            // number and code, which go through textFilled.
            if(productName != null)
                etProductName.setText(productName);

            if(WidgetUtil.textFilled(title))
                tvTitle.setText(title);

            // Setting the number goes through the watcher. A prefilled "12345" enables the buy
            // button, while no prefill leaves it disabled until the user types.
            if(WidgetUtil.textFilled(phoneNumber))
                etPhoneNumber.setText(phoneNumber);

            if(WidgetUtil.textFilled(productCode))
                etProductCode.setText(productCode);

            // Without a positive listener, the buy button keeps its layout text and has no click
            // handler, even when it is enabled.
            if(positiveListener != null){
                btnBuy.setText(txtBtnPositive);
                btnBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both strings are read at click time, so the listener gets what the
                        // fields hold when tapped.
                        positiveListener.onClick(InputBillerDialog.this, v, etProductCode.getText().toString(), etPhoneNumber.getText().toString());
                    }
                });
            }

            if(negativeListener != null){
                btnCancel.setText(txtBtnNegative);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This repeats the null check done above, and it also covers the
                        // field being changed after onCreate.
                        if (negativeListener != null) {
                            negativeListener.onClick(InputBillerDialog.this, v, etProductCode.getText().toString(), etPhoneNumber.getText().toString());
                        }
                    }
                });
            }
        } catch (Exception exc){
            exc.printStackTrace();
        }
    }

    public void show() {
        super.show();

        // Resizes the shown window to full width and to the height of its content.
        ViewGroup.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setLayout(params.width, params.height);
    }

    public void setResIcon(int resIcon) {
        this.resIcon = resIcon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setButtonPositive(String title, InputDialogListener listener) {
        this.txtBtnPositive = title;
        this.positiveListener = listener;
    }

    public void setButtonNegative(String title, InputDialogListener listener) {
        this.txtBtnNegative = title;
        this.negativeListener = listener;
    }

    public interface InputDialogListener{
        void onClick(Dialog dialog, View view, String productCode, String phoneNumber);
    }

    public interface OnClickListener{
        void onClick(Dialog dialog, View view);
    }
}
