/*
 * Signs in for each test, opens a home tile's purchase screen and drives it as a user would:
 * typing the number, choosing a product or denomination, then confirming, paying the inquiry and
 * reading the receipt. The private helpers wrap the Robolectric views and the stub server's state.
 * openTile must come first, since it sets main and home, which top and assertBought read. Each
 * test then checks both the screen's behaviour and what the server recorded: the last transaction,
 * the agent's balance and, for postpaid, the seeded bill.
 */
package com.melvolin.fintech.telco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melvolin.fintech.AppTest;
import com.melvolin.fintech.R;
import com.melvolin.fintech.ui.activity.MainActivity;
import com.melvolin.fintech.ui.dialog.HistoryDetailDialog;
import com.melvolin.fintech.ui.dialog.InquiryDialog;
import com.melvolin.fintech.ui.dialog.PrepaidDialog;
import com.melvolin.fintech.ui.fragment.MainHomeFragment;
import com.melvolin.fintech.ui.viewholder.MainViewHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import stubserver.State;

/**
 * Mobile credit and data, postpaid mobile, prepaid TV, vouchers, prepaid insurance and donations,
 * each from its home tile to the receipt.
 */
public class PrepaidTest extends AppTest {
    /**
     * Set by openTile; assertBought reads its balance header, and the contact test routes activity
     * results through it.
     */
    private MainActivity main;
    private MainHomeFragment home;

