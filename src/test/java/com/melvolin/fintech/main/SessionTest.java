/*
 * Expires the session on the server after sign-in and follows MainActivity sending the agent to
 * SignInActivity for a result. The agent then signs in again and returns. The balance changes
 * meanwhile, so the refreshed figure shows the home screen reloaded after the result.
 */
package com.melvolin.fintech.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.widget.TextView;

import com.melvolin.fintech.AppTest;
import com.melvolin.fintech.R;
import com.melvolin.fintech.ui.activity.MainActivity;
import com.melvolin.fintech.ui.activity.SignInActivity;
import com.melvolin.fintech.util.PropertyUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class SessionTest extends AppTest {

    @Test
    public void expiredSessionLeadsToSignInAndBack() {
        signIn();
        server.state.sessions.clear();
        // MainActivity is built from the intent left on the application after signIn, so it starts
        // as it would after a real sign-in.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        MainActivity main = controller.get();
        idleUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SignInActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals("", PropertyUtil.getSessionIdProp());
        // Main is paused, as it would be behind the sign-in screen.
        controller.pause();

        // The balance moved while the agent was signed out.
        server.state.agentByUsername("6281234567890").balance = 4750000;
        SignInActivity signIn = openSignIn("6281234567890", "budi1234");
        // Giving SignInActivity a caller mirrors a launch for a result, and the test then expects
        // it to finish with RESULT_OK.
        shadowOf(signIn).setCallingActivity(new ComponentName(main, MainActivity.class));
        signIn.findViewById(R.id.btn_login).performClick();
        idleUntil(signIn::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        // The result is handed to main by hand, matched to the request it started.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        controller.resume();

        TextView balance = main.findViewById(R.id.tv_balance);
        // 4750000 shows as Rp. 4.750.000, so a match means the balance was fetched again after the
        // new sign-in.
        idleUntil(() -> balance.getText().toString().equals("Rp. 4.750.000"));
        assertTrue(server.state.sessions.containsKey(PropertyUtil.getSessionIdProp()));
        assertEquals(25, HomeTest.rows(main).get(0).size());
    }
}
