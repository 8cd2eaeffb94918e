/*
 * Drives SignInActivity against the stub server: a good sign-in, refusals for a wrong captcha,
 * wrong password or empty field, the locked-device OTP path, server errors at login and at OTP
 * submit, a forgotten password, and sign-in started for a result. Most tests open the screen with
 * openSignIn, click login, poll dialogMessage until a dialog appears, and then check both what the
 * user saw and what the stub's state now holds.
 */
package com.melvolin.fintech.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.melvolin.fintech.AppTest;
import com.melvolin.fintech.R;
import com.melvolin.fintech.ui.activity.MainActivity;
import com.melvolin.fintech.ui.activity.SignInActivity;
import com.melvolin.fintech.ui.fragment.OtpFragment;
import com.melvolin.fintech.util.PropertyUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer.Reply;

public class SignInTest extends AppTest {

    /**
     * Answers the message of the latest dialog, or null while no dialog, or none with a message
     * view, has appeared; the tests poll on it.
     */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(R.id.tv_message);
        return message == null ? null : message.getText().toString();
    }

    @Test
    public void seededAgentSignsInToMainActivity() {
        signIn();
        // A good sign-in starts MainActivity from the application context, stores a session the
        // stub knows and keeps the service list.
        assertEquals(MainActivity.class.getName(), shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
        assertTrue(server.state.sessions.containsKey(PropertyUtil.getSessionIdProp()));
        assertFalse(PropertyUtil.getListServices().isEmpty());
    }

    @Test
    public void wrongCaptchaShowsErrorAndNewCaptcha() {
        SignInActivity activity = openSignIn("6281234567890", "budi1234");
        // Remembers the captcha the stub issued, to show that a refused answer makes it issue a
        // new one.
        String captcha = server.captcha();
        ((EditText) activity.findViewById(R.id.et_captcha)).setText("WRONG1");
        activity.findViewById(R.id.btn_login).performClick();
        idleUntil(() -> dialogMessage() != null);
        assertTrue(dialogMessage().toLowerCase().contains("captcha"));
        assertNotEquals(captcha, server.captcha());
        // No activity starts after the refusal.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordIsRefused() {
        SignInActivity activity = openSignIn("6281234567890", "wrong-password");
        activity.findViewById(R.id.btn_login).performClick();
        idleUntil(() -> dialogMessage() != null);
        assertTrue(dialogMessage().contains("salah"));
        // No session id is stored after a wrong password.
        assertTrue(PropertyUtil.getSessionIdProp().isEmpty());
    }

    @Test
    public void emptyFieldIsRefusedWithoutCallingTheServer() {
        // An empty password is refused with a toast; the stub's captcha is unchanged and it holds
        // no sessions, so no request was made.
        SignInActivity activity = openSignIn("6281234567890", "");
        String captcha = server.captcha();
        activity.findViewById(R.id.btn_login).performClick();
        idleUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(captcha, server.captcha());
        assertTrue(server.state.sessions.isEmpty());
    }

    @Test
    public void lockedDeviceIsUnlockedByTheServersSmsToken() {
        // This seeded agent's device is locked, so login leads to the OTP fragment instead of the
        // main screen.
        SignInActivity activity = openSignIn("6285712345678", "siti5678");
        activity.findViewById(R.id.btn_login).performClick();
        idleUntil(() -> activity.currentFragment instanceof OtpFragment && activity.currentFragment.getView() != null);
        View otp = activity.currentFragment.getView();
        PinEntryEditText pin = otp.findViewById(R.id.txt_pin_entry);
        String token = server.smsToken("6285712345678");

        // Picks a code sure to differ from the stub's token, whichever it is.
        pin.setText(token.equals("000000") ? "111111" : "000000");
        idleUntil(() -> otp.findViewById(R.id.tv_alert).getVisibility() == View.VISIBLE);
        // The wrong code shows the alert and leaves the device locked.
        assertTrue(server.state.agentByUsername("6285712345678").deviceLocked);

        // Clears the entry so the real token is typed into an empty field rather than after the
        // wrong code.
        pin.setText("");
        pin.setText(token);
        idleUntil(() -> !server.state.agentByUsername("6285712345678").deviceLocked);
        idleUntil(() -> dialogMessage() != null);
        // Once the stub unlocks the device, the dialog shows the send_otp_success text.
        assertEquals(activity.getString(R.string.send_otp_success), dialogMessage());
    }

    @Test
    public void loginAnsweredWithAServerErrorIsReported() {
        // Answers a 401 with a Digest challenge while the request has no Authorization header, and
        // a 500 once the client retries with one, so the failure is met after authentication.
        server.route("POST v2/agent/auth/login", req -> req.headers.getFirst("Authorization") == null
                ? Reply.error(401, "Unauthorized").status(401)
                        .header("WWW-Authenticate", "Digest realm=\"r\",nonce=\"n\",opaque=\"o\"")
                : Reply.error(5000, "x").status(500));
        SignInActivity activity = openSignIn("6281234567890", "budi1234");
        activity.findViewById(R.id.btn_login).performClick();
        idleUntil(() -> dialogMessage() != null);
        // The 500 reaches the user as the generic server-not-connected text, and no activity
        // starts.
        assertEquals(activity.getString(R.string.error_message_server_not_connected), dialogMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void otpSubmitAnsweredWithAServerErrorIsReported() {
        SignInActivity activity = openSignIn("6285712345678", "siti5678");
        activity.findViewById(R.id.btn_login).performClick();
        idleUntil(() -> activity.currentFragment instanceof OtpFragment && activity.currentFragment.getView() != null);
        // Rerouted only after the OTP fragment shows, so login itself succeeds and only the token
        // submit fails.
        server.route("POST v2/agent/auth/submit-token-sms", req -> Reply.error(5000, "x").status(500));
        ((PinEntryEditText) activity.currentFragment.getView().findViewById(R.id.txt_pin_entry))
                .setText(server.smsToken("6285712345678"));
        idleUntil(() -> activity.getString(R.string.error_message_server_not_connected).equals(dialogMessage()));
        // The device stays locked though the token was right.
        assertTrue(server.state.agentByUsername("6285712345678").deviceLocked);
    }

    @Test
    public void forgotPasswordReportsTheServersAnswer() {
        SignInActivity activity = openSignIn("6281234567890", "");
        activity.findViewById(R.id.tv_forgot_password).performClick();
        idleUntil(() -> dialogMessage() != null);
        // The dialog carries the stub's answer, and the stub has replaced the seeded password.
        assertTrue(dialogMessage().contains("Password baru"));
        assertNotEquals("budi1234", server.state.agentByUsername("6281234567890").password);
    }

    @Test
    public void expiredSessionSignInAnswersOkToItsCaller() {
        SignInActivity activity = openSignIn("6281234567890", "budi1234");
        // Makes the screen look as if MainActivity started it for a result.
        shadowOf(activity).setCallingActivity(new ComponentName(activity, MainActivity.class));
        activity.findViewById(R.id.btn_login).performClick();
        idleUntil(activity::isFinishing);
        // In that case sign-in finishes itself and answers RESULT_OK to its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
