/*
 * Builds a reusable message dialog with an optional title, message, icon and up to three buttons.
 * Every setter only stores a value. onCreate, which runs on the first show, reads them all at
 * once, so configuration must come before that show, and later setter calls do not change the
 * views. A button appears only when a listener was given. Its listener receives the dialog so it
 * can dismiss it, because the dialog never dismisses itself on a click.
 */
package com.melvolin.fintech.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melvolin.fintech.R;
import com.melvolin.fintech.listener.DialogClickListener;

public class GeneralDialog extends Dialog {
    /**
     * Only the value "info" has an effect, which is to left-align the message.
     */
    private String tag = null;

    private ImageView ivIcon;
    private TextView tvTitle;
    private TextView tvMessage;
    private Button btnPositive;
    private Button btnNegative;
    private Button btnNeutral;

    private Drawable drawable;
    private String title;
    private String message;

    private String txtBtnPositive;
    private DialogClickListener positiveListener;

    private String txtBtnNegative;
    private DialogClickListener negativeListener;

    private String txtBtnNeutral;
    private DialogClickListener neutralListener;

    /**
     * A drawable resource id. 0 means no icon, so the icon view keeps its layout visibility.
     */
    private int icon;

    public GeneralDialog(@NonNull Context context) {
        super(context);
    }

    public void setTag(String tag){
        this.tag = tag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_general);

        ivIcon = findViewById(R.id.iv_icon);
        tvTitle = findViewById(R.id.tv_title);
        tvMessage = findViewById(R.id.tv_message);
        btnPositive = findViewById(R.id.btn_positive);
        btnNegative = findViewById(R.id.btn_negative);
        btnNeutral = findViewById(R.id.btn_neutral);

        // Any exception in this block is printed and the rest of the setup is skipped, so later
        // buttons and the icon may stay unset.
        try{
            // A null or empty title removes the title view from the layout. A null or empty
            // message leaves whatever text the layout already holds.
            if(title != null && !title.isEmpty())
                tvTitle.setText(title);
            else
                tvTitle.setVisibility(View.GONE);

            if(message != null && !message.isEmpty())
                tvMessage.setText(message);

            // Button text is applied only together with a listener, so a title with a null
            // listener shows nothing.
            if(positiveListener != null){
                btnPositive.setVisibility(View.VISIBLE);
                btnPositive.setText(txtBtnPositive);
                btnPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        positiveListener.onClick(GeneralDialog.this, v);
                    }
                });
            }

            if(negativeListener != null){
                btnNegative.setVisibility(View.VISIBLE);
                btnNegative.setText(txtBtnNegative);
                btnNegative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        negativeListener.onClick(GeneralDialog.this, v);
                    }
                });
            }

            if(neutralListener != null){
                btnNeutral.setVisibility(View.VISIBLE);
                btnNeutral.setText(txtBtnNeutral);
                btnNeutral.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        neutralListener.onClick(GeneralDialog.this, v);
                    }
                });
            }

            if(icon != 0){
                ivIcon.setVisibility(View.VISIBLE);
                ivIcon.setImageResource(icon);
            }

            if(tag != null){
                if(tag.equals("info")){
                    tvMessage.setGravity(Gravity.LEFT);
                }
            }

        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public void show() {
        super.show();

        ViewGroup.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setLayout(params.width, params.height);
    }

    public void setDrawable(Drawable drawable){
        this.drawable = drawable;
    }

    /**
     * With a String argument this overload is chosen over Dialog.setTitle(CharSequence), so the
     * text goes to tvTitle instead of the window title, which the no-title feature removes anyway.
     */
    public void setTitle(String title){
        this.title = title;
    }

    public void setMessage(String message){
        this.message = message;
    }

    public void setButtonPositive(String title, DialogClickListener listener){
        this.txtBtnPositive = title;
        this.positiveListener = listener;
    }

    public void setButtonNegative(String title, DialogClickListener listener){
        this.txtBtnNegative = title;
        this.negativeListener = listener;
    }

    public void setButtonNeutral(String title, DialogClickListener listener){
        this.txtBtnNeutral = title;
        this.neutralListener = listener;
    }

    public void setIcon(int icon){
        this.icon = icon;
    }
}
