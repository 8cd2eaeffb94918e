package com.melvolin.fintech.trx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melvolin.fintech.AppTest;
import com.melvolin.fintech.R;
import com.melvolin.fintech.manager.FragmentHomeManager;
import com.melvolin.fintech.ui.activity.MainActivity;
import com.melvolin.fintech.util.PropertyUtil;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.State;

/**
 * Drives the transaction screens as a user: signed in, on the main screen, a home tile tapped.
 */
public abstract class TrxTest extends AppTest {
    /**
     * Set by openTile; null until a test calls it.
     */
    protected MainActivity main;

    /** Signs in, opens the main screen and taps the home tile with this title; answers the screen it opened. */
    protected View openTile(String title) {
        signIn();
        // MainActivity shows the stored balance on create and resume only; sign-in's balance request stores it.
        idleUntil(() -> PropertyUtil.getUserBalance().equals("5000000"));
        // Built only after the balance is stored, since the screen reads it on create.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Rp. 5.000.000", balance());
        return tapTile(title);
    }

    /** Taps the home tile with this title; answers the screen it opened. */
    protected View tapTile(String title) {
        // Waits until a shown view carries the title before tapping it.
        idleUntil(() -> find(main.getWindow().getDecorView(), title) != null);
        tap(main.getWindow().getDecorView(), title);
        idleUntil(() -> content() != null && content().isVisible());
        return content().getView();
    }

    private static Fragment content() {
        return FragmentHomeManager.getInstance().getContentFragment();
    }

    /** The balance the main screen shows. */
    protected String balance() {
        return ((TextView) main.findViewById(R.id.tv_balance)).getText().toString();
    }

    /** Taps the row, tile or button showing this text (the nearest clickable view holding it). */
    protected static void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull("no view shows " + text, v);
        // Climbs to the first ancestor with a click listener, so a row is tapped as a whole when
        // its label is not clickable.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    protected static View find(View v, String text) {
        // Only shown views match. Children are searched depth first, and the first match wins.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for a dialog of this class to show and answers it. */
    @SuppressWarnings("unchecked")
    protected static <T extends Dialog> T awaitDialog(Class<T> type) {
        // The latest dialog must be of this class and still showing; an older dialog of the same
        // class counts while it is the latest.
        idleUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return (T) ShadowDialog.getLatestDialog();
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    protected static State.Trx lastTrx() {
        // Throws when the server has recorded no transaction.
        return server.state.trxs.get(server.state.trxs.size() - 1);
    }
}
