/*
 * Shows a transaction inquiry for the user to confirm, filled from a TransactionResponse.Data and
 * optional icon, title, button and print settings. Callers store these through setters, and
 * onCreate reads them once to bind the layout. Prices are parsed to integers and formatted with
 * WidgetUtil. The info text has its pipe separators turned into line breaks, and the customer name
 * is partly masked for some product ids. Button taps go to DialogClickListener callbacks with this
 * dialog. Share captures the receipt panel as a bitmap and print is passed to its listener, and
 * the entered customer name and phone are read back through getters.
 */
package com.melvolin.fintech.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvolin.fintech.R;
import com.melvolin.fintech.listener.DialogClickListener;
import com.melvolin.fintech.network.response.TransactionResponse;
import com.melvolin.fintech.util.Log;
import com.melvolin.fintech.util.Util;
import com.melvolin.fintech.util.WidgetUtil;

public class InquiryDialog extends Dialog implements android.view.View.OnClickListener {

	private final static String TAG = InquiryDialog.class.getSimpleName();
	private TextView tvTitle, tvNoCustomer, tvTrxInfo, tvProductCode ;
	private TextView tvPrice,tvAdminPay,tvTotal;
	private ImageView ivIcon ;
	
	/**
	 * These display settings are read only in onCreate, which runs the first time the dialog is
	 * shown, so each setter must be called before show() or its value never reaches the views.
	 */
	private Drawable resIcon ;
	private String title ;
	private String txtBtnPositive ;
	private String txtBtnNegative ;
	private Button btnBuy ;
	private Button btnCancel ;
		
	private DialogClickListener positiveListener ;
	private DialogClickListener negativeListener ;
	private DialogClickListener onPrintListener ;
	/**
	 * Supplies nominal, fee, total, info, billerNumber, productName and productId; when it is null
	 * every transaction field keeps its layout default.
	 */
	private TransactionResponse.Data response ;
	
	private TextView txCustomer ;
    private EditText etCustomerName ;
    private EditText etCustomerNumber ;
    private LinearLayout recieptPanel ;
    private ImageView btnPrint, btnShare ;

	public InquiryDialog(Context context) {
		super(context);
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_postpaid);

		tvNoCustomer = findViewById(R.id.tv_trx_no_customer);
		tvTrxInfo = findViewById(R.id.tv_trx_info);
		tvProductCode = findViewById(R.id.tv_trx_product_code);
		
		tvPrice = findViewById(R.id.tv_price);
		tvAdminPay = findViewById(R.id.tv_admin_pay);
		tvTotal = findViewById(R.id.tv_total);
		ivIcon = findViewById(R.id.iv_icon);
		tvTitle = findViewById(R.id.tv_title);
		btnBuy = findViewById(R.id.btn_buy);
		btnCancel = findViewById(R.id.btn_cancel);
        txCustomer = findViewById(R.id.tx_customer) ;
        etCustomerName = findViewById(R.id.et_customer_name) ;
        etCustomerNumber = findViewById(R.id.et_customer_phone) ;

        recieptPanel = findViewById(R.id.reciept_panel) ;
        btnPrint = findViewById(R.id.iv_print) ;
        btnShare = findViewById(R.id.iv_share) ;

        btnShare.setOnClickListener(this);
        btnPrint.setOnClickListener(this);

        // Share starts hidden and nothing here makes it visible again, so the share click handler
        // only runs if other code shows the icon. Print shows only with a print listener.
        btnShare.setVisibility(View.GONE);
        btnPrint.setVisibility(onPrintListener != null ? View.VISIBLE : View.GONE);

