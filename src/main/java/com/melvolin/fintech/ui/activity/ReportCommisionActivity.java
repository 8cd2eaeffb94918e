/*
 * Shows one year of commission report data as a list and three bar charts, on the same layout as
 * the bonus report. Choosing a year calls getReport, which shows a progress dialog and asks
 * ReportCommisionController for that year. The controller answers through the ReportCallback
 * methods, and each of them dismisses the dialog. onSuccess gives the list to the adapter,
 * reverses the same object in place and then draws the charts from it. An invalid session routes
 * through SignInActivity, and a successful return reloads the selected year. Tapping a row builds
 * a month range and offers a transaction list or a commission list for it.
 */
package com.melvolin.fintech.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.melvolin.fintech.R;
import com.melvolin.fintech.callback.ReportCallback;
import com.melvolin.fintech.controller.ReportCommisionController;
import com.melvolin.fintech.listener.DialogClickListener;
import com.melvolin.fintech.listener.OnItemClickListener;
import com.melvolin.fintech.network.response.CommisionReportResponse;
import com.melvolin.fintech.ui.adapter.ReportCommisionAdapter;
import com.melvolin.fintech.ui.helper.SingleActivity;
import com.melvolin.fintech.util.DateUtil;
import com.melvolin.fintech.util.Log;
import com.melvolin.fintech.util.RecyclerUtil;
import com.melvolin.fintech.util.WidgetUtil;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Registered as the ReportCallback of the controller that is created in onCreate.
 */
public class ReportCommisionActivity extends SingleActivity implements ReportCallback<CommisionReportResponse.Data> {

    public final static String TAG = ReportCommisionActivity.class.getSimpleName();
    /**
     * The value matters only as the key that onActivityResult checks after a session sign-in.
     */
    private static final int SIGN_IN_SESSION_REQ_CODE = 111;
    private BarChart totalTrxChart;
    /**
     * Despite its name, this chart plots totalCommissionReceived. totalTrxChart plots
     * totalTrxPrice and eventTrxChart plots totalTrxEvent.
     */
    private BarChart bonusChart;
    private BarChart eventTrxChart;
    /**
     * This is assigned the response list in onSuccess, which is the same object later reversed in
     * place.
     */
    private ArrayList<CommisionReportResponse.Data> totalTrxList;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private ReportCommisionAdapter adapter;
    private ReportCommisionController controller;
    private Spinner spYear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity_bonus layout is reused here, so the chart, list and spinner ids below come
        // from it.
        setContentView(R.layout.activity_bonus);

        adapter = new ReportCommisionAdapter();
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The adapter's own copy of the rows, so the clicked position maps to the row that
                // is shown.
                CommisionReportResponse.Data item = adapter.getItem(position);
                // This format supplies only month and day; the row's year is prepended to it.
                SimpleDateFormat format = new SimpleDateFormat("MM/dd", new Locale("id"));

                Log.d(TAG, "item.reportMonth - " + item.reportMonth);

                // get start and end date
                String month = item.reportMonth < 10 ? ("0" + String.valueOf(item.reportMonth)) : String.valueOf(item.reportMonth);
                // The month is zero-padded first, so 3 becomes "03" and 11 stays "11". startDate
                // is therefore always year/MM/01, for example year + "/03/01".
                String startDate = item.reportYear + "/" + month + "/" + "01";
                // endDate is the row's year plus the MM/dd of the date DateUtil derives from
                // startDate. A March that ends on the 31st gives year + "/03/31".
                String endDate = item.reportYear + "/" + format.format(DateUtil.getLastDateFromMonth(startDate));

