/*
 * Replaces the app's open database with a version-2 file that holds only the property table and
 * one stored push token. It then checks that the app still reads that token and that a saved push
 * still ends up as one inbox row.
 */
package com.melvolin.fintech.inbox;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.melvolin.fintech.AppTest;
import com.melvolin.fintech.Application;
import com.melvolin.fintech.data.PropertyTable;
import com.melvolin.fintech.manager.DatabaseManager;
import com.melvolin.fintech.util.PropertyUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Its own class (own JVM): it closes and replaces the database the app keeps open. */
public class DatabaseUpgradeTest extends AppTest {

    @Test
    public void upgradeFromVersionTwoAddsTheInboxAndKeepsProperties() {
        idleUntil(() -> Application.getInstance().isInitialized());
        // Closing first keeps the app's open handle from pointing at the file that is deleted
        // next.
        DatabaseManager.getInstance().close();
        Context app = RuntimeEnvironment.getApplication();
        app.deleteDatabase("fintech.db");
        SQLiteDatabase v2 = app.openOrCreateDatabase("fintech.db", Context.MODE_PRIVATE, null);
        PropertyTable.getInstance().create(v2);
        v2.execSQL("INSERT INTO property VALUES (?, ?, ?)", new Object[]{"global", PropertyUtil.FCM_TOKEN, "fcm-token-1"});
        // The version stamp is what makes the app's next open treat this file as version two.
        v2.setVersion(2);
        v2.close();

        assertEquals("fcm-token-1", PropertyTable.getInstance().get(PropertyTable.GLOBAL_PROPERTY, PropertyUtil.FCM_TOKEN));
        InboxTest.push("push_content", "TEXT", "save_to_inbox", "true", "title", "Info", "body", "Ringkas", "text", "Isi");
        idleUntil(() -> InboxTest.rows() == 1);
    }
}
