package com.bravovel.notifypassive.receivers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.bravovel.notifypassive.services.NotiphiGCMIntentService;
import com.bravovel.notifypassive.utils.NotiphiUtility;

public class NotiphiGCMBroadCastReceiver extends WakefulBroadcastReceiver {
   private static final String TAG = "NotiphiGCMBroadCastReceiver";

   @Override
   public void onReceive (Context context, Intent intent) {

       // The shared utility context is set before the service starts, since the receiver may be
       // the first code to run in the process.
       NotiphiUtility.initializeContext(context);
       // The original intent is sent on to the intent service by an explicit component, and the
       // wake lock is held until that service finishes.
       ComponentName comp = new ComponentName(context.getPackageName(), NotiphiGCMIntentService.class.getName());

       startWakefulService(context, (intent.setComponent(comp)));


   }
}
