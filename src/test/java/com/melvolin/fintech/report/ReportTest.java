/*
 * Checks the commission and bonus screens after purchases made through the app's own transaction
 * API against the stub server. otherTabAfter signs in, runs an inquiry and then a purchase for
 * each of n numbers, opens MainActivity's Other tab and returns its view. Each test opens a row's
 * screen from the intent it started, may choose dates through DateChooserActivity by feeding its
 * result back, and reads the RecyclerView rows or the last bar of a chart. For example, two
 * purchases give a total of 23.000, 460 in commission and 116 in bonus. Some tests replace server
 * routes so they answer with errors or empty reports.
 */
package com.melvolin.fintech.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melvolin.fintech.AppTest;
import com.melvolin.fintech.Application;
import com.melvolin.fintech.R;
import com.melvolin.fintech.constant.APIConstant;
import com.melvolin.fintech.network.APIInterface;
import com.melvolin.fintech.ui.activity.BonusActivity;
import com.melvolin.fintech.ui.adapter.CommissionListAdapter;
import com.melvolin.fintech.ui.activity.DateChooserActivity;
import com.melvolin.fintech.ui.activity.ListCommisionActivity;
import com.melvolin.fintech.ui.activity.ListTransactionActivity;
import com.melvolin.fintech.ui.activity.MainActivity;
import com.melvolin.fintech.ui.activity.ReportBonusActivity;
import com.melvolin.fintech.ui.activity.ReportCommisionActivity;
import com.melvolin.fintech.ui.activity.SignInActivity;
import com.melvolin.fintech.ui.fragment.MainOtherFragment;
import com.melvolin.fintech.util.DigestUtil;
import com.melvolin.fintech.util.PropertyUtil;
import com.melvolin.fintech.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.StubServer.Reply;

/**
 * Commission and bonus lists, the monthly reports and the Other tab's summary, after purchases of
 * "Pulsa Telkomsel 10.000" (price 11,500, no fee; commission 2% = 230, bonus 0.5% = 58).
 */
public class ReportTest extends AppTest {
    /**
     * Indonesian locale, so month names and dates match what the app shows.
     */
    private static final Locale ID = new Locale("id");
    /**
     * Set by otherTabAfter and read by open and other.
     */
    private MainActivity main;

    /** Signs in, buys n times through the server's inquiry and purchase, and opens the Other tab. */
    private View otherTabAfter(int purchases) throws Exception {
        signIn();
        APIInterface trx = Application.getInstance().getTrxHttpRequest();
        for (int i = 0; i < purchases; i++) {
            Map<String, String> p = new HashMap<>();
            p.put("session_id", PropertyUtil.getSessionIdProp());
            p.put("product_id", "1001");
            p.put("product_code", "TSEL010");
            // Each purchase uses its own number: 08123450010, then 08123450011, and so on.
            p.put("biller_number", "081234500" + (10 + i));
            // An error code of 0 means success. The purchase reuses the inquiry's parameters and
            // adds the sign token.
            assertEquals(0, trx.inquiry(p).execute().body().getError().getCode());
            p.put("sign_token", signToken());
            assertEquals(0, trx.purchase(p).execute().body().getError().getCode());
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu_other).performClick();
        // The fragment and its view appear only after the tab click has been processed.
        idleUntil(() -> other() != null && other().getView() != null);
        return other().getView();
    }

    /** The sign token as TransactionController makes it. */
    private static String signToken() {
        String wl = APIConstant.getWhiteLabel(), user = PropertyUtil.getUserIdProp();
        // Takes the MD5 of four parts joined in order: the last three white-label characters in
        // upper case, the UTC time, the session id, and the last three user id characters in upper
        // case. The SHA-256 of that digest is the token; a user id of AG9001, for example,
        // contributes 001.
        return DigestUtil.generateSHA256(DigestUtil.generateMD5(wl.substring(wl.length() - 3).toUpperCase()
                + Util.getTimeUTC() + PropertyUtil.getSessionIdProp() + user.substring(user.length() - 3).toUpperCase()));
    }

