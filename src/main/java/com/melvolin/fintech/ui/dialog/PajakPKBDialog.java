/*
 * Collects vehicle tax inquiry input: three vehicle number parts, engine number, phone, ID card
 * number and email, with a read-only product name and a hidden product code. Callers set the
 * title, icon, product and button callbacks before showing it, and onCreate copies them into the
 * views. The confirm button checks that all seven inputs are filled and then passes the product
 * code and the seven values joined by "|" to an InputDialogListener. The cancel button sends the
 * same joined string without any check.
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
import com.melvolin.fintech.util.Log;
import com.melvolin.fintech.util.WidgetUtil;

public class PajakPKBDialog extends Dialog {

	private TextView tvTitle, etProductCode ;
	private EditText etProductName ;
	/**
	 * Public so callers can read or prefill the inputs directly once onCreate has bound them; they
	 * are null before the first show.
	 */
	public EditText etNomorKendaraan1, etNomorKendaraan2, etNomorKendaraan3, etMesin, etHp, etKtp, etEmail ;
	private ImageView ivIcon ;
	
	/**
	 * A value of 0 means no icon and the layout image is kept; the strings default to "" so the
	 * textFilled checks in onCreate skip values that were never set.
	 */
	private int resIcon ;
	private String title = "" ;
	private String nomorKendaraan1 = "" ;
	private String nomorKendaraan2 = "" ;
	private String nomorKendaraan3 = "" ;
	private String mesin = "" ;
	private String hp = "" ;
	private String ktp = "" ;
	private String email = "" ;
	private String productCode = "" ;
	private String productName = "" ;
	private String txtBtnPositive = "" ;
	private String txtBtnNegative = "";
	private Button btnBuy , btnCancel;
		
	private InputDialogListener positiveListener ;
	private InputDialogListener negativeListener ;
	

	public PajakPKBDialog(Context context) {
		super(context);
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_pajak_pkb);

		ivIcon = findViewById(R.id.iv_icon);
		tvTitle = findViewById(R.id.tv_title);
		etNomorKendaraan1 = findViewById(R.id.et_nomor_kendaraan_1);
		etNomorKendaraan2 = findViewById(R.id.et_nomor_kendaraan_2);
		etNomorKendaraan3 = findViewById(R.id.et_nomor_kendaraan_3);
		etMesin = findViewById(R.id.et_mesin);
		etKtp = findViewById(R.id.et_ktp);
		etHp = findViewById(R.id.et_hp);
		etEmail = findViewById(R.id.et_email);

		etProductName = findViewById(R.id.et_product_name);
		etProductCode = findViewById(R.id.et_product_code);
		
		// Product name and code are display only: disabled and not focusable so the user cannot
		// edit them.
		etProductName.setEnabled(false);
		etProductName.setFocusable(false);
		
		etProductCode.setEnabled(false);
		etProductCode.setFocusable(false);
		
		btnBuy = findViewById(R.id.btn_buy);
		btnBuy.setEnabled(true);

		btnCancel = findViewById(R.id.btn_cancel);

		// The code view is hidden but still holds productCode, and its text is what both listeners
		// receive.
		etProductCode.setVisibility(View.GONE);

		try{
			if(resIcon != 0)
				ivIcon.setImageResource(resIcon);
			
			// Only a null check, unlike the other fields, so an empty product name clears the
			// layout text.
			if(productName != null)
				etProductName.setText(productName);

			if(WidgetUtil.textFilled(title))
				tvTitle.setText(title);

			if(WidgetUtil.textFilled(nomorKendaraan1))
				etNomorKendaraan1.setText(nomorKendaraan1);

			if(WidgetUtil.textFilled(nomorKendaraan2))
				etNomorKendaraan2.setText(nomorKendaraan2);

			if(WidgetUtil.textFilled(nomorKendaraan3))
				etNomorKendaraan3.setText(nomorKendaraan3);

			if(WidgetUtil.textFilled(mesin))
				etMesin.setText(mesin);

			if(WidgetUtil.textFilled(ktp))
				etKtp.setText(ktp);

			if(WidgetUtil.textFilled(hp))
				etHp.setText(hp);

			if(WidgetUtil.textFilled(email))
				etEmail.setText(email);


			if(WidgetUtil.textFilled(productCode))
				etProductCode.setText(productCode);

			// positive action
			if(positiveListener != null){
				// The button text is applied only when a positive listener exists; without one the
				// button keeps its layout text and has no handler.
				btnBuy.setText(txtBtnPositive);
				btnBuy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						boolean isIncomplete = false;

						// Checks stop at the first empty field in this order; an incomplete form
						// just makes the click do nothing, with no message and no callback.
						if (!WidgetUtil.textFilled(etNomorKendaraan1.getText().toString()))
							isIncomplete = true;
						else if (!WidgetUtil.textFilled(etNomorKendaraan2.getText().toString()))
							isIncomplete = true;
						else if (!WidgetUtil.textFilled(etNomorKendaraan3.getText().toString()))
							isIncomplete = true;
						else if (!WidgetUtil.textFilled(etMesin.getText().toString()))
							isIncomplete = true;
						else if (!WidgetUtil.textFilled(etHp.getText().toString()))
							isIncomplete = true;
						else if (!WidgetUtil.textFilled(etKtp.getText().toString()))
							isIncomplete = true;
						else if (!WidgetUtil.textFilled(etEmail.getText().toString()))
							isIncomplete = true;

						if (isIncomplete)
							return;

						// Fields are joined in a fixed order with "|", e.g. inputs A to G give
						// "A|B|C|D|E|F|G"; the receiving listener depends on this order.
						String infoQuery = etNomorKendaraan1.getText().toString() + "|" +
										   etNomorKendaraan2.getText().toString() + "|" +
										   etNomorKendaraan3.getText().toString() + "|" +
										   etMesin.getText().toString() + "|" +
										   etHp.getText().toString() + "|" +
										   etKtp.getText().toString() + "|" +
										   etEmail.getText().toString() ;

						Log.d(PajakPKBDialog.class.getSimpleName(), infoQuery);
						// The joined string goes into the parameter named customerId, and the
						// product code comes from the hidden code view.
						positiveListener.onClick(PajakPKBDialog.this, v, etProductCode.getText().toString(), infoQuery);

					}
				});
			}
			
			// negative action
			if(negativeListener != null){
				btnCancel.setText(txtBtnNegative);
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(negativeListener != null) {

							// No validation here, so empty inputs give empty segments, e.g. all
							// blank yields "||||||".
							String infoQuery = etNomorKendaraan1.getText().toString() + "|" +
									etNomorKendaraan2.getText().toString() + "|" +
									etNomorKendaraan3.getText().toString() + "|" +
									etMesin.getText().toString() + "|" +
									etHp.getText().toString() + "|" +
									etKtp.getText().toString() + "|" +
									etEmail.getText().toString();

							negativeListener.onClick(PajakPKBDialog.this, v, etProductCode.getText().toString(), infoQuery);

						}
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
		// The window layout is set after super.show() so the dialog fills the width and wraps its
		// height.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
	}

	public void setResIcon(int resIcon) {
		this.resIcon = resIcon;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	public void setProductCode(String productCode){
		this.productCode = productCode;
	}

	public void setProductName(String productName){
		this.productName = productName;
	}
	
	public void setButtonPositive(String text, InputDialogListener listener){
		this.txtBtnPositive = text;
		this.positiveListener = listener;
	}
	
	public void setButtonNegative(String text, InputDialogListener listener){
		this.txtBtnNegative = text;
		this.negativeListener = listener;
	}
	
	public interface OnClickListener {
		void onClick(Dialog dialog, View view);
	}

	public interface InputDialogListener{
		/**
		 * productCode is the hidden code view's text and customerId is the pipe-joined input
		 * string built by the button handlers.
		 */
		void onClick(Dialog dialog, View view, String productCode, String customerId);

	}

}
