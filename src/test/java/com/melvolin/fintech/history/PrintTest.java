/*
 * Checks printing to a bonded Bluetooth printer whose socket output is captured as paper, and
 * checks the tabs of the giro history activity. Each printing test pairs the printer, opens the
 * main screen, saves the printer's address and starts reading paper before the first print. It
 * then gets the slip text through the inherited print helper, which waits for the connection and
 * for the slip's last line. Slips are checked by their fixed-width label lines, such as "Total
 * :".
 */
package com.melvolin.fintech.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.melvolin.fintech.Application;
import com.melvolin.fintech.R;
import com.melvolin.fintech.network.APIInterface;
import com.melvolin.fintech.network.response.GiroCashInInquiryResponse;
import com.melvolin.fintech.ui.activity.HistoryTransactionActivity;
import com.melvolin.fintech.ui.activity.MainActivity;
import com.melvolin.fintech.ui.activity.PrinterActivity;
import com.melvolin.fintech.ui.dialog.InquiryDialog;
import com.melvolin.fintech.ui.fragment.HistoryDepositFragment;
import com.melvolin.fintech.ui.fragment.HistoryInfoFragment;
import com.melvolin.fintech.ui.fragment.HistoryTransactionFragment;
import com.melvolin.fintech.util.PropertyUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;

public class PrintTest extends HistoryAppTest {

    @Test
    public void reprintWritesTheReceiptToThePairedPrinter() throws Exception {
        pairPrinter();
        MainActivity main = openMain();
        // With the address saved, the first OK on the print prompt connects to this printer rather
        // than opening the printer list.
        PropertyUtil.setPrinterAddress(PRINTER);
        ByteArrayOutputStream paper = paper();
        RecyclerView list = openHistoryTab(main);

        row(list, 3).findViewById(R.id.iv_print).performClick();
        idle();
        press(R.id.btn_positive); // not connected yet: OK connects the saved printer
        // The second tap prints, now that the first one has started the connection.
        String slip = print(row(list, 3).findViewById(R.id.iv_print), paper);

        assertTrue(slip, slip.contains("PEMBELI  : SUTRISNO \n"));
        assertTrue(slip, slip.contains("NAMA SUTRISNO\nTARIF/DAYA R1/1300 VA\nTYPE          : RECEIPT\n"));
        // A price of 298,000 plus 2,500 admin gives the total of 300,500 that the row's receipt
        // dialog also shows.
        assertTrue(slip, slip.contains("Harga         : Rp. 298.000,-\nAdmin         : Rp. 2.500,-\n"));
        assertTrue(slip, slip.contains("Total         : Rp. 300.500,-"));
    }

    @Test
    public void printingAnUnpaidBillWritesAnInvoice() throws Exception {
        pairPrinter();
        MainActivity main = openMain();
        PropertyUtil.setPrinterAddress(PRINTER);
        ByteArrayOutputStream paper = paper();
        // This customer number differs from the bill paid elsewhere, so the bill is still unpaid
        // and printing it from the inquiry dialog produces an invoice.
        InquiryDialog bill = inquire(main, "Tagihan Listrik", "PLN Pascabayar", "512345678902");

        bill.findViewById(R.id.iv_print).performClick();
        idle();
        press(R.id.btn_positive);
        String slip = print(bill.findViewById(R.id.iv_print), paper);

        assertTrue(slip, slip.contains("NAMA DEWI LESTARI\n"));
        assertTrue(slip, slip.contains("TYPE          : INVOICE\n"));
        // An invoice carries the note that it is a bill and not proof of payment, and the inquiry
        // dialog stays open after printing.
        assertTrue(slip, slip.contains("Total         : Rp. 1.252.500,-"));
        assertTrue(slip, slip.contains("Struk ini adalah Tagihan, bukan Bukti Pembayaran"));
        assertTrue(bill.isShowing());
    }

    @Test
    public void withNoPrinterChosenTheAppOpensThePrinterListAndSavesTheChoice() {
        pairPrinter();
        MainActivity main = openMain();
        // An empty address means no printer has been chosen, so OK on the prompt starts
        // PrinterActivity for a result instead of connecting.
        PropertyUtil.setPrinterAddress("");
        RecyclerView list = openHistoryTab(main);

        row(list, 3).findViewById(R.id.iv_print).performClick();
        idle();
        press(R.id.btn_positive);
        Intent choose = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PrinterActivity.class.getName(), choose.getComponent().getClassName());

        // The activity is built by hand from the captured intent; broadcasting a found device adds
        // it to the available list with its address as the subtitle.
        PrinterActivity printers = Robolectric.buildActivity(PrinterActivity.class, choose).setup().get();
        BluetoothDevice found = ShadowBluetoothDevice.newInstance("00:11:22:33:AA:CC");
        printers.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        idle();
        assertEquals("00:11:22:33:AA:CC", ((TextView) row(printers.findViewById(R.id.rv_available), 0)
                .findViewById(R.id.tv_subtitle)).getText().toString());
        // The first paired row is the bonded printer; choosing and confirming it saves its address
        // and finishes with RESULT_OK carrying that address.
        row(printers.findViewById(R.id.rv_paired), 0).performClick();
        press(R.id.btn_positive);