    /** Signs in, opens the main screen, taps the home tile with this title and returns its screen. */
    private View openTile(String title) {
        // A fresh sign-in per call, so a test opens exactly one tile.
        main = openMain();
        home = (MainHomeFragment) main.getSupportFragmentManager().getFragments().get(0);
        RecyclerView rows = home.getView().findViewById(R.id.recyclerview);
        // The first row's view holder appears only once the list is bound, so reading it earlier
        // would yield null.
        idleUntil(() -> rows.findViewHolderForAdapterPosition(0) instanceof MainViewHolder);
        RecyclerView tiles = ((MainViewHolder) rows.findViewHolderForAdapterPosition(0)).recyclerView;
        // The loop clicks every tile whose title matches, not just the first; if none matches
        // nothing is clicked and the wait below never ends.
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View tile = tiles.getChildAt(i);
            if (title.equals(text(tile, R.id.tv_title))) tile.findViewById(R.id.item_container).performClick();
        }
        // The tile swaps a child fragment into the home fragment's frame layout, and its view
        // exists only after the transaction runs.
        idleUntil(() -> top() != null && top().getView() != null);
        return top().getView();
    }

    /**
     * Reads home, so it is valid only after openTile.
     */
    private Fragment top() {
        return home.getChildFragmentManager().findFragmentById(R.id.frame_layout);
    }

    /**
     * Throws if the id is missing from the view or is not a TextView.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Dialog parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * setText fires the field's text watchers just as typing would, so operator detection and
     * button state update immediately.
     */
    private static void type(View parent, int id, String text) {
        ((TextView) parent.findViewById(id)).setText(text);
    }

    /** The denominations the screen lists, by name. */
    private static String denoms(View screen) {
        // Waits until every adapter item has a bound child, so the names cover the whole list and
        // not a partial layout.
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        idleUntil(() -> list.getChildCount() == list.getAdapter().getItemCount());
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Joined with ", "; an empty list gives "", which the unknown-prefix case relies on.
            names.append(names.length() == 0 ? "" : ", ").append(text(list.getChildAt(i), R.id.tv_demon));
        }
        return names.toString();
    }

    private static void tapDenom(View screen, String name) {
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        // Called only for its wait, so the loop below sees all bound rows.
        denoms(screen);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.tv_demon))) list.getChildAt(i).findViewById(R.id.item_demon).performClick();
        }
    }

    private static <T extends Dialog> T dialog(Class<T> type) {
        // The latest dialog may be an earlier one still showing, so the check is both on type and
        // on isShowing.
        idleUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** Checks the inquiry's total, pays it and returns the receipt. */
    private static HistoryDetailDialog pay(String total) {
        InquiryDialog inquiry = dialog(InquiryDialog.class);
        // The inquiry's formatted total, such as "Rp.11.500", is checked before paying, so a wrong
        // price fails here rather than at the receipt.
        assertEquals(total, text(inquiry, R.id.tv_total));
        inquiry.findViewById(R.id.btn_buy).performClick();
        return dialog(HistoryDetailDialog.class);
    }

    /** The receipt, the server's last transaction and both balances show this purchase. */
    private void assertBought(HistoryDetailDialog receipt, String productCode, String billerNumber, long total) {
        // The stub server appends transactions, so the last entry is this purchase.
        State.Trx row = server.state.trxs.get(server.state.trxs.size() - 1);
        assertEquals(productCode, row.productCode);
        assertEquals(billerNumber, row.billerNumber);
        assertEquals(total, row.amount);
        assertEquals(billerNumber, text(receipt, R.id.tv_biller_number));
        assertTrue(text(receipt, R.id.tv_info).contains("REF " + row.trxCode));
        // The agent is expected to start at 5,000,000, so the balance must drop by exactly the
        // total.
        assertEquals(5_000_000 - total, server.state.agentByUsername("6281234567890").balance);
        // German grouping uses dots, so a total of 11,500 gives "Rp. 4.988.500".
        String balance = "Rp. " + String.format(Locale.GERMANY, "%,d", 5_000_000 - total);
        // The header refreshes after the receipt appears, hence the wait rather than a direct
        // assertion.
        idleUntil(() -> balance.equals(((TextView) main.findViewById(R.id.tv_balance)).getText().toString()));
    }

    @Test
    public void mobileCreditForATelkomselNumber() {
        // A product listed first with neither prefixes nor denominations is passed over.
        JsonArray products = server.state.services.get(0).getAsJsonObject().getAsJsonArray("list_products");
        // A deep copy, so removing its keys leaves the original product untouched.
        JsonObject bare = products.get(0).getAsJsonObject().deepCopy();
        bare.remove("telco_prefix");
        bare.remove("list_denoms");
        bare.addProperty("product_id", "1000");
        // set returns the old first product, and add appends it to the end, so the bare copy leads
        // the list while the full product is still present.
        products.add(products.set(0, bare));
        View screen = openTile("Pulsa");
        type(screen, R.id.et_fax, "081234567890");
        // Only the matching operator's four denominations appear, so the bare leading product was
        // skipped.
        assertEquals("Pulsa Telkomsel 5.000, Pulsa Telkomsel 10.000, Pulsa Telkomsel 25.000, Pulsa Telkomsel 50.000", denoms(screen));
        tapDenom(screen, "Pulsa Telkomsel 10.000");
        screen.findViewById(R.id.btn_next).performClick();
        // The total includes more than the 10,000 face value.
        HistoryDetailDialog receipt = pay("Rp.11.500");
        assertBought(receipt, "TSEL010", "081234567890", 11_500);

        // Closing the receipt closes the screen, emptied.
        receipt.findViewById(R.id.iv_close).performClick();
        // The bottom navigation shows again only once the purchase screen has closed.
        idleUntil(() -> main.findViewById(R.id.bottom_navigation).getVisibility() == View.VISIBLE);
        assertTrue(top().isHidden());
        // The number field is cleared, so reopening starts blank.
        assertEquals("", text(screen, R.id.et_fax));
    }

    @Test
    public void anotherOperatorsDenominationsComeWithNoneChosen() {
        View screen = openTile("Pulsa");
        type(screen, R.id.et_fax, "081234567890");
        tapDenom(screen, "Pulsa Telkomsel 10.000");
        // Typing a number for a different operator swaps the list while the earlier choice is
        // still tapped.
        type(screen, R.id.et_fax, "085712345678");
        // Next is disabled, so no denomination carried over.
        assertFalse(screen.findViewById(R.id.btn_next).isEnabled());
        assertEquals("Pulsa Indosat 5.000, Pulsa Indosat 10.000, Pulsa Indosat 25.000", denoms(screen));
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        for (int i = 0; i < list.getChildCount(); i++) {
            CardView denom = list.getChildAt(i).findViewById(R.id.item_demon);
            // A white card background means unselected, so every card of the new list must be
            // white.
            assertEquals(screen.getContext().getColor(R.color.colorWhite), denom.getCardBackgroundColor().getDefaultColor());
        }
    }

    /** A contact provider holding one contact with a home and a mobile number. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Phone rows are returned only when the selection is exactly contact id 7; any other
            // selection gets an empty cursor with the same columns.
            if (uri.equals(Phone.CONTENT_URI)) {
                MatrixCursor phones = new MatrixCursor(new String[]{Phone.NUMBER, Phone.TYPE});
                if ((Phone.CONTACT_ID + " = 7").equals(selection)) {
                    phones.addRow(new Object[]{"031-5678901", Phone.TYPE_HOME});
                    phones.addRow(new Object[]{"+62 857-1234-5678", Phone.TYPE_MOBILE});
                }
                return phones;
            }
            // Any other URI, such as the picked contact's, returns the single contact with id 7.
            MatrixCursor contacts = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            contacts.addRow(new Object[]{7, "Siti Aminah"});
            return contacts;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void dataPackageForAPickedContact() {
        View screen = openTile("Paket Data");
        // Registered under the contacts authority, so the screen's queries reach this provider
        // instead of the system's.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        screen.findViewById(R.id.contact_panel).performClick();
        // The panel launches a pick for result; the test captures that intent and answers it as
        // the picker would.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        // The mobile entry is taken over the home one, and its plus sign, spaces and dashes are
        // stripped.
        assertEquals("6285712345678", text(screen, R.id.et_fax));
        assertEquals("Indosat Freedom 3 GB 7 Hari, Indosat Freedom 10 GB 30 Hari", denoms(screen));
        tapDenom(screen, "Indosat Freedom 3 GB 7 Hari");
        // A number of another operator drops the chosen package.
        type(screen, R.id.et_fax, "081234567890");
        // Switching to the other operator's number leaves Next disabled, showing the chosen
        // package was dropped.
        assertFalse(screen.findViewById(R.id.btn_next).isEnabled());
        type(screen, R.id.et_fax, "6285712345678");
        // Restoring the number brings the list back unselected, so the package is tapped again.
        tapDenom(screen, "Indosat Freedom 3 GB 7 Hari");
        screen.findViewById(R.id.btn_next).performClick();
        // The number typed with the country code is sent with a leading 0 instead: 6285712345678
        // becomes 085712345678.
        assertBought(pay("Rp.21.500"), "IDATA03G", "085712345678", 21_500);
    }

    @Test
    public void postpaidMobileShowsTheBillAndPaysIt() {
        View screen = openTile("Pascabayar");
        // Typed with the country code: the inquiry and the payment both send 0812...
        type(screen, R.id.et_fax, "6281234500001");
        screen.findViewById(R.id.btn_next).performClick();
        InquiryDialog inquiry = dialog(InquiryDialog.class);
        // The bill and its fee are shown apart; 215,000 plus 2,500 gives the 217,500 total.
        assertEquals("Rp.215.000", text(inquiry, R.id.tv_price));
        assertEquals("Rp.2.500", text(inquiry, R.id.tv_admin_pay));
        // A postpaid payment carries no product code, so null is expected.
        assertBought(pay("Rp.217.500"), null, "081234500001", 217_500);
        assertEquals("1201", server.state.trxs.get(server.state.trxs.size() - 1).productId);
        // The stub server marks the seeded bill for this product as paid.
        assertTrue(server.state.seed.getAsJsonObject("bills").getAsJsonArray("1201").get(0).getAsJsonObject().has("paid"));
    }

    /** Chooses the product and denomination, types the number, confirms it and pays the inquiry. */
    private HistoryDetailDialog buy(String tile, int product, String denom, String number, String total) {
        View screen = openTile(tile);
        ((Spinner) screen.findViewById(R.id.sp_product)).setSelection(product);
        tapDenom(screen, denom);
        type(screen, R.id.et_fax, number);
        screen.findViewById(R.id.btn_next).performClick();
        PrepaidDialog confirm = dialog(PrepaidDialog.class);
        // The confirm dialog repeats the chosen denomination and number before the inquiry is
        // requested.
        assertEquals(denom, text(confirm, R.id.et_product_name));
        assertEquals(number, text(confirm, R.id.et_fax));
        confirm.findViewById(R.id.btn_buy).performClick();
        return pay(total);
    }

    @Test
    public void prepaidTvThroughItsProductChoice() {
        assertBought(buy("TV Prabayar", 1, "Nex Parabola Paket 69.000", "7012345678", "Rp.70.500"), "NEXP069", "7012345678", 70_500);
    }

    @Test
    public void anotherProductDropsTheChosenDenomination() {
        View screen = openTile("TV Prabayar");
        type(screen, R.id.et_fax, "7012345678");
        // Denominations load after the number is typed, so the test waits for the expected one.
        idleUntil(() -> denoms(screen).contains("K-Vision Paket 50.000"));
        tapDenom(screen, "K-Vision Paket 50.000");
        assertTrue(screen.findViewById(R.id.btn_next).isEnabled());
        ((Spinner) screen.findViewById(R.id.sp_product)).setSelection(1);
        // Selecting the second product replaces the list; Next then turns disabled because the
        // chosen denomination is gone.
        idleUntil(() -> denoms(screen).startsWith("Nex Parabola"));
        assertFalse(screen.findViewById(R.id.btn_next).isEnabled());
    }

    @Test
    public void voucherThroughItsProductChoice() {
        assertBought(buy("Voucher", 1, "66 Shells", "081234567890", "Rp.20.500"), "GRNS066", "081234567890", 20_500);
    }

    @Test
    public void prepaidInsuranceThroughItsProductChoice() {
        // Index 0 is the product already shown, so the same path works without changing the
        // product.
        assertBought(buy("Asuransi Prabayar", 0, "Proteksi Diri 6 Bulan", "3578010101800001", "Rp.50.000"), "AMPD050", "3578010101800001", 50_000);
    }

    @Test
    public void donationSendsPhoneDenomNameAndAddress() {
        View screen = openTile("Donasi");
        type(screen, R.id.et_fax, "081234567890");
        // Donations take a name and address as well, which appear in the inquiry and the sent
        // biller number.
        type(screen, R.id.et_nama, "Ahmad Fauzi");
        type(screen, R.id.et_alamat, "Jl. Mawar 1 Surabaya");
        // A denomination of the first product is dropped when another product is chosen.
        idleUntil(() -> denoms(screen).contains("Zakat 50.000"));
        tapDenom(screen, "Zakat 50.000");
        ((Spinner) screen.findViewById(R.id.sp_product)).setSelection(1);
        idleUntil(() -> denoms(screen).equals("Infaq 10.000, Infaq 50.000"));
        screen.findViewById(R.id.btn_next).performClick();
        // With no denomination chosen after the product change, Next opens no dialog.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        tapDenom(screen, "Infaq 50.000");
        screen.findViewById(R.id.btn_next).performClick();
        // The name and address come back as labelled lines in the inquiry.
        assertEquals("NAMA Ahmad Fauzi\nALAMAT Jl. Mawar 1 Surabaya", text(dialog(InquiryDialog.class), R.id.tv_trx_info));
        // The biller number is the phone, the denomination's value, the name and the address
        // joined by pipes.
        assertBought(pay("Rp.50.000"), "DDHF050", "081234567890|50000|Ahmad Fauzi|Jl. Mawar 1 Surabaya", 50_000);
    }

    @Test
    public void theNumbersPrefixChoosesTheOperatorsDenominations() {
        View screen = openTile("Pulsa");
        View chooser = screen.findViewById(R.id.demon_chooser_container);
        // Three digits are too few to pick an operator, so the chooser stays hidden.
        type(screen, R.id.et_fax, "081");
        assertEquals(View.GONE, chooser.getVisibility());
        type(screen, R.id.et_fax, "0857");
        assertEquals("Pulsa Indosat 5.000, Pulsa Indosat 10.000, Pulsa Indosat 25.000", denoms(screen));
        // With the country code one more digit is needed: "6281" still hides the chooser and
        // "62812" shows the first operator.
        type(screen, R.id.et_fax, "6281");
        assertEquals(View.GONE, chooser.getVisibility());
        type(screen, R.id.et_fax, "62812");
        assertTrue(denoms(screen).startsWith("Pulsa Telkomsel 5.000"));
        // An unknown prefix shows the chooser with an empty list.
        type(screen, R.id.et_fax, "0899123456");
        assertEquals(View.VISIBLE, chooser.getVisibility());
        assertEquals("", denoms(screen));
    }
}