		// An exception anywhere in this block skips the rest of the setup; for example a null info
		// throws at the replace call, so price, fee and total are left unset.
		try{
			if(resIcon != null)
				ivIcon.setImageDrawable(resIcon);

			if(title != null && !title.isEmpty()){
				tvTitle.setText(title);
			}else{
				tvTitle.setVisibility(View.GONE);
			}
			
			// positive action
			if(positiveListener != null){
				// Each button is made visible and wired only when its listener was set; otherwise
				// it keeps whatever visibility the layout gives it.
				btnBuy.setVisibility(View.VISIBLE);
				btnBuy.setText(txtBtnPositive);
				btnBuy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						positiveListener.onClick(InquiryDialog.this, v);
					}
				});
			}
			
			// negative action
			if(negativeListener != null){
				btnCancel.setVisibility(View.VISIBLE);
				btnCancel.setText(txtBtnNegative);
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(negativeListener != null)
							negativeListener.onClick(InquiryDialog.this, v);
					}
				});
			}
			
			if(response != null){
				int nominalInt = 0 ;
                int feeInt = 0 ;
				
				// An empty string counts as 0, but any unparsable value resets both amounts: with
				// nominal "15000" and fee "2x", the nominal parses first and is then thrown back
				// to 0 together with the fee.
				try {
                    nominalInt = (!response.nominal.isEmpty()) ? Integer.parseInt(response.nominal) : 0 ;
                    feeInt =  (!response.fee.isEmpty()) ? Integer.parseInt(response.fee) : 0 ;
                } catch (NumberFormatException e) {
					nominalInt = 0 ;
                    feeInt = 0 ;
					e.printStackTrace();
				}
				
				// This plain pipe-to-newline form is what is shown for every product not matched
				// below.
				String content = response.info.replace("|", "\n") ;

                try{
                    Log.d(TAG, "product - " + response.productId + " " + response.productCode);
                    // for these products the customer name is partly masked
                    if(response.productId != null &&
                            (response.productId.equalsIgnoreCase("3008")
                                    || response.productId.equalsIgnoreCase("3007")
                                    || response.productId.equalsIgnoreCase("3009")) )
                    {
                        Log.d(TAG, response.info);
                        // The regex escapes the pipe because split takes a pattern; split also
                        // drops trailing empty entries, so a trailing "|" gives no final blank
                        // line here, unlike the replace above.
                        String[] lines = response.info.split("\\|") ;
                        StringBuilder stringBuilder = new StringBuilder() ;

                        Log.d(TAG, "n - " + lines.length);
                        for ( int n = 0 ; n < lines.length ; n ++  ) {
                            String line = lines[n];
                            Log.d(TAG, line);

                            if(line.toLowerCase().startsWith("nama")){
                                try{
                                    // startsWith already matched at index 0, so nameStart is 4 and
                                    // the name is everything after those four letters, separator
                                    // included; "NAMA ABCDEFGH" gives name "ABCDEFGH" and the line
                                    // "NAMA ABCDE" followed by Util.hideNameSymbol(3).
                                    int nameStart = line.toLowerCase().indexOf("nama") + 4 ;
                                    String name = line.substring(nameStart, line.length()).trim() ;
                                    // A name shorter than five characters makes substring throw;
                                    // the catch then keeps that line exactly as received.
                                    line = "NAMA " + name.substring(0,5) + Util.hideNameSymbol(name.length() - 5) ;
                                    Log.d(TAG, "index - " + (line.toLowerCase().indexOf("nama") + 4)) ;
                                    Log.d(TAG, "result - " + name);
                                    Log.d(TAG, line);
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                }

                            }

                            stringBuilder.append( line );
                            // Joins with line breaks between lines only, so the result has no
                            // trailing newline.
                            if(n < lines.length - 1) {
                                stringBuilder.append("\n") ;
                            }
                        }
                        content = stringBuilder.toString() ;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

				tvTrxInfo.setText(content);
				tvNoCustomer.setText(response.billerNumber);
				tvProductCode.setText(response.productName);
				// Price and fee are shown from the parsed integers, while total is handed to
				// formatDecimal as the raw response string without parsing.
				tvPrice.setText("Rp." + WidgetUtil.formatDecimal(String.valueOf(nominalInt)));
				tvAdminPay.setText("Rp." + WidgetUtil.formatDecimal(String.valueOf(feeInt)));
				tvTotal.setText("Rp." + WidgetUtil.formatDecimal(response.total));

                // For this product id the customer label and both customer inputs are hidden, so
                // the getters below return whatever text the hidden fields hold.
                if(response.productId != null && response.productId.equalsIgnoreCase("9981")) {
                    txCustomer.setVisibility(View.GONE);
                    etCustomerName.setVisibility(View.GONE);
                    etCustomerNumber.setVisibility(View.GONE);
                }
			}

		} catch (Exception e){
			e.printStackTrace();
		}
	}
	

	@Override
	public void show() {
		super.show();
		// Sizing runs after super.show() so it applies to the created window: full width and
		// height fitting the content.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
	}

	public void setResponse(TransactionResponse.Data response) {
		this.response = response;
	}

	public void setResIcon(Drawable resIcon) {
		this.resIcon = resIcon;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setButtonPositive(String text, DialogClickListener listener){
		this.txtBtnPositive = text;
		this.positiveListener = listener;
	}
	
	public void setButtonNegative(String text, DialogClickListener listener){
		this.txtBtnNegative = text;
		this.negativeListener = listener;
	}

    public void setOnPrintListener(DialogClickListener onPrintListener) {
        this.onPrintListener = onPrintListener;
    }

    /**
     * Valid only after onCreate has run; before the first show the field is still null.
     */
    public String getCustomerName(){
        return etCustomerName.getText().toString() ;
    }

    public String getCustomerPhone(){
        return etCustomerNumber.getText().toString() ;
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.iv_share){

            // The panel is captured before dismiss() so the bitmap comes from the receipt while it
            // is still on screen.
            Bitmap bitmap = WidgetUtil.viewToBitmap(recieptPanel) ;
            dismiss();
            WidgetUtil.shareRecieptFromCache(getContext(), bitmap);

        } else if (view.getId() == R.id.iv_print) {
            // Print clicks are forwarded with this dialog, so the listener decides whether to
            // dismiss it.
            onPrintListener.onClick(this, view);
        }
    }


}
