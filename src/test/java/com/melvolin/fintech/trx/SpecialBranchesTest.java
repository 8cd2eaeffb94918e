/*
 * Drives, through TrxTest's helpers, the products whose screens differ from the common
 * inquiry-then-pay flow: each test opens a home tile, enters a customer number and checks what the
 * InquiryDialog shows. The BPJS and PKB tests go on to pay and read the transaction the stub
 * server stored. The multifinance and insurance tests stop at the inquiry, which both reach
 * through inquire.
 */
package com.melvolin.fintech.trx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.melvolin.fintech.R;
import com.melvolin.fintech.ui.dialog.HistoryDetailDialog;
import com.melvolin.fintech.ui.dialog.InputBillerDialog;
import com.melvolin.fintech.ui.dialog.InquiryDialog;
import com.melvolin.fintech.ui.dialog.PajakPKBDialog;

import org.junit.Test;

/** The products the shared screens treat apart: BPJS 9009, PKB 8028, multifinance 3007–3009, insurance 9981. */
public class SpecialBranchesTest extends TrxTest {

    @Test
    public void bpjsMonthsAreChosenAndPaid() {
        View screen = openTile("BPJS");
        ((EditText) screen.findViewById(R.id.et_fax)).setText("0001234567890");
        tap(screen, "BPJS Kesehatan");
        // Choosing this product is what reveals the month picker, so the check comes after the
        // tap.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.input_number_of_month).getVisibility());
        ((Spinner) screen.findViewById(R.id.number_of_month_sp)).setSelection(3);
        // Spinner position 3 becomes the month count; waiting for the hint to disappear makes sure
        // the selection is applied before Next reads it.
        idleUntil(() -> screen.findViewById(R.id.number_of_month_hint).getVisibility() == View.GONE);
        screen.findViewById(R.id.btn_next).performClick();

        InquiryDialog inquiry = awaitDialog(InquiryDialog.class);
        // The month count is appended to the number as two digits after a pipe: position 3 gives
        // "|03".
        assertEquals("0001234567890|03", text(inquiry, R.id.tv_trx_no_customer));
        assertTrue(text(inquiry, R.id.tv_trx_info).contains("JUMLAH BULAN 3"));
        assertEquals("Rp.452.500", text(inquiry, R.id.tv_total));
        inquiry.findViewById(R.id.btn_buy).performClick();

        awaitDialog(HistoryDetailDialog.class);
        assertEquals("0001234567890|03", lastTrx().billerNumber);
        // The seeded 5.000.000 less the 452.500 total gives 4.547.500, so the main screen
        // refreshes its balance after payment.
        assertEquals("Rp. 4.547.500", balance());
    }

    @Test
    public void vehicleTaxFormSendsAllItsFields() {
        View screen = openTile("Pajak");
        tap(screen, "PKB Jawa Timur (Pajak Kendaraan Bermotor)");
        PajakPKBDialog form = awaitDialog(PajakPKBDialog.class);
        int[] fields = {R.id.et_nomor_kendaraan_1, R.id.et_nomor_kendaraan_2, R.id.et_nomor_kendaraan_3, R.id.et_mesin,
                R.id.et_hp, R.id.et_ktp, R.id.et_email};
        String[] values = {"L", "1234", "AB", "MESIN12345", "081234567890", "3578010101800001", "agus@example.com"};
        // Fills every field but the last, the email, so the first tap on buy must be refused and
        // leave the form showing.
        for (int i = 0; i < fields.length - 1; i++) {
            ((EditText) form.findViewById(fields[i])).setText(values[i]);
        }
        form.findViewById(R.id.btn_buy).performClick();
        assertTrue(form.isShowing());
        ((EditText) form.findViewById(R.id.et_email)).setText(values[6]);
        form.findViewById(R.id.btn_buy).performClick();

        InquiryDialog inquiry = awaitDialog(InquiryDialog.class);
        assertTrue(text(inquiry, R.id.tv_trx_info).startsWith("NAMA AGUS SALIM\n"));
        assertEquals("Rp.1.753.000", text(inquiry, R.id.tv_total));
        inquiry.findViewById(R.id.btn_buy).performClick();

        awaitDialog(HistoryDetailDialog.class);
        // The biller number is all seven values joined by pipes in field order, e.g.
        // "L|1234|AB|..." ending with the email.
        assertEquals(String.join("|", values), lastTrx().billerNumber);
        assertEquals("8028", lastTrx().productId);
    }

    @Test
    public void multifinanceNameIsMasked() {
        InquiryDialog inquiry = inquire("Multifinance", "Adira Finance", "010123456789");
        // On this product the customer name comes back with its tail replaced by asterisks.
        assertTrue(text(inquiry, R.id.tv_trx_info).startsWith("NAMA BAMBA***********\n"));
    }

    @Test
    public void insuranceHidesTheCustomerInputs() {
        InquiryDialog inquiry = inquire("Asuransi", "Premi Asuransi Jiwa Taspen", "1234567890");
        assertTrue(text(inquiry, R.id.tv_trx_info).startsWith("NAMA SUPARMAN\n"));
        // For insurance the inquiry dialog hides both customer inputs.
        assertEquals(View.GONE, inquiry.findViewById(R.id.et_customer_name).getVisibility());
        assertEquals(View.GONE, inquiry.findViewById(R.id.et_customer_phone).getVisibility());
    }

    /** Asks the bill of this number for a product of a list screen. */
    private InquiryDialog inquire(String tile, String product, String number) {
        // Products on these list screens open an InputBillerDialog for the number instead of a
        // field on the screen itself.
        tap(openTile(tile), product);
        InputBillerDialog input = awaitDialog(InputBillerDialog.class);
        ((EditText) input.findViewById(R.id.et_fax)).setText(number);
        input.findViewById(R.id.btn_buy).performClick();
        return awaitDialog(InquiryDialog.class);
    }
}
