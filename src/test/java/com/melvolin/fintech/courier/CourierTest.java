/*
 * Runs the courier flow end to end through the UI against the stub server. Each test signs in,
 * opens the courier tile from the home list and steps through the sender, service, shipment,
 * preview and success fragments, which are children of KurlogHomeFragment tagged by class simple
 * name. Assertions read the screens and also the server's state: the draft kept per agent, the
 * agent's balance and the transaction list. Every wait runs the main looper through idleUntil,
 * because server answers arrive there.
 */
package com.melvolin.fintech.courier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.melvolin.fintech.AppTest;
import com.melvolin.fintech.R;
import com.melvolin.fintech.manager.FragmentHomeManager;
import com.melvolin.fintech.ui.activity.MainActivity;
import com.melvolin.fintech.ui.dialog.SpinnerDialog;
import com.melvolin.fintech.ui.fragment.MainHistoryFragment;
import com.melvolin.fintech.ui.fragment.kurlog.KurlogHomeFragment;
import com.melvolin.fintech.ui.fragment.kurlog.KurlogKirimanFragment;
import com.melvolin.fintech.ui.fragment.kurlog.KurlogPreviewFragment;
import com.melvolin.fintech.ui.fragment.kurlog.KurlogSenderFragment;
import com.melvolin.fintech.ui.fragment.kurlog.KurlogServiceFragment;
import com.melvolin.fintech.ui.fragment.kurlog.KurlogSuksesFragment;
import com.melvolin.fintech.util.PropertyUtil;

import net.posprinter.service.PosprinterService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PipedInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import stubserver.State;

