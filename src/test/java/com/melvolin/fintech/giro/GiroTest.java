/*
 * Drives the giro cash-out, giro cash-in and remittance screens end to end against the stub
 * server, starting from a tile in the last row of the home list. Each test opens a tile through
 * openTile, which also sets main and home. After that, screen waits until the home fragment's
 * child frame holds the expected fragment type, and loaded waits further until that screen's
 * loading view has gone, so assertions read views only after the server has answered. Results are
 * checked on screen and in server.state: the seeded giro withdrawals and accounts, the agent's
 * balance and the appended transaction rows. Failure cases replace one endpoint with server.route
 * before the tile is opened.
 */
package com.melvolin.fintech.giro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvolin.fintech.AppTest;
import com.melvolin.fintech.R;
import com.melvolin.fintech.manager.FragmentHomeManager;
import com.melvolin.fintech.model.HomePlatinumObj;
import com.melvolin.fintech.ui.activity.MainActivity;
import com.melvolin.fintech.ui.adapter.MainAdapter;
import com.melvolin.fintech.ui.fragment.MainHomeFragment;
import com.melvolin.fintech.ui.fragment.cashgiro.ConfirmationGiroFragment;
import com.melvolin.fintech.ui.fragment.cashgiro.FormWithdrawGiroFragment;
import com.melvolin.fintech.ui.fragment.cashgiro.ReceiptGiroFragment;
import com.melvolin.fintech.ui.fragment.cashin.CashLessGiroFragment;
import com.melvolin.fintech.ui.fragment.cashin.ConfirmTransGiroFragment;
import com.melvolin.fintech.ui.fragment.cashin.ReceiptCashInGiroFragment;
import com.melvolin.fintech.ui.fragment.cashout.TrxCashoutFragment;
import com.melvolin.fintech.ui.fragment.cashout.TrxDetailTransactionWeselFragment;
import com.melvolin.fintech.ui.fragment.cashout.TrxPaymentSuccessWesel;
import com.melvolin.fintech.ui.fragment.cashout.TrxVerificationTransactionFragmentRecipientFragment;
import com.melvolin.fintech.ui.viewholder.MainViewHolder;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stubserver.State;
import stubserver.StubServer.Reply;

/** Giro cash out and cash in and the remittance screens, opened from the home tab's platinum row. */
public class GiroTest extends AppTest {
    /**
     * A withdrawal number and PIN that the seed accepts; the same number is the no_kap looked up
     * among the seed's withdrawals, and another PIN such as 111111 is refused.
     */
    private static final String KAP = "4001202400000101", PIN = "135790";
    /**
     * Set by openTile; screen and top read home, so every test must open a tile before calling
     * them.
     */
    private MainActivity main;
    private MainHomeFragment home;

