/*
 * Offers a single choice from a list of strings in a spinner, led by a "Pilih" prompt entry. The
 * title, items and listener must be set before show(), because setupView reads them once from
 * onCreate. On submit the listener gets the chosen text, or an empty string when the prompt is
 * still selected.
 */
package com.melvolin.fintech.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvolin.fintech.R;
import com.melvolin.fintech.util.WidgetUtil;

import java.util.ArrayList;

public class SpinnerDialog extends Dialog {

	private TextView tvTitle;
	private Spinner spinner ;
	private String title ;
	private Button btnSubmit ;
	private ArrayList<String> items;
	private SpinnerDialogClickListener buttonListener ;

	public SpinnerDialog(Context context) {
		super(context);
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_spinner);

		tvTitle = findViewById(R.id.tv_title);
		spinner = findViewById(R.id.spinner);
		btnSubmit = findViewById(R.id.btn_submit);

		// Reads title, items and listener at this point, so later setter calls do not change the
		// views.
		setupView();
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setButtonListener(SpinnerDialogClickListener buttonListener) {
		this.buttonListener = buttonListener;
	}

	public void addItems(ArrayList<String> items){
		this.items = items;
	}

	private void setupView(){

		try{
			// With title "Bank" the prompt and heading become "Pilih Bank"; with a null title they
			// are just "Pilih".
			String prompt = "Pilih";
			if(title != null)
				prompt = "Pilih " + title ;

			tvTitle.setText(prompt);

			// first entry is the placeholder prompt
			ArrayList<String> data = new ArrayList<String>();
			data.add(prompt);

			// When items is null no adapter is set, so the spinner keeps only what the layout
			// gives it.
			if(items != null){
				data.addAll(items);

				spinner.setAdapter(WidgetUtil.simpleSpinnerAdapter(getContext(), data));
			}

			if(buttonListener != null){
				btnSubmit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String selected = spinner.getSelectedItem().toString();
						// Position 0 is the prompt added first, so choosing nothing sends ""
						// rather than the prompt text.
						selected = (spinner.getSelectedItemPosition() == 0) ? "" : selected ;
						buttonListener.onItemChoosed(SpinnerDialog.this, selected);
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
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
	}

	public interface SpinnerDialogClickListener{
		public void onItemChoosed(Dialog dialog, String selected);
	}

}
