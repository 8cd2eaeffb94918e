/*
 * Checks which screen the splash screen opens on each start: start builds a splash, waits until it
 * launches an activity and answers that intent. Stored state decides the target, so the three
 * starts in the test must run in this order.
 */
package com.melvolin.fintech.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melvolin.fintech.AppTest;
import com.melvolin.fintech.ui.activity.IntroActivity;
import com.melvolin.fintech.ui.activity.MainActivity;
import com.melvolin.fintech.ui.activity.SignInActivity;
import com.melvolin.fintech.ui.activity.SplashScreenActivity;
import com.melvolin.fintech.util.PropertyUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartFlowTest extends AppTest {

    private Intent start() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstStartShowsIntroThenSignInLaterStartsDoNot() {
        assertEquals(IntroActivity.class.getName(), start().getComponent().getClassName());
        // The first start leaves stored state, so the next one goes straight to sign-in.
        assertEquals(SignInActivity.class.getName(), start().getComponent().getClassName());

        // A stored session id sends the splash to the main screen.
        PropertyUtil.setSessionIdProp("stored-session");
        assertEquals(MainActivity.class.getName(), start().getComponent().getClassName());
    }
}
