/*
 * Forwards each lifecycle call to the ActivityManager singleton, passing the activity, after the
 * framework's super call has run. A subclass that overrides one of these must call super, or the
 * manager misses that event. SplashScreenActivity's onActivityResult does this. onActivityResult
 * and onNewIntent pass their extra arguments on unchanged.
 */
package com.melvolin.fintech.ui.helper;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melvolin.fintech.manager.ActivityManager;

/**
 * Base activity that hands its lifecycle to ActivityManager, which keeps the stack and sends an
 * activity to the splash screen while the app is still loading.
 */
public abstract class ManagedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reported after super.onCreate, so the activity is fully created when the manager sees
        // it.
        ActivityManager.getInstance().onCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityManager.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityManager.getInstance().onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reported last, after the framework has torn the activity down.
        ActivityManager.getInstance().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ActivityManager.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }
}
