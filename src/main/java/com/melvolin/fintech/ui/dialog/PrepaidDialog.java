/*
 * Confirms a prepaid purchase by showing a title, icon, phone number, product name and product
 * code, with buy and cancel buttons. Callers set these values and listeners before show();
 * onCreate copies each non-empty value into its view. The phone and code views are made read-only.
 * Taps go to the nested OnClickListener with this dialog.
 */
package com.melvolin.fintech.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvolin.fintech.R;
import com.melvolin.fintech.util.WidgetUtil;

public class PrepaidDialog extends Dialog {

	private TextView tvTitle ;
	private TextView etProductCode, etProductName ;
	/**
	 * Public so callers can read the number after onCreate; it is null before the first show.
	 */
	public EditText etPhoneNumber ;
	private ImageView ivIcon ;

	private int resIcon ;
	private String title = "" ;
	private String phoneNumber = "" ;
	private String productName = "" ;
	private String productCode = "" ;
	private String txtBtnPositive = "" ;
	private String txtBtnNegative = "";
	private Button btnBuy , btnCancel;
	private boolean isEditable = false ;

	private OnClickListener positiveListener ;
	private OnClickListener negativeListener ;

	public PrepaidDialog(Context context) {
		super(context);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_prepaid);

		ivIcon = findViewById(R.id.iv_icon);
		tvTitle = findViewById(R.id.tv_title);
		etPhoneNumber = findViewById(R.id.et_fax);


		// Disabled and not focusable, so the number is shown but cannot be edited.
		etPhoneNumber.setEnabled(false);
		etPhoneNumber.setFocusable(false);

		etProductCode = findViewById(R.id.et_product_code) ;
		etProductName = findViewById(R.id.et_product_name) ;

		etProductCode.setEnabled(false);
		etProductCode.setFocusable(false);

		btnBuy = findViewById(R.id.btn_buy);
		btnCancel = findViewById(R.id.btn_cancel);

		try{
			if(resIcon != 0)
				ivIcon.setImageResource(resIcon);

			// Empty or never-set strings leave the layout's own text, since the fields start as ""
			// and textFilled guards each copy.
			if(WidgetUtil.textFilled(title))
				tvTitle.setText(title);

			if(WidgetUtil.textFilled(phoneNumber))
				etPhoneNumber.setText(phoneNumber);

			if(WidgetUtil.textFilled(productName))
				etProductName.setText(productName);

			if(WidgetUtil.textFilled(productCode))
				etProductCode.setText(productCode);


			// positive action
			if(positiveListener != null){
				// Buttons are wired only when their listener was set before the first show;
				// otherwise a tap has no handler here.
				btnBuy.setText(txtBtnPositive);
				btnBuy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						positiveListener.onClick(PrepaidDialog.this, v);
					}
				});
			}

			// negative action
			if(negativeListener != null){
				btnCancel.setText(txtBtnNegative);
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(negativeListener != null)
							negativeListener.onClick(PrepaidDialog.this, v);
					}
				});
			}

		} catch (Exception e){
			e.printStackTrace();
		}
	}


	@Override
	public void show() {
		super.show();
		// Sized after super.show() so the window fills the width and wraps its content height.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
	}

	public void setResIcon(int resIcon) {
		this.resIcon = resIcon;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPhoneNumber(String phoneNumber){
		this.phoneNumber = phoneNumber;
	}

	public void setProductName(String productName){
		this.productName = productName;
	}

	public void setProductCode(String productCode){
		this.productCode = productCode ;
	}

	public void setButtonPositive(String text, OnClickListener listener){
		this.txtBtnPositive = text;
		this.positiveListener = listener;
	}

	public void setButtonNegative(String text, OnClickListener listener){
		this.txtBtnNegative = text;
		this.negativeListener = listener;
	}

	public void setBillerEditable(){
		isEditable = true ;
	}

	public interface OnClickListener {
		void onClick(Dialog dialog, View view);
	}

}
