package com.bravovel.notifypassive;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.bravovel.notifypassive.receivers.NotiphiGCMBroadCastReceiver;
import com.bravovel.notifypassive.utils.NotiphiGCMResponse;

/**
 * Handles GCM push messages handed over by the wakeful broadcast receiver.
 */
public class NotiphiGCMIntentService extends IntentService{

    private static final String TAG = "NotiphiGCMIntentService";
    private static Context mContext;
    /**
     * Handed an intent by NotiphiGCMBroadCastReceiver while it holds a wake lock.
     */
    public NotiphiGCMIntentService() {
        super("NotiphiGCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
       mContext = getApplicationContext();

        new NotiphiGCMResponse(mContext,intent,TAG).gcmResponse();
        // Releases the receiver's wake lock; this must run after processing, or the device could
        // sleep partway through.
        NotiphiGCMBroadCastReceiver.completeWakefulIntent(intent);

    }

}