    /** Signs the platinum agent in, opens the main screen and taps the platinum row's tile. */
    private void openTile(String title) {
        main = openMain();
        // The home tab is taken to be the first fragment in the activity's manager; its child
        // manager holds the screens the tiles open.
        home = (MainHomeFragment) main.getSupportFragmentManager().getFragments().get(0);
        RecyclerView rows = home.getView().findViewById(R.id.recyclerview);
        MainAdapter adapter = (MainAdapter) rows.getAdapter();
        // The list fills only after the server answers, so this waits until it has items and its
        // last item is the platinum row, which the following steps rely on being last.
        idleUntil(() -> adapter.getItemCount() > 0
                && adapter.getItemPosition(adapter.getItemCount() - 1) instanceof HomePlatinumObj);
        // Scrolling is needed because findViewHolderForAdapterPosition returns null for a position
        // that is not laid out; the next wait lets the layout bind it.
        rows.scrollToPosition(adapter.getItemCount() - 1);
        idleUntil(() -> rows.findViewHolderForAdapterPosition(adapter.getItemCount() - 1) != null);
        RecyclerView tiles = ((MainViewHolder) rows.findViewHolderForAdapterPosition(adapter.getItemCount() - 1)).recyclerView;
        // Every tile with a matching title is clicked, not only the first; if none matches,
        // nothing is clicked and the following screen call waits for a screen that never arrives.
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View tile = tiles.getChildAt(i);
            if (title.equals(text(tile, R.id.tv_title))) tile.findViewById(R.id.item_container).performClick();
        }
    }

    /** The view of the screen in the home tab's frame, once it is of this type. */
    private View screen(Class<? extends Fragment> type) {
        // Fragment changes are committed later, so top may still be the previous screen, or the
        // new one before its view exists; both parts must hold before the view is returned.
        idleUntil(() -> type.isInstance(top()) && top().getView() != null);
        return top().getView();
    }

    private Fragment top() {
        // Null until a screen has been placed in the frame, which makes type.isInstance false
        // rather than failing.
        return home.getChildFragmentManager().findFragmentById(R.id.frame_layout);
    }

    /** The view once its loading line has gone, i.e. the server's answer is shown. */
    private static View loaded(View screen) {
        // The screen must contain an R.id.loading view; that view reaching GONE is taken as the
        // sign that the server's answer has been bound.
        idleUntil(() -> screen.findViewById(R.id.loading).getVisibility() == View.GONE);
        return screen;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void type(View parent, int id, String text) {
        ((TextView) parent.findViewById(id)).setText(text);
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog was shown, when the latest one is dismissed, or when it has no
        // tv_message view, so waiting for a non-null message waits for a visible message dialog.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.tv_message);
        return message == null ? null : message.getText().toString();
    }

    /** The server's giro withdrawal or account whose key has this value. */
    private static JsonObject giro(String list, String key, String value) {
        // A linear scan of seed.giro[list] that returns the first match; each entry must carry the
        // key, and no match fails the test with the value as its message.
        for (JsonElement e : server.state.seed.getAsJsonObject("giro").getAsJsonArray(list)) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
        }
        throw new AssertionError(value);
    }

    private static State.Agent agent() {
        // The agent whose balance these tests assert; it holds 5,000,000 before any giro step, as
        // the refused-PIN test confirms.
        return server.state.agentByUsername("6281234567890");
    }

    /** Fills the cash-out form from the Cash Out tile and sends it. */
    /** Fills the cash-in form, goes on, and fills the sender's details on the confirmation. */
    private View cashInConfirmation() {
        openTile("Cash In");
        View form = screen(CashLessGiroFragment.class);
        // The amount is typed with a dot as thousands separator, "150.000", and the confirmation
        // later shows it as Rp.150.000.
        type(form, R.id.editNoGiroSend, "0307654321");
        type(form, R.id.editNominal, "150.000");
        type(form, R.id.editKet, "Setoran arisan");
        form.findViewById(R.id.btnProses).performClick();
        // The sender fields are filled only once the inquiry answer is loaded, so the caller gets
        // a confirmation ready to send.
        View confirm = loaded(screen(ConfirmTransGiroFragment.class));
        type(confirm, R.id.senderName, "Joko Widodo");
        type(confirm, R.id.NoNIK, "3578010101800001");
        type(confirm, R.id.editAddress, "Jl. Airlangga 4, Surabaya");
        type(confirm, R.id.editNohp, "081234509876");
        type(confirm, R.id.editAsalDana, "Gaji");
        return confirm;
    }

    private void cashOut(String kap, String pin) {
        // Expects the withdrawal form to be on top already, so openTile("Cash Out") must come
        // first.
        View form = screen(FormWithdrawGiroFragment.class);
        type(form, R.id.numberntp, kap);
        type(form, R.id.txt_pin_entry, pin);
        form.findViewById(R.id.btn_next).performClick();
    }

    @Test
    public void cashOutShowsTheServersAmountsPaysAndSharesTheReceipt() {
        openTile("Cash Out");
        cashOut(KAP, PIN);
        // The server's answer gives an amount of 500,000 and a fee of 2,500, and the total shown
        // is their sum, 502,500.
        View confirm = loaded(screen(ConfirmationGiroFragment.class));
        assertEquals("HARYANTO", text(confirm, R.id.nameAccount));
        assertEquals("Rp. 500.000", text(confirm, R.id.textAmount));
        assertEquals("Rp. 2.500", text(confirm, R.id.textAmountCost));
        assertEquals("Rp. 502.500", text(confirm, R.id.tv_amout));

        confirm.findViewById(R.id.btnProses).performClick();
        // The receipt repeats the same withdrawal number and the same 502,500 total.
        View receipt = loaded(screen(ReceiptGiroFragment.class));
        assertEquals(KAP, text(receipt, R.id.txtNoKap));
        assertEquals("Rp. 502.500", text(receipt, R.id.txttotal));
        // A paid_at field on the seeded withdrawal marks it as paid on the server.
        assertTrue(giro("withdrawals", "no_kap", KAP).has("paid_at"));
        // The balance rises from 5,000,000 by the 500,000 withdrawn, not by the 502,500 total.
        assertEquals(5_500_000, agent().balance);
        // The newest transaction row is the last one in the list.
        State.Trx row = server.state.trxs.get(server.state.trxs.size() - 1);
        assertEquals("cashout", row.mode);
        assertEquals(KAP, row.billerNumber);

        receipt.findViewById(R.id.btnImageSave).performClick();
        // Saving shares through a chooser, so the ACTION_SEND intent is read from the started
        // intent's EXTRA_INTENT.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is handed out through the app's FileProvider authority and is backed by a
        // non-empty pictures/resi.png in the cache directory.
        assertEquals("com.melvolin.fintech.fileprovider", image.getAuthority());
        assertTrue(new File(main.getCacheDir(), "pictures/resi.png").length() > 0);

        receipt.findViewById(R.id.iv_close).performClick();
        // Closing the receipt is checked by the bottom navigation becoming visible again.
        idleUntil(() -> main.findViewById(R.id.bottom_navigation).getVisibility() == View.VISIBLE);
    }

    @Test
    public void wrongPinIsRefused() {
        openTile("Cash Out");
        cashOut(KAP, "111111");
        // The refusal comes back as a dialog, and its message must contain the server's wrong-PIN
        // text.
        idleUntil(() -> dialogMessage() != null);
        assertTrue(dialogMessage().contains("PIN salah"));
        // Confirming the dialog returns to the withdrawal form, and neither the withdrawal nor the
        // balance has changed.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        screen(FormWithdrawGiroFragment.class);
        assertFalse(giro("withdrawals", "no_kap", KAP).has("paid_at"));
        assertEquals(5_000_000, agent().balance);
    }

    @Test
    public void aWithdrawalIsPaidOnlyOnce() {
        openTile("Cash Out");
        cashOut(KAP, PIN);
        View confirm = loaded(screen(ConfirmationGiroFragment.class));
        // A double tap on "Proses" opens two receipts for the same item.
        confirm.findViewById(R.id.btnProses).performClick();
        confirm.findViewById(R.id.btnProses).performClick();
        // The payment from the second tap is refused with the already-paid message, so the balance
        // rises by 500,000 only once and exactly one cashout row exists for this number.
        idleUntil(() -> dialogMessage() != null);
        assertTrue(dialogMessage(), dialogMessage().contains("sudah dicairkan"));
        assertEquals(5_500_000, agent().balance);
        assertEquals(1, server.state.trxs.stream().filter(t -> "cashout".equals(t.mode) && KAP.equals(t.billerNumber)).count());
    }

    @Test
    public void aFailedCashOutInquiryIsShownAndCannotBeProcessed() {
        // The inquiry answers with error code 5000 and a message, and the dialog must show that
        // message unchanged.
        server.route("POST v2/agent/remittance/giro/cashout/inquiry", req -> Reply.error(5000, "Layanan giro sedang gangguan"));
        openTile("Cash Out");
        cashOut(KAP, PIN);
        View confirm = screen(ConfirmationGiroFragment.class);
        idleUntil(() -> dialogMessage() != null);
        assertEquals("Layanan giro sedang gangguan", dialogMessage());
        // Tapping Proses after a failed inquiry must not leave the confirmation; the check after
        // the wait is that it is still the top screen.
        confirm.findViewById(R.id.btnProses).performClick();
        idleUntil(() -> true);
        assertTrue(top() instanceof ConfirmationGiroFragment);
        // OK on the error dialog goes back to the withdrawal form.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        screen(FormWithdrawGiroFragment.class);
    }

    @Test
    public void aFailedPaymentLeavesNothingToPrint() {
        // Only the payment fails, and the inquiry still succeeds, so the receipt screen opens and
        // then reports the error.
        server.route("POST v2/agent/remittance/giro/cashout/payment", req -> Reply.error(5000, "x"));
        openTile("Cash Out");
        cashOut(KAP, PIN);
        loaded(screen(ConfirmationGiroFragment.class)).findViewById(R.id.btnProses).performClick();
        View receipt = screen(ReceiptGiroFragment.class);
        idleUntil(() -> dialogMessage() != null);
        // Tapping print on a receipt whose payment failed must still leave the withdrawal unpaid.
        receipt.findViewById(R.id.btnPrint).performClick();
        assertFalse(giro("withdrawals", "no_kap", KAP).has("paid_at"));
    }

    @Test
    public void aFailedCashInInquiryCannotBeProcessed() {
        // With the inquiry failing, the cash-in confirmation must stay on top when Proses is
        // tapped.
        server.route("POST v2/agent/remittance/giro/cashin/inquiry", req -> Reply.error(5000, "x"));
        openTile("Cash In");
        View form = screen(CashLessGiroFragment.class);
        type(form, R.id.editNoGiroSend, "0307654321");
        type(form, R.id.editNominal, "150.000");
        form.findViewById(R.id.btnProses).performClick();
        View confirm = screen(ConfirmTransGiroFragment.class);
        idleUntil(() -> dialogMessage() != null);
        confirm.findViewById(R.id.btnProses).performClick();
        idleUntil(() -> true);
        assertTrue(top() instanceof ConfirmTransGiroFragment);
    }

    @Test
    public void cashInToAKnownAccountShowsItsHolderAndTheReceipt() {
        // Account 0307654321 is a seeded account with a balance of 800,000, and the confirmation
        // shows its holder.
        View confirm = cashInConfirmation();
        assertEquals("SITI AMINAH", text(confirm, R.id.txtAsalDana));
        assertEquals("Rp.150.000", text(confirm, R.id.txtNominal));

        // A fee of 2,500 on 150,000 gives a total of 152,500; the agent pays that total, so its
        // balance falls to 4,847,500, while the account gains only the 150,000.
        confirm.findViewById(R.id.btnProses).performClick();
        View receipt = loaded(screen(ReceiptCashInGiroFragment.class));
        assertEquals("SITI AMINAH", text(receipt, R.id.txtNamaReceive));
        assertEquals("Joko Widodo", text(receipt, R.id.senderName));
        assertEquals("Rp.150.000", text(receipt, R.id.textAmount));
        assertEquals("Rp.2.500", text(receipt, R.id.textAmountCost));
        assertEquals("Rp.152.500", text(receipt, R.id.tv_amout_total));
        assertEquals(5_000_000 - 152_500, agent().balance);
        assertEquals(800_000 + 150_000, giro("accounts", "account_cgs", "0307654321").get("balance").getAsLong());
        // The newest row is the cash-in, and it records the sender name typed on the confirmation.
        State.Trx row = server.state.trxs.get(server.state.trxs.size() - 1);
        assertEquals("cashin", row.mode);
        assertEquals("Joko Widodo", row.customerName);

        // The receipt's view made again (as on turning the device) does not send the payment
        // again, and still shows the receipt.
        Fragment shown = top();
        // Detaching and then attaching the same fragment recreates only its view, keeping the
        // fragment instance.
        shown.getParentFragmentManager().beginTransaction().detach(shown).commitNow();
        shown.getParentFragmentManager().beginTransaction().attach(shown).commitNow();
        // A two-second wall-clock wait gives a repeated payment request time to be answered and to
        // show a dialog, which must not happen.
        long until = System.currentTimeMillis() + 2000;
        idleUntil(() -> System.currentTimeMillis() > until);
        assertEquals(null, dialogMessage());
        // shown.getView() is now the recreated view, which must still show the total.
        assertEquals("Rp.152.500", text(shown.getView(), R.id.tv_amout_total));
    }

    @Test
    public void cashOutInquiryAnsweredWithAServerErrorIsReported() {
        // The same error body but with HTTP status 500; the app then shows its own
        // connection-failure text instead of the body's message, and nothing is paid.
        server.route("POST v2/agent/remittance/giro/cashout/inquiry", req -> Reply.error(5000, "x").status(500));
        openTile("Cash Out");
        cashOut(KAP, PIN);
        screen(ConfirmationGiroFragment.class);
        idleUntil(() -> "Tidak dapat terhubung ke server".equals(dialogMessage()));
        assertFalse(giro("withdrawals", "no_kap", KAP).has("paid_at"));
    }

    @Test
    public void cashInPaymentAnsweredWithAServerErrorIsReported() {
        // A failed cash-in payment leaves the agent's balance at its starting 5,000,000.
        server.route("POST v2/agent/remittance/giro/cashin/payment", req -> Reply.error(5000, "x").status(500));
        cashInConfirmation().findViewById(R.id.btnProses).performClick();
        idleUntil(() -> "Tidak dapat terhubung ke server".equals(dialogMessage()));
        assertEquals(5_000_000, agent().balance);
    }

    @Test
    public void remittanceGoesFromTheFormToTheSuccessScreenAndCloses() {
        openTile("Remitansi");
        // The remittance form needs no input to go on; the details screen then takes the
        // recipient's name, phone and amount.
        screen(TrxCashoutFragment.class).findViewById(R.id.nextWesel).performClick();
        View detail = screen(TrxDetailTransactionWeselFragment.class);
        type(detail, R.id.et_recipient_name, "Sri Wahyuni");
        type(detail, R.id.et_recipient_phone, "081298765432");
        type(detail, R.id.et_amount, "250000");
        detail.findViewById(R.id.btn_next).performClick();
        screen(TrxVerificationTransactionFragmentRecipientFragment.class).findViewById(R.id.btnProcessPay).performClick();
        // Paying is confirmed in a dialog before the success screen opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPay).performClick();
        screen(TrxPaymentSuccessWesel.class).findViewById(R.id.btn_finish).performClick();
        idleUntil(() -> main.findViewById(R.id.bottom_navigation).getVisibility() == View.VISIBLE);
        // Finishing returns the frame to the remittance form and leaves the home manager's content
        // fragment hidden.
        assertTrue(top() instanceof TrxCashoutFragment);
        assertTrue(FragmentHomeManager.getInstance().getContentFragment().isHidden());
    }
}
