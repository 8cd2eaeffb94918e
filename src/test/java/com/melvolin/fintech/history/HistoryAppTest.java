package com.melvolin.fintech.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.melvolin.fintech.AppTest;
import com.melvolin.fintech.Application;
import com.melvolin.fintech.R;
import com.melvolin.fintech.bluetoothPrinter.BluetoothService;
import com.melvolin.fintech.ui.activity.DateChooserActivity;
import com.melvolin.fintech.ui.activity.MainActivity;
import com.melvolin.fintech.ui.dialog.InquiryDialog;
import com.melvolin.fintech.ui.fragment.MainHistoryFragment;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Screens the history and printing tests drive: the main screen's tabs, rows of a list, dialogs,
 * the date chooser, bill inquiries from the home tiles, and the printer, a bonded Bluetooth device
 * whose RFCOMM socket's written bytes are the paper.
 */
abstract class HistoryAppTest extends AppTest {
    /**
     * One address serves as both the bonded device and the saved printer, so the app connects to
     * the device these tests watch.
     */
    static final String PRINTER = "00:11:22:33:AA:BB";

    /** The app keeps the history tab and the printer service in static fields; a test starts without. */
    @Before
    public void freshSingletons() throws Exception {
        // The static history tab would otherwise keep a view from an earlier test's activity.
        Field tab = MainHistoryFragment.class.getDeclaredField("instance");
        tab.setAccessible(true);
        tab.set(null, null);
        Field service = Application.class.getDeclaredField("mBluetoothService");
        service.setAccessible(true);
        // A service left by an earlier test is stopped before being dropped, so its connection
        // does not carry into this one.
        if (service.get(null) != null) ((BluetoothService) service.get(null)).stop();
        service.set(null, null);
    }

    static void idle() {
        // This runs only what is queued on the main looper. Work on other threads is waited for
        // with idleUntil.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void openTab(MainActivity main, int item) {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(item);
        idle();
    }

    static RecyclerView openHistoryTab(MainActivity main) {
        openTab(main, R.id.menu_history);
        RecyclerView list = MainHistoryFragment.getInstance().getView().findViewById(R.id.recyclerview);
        // The first page comes from the server, so this waits until the list has at least one row.
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** The row at this position, scrolled into view (which binds it, and may page on). */
    static View row(RecyclerView list, int position) {
        // A row has a view holder only once it is laid out, so it is scrolled to and the looper
        // run first. Binding the last row can start loading the next page.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The titles of the list's rows, top to bottom (the loading footer has none). */
    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // The count is read again on each pass, so rows paged in while scrolling are listed too.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView title = row(list, i).findViewById(R.id.tv_product_name);
            // Rows without a product name, such as the loading footer, are skipped.
            if (title != null) titles.add(title.getText().toString());
        }
        return titles;
    }

    static Dialog dialog() {
        // This may be a dialog already dismissed. Callers that need a showing one wait for it.
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static void press(int button) {
        dialog().findViewById(button).performClick();
        idle();
    }

    /** Taps the shown text, or the nearest clickable view around it. */
    static void tap(View root, String text) {
        // If no shown text matches, this is null and the next line throws.
        View view = shown(root, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    /** The first shown view with this id (hidden screens keep theirs). */
    static View shown(View root, int id) {
        return shown(root, v -> v.getId() == id);
    }

    private static View shown(View view, Predicate<View> wanted) {
        // A hidden view hides its whole subtree, so views of hidden screens are never matched.
        if (!view.isShown()) return null;
        if (wanted.test(view)) return view;
        // The search is depth first, in child order, so the first match from the top is returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), wanted);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the date field, picks a shortcut (R.id.tv_today ...) in DateChooserActivity and applies it. */
    static void chooseDates(Activity host, View dateField, int shortcut) {
        dateField.performClick();
        // The date chooser is only recorded as started, not run. It is built from that intent, and
        // its result is handed back to the host by hand.
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        DateChooserActivity chooser = Robolectric.buildActivity(DateChooserActivity.class, pick).setup().get();
        chooser.findViewById(shortcut).performClick();
        chooser.findViewById(R.id.btn_submit).performClick();
        assertTrue(chooser.isFinishing());
        shadowOf(host).receiveResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        idle();
    }

    /** From the home tile: the customer number, the product, "Lanjut"; returns the bill's inquiry dialog. */
    static InquiryDialog inquire(MainActivity main, String tile, String product, String number) {
        View screen = main.getWindow().getDecorView();
        tap(screen, tile);
        ((EditText) shown(screen, R.id.et_fax)).setText(number);
        tap(screen, product);
        shown(screen, R.id.btn_next).performClick();
        idleUntil(() -> dialog() instanceof InquiryDialog && dialog().isShowing());
        return (InquiryDialog) dialog();
    }

    /** Pays the bill from the home tile, closes the receipt and goes back to the tiles. */
    static void pay(MainActivity main, String tile, String product, String number) {
        InquiryDialog bill = inquire(main, tile, product, number);
        bill.findViewById(R.id.btn_buy).performClick();
        // The receipt is a different dialog from the bill, recognised by its transaction id.
        idleUntil(() -> dialog() != bill && dialog().findViewById(R.id.tv_history_id) != null);
        press(R.id.iv_close);
        main.onBackPressed();
        idle();
    }

    /** Bluetooth on, and the printer bonded to the phone. */
    static void pairPrinter() {
        ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        adapter.setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance(PRINTER);
        shadowOf(printer).setName("Thermal Printer");
        shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
        // This replaces the bonded set, so the printer is the only paired device.
        adapter.setBondedDevices(Collections.singleton(printer));
    }

    /** What reaches the printer from now on: the bytes written to its socket, read as they come. */
    static ByteArrayOutputStream paper() throws IOException {
        InputStream socket = shadowOf(ShadowBluetoothDevice.newInstance(PRINTER)
                .createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
        ByteArrayOutputStream paper = new ByteArrayOutputStream();
        // The read blocks until the app writes, so it runs on its own thread and fills the buffer
        // as bytes arrive.
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[256];
            try {
                for (int n; (n = socket.read(buffer)) != -1; ) {
                    // The buffer is shared with printed() on the test thread, so both lock on it.
                    synchronized (paper) {
                        paper.write(buffer, 0, n);
                    }
                }
            } catch (IOException ignored) {
            }
        });
        // A daemon thread, so a read still blocked at the end does not keep the test run alive.
        reader.setDaemon(true);
        reader.start();
        return paper;
    }

    static String printed(ByteArrayOutputStream paper) {
        synchronized (paper) {
            // The slip is read as GBK. Plain ASCII text reads the same in it.
            return new String(paper.toByteArray(), Charset.forName("GBK"));
        }
    }

    static boolean printerConnected() {
        return Application.getmBluetoothService().getState() == BluetoothService.STATE_CONNECTED;
    }

    /** Taps print once the printer is connected, confirms "Cetak Resi?" and waits for the whole slip. */
    static String print(View printIcon, ByteArrayOutputStream paper) {
        // Before the printer is connected, the print icon asks to connect instead of printing.
        idleUntil(HistoryAppTest::printerConnected);
        printIcon.performClick();
        idle();
        assertEquals("Cetak Resi?", text(dialog(), R.id.tv_message));
        press(R.id.btn_positive);
        // "Printed : " is on the slip's last part, so its arrival means the whole slip has been
        // written.
        idleUntil(() -> printed(paper).contains("Printed : "));
        return printed(paper);
    }
}
