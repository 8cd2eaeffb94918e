/*
 * Checks the failures of the transaction screens: inputs they refuse before any request, numbers
 * the stub server does not know, a balance too low to pay, and server errors forced by rerouting
 * an endpoint. The grid screens (number field and Next on the screen) and the list screens (a
 * product list opening an InputBillerDialog) report these with different dialog titles and
 * messages, which the assertions pin down.
 */
package com.melvolin.fintech.trx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.melvolin.fintech.R;
import com.melvolin.fintech.ui.dialog.GeneralDialog;
import com.melvolin.fintech.ui.dialog.InputBillerDialog;
import com.melvolin.fintech.ui.dialog.InquiryDialog;
import com.melvolin.fintech.util.PropertyUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer.Reply;

/** What the screens refuse themselves, and the server's error codes as they reach the user. */
public class TrxErrorsTest extends TrxTest {

    @Test
    public void gridRefusesAnEmptyNumberAndReportsAnUnknownOne() {
        View screen = openTile("Tagihan Listrik");
        View next = screen.findViewById(R.id.btn_next);
        // Next stays disabled until a product is chosen.
        assertFalse(next.isEnabled());
        tap(screen, "PLN Pascabayar");
        next.performClick();
        // Lets pending work run once; nothing should appear, because an empty number must be
        // refused without a request.
        idleUntil(() -> true);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown == null || !shown.isShowing());
        // The stub recorded no inquiry for this session, so the empty number never reached the
        // server.
        assertTrue(server.state.sessions.get(PropertyUtil.getSessionIdProp()).inquiries.isEmpty());

        ((EditText) screen.findViewById(R.id.et_fax)).setText("599999999999");
        next.performClick();
        GeneralDialog error = awaitDialog(GeneralDialog.class);
        // The grid screen titles an unknown number "Informasi", where the list screen below uses
        // "Gagal".
        assertEquals("Informasi", text(error, R.id.tv_title));
        assertEquals("Nomor pelanggan 599999999999 tidak ditemukan", text(error, R.id.tv_message));
    }

    @Test
    public void listRefusesAnEmptyNumberAndReportsAnUnknownOne() {
        tap(openTile("PDAM"), "PDAM Tugu Tirta Kota Malang");
        InputBillerDialog input = awaitDialog(InputBillerDialog.class);
        // Buy is disabled while the number field is empty.
        assertFalse(input.findViewById(R.id.btn_buy).isEnabled());
        ((EditText) input.findViewById(R.id.et_fax)).setText("1234567");
        input.findViewById(R.id.btn_buy).performClick();

        GeneralDialog error = awaitDialog(GeneralDialog.class);
        assertEquals("Gagal", text(error, R.id.tv_title));
        assertEquals("Nomor pelanggan 1234567 tidak ditemukan", text(error, R.id.tv_message));
    }

    @Test
    public void purchaseAboveTheBalanceIsRefused() {
        View screen = openTile("Token Listrik");
        ((EditText) screen.findViewById(R.id.et_fax)).setText("14234567890");
        tap(screen, "Token PLN 200.000");
        screen.findViewById(R.id.btn_next).performClick();
        InquiryDialog inquiry = awaitDialog(InquiryDialog.class);
        int trxs = server.state.trxs.size();
        // The stub's balance is lowered only after the inquiry succeeded, so payment alone meets
        // the shortfall: the 202500 named in the message is above the 200000 left.
        server.state.agentByUsername("6281234567890").balance = 200000;
        inquiry.findViewById(R.id.btn_buy).performClick();

        GeneralDialog error = awaitDialog(GeneralDialog.class);
        assertEquals("Error", text(error, R.id.tv_title));
        assertEquals("Saldo deposit Anda tidak mencukupi untuk transaksi sebesar Rp 202500", text(error, R.id.tv_message));
        // No transaction was stored, and the shown balance stays at the seeded 5.000.000.
        assertEquals(trxs, server.state.trxs.size());
        assertEquals("Rp. 5.000.000", balance());
    }

    @Test
    public void gridInquiryAnsweredWithAServerErrorIsReported() {
        // Replaces the stub's inquiry endpoint with an HTTP 500 carrying code 5000; the grid
        // screen shows its generic cannot-connect text rather than anything from the server.
        server.route("POST v2/agent/trx/inquiry", req -> Reply.error(5000, "x").status(500));
        View screen = openTile("Token Listrik");
        ((EditText) screen.findViewById(R.id.et_fax)).setText("14234567890");
        tap(screen, "Token PLN 200.000");
        screen.findViewById(R.id.btn_next).performClick();
        GeneralDialog error = awaitDialog(GeneralDialog.class);
        assertEquals("Tidak dapat terhubung ke server", text(error, R.id.tv_message));
    }

    @Test
    public void listPaymentAndInquiryAnsweredWithAServerErrorAreReported() {
        // Only payment fails here, so the inquiry succeeds and the error comes at buy; the list
        // screen shows "ERRPOS002" rather than the grid's generic text.
        server.route("POST v2/agent/trx/payment", req -> Reply.error(5000, "x").status(500));
        View screen = openTile("PDAM");
        tap(screen, "PDAM Surya Sembada Kota Surabaya");
        InputBillerDialog input = awaitDialog(InputBillerDialog.class);
        ((EditText) input.findViewById(R.id.et_fax)).setText("1234567");
        input.findViewById(R.id.btn_buy).performClick();
        awaitDialog(InquiryDialog.class).findViewById(R.id.btn_buy).performClick();
        GeneralDialog error = awaitDialog(GeneralDialog.class);
        assertEquals("Error", text(error, R.id.tv_title));
        assertEquals("ERRPOS002", text(error, R.id.tv_message));
        assertEquals("Rp. 5.000.000", balance());
        // Dismisses the error so the product can be tapped again; the payment route keeps failing.
        error.findViewById(R.id.btn_positive).performClick();

        server.route("POST v2/agent/trx/inquiry", req -> Reply.error(5000, "x").status(500));
        tap(screen, "PDAM Surya Sembada Kota Surabaya");
        input = awaitDialog(InputBillerDialog.class);
        ((EditText) input.findViewById(R.id.et_fax)).setText("1234567");
        input.findViewById(R.id.btn_buy).performClick();
        error = awaitDialog(GeneralDialog.class);
        // On the list screen a failed inquiry is titled "Gagal" and a failed payment "Error", with
        // the same message.
        assertEquals("Gagal", text(error, R.id.tv_title));
        assertEquals("ERRPOS002", text(error, R.id.tv_message));
    }
}
