package com.melvolin.fintech;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.melvolin.fintech.ui.activity.MainActivity;
import com.melvolin.fintech.ui.activity.SignInActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric against the server stand-in on a free port of 127.0.0.1, started
 * from its seed afresh for each test (on the same port); the "fintech.server" setting points the
 * app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubServer server;

    /**
     * This is 0 until the first start and then keeps the first server's port, so every test
     * reaches the same address.
     */
    private static int port;

    @Before
    public void startServer() throws Exception {
        // The previous test's server is stopped first, so the new one can bind the same port.
        if (server != null) {
            server.stop();
        }
        server = StubServer.start("stubs/server/seed.json", port);
        port = server.port();
        // Set only once the port is known. The app reads its server address from this setting.
        System.setProperty("fintech.server", "http://127.0.0.1:" + port);
    }

    @AfterClass
    public static void stopServer() {
        // Stops the last server started, once all the tests of the class have run.
        server.stop();
    }

    /**
     * Opens SignInActivity, waits for its captcha image and fills the form with the server's
     * current captcha; the caller presses the button.
     */
    public static SignInActivity openSignIn(String username, String password) {
        // Waits for the Application to finish initializing before any screen is built.
        idleUntil(() -> Application.getInstance().isInitialized());
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ImageView captcha = activity.findViewById(R.id.iv_captcha);
        // The captcha image has arrived, so server.captcha() is the code it shows.
        idleUntil(() -> captcha.getDrawable() instanceof BitmapDrawable);
        ((EditText) activity.findViewById(R.id.et_userid)).setText(username);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        ((EditText) activity.findViewById(R.id.et_captcha)).setText(server.captcha());
        return activity;
    }

    /**
     * Signs the seeded agent in through SignInActivity, as a user does.
     */
    public static void signIn() {
        SignInActivity activity = openSignIn("6281234567890", "budi1234");
        activity.findViewById(R.id.btn_login).performClick();
        // Peek leaves the started intent in place for openMain to take.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
    }

    /**
     * Signs the seeded agent in and opens the MainActivity that sign-in starts.
     */
    public static MainActivity openMain() {
        signIn();
        // getNextStartedActivity consumes the intent that sign-in started.
        return Robolectric.buildActivity(MainActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    /**
     * Runs the main looper until the condition holds, as answers from the network arrive there.
     * The clock moves on 10 ms a round, so delayed messages (Picasso's batches) are delivered too.
     */
    public static void idleUntil(BooleanSupplier condition) {
        // The 15-second limit is on the wall clock, not the looper's clock.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            // Lets threads outside the looper, such as the network ones, move on between rounds.
            Thread.yield();
        }
    }
}
