/*
 * Drives the tiles that share three screen layouts (a product grid with a number field, a product
 * list that asks for the number in a dialog, and a denomination list) through to payment, using
 * the helpers of TrxTest. Each payment test follows the same path: the screen, the inquiry dialog,
 * buy, then the receipt, and then checks the displayed balance against the stub server's last
 * transaction and agent balance. One test also shares the receipt as an image and checks the
 * outgoing intents and the file written to the cache.
 */
package com.melvolin.fintech.trx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvolin.fintech.R;
import com.melvolin.fintech.ui.dialog.HistoryDetailDialog;
import com.melvolin.fintech.ui.dialog.InputBillerDialog;
import com.melvolin.fintech.ui.dialog.InquiryDialog;

import org.junit.Test;

import java.io.File;

/** The three shared screens' paths: grid bill, list bill, denomination purchase; and sharing the receipt. */
public class SharedScreensTest extends TrxTest {

    @Test
    public void everyTileOpensItsScreenWithItsProductsAndCloses() {
        // Pairs each tile title with one product its screen must list.
        String[][] tiles = {{"Tagihan Listrik", "PLN Pascabayar"}, {"Telkom", "IndiHome"}, {"BPJS", "BPJS Ketenagakerjaan"},
                {"E-Commerce", "Bukalapak"}, {"Multifinance", "Mandiri Utama Finance"}, {"PDAM", "PAM Jaya DKI Jakarta"},
                {"TV Berlangganan", "Transvision"}, {"Pajak", "PBB Kota Surabaya"}, {"Asuransi", "Premi Prudential"},
                {"Tiket", "Tiket Kapal Pelni"}, {"Gas", "PGN Gas Rumah Tangga"}, {"Token Listrik", "Token PLN 200.000"},
                {"Gas Prabayar", "Token Gas PGN 100.000"}};
        // Null only before the first tile, so the first goes through openTile and the rest through
        // tapTile.
        View bottomNavigation = null;
        for (String[] tile : tiles) {
            View screen = bottomNavigation == null ? openTile(tile[0]) : tapTile(tile[0]);
            bottomNavigation = main.findViewById(R.id.bottom_navigation);
            // The bottom navigation is hidden while a screen is open.
            assertEquals(View.GONE, bottomNavigation.getVisibility());
            assertEquals(tile[0], ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
            // The product name serves as the failure message.
            assertNotNull(tile[1], find(screen, tile[1]));
            screen.findViewById(R.id.iv_close).performClick();
            // Waiting until the screen is gone and the navigation shown keeps the next tile from
            // being tapped mid-transition.
            idleUntil(() -> !screen.isShown() && main.findViewById(R.id.bottom_navigation).isShown());
        }
    }

    @Test
    public void plnPostpaidBillIsPaidFromTheGrid() {
        View screen = openTile("Tagihan Listrik");
        ((EditText) screen.findViewById(R.id.et_fax)).setText("512345678901");
        tap(screen, "PLN Pascabayar");
        screen.findViewById(R.id.btn_next).performClick();

        InquiryDialog inquiry = awaitDialog(InquiryDialog.class);
        assertTrue(text(inquiry, R.id.tv_trx_info).startsWith("NAMA SUTRISNO\n"));
        assertEquals("Rp.354.500", text(inquiry, R.id.tv_total));
        ((EditText) inquiry.findViewById(R.id.et_customer_name)).setText("Pak Sutris");
        inquiry.findViewById(R.id.btn_buy).performClick();

        HistoryDetailDialog receipt = awaitDialog(HistoryDetailDialog.class);
        assertEquals("512345678901", text(receipt, R.id.tv_biller_number));
        // The receipt formats amounts with a space after "Rp.", unlike the inquiry.
        assertEquals("Rp. 354.500", text(receipt, R.id.tv_total));
        // Starting from 5,000,000, 5,000,000 - 354,500 = 4,645,500, matching the server balance
        // checked below.
        assertEquals("Rp. 4.645.500", balance());
        assertEquals("PAYMENT", lastTrx().type);
        assertEquals("2101", lastTrx().productId);
        assertEquals("Pak Sutris", lastTrx().customerName);
        assertEquals(4645500, server.state.agentByUsername("6281234567890").balance);

        receipt.findViewById(R.id.iv_close).performClick();
        idleUntil(() -> !screen.isShown() && main.findViewById(R.id.bottom_navigation).isShown());
    }

    @Test
    public void pdamBillIsPaidFromTheListAndItsReceiptShared() {
        View screen = openTile("PDAM");
        tap(screen, "PDAM Surya Sembada Kota Surabaya");
        // List screens ask for the customer number in a dialog after the product is tapped.
        InputBillerDialog input = awaitDialog(InputBillerDialog.class);
        ((EditText) input.findViewById(R.id.et_fax)).setText("1234567");
        input.findViewById(R.id.btn_buy).performClick();

        InquiryDialog inquiry = awaitDialog(InquiryDialog.class);
        assertEquals("1234567", text(inquiry, R.id.tv_trx_no_customer));
        assertEquals("Rp.100.500", text(inquiry, R.id.tv_total));
        inquiry.findViewById(R.id.btn_buy).performClick();

        HistoryDetailDialog receipt = awaitDialog(HistoryDetailDialog.class);
        assertEquals("Rp. 4.899.500", balance());
        assertEquals("5001", lastTrx().productId);
        assertEquals(100500, lastTrx().amount);

        // Sharing wraps a send intent in a chooser; the image is exposed as a content URI through
        // the app's file provider.
        receipt.findViewById(R.id.btn_reciept).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        assertEquals("com.melvolin.fintech.fileprovider", image.getAuthority());
        assertTrue(image.getPath().endsWith("/resi.png"));
        // The image behind the URI must exist in the cache and be non-empty.
        assertTrue(new File(main.getCacheDir(), "pictures/resi.png").length() > 0);
    }

    @Test
    public void plnTokenIsBoughtFromTheDenominations() {
        View screen = openTile("Token Listrik");
        ((EditText) screen.findViewById(R.id.et_fax)).setText("14234567890");
        tap(screen, "Token PLN 50.000");
        screen.findViewById(R.id.btn_next).performClick();

        InquiryDialog inquiry = awaitDialog(InquiryDialog.class);
        assertTrue(text(inquiry, R.id.tv_trx_info).startsWith("NAMA AHMAD FAUZI\n"));
        assertEquals("Rp.52.500", text(inquiry, R.id.tv_total));
        inquiry.findViewById(R.id.btn_buy).performClick();

        HistoryDetailDialog receipt = awaitDialog(HistoryDetailDialog.class);
        // A token purchase adds a token line to the receipt info.
        assertTrue(text(receipt, R.id.tv_info).contains("\nTOKEN "));
        assertEquals("Rp. 4.947.500", balance());
        // A token is recorded as a purchase with a product code, unlike the bill payments above.
        assertEquals("PURCHASE", lastTrx().type);
        assertEquals("PLNT050", lastTrx().productCode);
    }
}