/** The courier tile of the home tab's platinum row: a parcel's five steps, its label and its receipts (J32, J33, J37).
 * Native graphics, so the label printed holds the receipt as drawn. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CourierTest extends AppTest {
    /**
     * Saved as the chosen printer in openCourier, and also the remote device whose socket sink the
     * print test reads.
     */
    private static final String PRINTER = "00:11:22:AA:BB:CC"; // the printer chosen in the printer screen
    /**
     * The refusal text that each step's dialog shows for an empty required field, compared
     * verbatim.
     */
    private static final String REFUSED = "Lengkapi semua data yang dibutuhkan";

    /**
     * Kept so the recreation test can call recreate; activity below stays the first instance and
     * isn't refreshed afterwards.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * The container whose child fragment manager holds the steps and whose getData() holds the
     * service list and the transaction detail.
     */
    private KurlogHomeFragment courier;
    /**
     * The seeded agent's record inside the server state; tests read its balance and set it
     * directly.
     */
    private State.Agent agent;

    /** Bluetooth on, the printer service bindable, a printer chosen; signs in and opens the courier tile. */
    @Before
    public void openCourier() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // FileProvider keeps its roots in a static cache, but each test here has its own files folder
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Bluetooth is reported on, and binding PosprinterService hands back the binder of a
        // service instance that Robolectric builds, so the app's bind call connects without a
        // device.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Intent bind = new Intent(app, PosprinterService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, PosprinterService.class),
                Robolectric.buildService(PosprinterService.class, bind).create().get().onBind(bind));
        // signIn leaves MainActivity's intent queued; it is taken when the activity is built
        // below.
        signIn();
        PropertyUtil.setPrinterAddress(PRINTER);
        agent = server.state.agentByUsername("6281234567890");
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        activity = controller.get();
        RecyclerView home = activity.findViewById(R.id.recyclerview);
        // The home list loads two rows from the server, and the tile row is the second; a
        // RecyclerView creates views only for positions in view, so it is scrolled there before
        // its text is searched.
        idleUntil(() -> home.getAdapter().getItemCount() == 2);
        home.scrollToPosition(1);
        idleUntil(() -> withText(home, "Kurir Logistik") != null);
        withText(home, "Kurir Logistik").performClick();
        // The tile click puts the courier fragment into the home content; the cast fails if
        // another fragment is shown there.
        courier = (KurlogHomeFragment) FragmentHomeManager.getInstance().getContentFragment();
        // Ready only when the first step is visible and the service list has come back from the
        // server, since the service step needs it.
        idleUntil(() -> at(KurlogSenderFragment.class) && courier.getData().services != null);
    }

    @Test
    public void parcelGoesThroughTheFiveStepsAndItsReceiptOpens() throws Exception {
        fillSender();
        next(KurlogSenderFragment.class, KurlogServiceFragment.class);
        chooseService();
        Spinner services = view(KurlogServiceFragment.class).findViewById(R.id.chooseService);
        // The seed offers three services; the selected first one is labelled with the etd that the
        // server's draft now holds.
        assertEquals(3, services.getCount());
        assertEquals("Pos Kilat Khusus (" + draft().get("etd").getAsString() + ")", services.getSelectedItem());
        next(KurlogServiceFragment.class, KurlogKirimanFragment.class);
        fillShipment("2");
        next(KurlogKirimanFragment.class, KurlogPreviewFragment.class);
        // zone 2 (60281 → 65119): 15,000 a kg × 2 kg + insurance 0.24% of 100,000
        assertEquals("30.240", text(KurlogPreviewFragment.class, R.id.textTotalPayment));
        next(KurlogPreviewFragment.class, KurlogSuksesFragment.class);
        // The success step shows before the transaction detail has arrived, so the connote is read
        // only after it lands.
        idleUntil(() -> courier.getData().detailTransactionResponse != null);

        // The total is taken from the seeded 5,000,000 in the server state, and the newest
        // transaction's biller number is the connote the app shows.
        assertEquals(5_000_000 - 30_240, agent.balance);
        String connote = server.state.trxs.get(server.state.trxs.size() - 1).billerNumber;
        assertEquals(connote, courier.getData().detailTransactionResponse.results.connoteCode);
        view(KurlogSuksesFragment.class).findViewById(R.id.btnOpen).performClick();
        Uri receipt = assertOpensPdf(connote + ".pdf");
        view(KurlogSuksesFragment.class).findViewById(R.id.btnShare).performClick();
        // Share starts a chooser, so the real send intent sits in its EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(receipt, send.getParcelableExtra(Intent.EXTRA_STREAM)); // shared through the FileProvider too
    }

    @Test
    public void printingTheLabelWritesTscCommandsToThePrinter() throws Exception {
        String connote = sendParcel();
        // Printing is clicked only once the courier fragment's static flag says the printer is
        // connected.
        idleUntil(() -> KurlogHomeFragment.isPrinterConnected);
        // The shadow socket of the chosen printer exposes what is written to it as a pipe read
        // here.
        PipedInputStream sink = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PRINTER)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getOutputStreamSink();
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // A pipe's writer blocks once the pipe's buffer is full, so a daemon thread drains it
        // while the app prints; the lock keeps the test's reads of printed from racing this
        // thread's writes.
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[8192];
            try {
                // read gives -1 when the pipe ends, which stops the loop; an exception from a
                // broken pipe ends the thread too.
                for (int n; (n = sink.read(buffer)) > 0; ) {
                    synchronized (printed) {
                        printed.write(buffer, 0, n);
                    }
                }
            } catch (Exception ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();

        view(KurlogSuksesFragment.class).findViewById(R.id.btnNext).performClick();
        idleUntil(() -> "print sukses".equals(ShadowToast.getTextOfLatestToast()));
        // the toast can come before the reader has taken the last bytes from the pipe
        idleUntil(() -> {
            synchronized (printed) {
                // ISO-8859-1 maps every byte to exactly one char, so lengths equal byte counts and
                // the bitmap bytes survive the round trip.
                return new String(printed.toByteArray(), StandardCharsets.ISO_8859_1).endsWith("PRINT 1\r\n");
            }
        });
        String label;
        synchronized (printed) {
            label = new String(printed.toByteArray(), StandardCharsets.ISO_8859_1);
        }
        // 2865×3877 turned and scaled to 730 dots wide: 92 bytes × 988 rows
        String head = "CLS\r\nSIZE 90 mm,148 mm\r\nGAP 10 mm,50 mm\r\nCLS\r\nBITMAP 0,0,92,988,0,", tail = "\r\nPRINT 1\r\n";
        assertTrue(label.startsWith(head) && label.endsWith(tail));
        // Between head and tail lie exactly width × height bytes: 92 × 988 = 90,896.
        assertEquals(head.length() + 92 * 988 + tail.length(), label.length());
        // the receipt spreads over the label, not one corner: a 0 bit is a printed dot
        byte[] dots = label.substring(head.length(), head.length() + 92 * 988).getBytes(StandardCharsets.ISO_8859_1);
        int dark = 0;
        Set<Integer> columns = new HashSet<>(), thirds = new HashSet<>();
        // 0xFF is a byte of eight blank dots, so any other byte holds at least one dot; i % 92 is
        // the byte column and i / 92 the row, whose third is row × 3 / 988, so row 500 gives 1500
        // / 988 = 1.
        for (int i = 0; i < dots.length; i++) {
            if (dots[i] == (byte) 0xFF) continue;
            dark++;
            columns.add(i % 92);
            thirds.add(i / 92 * 3 / 988);
        }
        // Dots must reach at least 80 of the 92 byte columns and all three thirds, and at least
        // 9,089 bytes, a tenth of 90,896, must hold a dot.
        assertTrue(columns.size() >= 80 && thirds.size() == 3 && dark >= dots.length / 10);
        assertEquals(connote, text(KurlogSuksesFragment.class, R.id.noResi));
    }

    @Test
    public void historyListsTheParcelAndOpensItsReceipt() throws Exception {
        String connote = sendParcel();
        // Closing the success step goes back to the main screen, whose bottom navigation must show
        // before the history tab is clicked.
        view(KurlogSuksesFragment.class).findViewById(R.id.btnTutup).performClick();
        idleUntil(() -> activity.findViewById(R.id.bottom_navigation).isShown());
        activity.findViewById(R.id.menu_history).performClick();
        MainHistoryFragment history = MainHistoryFragment.getInstance();
        idleUntil(() -> history.isVisible());
        history.onRefresh(); // the pull-down of the list
        RecyclerView list = history.getView().findViewById(R.id.recyclerview);
        // Rows appear only after the history answer arrives; row 0 is expected to be the parcel
        // just sent.
        idleUntil(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        assertTrue(((TextView) row.findViewById(R.id.tv_product_name)).getText().toString().contains(connote));
        // The history shows the same 30,240 total with an Rp. prefix and dots between thousands.
        assertEquals("Rp. 30.240", ((TextView) row.findViewById(R.id.tv_total)).getText().toString());

        assertTrue(row.findViewById(R.id.iv_print).isShown());
        // The first click must write the duplicate receipt, named with the -DUP suffix, before
        // opening it.
        row.findViewById(R.id.iv_print).performClick();
        Uri receipt = assertOpensPdf(connote + "-DUP.pdf");
        row.findViewById(R.id.iv_print).performClick(); // now the file is there: opened as it is
        assertEquals(receipt, shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void theStepsSurviveTheScreenBeingRecreated() {
        toPreview();
        controller.recreate(); // as on turning the device: each step is made again by the system
        // Only checks that the recreated activity comes back with fragments; a crash while
        // remaking any step fails the test here.
        idleUntil(() -> controller.get().getSupportFragmentManager().getFragments().size() > 0);
    }

    @Test
    public void eachStepRefusesAnEmptyRequiredField() {
        fillSender();
        // One blanked field in an otherwise full form: the refusal must leave the draft's shipper
        // name empty, so nothing from this step reached the server.
        type(KurlogSenderFragment.class, R.id.textReceiverPhone, "");
        view(KurlogSenderFragment.class).findViewById(R.id.btnNext).performClick();
        assertEquals(REFUSED, dialogMessage());
        assertEquals("", draft().getAsJsonObject("shipper").get("fullname").getAsString());
        type(KurlogSenderFragment.class, R.id.textReceiverPhone, "085600000001");
        next(KurlogSenderFragment.class, KurlogServiceFragment.class);

        view(KurlogServiceFragment.class).findViewById(R.id.btnNext).performClick(); // no parcel type chosen
        assertEquals(REFUSED, dialogMessage());
        chooseService();
        next(KurlogServiceFragment.class, KurlogKirimanFragment.class);

        // Empty weight with every other field filled: the step must stay put and the draft must
        // get no koli.
        fillShipment("");
        view(KurlogKirimanFragment.class).findViewById(R.id.btnNext).performClick();
        assertEquals(REFUSED, dialogMessage());
        assertTrue(at(KurlogKirimanFragment.class));
        assertEquals(0, draft().getAsJsonArray("koli").size());

        fillShipment("2");
        type(KurlogKirimanFragment.class, R.id.textAmount, "3000000000"); // beyond an int: said, not stuck
        view(KurlogKirimanFragment.class).findViewById(R.id.btnNext).performClick();
        // This refusal quotes the entered value and is waited for, unlike the local empty-field
        // refusals; the koli list must still stay empty.
        idleUntil(() -> dialogMessage() != null && dialogMessage().contains("3000000000"));
        assertEquals(0, draft().getAsJsonArray("koli").size());
    }

    @Test
    public void postalCodeSearchNeedsCityAndKelurahanAndSaysWhenNoneMatch() {
        view(KurlogSenderFragment.class).findViewById(R.id.buttonSenderSearchKodePos).performClick();
        // Refused at once when the sender's city and kelurahan are empty, with no wait on the
        // server.
        assertEquals("Masukkan kota dan kelurahan pengirim terlebih dahulu", dialogMessage());
        // These fill the receiver's city and kelurahan and search the receiver's code, a pair the
        // seed has no postal code for.
        type(KurlogSenderFragment.class, R.id.textReceiverKota, "Surabaya");
        type(KurlogSenderFragment.class, R.id.textReceiverKelurahan, "Darmo");
        view(KurlogSenderFragment.class).findViewById(R.id.buttonReceiverSearchKodePos).performClick();
        idleUntil(() -> dialogMessage().contains("tidak ditemukan"));
    }

    @Test
    public void backToTheShipmentEditsTheSameKoliAndReprices() {
        toPreview();
        view(KurlogPreviewFragment.class).findViewById(R.id.btnBack).performClick();
        idleUntil(() -> at(KurlogKirimanFragment.class));
        type(KurlogKirimanFragment.class, R.id.textWeight, "5");
        next(KurlogKirimanFragment.class, KurlogPreviewFragment.class);
        assertEquals(1, draft().getAsJsonArray("koli").size());
        // At 5 kg: 15,000 × 5 + 240 insurance = 75,240; a single koli in the draft shows the step
        // edited the existing koli instead of adding a second.
        assertEquals("75.240", text(KurlogPreviewFragment.class, R.id.textTotalPayment));
    }

    @Test
    public void saveIsRefusedWhenTheBalanceIsTooLow() {
        toPreview();
        // Set below the 30,240 total in the server state; the refusal must leave the balance as it
        // was and record no PACKET transaction.
        agent.balance = 30_000;
        view(KurlogPreviewFragment.class).findViewById(R.id.btnNext).performClick();
        idleUntil(() -> dialogMessage().contains("tidak mencukupi"));
        assertTrue(at(KurlogPreviewFragment.class));
        assertEquals(30_000, agent.balance);
        assertFalse(server.state.trxs.stream().anyMatch(t -> "PACKET".equals(t.type)));
    }

    // ---- the steps as a user fills them

    private void fillSender() {
        // Fills sender and receiver, picking each postal code from the dialog its search opens;
        // the last check reads the code the picker wrote into the sender field.
        type(KurlogSenderFragment.class, R.id.textSenderName, "Budi Santoso");
        type(KurlogSenderFragment.class, R.id.textSenderPhone, "081234567890");
        type(KurlogSenderFragment.class, R.id.textSenderAddress, "Jl. Gubeng Kertajaya 5");
        type(KurlogSenderFragment.class, R.id.textSenderKota, "Surabaya");
        type(KurlogSenderFragment.class, R.id.textSenderKelurahan, "Gubeng");
        view(KurlogSenderFragment.class).findViewById(R.id.buttonSenderSearchKodePos).performClick();
        // choose waits for the picker dialog, which shows only after the search answer arrives.
        choose("60281");
        type(KurlogSenderFragment.class, R.id.textReceiverName, "Sari Dewi");
        type(KurlogSenderFragment.class, R.id.textReceiverPhone, "085600000001");
        type(KurlogSenderFragment.class, R.id.textReceiverAddress, "Jl. Kauman 12");
        type(KurlogSenderFragment.class, R.id.textReceiverKota, "Malang");
        type(KurlogSenderFragment.class, R.id.textReceiverKelurahan, "Kauman");
        view(KurlogSenderFragment.class).findViewById(R.id.buttonReceiverSearchKodePos).performClick();
        choose("65119");
        assertEquals("60281", text(KurlogSenderFragment.class, R.id.textSenderPostCode));
    }

    /** Waits for the service spinner's first choice to reach the server, then picks "paket". */
    private void chooseService() {
        idleUntil(() -> draft().has("service_code"));
        view(KurlogServiceFragment.class).findViewById(R.id.typePackage).performClick();
    }

    private void fillShipment(String weight) {
        // Weight is the only field varied between calls; the refusal test passes an empty string.
        type(KurlogKirimanFragment.class, R.id.textWeight, weight);
        type(KurlogKirimanFragment.class, R.id.textLong, "10");
        type(KurlogKirimanFragment.class, R.id.textWidth, "10");
        type(KurlogKirimanFragment.class, R.id.textHeight, "10");
        type(KurlogKirimanFragment.class, R.id.textShipmentInfo, "Buku");
        type(KurlogKirimanFragment.class, R.id.textAmount, "100000");
    }

    private void toPreview() {
        fillSender();
        next(KurlogSenderFragment.class, KurlogServiceFragment.class);
        chooseService();
        next(KurlogServiceFragment.class, KurlogKirimanFragment.class);
        fillShipment("2");
        next(KurlogKirimanFragment.class, KurlogPreviewFragment.class);
    }

    /** Sends a parcel to the success screen with its detail loaded; answers its connote code. */
    private String sendParcel() {
        toPreview();
        next(KurlogPreviewFragment.class, KurlogSuksesFragment.class);
        idleUntil(() -> courier.getData().detailTransactionResponse != null);
        return courier.getData().detailTransactionResponse.results.connoteCode;
    }

    // ---- helpers

    private void next(Class<? extends Fragment> from, Class<? extends Fragment> to) {
        // Clicks the from step's next button and waits for the to step to become visible, as some
        // steps wait on the server first.
        view(from).findViewById(R.id.btnNext).performClick();
        idleUntil(() -> at(to));
    }

    private boolean at(Class<? extends Fragment> step) {
        // A step counts as current only when visible, since findFragmentByTag also returns steps
        // that are added but not shown.
        Fragment f = courier.getChildFragmentManager().findFragmentByTag(step.getSimpleName());
        return f != null && f.isVisible();
    }

    private View view(Class<? extends Fragment> step) {
        // Throws NullPointerException for a step never added, so callers use it only for steps
        // already reached.
        return courier.getChildFragmentManager().findFragmentByTag(step.getSimpleName()).getView();
    }

    private void type(Class<? extends Fragment> step, int id, String text) {
        ((EditText) view(step).findViewById(id)).setText(text);
    }

    private String text(Class<? extends Fragment> step, int id) {
        return ((TextView) view(step).findViewById(id)).getText().toString();
    }

    /** Picks the entry starting with this text in the postal-code picker the search opens. */
    private void choose(String start) {
        // The latest dialog may still be an earlier one, so this waits until a showing
        // SpinnerDialog is the latest.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SpinnerDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner spinner = dialog.findViewById(R.id.spinner);
        // Every matching entry is selected in turn, so the last match wins; with no match,
        // whatever was selected is submitted.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().startsWith(start)) spinner.setSelection(i);
        }
        dialog.findViewById(R.id.btn_submit).performClick();
    }

    private JsonObject draft() {
        // The server keeps one draft object per agent user id, which the app's posts at each step
        // fill in.
        return server.state.drafts.get(agent.userId);
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(R.id.tv_message);
        // Never null: no dialog or no message view gives an empty string, so the waits can call
        // contains on it; the dialog may already be dismissed.
        return message == null ? "" : message.getText().toString();
    }

    private static View withText(View v, String text) {
        // Depth-first search for an exact text match, returning the first hit in child order, or
        // null.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The PDF written in the app's files folder opens through the FileProvider; answers its URI. */
    private Uri assertOpensPdf(String name) throws Exception {
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The path joins the provider's external_files root with the file name, so the file sits
        // directly in getExternalFilesDir(null).
        assertEquals("content://com.melvolin.fintech.fileprovider/external_files/" + name, view.getData().toString());
        File file = new File(activity.getExternalFilesDir(null), name);
        try (Cursor c = activity.getContentResolver().query(view.getData(), null, null, null, null)) {
            assertTrue(c.moveToFirst()); // the provider serves the file under its name and size
            assertEquals(name, c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(file.length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
        // A PDF file begins with the %PDF- header.
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII).startsWith("%PDF-"));
        return view.getData();
    }
}
