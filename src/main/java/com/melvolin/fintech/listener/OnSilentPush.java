/*
 * UI callback with a no-argument notification for a silent push.
 */
package com.melvolin.fintech.listener;

public interface OnSilentPush extends BaseUIListener {
    void onSilentPush();
}
