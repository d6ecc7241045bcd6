package com.bravovel.notifypassive.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.bravovel.notifypassive.UninstallSession;
import com.bravovel.notifypassive.utils.NotiphiUtility;

public class NetworkStateChangeReceiver extends BroadcastReceiver {

    public static final String TAG = "NetworkStateChangeReceiver";

    public void onReceive(final Context context, final Intent intent) {

        if(NotiphiUtility.isInternetAvailable(context)) {

           SharedPreferences userPreferences = NotiphiUtility.getUserCustomizationSharedPrefrences(context);
            long  currentTime =  System.currentTimeMillis();
            // abs() also handles a stored time in the future after a clock change; a stored 0
            // always allows the first run.
            long  timeDiff= Math.abs(userPreferences.getLong("network_pref",0) - currentTime );

            // Re-initialize at most every 6 hours
            if(timeDiff > 21600000) {
                NotiphiUtility.savePreferences(userPreferences,"network_pref",currentTime);
                // Passes 3, so re-initialization skips the location request.
                UninstallSession.init(context,3);
            }

        }

    }


}
