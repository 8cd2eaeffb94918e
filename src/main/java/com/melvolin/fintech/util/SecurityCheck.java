/*
 * Hands out one shared instance through getInstance, which creates it on the first call and
 * returns that same object afterwards.
 */
package com.melvolin.fintech.util;

import android.app.Activity;

public class SecurityCheck {

    private static final String TAG = SecurityCheck.class.getSimpleName();

    private static SecurityCheck instance;

    public static SecurityCheck getInstance(){
        if (instance == null) {
            instance = new SecurityCheck();
        }
        return instance;
    }

    public void check(Activity activity) {
    }
}
