// Stand-in for Google Analytics' CampaignTrackingReceiver, which no registry serves here: only the members this app calls.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the install-referrer broadcast. There is no analytics service here to report the
 * campaign to, so onReceive does nothing.
 */
public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
