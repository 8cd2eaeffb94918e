/*
 * Drives the inbox end to end. push builds an FCM data message from key and value pairs and hands
 * it straight to the app's messaging service. The notification shadow and the InboxTable rows show
 * what the service did, and the details, web view and browser intents show where a message leads.
 * Robolectric builds each screen from the intent the app started, so each step's intent is read
 * back and replayed rather than launched by the system. push and rows are static and
 * package-visible because DatabaseUpgradeTest reuses them.
 */
package com.melvolin.fintech.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.melvolin.fintech.AppTest;
import com.melvolin.fintech.R;
import com.melvolin.fintech.data.InboxTable;
import com.melvolin.fintech.manager.InboxManager;
import com.melvolin.fintech.model.InboxObj;
import com.melvolin.fintech.service.PushFirebaseListener;
import com.melvolin.fintech.ui.activity.InboxDetailsActivity;
import com.melvolin.fintech.ui.activity.MainActivity;
import com.melvolin.fintech.ui.activity.RegisterActivity;
import com.melvolin.fintech.ui.activity.WebviewActivity;
import com.melvolin.fintech.ui.fragment.MainInboxFragment;
import com.melvolin.fintech.ui.helper.EndpointAPI;
import com.melvolin.fintech.ui.helper.TypeContent;
import com.melvolin.fintech.util.PropertyUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.List;

public class InboxTest extends AppTest {

    /** Delivers a data message to the app's messaging service, as FCM does. */
    static void push(String... keysAndValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("fintech@fcm.googleapis.com");
        // Arguments go in key then value order; an odd count makes the last i + 1 run past the
        // array and throw.
        for (int i = 0; i < keysAndValues.length; i += 2) message.addData(keysAndValues[i], keysAndValues[i + 1]);
        // A fresh service is built and created for each push, and onMessageReceived runs on the
        // calling test thread. The notification can therefore be read as soon as push returns,
        // while the tests still poll for the saved row.
        Robolectric.buildService(PushFirebaseListener.class).create().get().onMessageReceived(message.build());
    }

    private static List<Notification> notifications() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The app keeps its database in a static field, so it outlives each test: start with an empty inbox. */
    @Before
    public void emptyInbox() {
        InboxTable.getInstance().clear();
    }

    static int rows() {
        // Try-with-resources closes the cursor after its count is read, so repeated polling leaves
        // no cursor open.
        try (Cursor cursor = InboxTable.getInstance().list()) {
            return cursor.getCount();
        }
    }

