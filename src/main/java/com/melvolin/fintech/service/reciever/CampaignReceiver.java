/*
 * Saves the install referrer carried by the incoming broadcast as a global property under
 * "prop_campaign_refrerral" when it is present. It then passes the same intent on to the Google
 * Analytics CampaignTrackingReceiver. Any exception from either step is printed and swallowed, so
 * the broadcast handling itself never throws.
 */
package com.melvolin.fintech.service.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvolin.fintech.data.PropertyTable;
import com.melvolin.fintech.util.Log;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class CampaignReceiver extends BroadcastReceiver {
    private final String TAG = CampaignReceiver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            String referrer =intent.getStringExtra("referrer");
            Log.d(TAG, "referer -- "+referrer);
            if(referrer != null){
                PropertyTable.getInstance().set(PropertyTable.GLOBAL_PROPERTY, "prop_campaign_refrerral", referrer);
            }

            new CampaignTrackingReceiver().onReceive(context, intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