                showDetailDialog(startDate, endDate);
            }
        });

        // Results for each request come back through this activity's callback methods.
        controller = new ReportCommisionController(this);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Laporan Komisi");
        setSupportActionBar(toolbar);

        totalTrxChart = findViewById(R.id.chart_total_trx);
        eventTrxChart = findViewById(R.id.chart_transaction);
        bonusChart = findViewById(R.id.chart_bonus);

        recyclerView = findViewById(R.id.recyclerview);
        // The list is a vertical linear RecyclerView fed by the adapter whose click listener was
        // set above.
        RecyclerUtil.recyclerLinear(recyclerView, RecyclerView.VERTICAL, adapter);

        // year selector
        spYear = findViewById(R.id.sp_year);

        // generate year list dynamically
        int currentYear = Integer.parseInt(DateUtil.getCurrentDate("yyyy"));
        // This builds four years ending with the current one. Reversing them puts the newest
        // first, so the first selection is the current year.
        ArrayList<String> yearList = new ArrayList<>();
        for (int i = currentYear - 3; i <= currentYear; i++) {
            yearList.add(String.valueOf(i));
        }
        Collections.reverse(yearList);

        spYear.setAdapter(WidgetUtil.simpleSpinnerAdapter(this, yearList));
        // The listener fires for the spinner's initial selection as well as for user changes, and
        // each call starts a new request.
        spYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                getReport(spYear.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The reload happens only after a successful sign-in, and it uses whatever year the
        // spinner still shows.
        if (requestCode == SIGN_IN_SESSION_REQ_CODE && resultCode == RESULT_OK)
            getReport(spYear.getSelectedItem().toString());
    }

    private void getReport(String year) {
        // The progress dialog is paired with dismissProgressDialog in every callback, including
        // the null-list path of onSuccess.
        showProgressDialog();
        controller.getCommisionReport(year);
    }

    private void clearContent() {
        // One try covers all four clears, so an exception in an early one leaves the later charts
        // or the list uncleared.
        try {
            totalTrxChart.clear();
            eventTrxChart.clear();
            bonusChart.clear();
            adapter.clear();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * The value is cast to int, which drops the fraction toward zero (999.9 becomes 999), and then
     * WidgetUtil formats it for every bar label.
     */
    private ValueFormatter valueFormatter = new ValueFormatter() {
        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            // convert float to int
            int newValue = (int)value;
            return WidgetUtil.formatDecimal(String.valueOf(newValue));
        }
    };

    @Override
    public void onSuccess(ArrayList<CommisionReportResponse.Data> responseList) {
        dismissProgressDialog();
        // With a null list nothing is redrawn, and the previous year's content remains.
        if (responseList != null) {
            totalTrxList = responseList;
            // The adapter reverses the list in place to show the latest month first (the server
            // sends months oldest first).
            adapter.addItems(responseList);

            // need to reverse the original list: the charts run from the oldest month
            Collections.reverse(responseList);
            // All three charts read the list after the in-place reverse. The adapter was given the
            // same object before it, so the order of these calls decides what each one sees.
            showEventTransactionChart(responseList);
            showTotalTransactionChart(responseList);
            showBonusChart(responseList);
        }
    }

    @Override
    public void onError(Throwable error) {
        dismissProgressDialog();
        // Pressing the dialog button dismisses the dialog and then finishes the activity,
        // returning to the previous screen.
        WidgetUtil.showSingleButtonDialog(this, getString(R.string.confirmation),
                getString(R.string.error_message_server_not_connected),
                new DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View view) {
                        dialog.dismiss();
                        finish();
                    }
                });
    }

    @Override
    public void onSessionInvalid() {
        dismissProgressDialog();
        // A RESULT_OK from the sign-in screen reloads the selected year through onActivityResult.
        startActivityForResult(new Intent(this, SignInActivity.class), SIGN_IN_SESSION_REQ_CODE);
    }

    @Override
    public void onListEmpty() {
        dismissProgressDialog();
        // Charts and rows are emptied so that a year with no data does not show the previous
        // year's figures. The dialog then only dismisses itself.
        clearContent();
        WidgetUtil.showSingleButtonDialog(this, getString(R.string.confirmation),
                "Laporan tidak tersedia",
                new DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View view) {
                        dialog.dismiss();
                    }
                });
    }

    private void showDetailDialog(String startDate, String endDate) {
        Log.d(TAG, "startDate / endDate : " + startDate + " / " + endDate);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Pilih Detil Laporan");
        // The array index equals the switch case: 0 opens the transaction list and 1 opens the
        // commission list, both for the same range.
        String[] options = new String[] {"Transaksi", "Komisi"};
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: // list event transaksi
                        ListTransactionActivity.navigate(ReportCommisionActivity.this, startDate, endDate);
                        break;
                    case 1: // list komisi
                        ListCommisionActivity.navigate(ReportCommisionActivity.this, startDate, endDate);
                        break;
                }
            }
        });
        builder.show();
    }

    private void showEventTransactionChart(ArrayList<CommisionReportResponse.Data> list) {
        List<BarEntry> entries = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        if (list != null) {
            // Index i serves as both the bar's x value and its label index, which keeps bars and
            // month labels paired.
            for (int i = 0; i < list.size(); i++) {
                CommisionReportResponse.Data item = list.get(i);
                entries.add(new BarEntry((float)item.totalTrxEvent, i));
                // Only the first three characters of the month string are kept, and substring
                // throws if DateUtil returns fewer.
                labels.add(DateUtil.getMonthFromInteger(item.reportMonth).substring(0,3));
            }
        }

        BarDataSet dataSet = new BarDataSet(entries, "");
        dataSet.setColors(ColorTemplate.COLORFUL_COLORS);
        // A bar space of 50 percent leaves bars half the width of their slots.
        dataSet.setBarSpacePercent(50f);
        eventTrxChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        eventTrxChart.getAxisRight().setEnabled(false);

        // Labels are matched to entries by x index.
        BarData data = new BarData(labels, dataSet);
        data.setValueFormatter(valueFormatter);
        // The animation runs for 1000 ms on the Y axis before the chart settles.
        eventTrxChart.animateY(1000);
        eventTrxChart.setData(data);
        eventTrxChart.setDescription("");
        eventTrxChart.setDoubleTapToZoomEnabled(false);
        eventTrxChart.setPinchZoom(false);

        Legend legend = eventTrxChart.getLegend();
        legend.setEnabled(false);

        eventTrxChart.invalidate();
    }

    private void showTotalTransactionChart(ArrayList<CommisionReportResponse.Data> list) {
        List<BarEntry> entries = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                CommisionReportResponse.Data item = list.get(i);
                // This chart plots the transaction amount per month.
                entries.add(new BarEntry((float)item.totalTrxPrice, i));
                labels.add(DateUtil.getMonthFromInteger(item.reportMonth).substring(0,3));
            }
        }

        BarDataSet dataSet = new BarDataSet(entries, "");
        dataSet.setColors(ColorTemplate.COLORFUL_COLORS);
        dataSet.setBarSpacePercent(50f);
        totalTrxChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        totalTrxChart.getAxisRight().setEnabled(false);

        BarData data = new BarData(labels, dataSet);
        data.setValueFormatter(valueFormatter);
        totalTrxChart.animateY(1000);
        totalTrxChart.setData(data);
        totalTrxChart.setDescription("");
        totalTrxChart.setDoubleTapToZoomEnabled(false);
        totalTrxChart.setPinchZoom(false);

        Legend legend = totalTrxChart.getLegend();
        legend.setEnabled(false);

        // The redraw applies the data and the disabled zoom and legend settings together.
        totalTrxChart.invalidate();
    }

    private void showBonusChart(ArrayList<CommisionReportResponse.Data> list) {
        List<BarEntry> entries = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                CommisionReportResponse.Data item = list.get(i);
                // This chart plots the commission value in the chart field named bonusChart.
                entries.add(new BarEntry((float)item.totalCommissionReceived, i));
                labels.add(DateUtil.getMonthFromInteger(item.reportMonth).substring(0, 3));
            }
        }

        BarDataSet dataSet = new BarDataSet(entries, "");
        dataSet.setColors(ColorTemplate.COLORFUL_COLORS);
        dataSet.setBarSpacePercent(50f);

        bonusChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        bonusChart.getAxisRight().setEnabled(false);

        BarData data = new BarData(labels, dataSet);
        data.setValueFormatter(valueFormatter);
        // The same 1000 ms Y animation is used as in the other two charts.
        bonusChart.animateY(1000);
        bonusChart.setData(data);
        bonusChart.setDescription("");
        bonusChart.setDoubleTapToZoomEnabled(false);
        bonusChart.setPinchZoom(false);

        Legend legend = bonusChart.getLegend();
        legend.setEnabled(false);

        // The commission chart is redrawn last, after both transaction charts.
        bonusChart.invalidate();
    }

}