    /** MainActivity's inbox tab, opened from the bottom navigation. */
    private static View inboxTab(MainActivity main) {
        main.findViewById(R.id.menu_inbox).performClick();
        // The condition is already true, so the call is used only for the idling it does, letting
        // the tab switch from the click take effect before the fragments are searched.
        idleUntil(() -> true);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainInboxFragment) return f.getView();
        }
        throw new AssertionError("no inbox tab");
    }

    /** Opens the first row of the inbox list and returns the details screen it starts. */
    private static InboxDetailsActivity openFirst(MainActivity main, View tab) {
        RecyclerView list = tab.findViewById(R.id.recyclerview);
        // The list may not have bound its first row yet when the tab appears, so the test waits
        // for the holder before clicking it.
        idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so it is the one the row
        // click started, and a second call would not return it again.
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Building from that intent gives the details screen the same extras a real launch would.
        return Robolectric.buildActivity(InboxDetailsActivity.class, intent).setup().get();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void savedPushNotifiesAndOpensFromTheInboxTabWithItsLink() {
        signIn();
        push("push_content", "URL", "save_to_inbox", "true", "title", "Promo Agen",
                "body", "Cashback 10% untuk token PLN", "url", "https://example.com/promo");
        Notification shown = notifications().get(0);
        assertEquals("Promo Agen", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Cashback 10% untuk token PLN", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The row count is polled because the saved copy may land after the notification is
        // posted.
        idleUntil(() -> rows() == 1);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = inboxTab(main);
        RecyclerView list = tab.findViewById(R.id.recyclerview);
        idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        // The row's tv_type view is expected to carry the message title.
        assertEquals("Promo Agen", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_type)).getText().toString());

        InboxDetailsActivity details = openFirst(main, tab);
        assertEquals("Promo Agen", text(details, R.id.title_tx));
        assertEquals("Cashback 10% untuk token PLN", text(details, R.id.message_tx));
        // For a URL message without open_browser, the click_tx action opens the link in the app's
        // WebviewActivity.
        details.findViewById(R.id.click_tx).performClick();
        Intent link = shadowOf(details).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), link.getComponent().getClassName());
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, link).setup().get();
        assertEquals("https://example.com/promo", shadowOf((WebView) web.findViewById(R.id.adsWebview)).getLastLoadedUrl());
    }

    @Test
    public void deletingAMessageRemovesItFromTheListAndTheTable() {
        signIn();
        push("push_content", "TEXT", "save_to_inbox", "true", "title", "Info", "body", "Ringkas", "text", "Isi pesan");
        idleUntil(() -> rows() == 1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View tab = inboxTab(controller.get());
        InboxDetailsActivity details = openFirst(controller.get(), tab);
        // MainActivity is paused and stopped while details is in front, so bringing it back later
        // exercises the path that must refresh the list.
        controller.pause().stop();
        assertEquals("Isi pesan", text(details, R.id.message_tx));

        details.findViewById(R.id.delete_tx).performClick();
        // Delete goes through a confirmation dialog, and its positive button carries out the
        // removal.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        // Details finishes itself once the removal is done, and the table check waits for that.
        idleUntil(details::isFinishing);
        assertEquals(0, rows());
        // Restart, start and resume replay MainActivity returning to the front; the same tab view
        // must then show an empty adapter and the empty-list label.
        controller.restart().start().resume();
        idleUntil(() -> true);
        assertEquals(0, ((RecyclerView) tab.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_empty_list).getVisibility());
    }

    @Test
    public void pushNotToBeSavedOnlyNotifies() {
        signIn();
        push("push_content", "TEXT", "title", "Info", "body", "Ringkas", "text", "Isi pesan");
        Notification shown = notifications().get(0);
        assertEquals("Ringkas", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent reads the intent packed in the notification's PendingIntent without
        // firing it.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        InboxDetailsActivity details = Robolectric.buildActivity(InboxDetailsActivity.class, tap).setup().get();
        assertEquals("Isi pesan", text(details, R.id.message_tx));
        // The message was never stored, so the details screen offers no delete action.
        assertEquals(View.GONE, details.findViewById(R.id.delete_tx).getVisibility());

        View tab = inboxTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_empty_list).getVisibility());
        assertEquals(0, rows());
    }

    @Test
    public void openBrowserLinkGoesFromTheNotificationToABrowser() {
        // No signIn here: this path from notification to browser runs without a session.
        push("push_content", "URL", "title", "Berita", "body", "Baca", "url", "https://example.com/b", "open_browser", "true");
        Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(InboxDetailsActivity.class.getName(), tap.getComponent().getClassName());
        InboxDetailsActivity details = Robolectric.buildActivity(InboxDetailsActivity.class, tap).setup().get();
        details.findViewById(R.id.click_tx).performClick();
        Intent link = shadowOf(details).getNextStartedActivity();
        // With open_browser set, the link leaves the app as an ACTION_VIEW intent instead of going
        // to WebviewActivity.
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/b", link.getDataString());
    }

    /** A page message opens the browser over https, adding the session only when its endpoint asks for it. */
    @Test
    public void pageMessageSendsTheSessionOnlyWhenItsEndpointAsks() {
        signIn();
        InboxObj obj = new InboxObj(1, 6, "Portal", "Buka portal", new Date(), true, "0", null, null);
        obj.setEndpointAPI(new EndpointAPI(TypeContent.open_browser, "portal.example/p", EndpointAPI.GET, false));
        InboxDetailsActivity details = Robolectric.buildActivity(InboxDetailsActivity.class,
                InboxDetailsActivity.createIntent(RuntimeEnvironment.getApplication(), obj)).setup().get();
        details.findViewById(R.id.click_tx).performClick();
        assertEquals("https://portal.example/p", shadowOf(details).getNextStartedActivity().getDataString());

        obj.setEndpointAPI(new EndpointAPI(TypeContent.open_browser, "https://portal.example/p", EndpointAPI.GET, true));
        details = Robolectric.buildActivity(InboxDetailsActivity.class,
                InboxDetailsActivity.createIntent(RuntimeEnvironment.getApplication(), obj)).setup().get();
        details.findViewById(R.id.click_tx).performClick();
        assertEquals("https://portal.example/p?username=" + PropertyUtil.getUserIdProp() + "&session_id=" + PropertyUtil.getSessionIdProp(),
                shadowOf(details).getNextStartedActivity().getDataString());
    }

    @Test
    public void messagesBelongToTheAgentWhoReceivedThem() {
        signIn();
        push("push_content", "TEXT", "save_to_inbox", "true", "title", "Info", "body", "Ringkas", "text", "Isi");
        idleUntil(() -> rows() == 1);
        assertEquals(1, InboxManager.getInstance().getList().size());
        // Only the stored user id changes; the table row stays, yet the manager's list for the new
        // agent is empty.
        PropertyUtil.setUserIdProp("AG1002");
        assertTrue(InboxManager.getInstance().getList().isEmpty());
    }

    @Test
    public void newTokenIsSentAtSignIn() {
        // The token arrives before any session exists, and the assertion checks that sign-in later
        // carries it to the server's device record under push_token_standard.
        Robolectric.buildService(PushFirebaseListener.class).create().get().onNewToken("fcm-token-2");
        signIn();
        assertEquals("fcm-token-2", server.state.agentByUsername("6281234567890").device.get("push_token_standard"));
    }

    @Test
    public void installReferrerPrefillsTheMasterAgentAtRegistration() {
        Context app = RuntimeEnvironment.getApplication();
        // setPackage limits the referrer broadcast to this app's own receivers.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=agen&utm_medium=referral&utm_term=master-agent-MLG27K"));
        idleUntil(() -> true);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Switching straight to the account fragment skips the earlier registration steps.
        register.setCurrentFragment(register.signUpAccountFragment);
        idleUntil(() -> register.signUpAccountFragment.getView() != null);
        EditText master = register.signUpAccountFragment.getView().findViewById(R.id.et_master_agent);
        // The field gets MLG27K, the part of utm_term after the master-agent- prefix, and is
        // locked against editing.
        assertEquals("MLG27K", master.getText().toString());
        assertFalse(master.isEnabled());
    }
}
