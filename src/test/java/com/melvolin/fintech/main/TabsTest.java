/*
 * Switches through the four bottom tabs, waiting each time for a text from that tab with
 * HomeTest.find, which skips views that are not shown.
 */
package com.melvolin.fintech.main;

import static org.junit.Assert.assertNull;

import android.view.View;

import com.melvolin.fintech.AppTest;
import com.melvolin.fintech.R;
import com.melvolin.fintech.ui.activity.MainActivity;

import org.junit.Test;

public class TabsTest extends AppTest {

    @Test
    public void eachTabOpens() {
        MainActivity main = openMain();
        View root = main.getWindow().getDecorView();
        idleUntil(() -> HomeTest.find(root, "Pulsa") != null);
        main.findViewById(R.id.menu_history).performClick();
        idleUntil(() -> HomeTest.find(root, "Pilih tanggal") != null);
        // find ignores hidden views, so a null result means the home tiles are no longer shown,
        // not that they were removed.
        assertNull(HomeTest.find(root, "Pulsa"));
        main.findViewById(R.id.menu_inbox).performClick();
        idleUntil(() -> HomeTest.find(root, "Belum ada pesan") != null);
        main.findViewById(R.id.menu_other).performClick();
        idleUntil(() -> HomeTest.find(root, "Ubah Profil") != null);
        main.findViewById(R.id.menu_home).performClick();
        idleUntil(() -> HomeTest.find(root, "Pulsa") != null);
        assertNull(HomeTest.find(root, "Ubah Profil"));
    }
}
