/*
 * Checks the home screen against the test server's state. It covers the loaded balance and
 * profile, and a first menu row built from the server's services plus two fixed tiles. It also
 * covers tiles that open a content screen or, for an unknown menu type, an under-construction
 * dialog. find and rows read only what is laid out and shown, which is why the tests scroll and
 * poll before each look; TabsTest and SessionTest reuse both.
 */
package com.melvolin.fintech.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvolin.fintech.AppTest;
import com.melvolin.fintech.R;
import com.melvolin.fintech.manager.FragmentHomeManager;
import com.melvolin.fintech.ui.activity.MainActivity;
import com.melvolin.fintech.ui.fragment.TrxPhonePrepaidFragment;
import com.melvolin.fintech.util.PropertyUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeTest extends AppTest {

    /** Signs in and opens MainActivity as SignInActivity starts it. */
    /** The shown text view with this text (or hint), or null. */
    static TextView find(View v, String text) {
        // Only views that are shown count, and either the text or the hint may match, so an empty
        // field can be found by its hint.
        if (v instanceof TextView && v.isShown() && (text.equals(((TextView) v).getText().toString())
                || text.equals(String.valueOf(((TextView) v).getHint())))) return (TextView) v;
        // The search is depth-first: the loop stops at the first child subtree that yields a
        // match, so the first match in child order wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The tile titles of each home row the screen has laid out. */
    static List<List<String>> rows(MainActivity main) {
        RecyclerView home = main.findViewById(R.id.recyclerview);
        List<List<String>> rows = new ArrayList<>();
        // getChildCount counts only rows attached to the screen, not the adapter's items, so rows
        // scrolled out of view are absent from the result.
        for (int i = 0; i < home.getChildCount(); i++) {
            // Each home row holds its own nested grid, found under the same recyclerview id inside
            // the row.
            RecyclerView grid = home.getChildAt(i).findViewById(R.id.recyclerview);
            List<String> titles = new ArrayList<>();
            for (int j = 0; j < grid.getChildCount(); j++) {
                titles.add(((TextView) grid.getChildAt(j).findViewById(R.id.tv_title)).getText().toString());
            }
            rows.add(titles);
        }
        return rows;
    }

    @Test
    public void homeShowsServerBalanceAndMenuAndATileOpensItsScreen() {
        MainActivity main = openMain();
        TextView balance = main.findViewById(R.id.tv_balance);
        // A balance of 5000000 is expected as Rp. 5.000.000, with dots between thousands.
        idleUntil(() -> balance.getText().toString().equals("Rp. 5.000.000") && !rows(main).isEmpty()
                && PropertyUtil.getEmailProp().equals("budi.santoso@mail.example"));

        List<String> expected = new ArrayList<>();
        for (JsonElement s : server.state.services) expected.add(((JsonObject) s).get("title").getAsString());
        // The first row is the server's services in order, followed by two tiles the app adds
        // itself.
        expected.addAll(Arrays.asList("POS ASSURANCE", "E-Meterai"));
        assertEquals(expected, rows(main).get(0));
        RecyclerView home = main.findViewById(R.id.recyclerview);
        // Scrolling to position 1 attaches that row, so rows() can read its tiles as the last
        // laid-out row.
        home.scrollToPosition(1);
        idleUntil(() -> rows(main).size() > 0
                && rows(main).get(rows(main).size() - 1).equals(Arrays.asList("Kurir Logistik", "Cash In", "Cash Out", "Remitansi")));

        home.scrollToPosition(0);
        idleUntil(() -> find(home, "Pulsa") != null);
        find(home, "Pulsa").performClick();
        idleUntil(() -> FragmentHomeManager.getInstance().getContentFragment() instanceof TrxPhonePrepaidFragment
                && FragmentHomeManager.getInstance().getContentFragment().getView().isShown());
        // The bottom navigation hides while a tile's content screen is shown and returns after
        // back.
        assertEquals(View.GONE, main.findViewById(R.id.bottom_navigation).getVisibility());
        main.onBackPressed();
        idleUntil(() -> !FragmentHomeManager.getInstance().getContentFragment().isVisible());
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_navigation).getVisibility());
    }

    @Test
    public void menuTypeWithoutScreenShowsUnderConstructionAndNoPlatinumRowForOthers() {
        JsonObject unknown = server.state.services.get(0).getAsJsonObject().deepCopy();
        unknown.addProperty("menu_type", "SERVICE_ZAKAT");
        unknown.addProperty("title", "Zakat");
        server.state.services.add(unknown);
        // With platinum off, the adapter must hold a single row.
        server.state.agentByUsername("6281234567890").platinum = false;
        MainActivity main = openMain();
        RecyclerView home = main.findViewById(R.id.recyclerview);
        idleUntil(() -> !rows(main).isEmpty());
        assertEquals(1, home.getAdapter().getItemCount());

        // A large scroll brings the appended Zakat tile, last in the grid, into view.
        home.scrollBy(0, 10000);
        idleUntil(() -> find(home, "Zakat") != null);
        find(home, "Zakat").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.tv_message)).getText().toString().contains("pengembangan"));
        // The navigation also hides while the dialog is up, and the positive button brings it
        // back.
        assertEquals(View.GONE, main.findViewById(R.id.bottom_navigation).getVisibility());
        dialog.findViewById(R.id.btn_positive).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_navigation).getVisibility());
    }
}
