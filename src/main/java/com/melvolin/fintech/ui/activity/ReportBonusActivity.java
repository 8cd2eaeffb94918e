/*
 * Shows one year of bonus report data as a list and three bar charts. Choosing a year in the
 * spinner calls getReport, which shows a progress dialog and asks ReportBonusController for that
 * year. The controller answers through the ReportCallback methods, and each of them first
 * dismisses the dialog. onSuccess hands the list to the adapter, reverses the same list object in
 * place, and then builds the three charts from it. An invalid session opens SignInActivity, and a
 * successful sign-in reloads the selected year. Tapping a row turns its year and month into a
 * first-to-last-day range and offers a transaction detail screen for it.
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
import com.melvolin.fintech.controller.ReportBonusController;
import com.melvolin.fintech.listener.DialogClickListener;
import com.melvolin.fintech.listener.OnItemClickListener;
import com.melvolin.fintech.network.response.BonusReportResponse;
import com.melvolin.fintech.ui.adapter.ReportBonusAdapter;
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
 * Implements ReportCallback so that the controller built with this activity in onCreate can
 * deliver its results here.
 */
public class ReportBonusActivity extends SingleActivity implements ReportCallback<BonusReportResponse.Data> {

    public final static String TAG = ReportBonusActivity.class.getSimpleName();
    /**
     * Request code for SignInActivity. onActivityResult compares it so that only a sign-in started
     * from onSessionInvalid triggers a reload.
     */
    private static final int SIGN_IN_SESSION_REQ_CODE = 111;
    /**
     * All three charts are drawn from the same ordered list, one bar per row. This one plots
     * totalTrxPrice, bonusChart plots totalBonusReceived and eventTrxChart plots totalTrxEvent.
     */
    private BarChart totalTrxChart;
    private BarChart bonusChart;
    private BarChart eventTrxChart;
    /**
     * Holds the most recent response list. It is the same object that gets reversed twice in
     * onSuccess, so it ends up in chart order, which is response order.
     */
    private ArrayList<BonusReportResponse.Data> totalTrxList;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private ReportBonusAdapter adapter;
    private ReportBonusController controller;
    private Spinner spYear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonus);

        // The click listener is set before the adapter is attached to the RecyclerView, so every
        // row built later reports its clicks to it.
        adapter = new ReportBonusAdapter();
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The item comes from the adapter's own list, so positions match what the list
                // shows.
                BonusReportResponse.Data item = adapter.getItem(position);
                // Only month and day come from this format; the year is taken from the row and
                // prepended.
                SimpleDateFormat format = new SimpleDateFormat("MM/dd", new Locale("id"));

                Log.d(TAG, "item.reportMonth - " + item.reportMonth);

                // get start and end date
                String startDate = item.reportYear + "/" + item.reportMonth + "/01";
                // The month in startDate is not zero-padded, so month 3 gives year + "/3/01". If
                // that month ends on the 31st, the MM/dd format gives "03/31", and endDate becomes
                // year + "/03/31".
                String endDate = item.reportYear + "/" + format.format(DateUtil.getLastDateFromMonth(startDate));

                showDetailDialog(startDate, endDate);
            }
        });

        // The controller receives this activity as its callback target, so onSuccess, onError,
        // onSessionInvalid and onListEmpty are invoked on it.
        controller = new ReportBonusController(this);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Laporan Bonus");
        setSupportActionBar(toolbar);

        totalTrxChart = findViewById(R.id.chart_total_trx);
        eventTrxChart = findViewById(R.id.chart_transaction);
        bonusChart = findViewById(R.id.chart_bonus);

        recyclerView = findViewById(R.id.recyclerview);
        RecyclerUtil.recyclerLinear(recyclerView, RecyclerView.VERTICAL, adapter);

        // year selector
        spYear = findViewById(R.id.sp_year);

        // generate year list dynamically
        int currentYear = Integer.parseInt(DateUtil.getCurrentDate("yyyy"));
        // The loop covers the current year and the three years before it. For a current year Y,
        // the list is Y-3..Y and after reversing it reads Y, Y-1, Y-2, Y-3.
        ArrayList<String> yearList = new ArrayList<>();
        for (int i = currentYear - 3; i <= currentYear; i++) {
            yearList.add(String.valueOf(i));
        }
        Collections.reverse(yearList);

        spYear.setAdapter(WidgetUtil.simpleSpinnerAdapter(this, yearList));
        // The spinner's initial selection also fires onItemSelected, which is how the first report
        // loads, for the newest year.
        spYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The year is read from the selected item's text, not from the position, so it
                // stays correct whatever the list order is.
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
        // A cancelled or failed sign-in does not reload, and the screen keeps whatever it showed
        // before.
        if (requestCode == SIGN_IN_SESSION_REQ_CODE && resultCode == RESULT_OK)
            getReport(spYear.getSelectedItem().toString());
    }

    private void getReport(String year) {
        // The progress dialog goes up before the request; every callback below takes it down
        // again.
        showProgressDialog();
        controller.getBonusReport(year);
    }

    private void clearContent() {
        // Exceptions are caught for the whole block, so a failure in one clear call skips the
        // clear calls after it.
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
     * All three charts share this formatter. The cast truncates toward zero, so 1500.7 shows as
     * 1500 and -2.5 as -2 before WidgetUtil formats the digits.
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
    public void onSuccess(ArrayList<BonusReportResponse.Data> responseList) {
        dismissProgressDialog();
        // A null list only dismisses the dialog and leaves the earlier charts and rows unchanged.
        if (responseList != null) {
            totalTrxList = responseList;
            // The adapter reverses the list in place to show the latest month first (the server
            // sends months oldest first).
            adapter.addItems(responseList);

            // need to reverse the original list: the charts run from the oldest month
            Collections.reverse(responseList);
            // These run after the reverse, and the same list object went to the adapter before it.
            // Moving the reverse or the addItems call changes the order that each of them
            // receives.
            showEventTransactionChart(responseList);
            showTotalTransactionChart(responseList);
            showBonusChart(responseList);
        }
    }

    @Override
    public void onError(Throwable error) {
        dismissProgressDialog();
        // A server error closes the whole screen once the dialog button is pressed.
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
        // The result comes back in onActivityResult under SIGN_IN_SESSION_REQ_CODE.
        startActivityForResult(new Intent(this, SignInActivity.class), SIGN_IN_SESSION_REQ_CODE);
    }

    @Override
    public void onListEmpty() {
        dismissProgressDialog();
        // Clearing first keeps an earlier year's charts and rows from staying visible under the
        // "not available" dialog. Unlike onError, this dialog's button only dismisses it and the
        // screen stays open.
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
        // Only one option is offered, so which is always 0 and the switch has a single case.
        String[] options = new String[] {"Transaksi"};
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: // list event transaksi
                        // The detail screen receives the same year/month/day range strings that
                        // were built from the tapped row.
                        ListTransactionActivity.navigate(ReportBonusActivity.this, startDate, endDate);
                        break;
                }
            }
        });
        builder.show();
    }

    private void showEventTransactionChart(ArrayList<BonusReportResponse.Data> list) {
        List<BarEntry> entries = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        if (list != null) {
            // The loop index i is the bar's x position and also the index of its label, so entries
            // and labels stay aligned one to one.
            for (int i = 0; i < list.size(); i++) {
                BonusReportResponse.Data item = list.get(i);
                entries.add(new BarEntry((float)item.totalTrxEvent, i));
                // The label is the first three characters of DateUtil's string for the month.
                // substring throws if that string is shorter than three characters.
                labels.add(DateUtil.getMonthFromInteger(item.reportMonth).substring(0,3));
            }
        }

        BarDataSet dataSet = new BarDataSet(entries, "");
        dataSet.setColors(ColorTemplate.COLORFUL_COLORS);
        // Half of each bar's slot is left as space between bars.
        dataSet.setBarSpacePercent(50f);
        eventTrxChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        eventTrxChart.getAxisRight().setEnabled(false);

        // This BarData form pairs labels with the entries by x index.
        BarData data = new BarData(labels, dataSet);
        data.setValueFormatter(valueFormatter);
        // The bars grow along Y over 1000 ms.
        eventTrxChart.animateY(1000);
        eventTrxChart.setData(data);
        eventTrxChart.setDescription("");
        eventTrxChart.setDoubleTapToZoomEnabled(false);
        eventTrxChart.setPinchZoom(false);

        Legend legend = eventTrxChart.getLegend();
        legend.setEnabled(false);

        // invalidate forces a redraw with the new data and settings.
        eventTrxChart.invalidate();
    }

    private void showTotalTransactionChart(ArrayList<BonusReportResponse.Data> list) {
        List<BarEntry> entries = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                BonusReportResponse.Data item = list.get(i);
                // This chart shows the amount per month, not the count.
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

        totalTrxChart.invalidate();
    }

    private void showBonusChart(ArrayList<BonusReportResponse.Data> list) {
        List<BarEntry> entries = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                BonusReportResponse.Data item = list.get(i);
                // The bonus value is truncated for display by valueFormatter, like the other
                // charts.
                entries.add(new BarEntry((float)item.totalBonusReceived, i));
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
        bonusChart.animateY(1000);
        bonusChart.setData(data);
        bonusChart.setDescription("");
        bonusChart.setDoubleTapToZoomEnabled(false);
        bonusChart.setPinchZoom(false);

        Legend legend = bonusChart.getLegend();
        legend.setEnabled(false);

        bonusChart.invalidate();
    }

}
