/*
 * Lets the user choose a date range, either with the today, yesterday, last-7-days and
 * last-30-days shortcuts or with a date picker for each end. Every date is written in
 * "yyyy/MM/dd". Submit checks that both fields are filled and that the start is not after the end.
 * The range then goes back to the caller as "start_date" and "end_date" extras with RESULT_OK. The
 * highlighted shortcut is tracked through list, and picking a date by hand clears the highlight.
 */
package com.melvolin.fintech.ui.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.melvolin.fintech.R;
import com.melvolin.fintech.listener.DialogClickListener;
import com.melvolin.fintech.ui.helper.SingleActivity;
import com.melvolin.fintech.util.WidgetUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateChooserActivity extends SingleActivity implements View.OnClickListener {

    private TextView tvToday, tvYesterday, tvWeek, tvMonth;
    private EditText etStart, etEnd;
    /**
     * Holds the four shortcut views so setLightText can restyle them together.
     */
    private ArrayList<TextView> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_chooser);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.choose_date));
        setSupportActionBar(toolbar);

        tvToday = findViewById(R.id.tv_today);
        tvToday.setOnClickListener(this);
        tvYesterday = findViewById(R.id.tv_yesterday);
        tvYesterday.setOnClickListener(this);
        tvWeek = findViewById(R.id.tv_week);
        tvWeek.setOnClickListener(this);
        tvMonth = findViewById(R.id.tv_month);
        tvMonth.setOnClickListener(this);

        etStart = findViewById(R.id.et_start);
        // Not focusable, so a tap opens the date picker instead of the keyboard.
        etStart.setFocusable(false);
        etStart.setClickable(true);
        etStart.setOnClickListener(this);

        etEnd = findViewById(R.id.et_end);
        etEnd.setFocusable(false);
        etEnd.setClickable(true);
        etEnd.setOnClickListener(this);
        // Only the end defaults to today; the start stays empty until chosen, so an immediate
        // submit fails validate.
        etEnd.setText(getCurrentDate());

        Button btnSubmit = findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);
        list = new ArrayList<TextView>();
        list.add(tvToday);
        list.add(tvYesterday);
        list.add(tvWeek);
        list.add(tvMonth);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.tv_today:
                etStart.setText(getCurrentDate());
                etEnd.setText(getCurrentDate());
                setLightText(tvToday);
                break;
            case R.id.tv_yesterday:
                etStart.setText(getDateWithValue(-1));
                etEnd.setText(getDateWithValue(-1));
                setLightText(tvYesterday);
                break;
            case R.id.tv_week:
                // Start is seven days back and end is today; for example, on day 20 of a month the
                // start is day 13.
                updateView(-7, tvWeek);
                break;
            case R.id.tv_month:
                updateView(-30, tvMonth);
                break;
            case R.id.et_start:
                showDatePicker(etStart);
                break;
            case R.id.et_end:
                showDatePicker(etEnd);
                break;
            case R.id.btn_submit:
                // Both dates are parsed with the same pattern they were written in. A start later
                // than the end shows a dialog and keeps the screen open, while equal dates are
                // accepted.
                if(validate()) {
                    String startDate = etStart.getText().toString();
                    String endDate = etEnd.getText().toString();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                    boolean valid = true;
                    try {
                        Date d1 = sdf.parse(startDate);
                        Date d2 = sdf.parse(endDate);
                        if(d1.compareTo(d2) > 0){
                            valid = false;
                        }
                    }catch(ParseException e){
                        e.printStackTrace();
                    }

                    if(!valid){
                        WidgetUtil.showSingleButtonDialog(this, getString(R.string.confirmation),
                                "Pilihan tanggal tidak valid\ntanggal awal tidak boleh lebih dari tanggal akhir",
                                new DialogClickListener() {
                                    @Override
                                    public void onClick(Dialog dialog, View v) {
                                        dialog.dismiss();
                                    }
                                });
                        return;
                    }
                }else {
                    WidgetUtil.showToast(this, "Invalid date, please pick start & last date correctly", Toast.LENGTH_SHORT);
                    return;
                }
                // The extras are read from the fields again and returned in slash form.
                Intent intent = new Intent();
                intent.putExtra("start_date", etStart.getText().toString());
                intent.putExtra("end_date", etEnd.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    /**
     * One calendar is shared by both pickers, starting at now. Each picker opens on the date
     * chosen last, whichever field it was chosen for.
     */
    private Calendar myCalendar = Calendar.getInstance();

    private void showDatePicker(EditText editText){
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // The picker's month is zero-based, matching Calendar.MONTH, so it is stored
                // unchanged.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel(editText);
                // A hand-picked date no longer matches a shortcut, so every highlight is cleared.
                setLightText(null);
            }

        }, myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void updateLabel(EditText editText) {

        String myFormat = "yyyy/MM/dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, new Locale("id"));

        editText.setText(sdf.format(myCalendar.getTime()));
    }

    private String getCurrentDate()
    {
        String myFormat = "yyyy/MM/dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, new Locale("id"));

        return sdf.format(new Date());
    }

    /**
     * Adding to DAY_OF_YEAR rolls over month and year ends; for example, -1 on the first of a
     * month gives the last day of the previous month.
     */
    private String getDateWithValue(int value){
        String myFormat = "yyyy/MM/dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, new Locale("id"));
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, value);
        return sdf.format(cal.getTime());
    }

    /**
     * Shortcut ranges always end today; only the start moves by the given offset.
     */
    private void updateView(int value, TextView textView) {
        etStart.setText(getDateWithValue(value));
        etEnd.setText(getCurrentDate());
        setLightText(textView);
    }

    // Highlights the selected shortcut; null resets all of them
    private void setLightText(TextView textView){
        for (int i=0; i<list.size(); i++){
            TextView temp = list.get(i);
            if(textView != null) {
                if (temp == textView) {
                    textView.setTextColor(getResources().getColor(R.color.colorPrimary));
                    textView.setTypeface(null, Typeface.BOLD);
                } else {
                    temp.setTextColor(getResources().getColor(R.color.colorTextLightPrimary));
                    temp.setTypeface(null, Typeface.NORMAL);
                }
            }else{
                temp.setTextColor(getResources().getColor(R.color.colorTextLightPrimary));
                temp.setTypeface(null, Typeface.NORMAL);
            }
        }
    }

    /**
     * Only checks that both fields are filled; the order of the dates is checked at submit.
     */
    private boolean validate(){
        boolean valid = true;
        String etEndText = etEnd.getText().toString();
        String etStartText = etStart.getText().toString();
        if(etEndText.isEmpty() || etStartText.isEmpty()) {
            valid = false;
        }
        return valid;
    }
}