        assertEquals(PRINTER, PropertyUtil.getPrinterAddress());
        assertEquals(Activity.RESULT_OK, shadowOf(printers).getResultCode());
        Intent chosen = shadowOf(printers).getResultIntent();
        assertEquals(PRINTER, chosen.getStringExtra(PrinterActivity.EXTRA_DEVICE_ADDRESS));
        // Handing the result back to the main screen makes it connect to the chosen printer.
        shadowOf(main).receiveResult(choose, Activity.RESULT_OK, chosen);
        idleUntil(HistoryAppTest::printerConnected);
    }

    @Test
    public void giroHistoryTabsListTheirModesAndPrint() throws Exception {
        pairPrinter();
        MainActivity main = openMain();
        PropertyUtil.setPrinterAddress(PRINTER);
        ByteArrayOutputStream paper = paper();
        // The cash-in is made through the app's API client before the history is opened, so it
        // appears as the newest cash-in row.
        giroCashIn("0301234567", "150000", "RUDI");

        openTab(main, R.id.menu_other);
        main.findViewById(R.id.btn_history).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // The activity is built from the captured intent, because a started intent is only
        // recorded, not run.
        HistoryTransactionActivity giro = Robolectric.buildActivity(HistoryTransactionActivity.class, open).setup().get();
        RecyclerView cashOut = list(giro, HistoryTransactionFragment.class);
        idleUntil(() -> cashOut.getAdapter().getItemCount() > 0);
        // The first tab lists the seed's cash-out rows, the pulsa and PLN payments.
        assertEquals(Arrays.asList("Pulsa Telkomsel 25.000", "PLN Pascabayar"), titles(cashOut));

        TabLayout tabs = giro.findViewById(R.id.tab_layout);
        tabs.getTabAt(1).select();
        idle();
        RecyclerView cashIn = list(giro, HistoryDepositFragment.class);
        idleUntil(() -> cashIn.getAdapter().getItemCount() > 0);
        // The second tab lists cash-in rows newest first: the new cash-in, then the top-up and the
        // commission.
        assertEquals(Arrays.asList("SETOR TUNAI GIRO 0301234567", "Top up deposit Giro Pos VA 8800101001",
                "KOMISI\nKomisi transaksi bulan lalu"), titles(cashIn));
        String slip = print(row(cashIn, 0).findViewById(R.id.iv_print), paper);
        assertTrue(slip, slip.contains("PEMBELI  : RUDI \n"));
        // The amount of 150,000 plus the 2,500 fee gives the printed total of 152,500.
        assertTrue(slip, slip.contains("Total         : Rp. 152.500,-"));

        tabs.getTabAt(2).select();
        idle();
        // The third tab shows the info fragment and hides the cash-in list.
        assertTrue(fragment(giro, HistoryInfoFragment.class).getView().isShown());
        assertFalse(cashIn.isShown());
    }

    @Test
    public void withoutBluetoothTheGiroHistoryOpensAndThePrinterListCloses() {
        MainActivity main = openMain();
        openTab(main, R.id.menu_other);
        main.findViewById(R.id.btn_history).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // Bluetooth support is switched off only after the main screen has opened; the giro
        // history still loads, and PrinterActivity finishes as soon as it is set up.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        HistoryTransactionActivity giro = Robolectric.buildActivity(HistoryTransactionActivity.class, open).setup().get();
        RecyclerView cashOut = list(giro, HistoryTransactionFragment.class);
        idleUntil(() -> cashOut.getAdapter().getItemCount() > 0);
        assertTrue(Robolectric.buildActivity(PrinterActivity.class).setup().get().isFinishing());
    }

    /**
     * Returns the first fragment of the type, or null; list assumes that one exists.
     */
    private static Fragment fragment(HistoryTransactionActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        return null;
    }

    private static RecyclerView list(HistoryTransactionActivity activity, Class<? extends Fragment> type) {
        return fragment(activity, type).getView().findViewById(R.id.recyclerview);
    }

    /** A giro cash-in paid through the server with the app's client. */
    private static void giroCashIn(String account, String amount, String sender) throws Exception {
        APIInterface api = Application.getHttpRequest();
        HashMap<String, String> inquiry = new HashMap<>();
        inquiry.put("session_id", PropertyUtil.getSessionIdProp());
        inquiry.put("account_cgs", account);
        inquiry.put("amount", amount);
        inquiry.put("description", "setoran");
        // The payment names the item id and code returned by the inquiry, and gives the sender as
        // an object holding only a name.
        GiroCashInInquiryResponse.Results item = api.inquiryGiroCashIn(inquiry).execute().body().results;
        JsonObject from = new JsonObject();
        from.addProperty("name", sender);
        HashMap<String, Object> payment = new HashMap<>();
        payment.put("session_id", PropertyUtil.getSessionIdProp());
        payment.put("item_id", item.itemId);
        payment.put("item_code", item.itemCode);
        payment.put("sender", from);
        // An error code of 0 in the payment answer is taken as success.
        assertEquals(0, api.paymentGiroCashIn(payment).execute().body().getError().getCode());
    }
}
