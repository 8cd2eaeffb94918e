/*
 * Checks the two home-grid tiles that open external portals. Each test signs in, builds
 * MainActivity, finds the home RecyclerView by walking the window's view tree, scrolls to the tile
 * with a given title and clicks it, then inspects the intent the click started. One test builds
 * WebviewActivity from that intent and compares the URL its WebView last loaded. The other takes
 * the ACTION_VIEW link apart: it URL-decodes, Base64-decodes and AES-decrypts the q parameter with
 * the test key, then compares the s parameter with a SHA-256 over the method, the key and the
 * decrypted text.
 */
package com.melvolin.fintech.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvolin.fintech.AppTest;
import com.melvolin.fintech.R;
import com.melvolin.fintech.ui.activity.MainActivity;
import com.melvolin.fintech.ui.activity.WebviewActivity;
import com.melvolin.fintech.ui.adapter.HomeAdapter;
import com.melvolin.fintech.util.DigestUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The two portal tiles the home grid adds from Remote Config (its defaults here). */
public class PortalTest extends AppTest {

    /** Signs in, opens MainActivity, clicks the home tile with this title and answers the intent it started. */
    private static Intent clickTile(String title) {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        // The grid is searched for again on every check, because it need not exist right after
        // setup.
        idleUntil(() -> grid(main.getWindow().getDecorView()) != null);
        RecyclerView grid = grid(main.getWindow().getDecorView());
        HomeAdapter adapter = (HomeAdapter) grid.getAdapter();
        // Steps through adapter positions until an item's title matches, so the title must be one
        // of the grid's items.
        int position = 0;
        while (!title.equals(adapter.getItemPosition(position).title)) position++;
        // A RecyclerView binds only the rows it lays out, so the tile is scrolled into view and
        // its view holder awaited before it is clicked.
        grid.scrollToPosition(position);
        // Copied into a final local because the lambda below cannot capture position, which the
        // loop changes.
        int tile = position;
        idleUntil(() -> grid.findViewHolderForAdapterPosition(tile) != null);
        grid.findViewHolderForAdapterPosition(tile).itemView.findViewById(R.id.item_container).performClick();
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Depth-first search that returns view itself if it is a RecyclerView with a HomeAdapter,
     * otherwise the first match among its children in order, or null. A view that is not a
     * ViewGroup fails the loop condition at once.
     */
    private static RecyclerView grid(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof HomeAdapter) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView grid = grid(((ViewGroup) view).getChildAt(i));
            if (grid != null) return grid;
        }
        return null;
    }

    @Test
    public void posAssuranceOpensItsPortalInTheWebView() {
        Intent intent = clickTile("POS ASSURANCE");
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        assertEquals("https://partner-one.example/doa/portal",
                shadowOf((WebView) page.findViewById(R.id.adsWebview)).getLastLoadedUrl());
    }

    @Test
    public void eMeteraiOpensTheBrowserWithTheAgentEncryptedAndSigned() throws Exception {
        Intent intent = clickTile("E-Meterai");
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        Uri link = intent.getData();
        assertTrue(link.toString().startsWith("https://stamp-portal.example/backoffice/login?return=backoffice/loket_pembelian?q="));
        // Keeps only the text between ?q= and &s=, so a link ending in ?q=ABC&s=DEF gives ABC.
        String q = link.toString().replaceAll(".*\\?q=([^&]*)&s=.*", "$1");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("YOUR_SECRET_KEY!".getBytes(), "AES"));
        // Undoes the encoding in reverse order: URL-decode, then MIME Base64 decode, which skips
        // line breaks, then decrypt.
        String plain = new String(cipher.doFinal(Base64.getMimeDecoder().decode(URLDecoder.decode(q, "utf-8"))),
                StandardCharsets.UTF_8);
        assertEquals("{\"nama\":\"Budi Santoso\",\"norek\":\"VA8800101001\"}", plain);
        // The s parameter must be the SHA-256 of GET, the same key and the decrypted JSON, joined
        // with semicolons.
        assertTrue(link.toString().endsWith("&s=" + DigestUtil.generateSHA256("GET;YOUR_SECRET_KEY!;" + plain)));
    }
}
