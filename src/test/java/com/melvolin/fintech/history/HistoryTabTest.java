/*
 * Checks the history tab against the stub server's seeded transactions: the order of rows,
 * filtering by a date range, paging, the receipt each row opens by its type, and the complaint
 * email. The seed lists TOPUP, COMMISSION, PULSA and PLN newest first. Tests add payments through
 * the home tiles or directly into server.state before the tab is opened.
 */
package com.melvolin.fintech.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.melvolin.fintech.R;
import com.melvolin.fintech.ui.activity.MainActivity;
import com.melvolin.fintech.ui.dialog.DepositDialog;
import com.melvolin.fintech.ui.dialog.HistoryDetailDialog;
import com.melvolin.fintech.ui.fragment.MainHistoryFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.State;

public class HistoryTabTest extends HistoryAppTest {
    /**
     * The titles of the seed's four history rows as the list shows them; the commission title
     * spans two lines.
     */
    private static final String TOPUP = "Top up deposit Giro Pos VA 8800101001", COMMISSION = "KOMISI\nKomisi transaksi bulan lalu",
            PULSA = "Pulsa Telkomsel 25.000", PLN = "PLN Pascabayar";

    @Test
    public void historyTabListsPaymentsNewestFirstAndFiltersByDate() {
        MainActivity main = openMain();
        // The two bills paid here come first, newest first, so IndiHome and then PLN precede the
        // four seeded rows, six rows in all.
        pay(main, "Tagihan Listrik", PLN, "512345678901");
        pay(main, "Telkom", "IndiHome", "131234567890");

        RecyclerView list = openHistoryTab(main);
        assertEquals(Arrays.asList("IndiHome", PLN, TOPUP, COMMISSION, PULSA, PLN), titles(list));

        EditText dates = MainHistoryFragment.getInstance().getView().findViewById(R.id.et_date);
        // The week shortcut leaves only the two payments made in this test, so the seeded rows lie
        // outside the range it picks.
        chooseDates(main, dates, R.id.tv_week);
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("IndiHome", PLN), titles(list));
        // The field shows the range as yyyy/MM/dd - yyyy/MM/dd.
        assertTrue(dates.getText().toString().matches("\\d{4}/\\d\\d/\\d\\d - \\d{4}/\\d\\d/\\d\\d"));
    }

    @Test
    public void eachRowOpensItsReceiptByTypeAndComplainsByEmail() {
        MainActivity main = openMain();
        RecyclerView list = openHistoryTab(main);

        // Row 0 is the deposit top-up, row 1 the commission and row 3 the PLN payment, and each
        // opens a different kind of receipt dialog.
        row(list, 0).findViewById(R.id.iv_reciept).performClick();
        Dialog topUp = dialog();
        assertTrue(topUp instanceof DepositDialog);
        assertEquals("Rp. 1.000.000", text(topUp, R.id.tv_nominal));
        assertEquals("Rp. 5.000.000", text(topUp, R.id.tv_last_balance));

        row(list, 1).findViewById(R.id.iv_reciept).performClick();
        assertEquals("Info Komisi", text(dialog(), R.id.tv_title));
        assertEquals("KOMISI TRANSAKSI\nDIBAYARKAN KE SALDO DEPOSIT", text(dialog(), R.id.tv_message));

        row(list, 3).findViewById(R.id.iv_reciept).performClick();
        Dialog receipt = dialog();
        assertTrue(receipt instanceof HistoryDetailDialog);
        assertEquals("NAMA SUTRISNO\nTARIF/DAYA R1/1300 VA", text(receipt, R.id.tv_info));
        assertEquals("Rp. 300.500", text(receipt, R.id.tv_total));
        // The code is the transaction id without its TXID: prefix, and the complaint email reuses
        // it in both subject and body.
        String code = text(receipt, R.id.tv_history_id).replace("TXID:", "");

        row(list, 3).findViewById(R.id.iv_komplain).performClick();
        Intent email = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("TXID " + code, email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Kode Transaksi = " + code));
    }

    @Test
    public void theListPagesOnAtItsEnd() {
        State.Agent agent = server.state.agentByUsername("6281234567890");
        List<String> expected = new ArrayList<>();
        // Each of the twelve payments is newer than the one before, so expected takes it at the
        // front: Tagihan 12 first, down to Tagihan 1, followed by the four seeded rows, 16 in all.
        for (int i = 1; i <= 12; i++) {
            State.Trx t = new State.Trx();
            t.type = "PAYMENT";
            t.mode = "cashout";
            t.description = "Tagihan " + i;
            t.nominal = t.amount = 10000;
            server.state.record(agent, t, -t.amount);
            expected.add(0, t.description);
        }
        expected.addAll(Arrays.asList(TOPUP, COMMISSION, PULSA, PLN));

        RecyclerView list = openHistoryTab(openMain());
        // The first page shows ten rows plus the loading footer, eleven items in all.
        assertEquals(11, list.getAdapter().getItemCount());
        // Row 10 is the footer, which has no title; binding it loads the next page, after which
        // all 16 rows are listed.
        assertNull(row(list, 10).findViewById(R.id.tv_product_name));
        idleUntil(() -> list.getAdapter().getItemCount() == 16);
        assertEquals(expected, titles(list));
    }

    @Test
    public void aRangeWithoutTransactionsEmptiesTheList() {
        MainActivity main = openMain();
        RecyclerView list = openHistoryTab(main);
        View fragment = MainHistoryFragment.getInstance().getView();
        chooseDates(main, fragment.findViewById(R.id.et_date), R.id.tv_today);
        // No seeded transaction falls on today, so the list empties and the empty-list text shows.
        idleUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, fragment.findViewById(R.id.tv_empty_list).getVisibility());
    }
}