    private Fragment other() {
        // Returns the first MainOtherFragment in the activity's fragment manager, or null.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainOtherFragment) return f;
        }
        return null;
    }

    /** Taps a row of the Other tab and opens the screen it starts. */
    private <T extends Activity> T open(View tab, int row, Class<T> type) {
        tab.findViewById(row).performClick();
        return started(main, type);
    }

    private static <T extends Activity> T started(Activity from, Class<T> type) {
        // Takes the next started intent, checks its target class and builds that activity through
        // setup.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the date field, picks a shortcut (tv_today, tv_yesterday, ...) and hands the result back. */
    private static void chooseDates(Activity list, int shortcut) {
        list.findViewById(R.id.et_date).performClick();
        // The list starts DateChooserActivity for a result. The chooser's result code and intent
        // are passed back as if it had returned.
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        DateChooserActivity chooser = Robolectric.buildActivity(DateChooserActivity.class, request.intent).setup().get();
        chooser.findViewById(shortcut).performClick();
        chooser.findViewById(R.id.btn_submit).performClick();
        shadowOf(list).receiveResult(request.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    /** The text of this view in each shown row of the list, once the list has rows. */
    private static List<String> column(Activity screen, int id) {
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        // Only laid-out children are read, so rows beyond the screen are left out; the wait makes
        // sure at least one row is bound.
        idleUntil(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            // Children without this view, such as a loading row, are skipped.
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String today(String pattern) {
        // Formats today in the Indonesian locale; MMMM, for example, gives the month's name.
        return new SimpleDateFormat(pattern, ID).format(new Date());
    }

    @Test
    public void commissionListShowsEachPurchasesCommissionForTheChosenDates() throws Exception {
        ListCommisionActivity list = open(otherTabAfter(2), R.id.btn_fee, ListCommisionActivity.class);
        chooseDates(list, R.id.tv_today);
        // The today shortcut sets both ends of the range to today.
        assertEquals("Filter: " + today("yyyy/MM/dd") + " - " + today("yyyy/MM/dd"), text(list, R.id.et_date));
        assertEquals(Arrays.asList("Pulsa Telkomsel 10.000", "Pulsa Telkomsel 10.000"), column(list, R.id.tv_product_name));
        // A dot is the thousands separator, so 11,500 shows as 11.500, and 2% of it is the
        // commission of 230.
        assertEquals(Arrays.asList("11.500", "11.500"), column(list, R.id.tv_total_price));
        assertEquals(Arrays.asList("230", "230"), column(list, R.id.tv_frecieve_ee));

        // No purchase was made yesterday, so the empty view shows and the adapter holds no items.
        chooseDates(list, R.id.tv_yesterday);
        idleUntil(() -> list.findViewById(R.id.tv_empty_list).getVisibility() == View.VISIBLE
                && ((RecyclerView) list.findViewById(R.id.recyclerview)).getAdapter().getItemCount() == 0);
    }

    @Test
    public void bonusListShowsEachPurchasesBonusForTheChosenDates() throws Exception {
        BonusActivity list = open(otherTabAfter(2), R.id.btn_bonus, BonusActivity.class);
        // The week's range includes today's purchases.
        chooseDates(list, R.id.tv_week);
        assertEquals(Arrays.asList("58", "58"), column(list, R.id.tv_frecieve_ee));
        // The purchases carry no fee, so each row shows 0.
        assertEquals(Arrays.asList("0", "0"), column(list, R.id.tv_total_fee));
    }

    @Test
    public void bonusReportForDatesSignsInAgainAfterAnExpiredSessionAndLoads() throws Exception {
        otherTabAfter(2);
        // With every session cleared, the server refuses the report's request, which sends the app
        // to sign in.
        server.state.sessions.clear();
        BonusActivity.navigate(main, today("yyyy/MM/dd"), today("yyyy/MM/dd"));
        BonusActivity list = started(main, BonusActivity.class);
        // Waits for the sign-in request, signs in again with the seeded credentials, and answers
        // the list with RESULT_OK so it loads again.
        idleUntil(() -> shadowOf(list).peekNextStartedActivityForResult() != null);
        Intent signIn = shadowOf(list).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        SignInActivity again = openSignIn("6281234567890", "budi1234");
        again.findViewById(R.id.btn_login).performClick();
        idleUntil(again::isFinishing);
        shadowOf(list).receiveResult(signIn, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("58", "58"), column(list, R.id.tv_frecieve_ee));
    }

    @Test
    public void commissionReportShowsThisMonthsTotalsInTheListAndAsBars() throws Exception {
        ReportCommisionActivity report = open(otherTabAfter(2), R.id.btn_report_commision, ReportCommisionActivity.class);
        // The first row is the current month, marked as running.
        assertEquals(today("MMMM, yyyy") + " - BERJALAN", column(report, R.id.tv_month).get(0));
        assertEquals("2", column(report, R.id.tv_transaction).get(0));
        // Two purchases give 2 × 11,500 = 23.000 in total and 2 × 230 = 460 in commission.
        assertEquals("23.000", column(report, R.id.tv_total_trx).get(0));
        assertEquals("460", column(report, R.id.tv_bonus).get(0));
        // The bars run from the oldest month to this one.
        assertEquals(2f, lastBar(report, R.id.chart_transaction), 0);
        assertEquals(23000f, lastBar(report, R.id.chart_total_trx), 0);
        assertEquals(460f, lastBar(report, R.id.chart_bonus), 0);
        List<String> labels = ((BarChart) report.findViewById(R.id.chart_bonus)).getData().getXVals();
        // Bar labels are the first three letters of the month's name, so Januari gives Jan.
        assertEquals(today("MMMM").substring(0, 3), labels.get(labels.size() - 1));

        // A row offers its month's transactions or commissions.
        RecyclerView rows = report.findViewById(R.id.recyclerview);
        // Tapping the first row offers options, and item 1 opens the month's commission list,
        // which holds both rows of 230.
        rows.getChildAt(0).performClick();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        ListCommisionActivity month = started(report, ListCommisionActivity.class);
        assertEquals(Arrays.asList("230", "230"), column(month, R.id.tv_frecieve_ee));
    }

    /** The value of the chart's bar for the last month, once the chart has data. */
    private static float lastBar(Activity report, int chart) {
        BarChart bars = report.findViewById(chart);
        idleUntil(() -> bars.getData() != null);
        BarData data = bars.getData();
        // The last entry of the chart's single data set holds the current month's value.
        return data.getDataSet().getEntries().get(data.getDataSet().getEntries().size() - 1).getVal();
    }

    @Test
    public void bonusReportShowsThisMonthsBonusAndOpensItsTransactions() throws Exception {
        ReportBonusActivity report = open(otherTabAfter(1), R.id.btn_report_bonus, ReportBonusActivity.class);
        // One purchase gives a single bonus of 58.
        assertEquals("58", column(report, R.id.tv_bonus).get(0));
        assertEquals(58f, lastBar(report, R.id.chart_bonus), 0);

        ((RecyclerView) report.findViewById(R.id.recyclerview)).getChildAt(0).performClick();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The bonus row offers only one option, which opens the transaction list.
        assertEquals(1, options.getAdapter().getCount());
        options.performItemClick(options.getAdapter().getView(0, null, options), 0, 0);
        Intent transactions = shadowOf(report).getNextStartedActivity();
        assertEquals(ListTransactionActivity.class.getName(), transactions.getComponent().getClassName());
    }

    @Test
    public void bonusReportAnsweredWithAServerErrorIsReported() throws Exception {
        View tab = otherTabAfter(0);
        // The route is replaced after the tab has loaded, so only the report screen meets the
        // error.
        server.route("POST v2/agent/report/bonus/monthly/{year}/{month}", req -> Reply.error(5000, "x").status(500));
        open(tab, R.id.btn_report_bonus, ReportBonusActivity.class);
        idleUntil(() -> "Tidak dapat terhubung ke server".equals(message()));
    }

    @Test
    public void otherTabShowsThisMonthsSummary() throws Exception {
        View tab = otherTabAfter(2);
        TextView bonus = tab.findViewById(R.id.tv_bonus);
        // The summary bonus is 2 × 58 = 116, shown with the Rp. prefix.
        idleUntil(() -> bonus.getText().toString().equals("Rp.116"));
        assertEquals(today("MMMM, yyyy"), ((TextView) tab.findViewById(R.id.tv_date)).getText().toString());
        assertEquals("Rp.460", ((TextView) tab.findViewById(R.id.tv_comission)).getText().toString());
        assertEquals("2", ((TextView) tab.findViewById(R.id.tv_transaction)).getText().toString());
        assertEquals("Rp.23.000", ((TextView) tab.findViewById(R.id.tv_total_trasaction)).getText().toString());
    }

    @Test
    public void otherTabShowsZerosForAMonthReportWithoutRows() throws Exception {
        JsonObject report = new JsonObject();
        report.add("list", new JsonArray());
        // A monthly commission report with an empty list must show a commission of zero on the
        // tab.
        server.route("POST v2/agent/report/commission/monthly/{year}/{month}", req -> Reply.ok(report));
        TextView commission = otherTabAfter(0).findViewById(R.id.tv_comission);
        idleUntil(() -> commission.getText().toString().equals("Rp.0"));
    }

    @Test
    public void aYearWithoutTransactionsClearsTheReportAndSaysSo() throws Exception {
        ReportCommisionActivity report = open(otherTabAfter(1), R.id.btn_report_commision, ReportCommisionActivity.class);
        // Waits for the first report to load, so the message awaited next comes from the year
        // change.
        lastBar(report, R.id.chart_bonus);
        Spinner years = report.findViewById(R.id.sp_year);
        // Position 3 of the year spinner has no transactions, so the app shows a message and
        // clears both the chart and the list.
        years.setSelection(3);
        idleUntil(() -> message() != null);
        assertEquals("Laporan tidak tersedia", message());
        assertNull(((BarChart) report.findViewById(R.id.chart_bonus)).getData());
        assertEquals(0, ((RecyclerView) report.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }

    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The result is null when there is no dialog, when the latest one is not showing, or when
        // it has no tv_message view.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.tv_message);
        return message == null ? null : message.getText().toString();
    }

    @Test
    public void moreThanTenRowsLoadTheNextPageAtTheEndOfTheList() throws Exception {
        // Eleven purchases are more than a page of ten rows.
        ListCommisionActivity list = open(otherTabAfter(11), R.id.btn_fee, ListCommisionActivity.class);
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        // The first page holds ten rows plus a null item at position 10, and that null item is
        // counted in the 11.
        idleUntil(() -> rows.getAdapter().getItemCount() == 11);
        assertNull(((CommissionListAdapter) rows.getAdapter()).getItem(10));
        // Scrolling to the end loads the next page, which puts the eleventh row in place of the
        // null, so the count stays 11.
        rows.scrollToPosition(10);
        idleUntil(() -> rows.getAdapter().getItemCount() == 11
                && ((CommissionListAdapter) rows.getAdapter()).getItem(10) != null);
    }
}
