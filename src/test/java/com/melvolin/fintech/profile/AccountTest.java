/*
 * Works through the account rows of the other tab, using helpers inherited from OtherTabTest. It
 * covers a password change that sign-in then honours, and a mismatch caught before any request. It
 * also covers a change resent after an expired session forces a new sign-in, a logout that ends
 * the session on the server, and the FAQ and terms pages. Each target screen is built by
 * Robolectric from the intent clickRow returns.
 */
package com.melvolin.fintech.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.melvolin.fintech.R;
import com.melvolin.fintech.ui.activity.ChangePasswordActivity;
import com.melvolin.fintech.ui.activity.MainActivity;
import com.melvolin.fintech.ui.activity.SignInActivity;
import com.melvolin.fintech.ui.activity.WebviewActivity;
import com.melvolin.fintech.util.PropertyUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

public class AccountTest extends OtherTabTest {

    /**
     * Returns right after the submit click without waiting, so callers poll for the outcome; the
     * new and confirm fields take separate values so a mismatch can be tested.
     */
    private ChangePasswordActivity changePassword(String password, String confirm) {
        Intent intent = clickRow(R.id.btn_change_pass, ChangePasswordActivity.class);
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_new_password)).setText(password);
        ((EditText) activity.findViewById(R.id.et_confirm_password)).setText(confirm);
        activity.findViewById(R.id.btn_change_password).performClick();
        return activity;
    }

    @Test
    public void changedPasswordIsTheOneSignInAccepts() {
        changePassword("rahasia99", "rahasia99");
        idleUntil(() -> dialogMessage() != null && dialogMessage().contains("berhasil"));

        SignInActivity old = openSignIn("6281234567890", "budi1234");
        old.findViewById(R.id.btn_login).performClick();
        // The old password must now fail with a message containing salah.
        idleUntil(() -> dialogMessage() != null && dialogMessage().contains("salah"));
        SignInActivity renewed = openSignIn("6281234567890", "rahasia99");
        renewed.findViewById(R.id.btn_login).performClick();
        // The new password succeeds once SignInActivity starts MainActivity.
        idleUntil(() -> shadowOf(renewed).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(renewed).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unequalPasswordsAreRefusedWithoutCallingTheServer() {
        ChangePasswordActivity activity = changePassword("rahasia99", "rahasia98");
        // The mismatch shows as an error on the confirm field.
        assertEquals(activity.getString(R.string.password_not_match),
                ((EditText) activity.findViewById(R.id.et_confirm_password)).getError().toString());
        // The server's stored password is unchanged, showing that no change request reached it.
        assertEquals("budi1234", server.state.agentByUsername("6281234567890").password);
    }

    @Test
    public void expiredSessionSignsInAgainAndResendsTheChange() {
        // The tab opens with a valid session; clearing the server's sessions afterwards makes the
        // change request itself meet the expired session.
        openOtherTab();
        server.state.sessions.clear();
        ChangePasswordActivity activity = changePassword("rahasia99", "rahasia99");
        // The sign-in request is looked for on the application, where it is started.
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent signIn = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        signIn();
        // Passing RESULT_OK back to the change screen after signing in again is what makes it
        // resend the change.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, null);
        idleUntil(() -> dialogMessage() != null && dialogMessage().contains("berhasil"));
        assertEquals("rahasia99", server.state.agentByUsername("6281234567890").password);
    }

    @Test
    public void logoutOpensSignInAndEndsTheSessionOnTheServer() throws Exception {
        openOtherTab();
        String session = PropertyUtil.getSessionIdProp();
        main.findViewById(R.id.btn_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(SignInActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // The local session id is cleared as well as the screen closed.
        assertTrue(PropertyUtil.getSessionIdProp().isEmpty());

        // The old session id is sent straight to the profile endpoint with Java's HttpClient,
        // outside the app, so only the server's own record decides the answer.
        HttpResponse<String> answer = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                        URI.create(server.apiBaseUrl() + "v2/agent/profile/info"))
                .POST(HttpRequest.BodyPublishers.ofString("{\"session_id\":\"" + session + "\"}")).build(),
                HttpResponse.BodyHandlers.ofString());
        // The body doubles as the failure message, so a failed check shows what the server
        // returned.
        assertTrue(answer.body(), answer.body().contains("\"code\":2006"));
    }

    private String openPage(int rowId) {
        Intent intent = clickRow(rowId, WebviewActivity.class);
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.adsWebview);
        // Each page must load with JavaScript on and keep the activity open.
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertFalse(page.isFinishing());
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void faqAndTermsOpenTheirPages() {
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.url_faq), openPage(R.id.btn_faq));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.url_tnc), openPage(R.id.btn_tnc));
    }
}
