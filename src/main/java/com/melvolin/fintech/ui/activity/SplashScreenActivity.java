/*
 * Chooses the first real screen once the Application is ready. If it has already initialized,
 * onLoad runs at once; otherwise this activity is registered with addManager as the OnLoadListener
 * to call later. On the first run the intro opens for a result, and any result leads to openNext.
 * openNext sends the user to the main or sign-in screen by whether a session ID is stored.
 */
package com.melvolin.fintech.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.R;
import com.melvolin.fintech.listener.OnLoadListener;
import com.melvolin.fintech.ui.helper.ManagedActivity;
import com.melvolin.fintech.ui.helper.Temp;
import com.melvolin.fintech.util.PropertyUtil;

/**
 * The launcher: waits until the Application has loaded, shows the intro on the first run, then
 * opens MainActivity when a session is stored, or SignInActivity.
 */
public class SplashScreenActivity extends ManagedActivity implements OnLoadListener {

    public static Intent createIntent(Context context) {
        return new Intent(context, SplashScreenActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        if (Application.getInstance().isInitialized()) {
            onLoad();
        } else {
            Application.getInstance().addManager(this);
        }
    }

    @Override
    public void onLoad() {
        if (PropertyUtil.isFirstRun()) {
            // The flag is cleared before the intro starts, so the intro is shown at most once even
            // if the user leaves it early.
            PropertyUtil.setFirstRun(false);
            startActivityForResult(IntroActivity.createIntent(this), Temp.SPLASH_CODE);
        } else {
            openNext();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code, cancel included, moves on.
        if (requestCode == Temp.SPLASH_CODE) {
            openNext();
        }
    }

    private void openNext() {
        // An empty stored session ID means the user must sign in.
        boolean signedIn = !PropertyUtil.getSessionIdProp().isEmpty();
        startActivity(new Intent(this, signedIn ? MainActivity.class : SignInActivity.class));
        // Finishing keeps back from returning to the splash.
        finish();
    }
}
