package com.bravovel.notifypassive.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.bravovel.notifypassive.NotiphiSession;
import com.bravovel.notifypassive.UninstallSession;
import com.bravovel.notifypassive.services.SendBulkDataIntentService;
import com.bravovel.notifypassive.utils.NotiphiEventReceiver;
import com.bravovel.notifypassive.utils.NotiphiUtility;

/**
 * 
 * Receives Network state change intents i.e user moves from wireless
 * network to mobile network and then again gets back to Internet
 * 
 * @see BroadcastReceiver {@link android.net.ConnectivityManager#CONNECTIVITY_ACTION}
 * 
 */
public class NetworkStateChangeReceiver extends BroadcastReceiver {

	/**
	 * TAG for debugging
	 */
	public static final String TAG = "NetworkStateChangeReceiver";
	
	/**
	 * Constant defining that a network state change has happened
	 */
	private final int NETWORK_CONSTANT = 3;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if(NotiphiUtility.isInternetAvailable(context)){
	    	
	    	Intent sendBulkSyncData = new Intent(context, SendBulkDataIntentService.class ); 
			context.startService(sendBulkSyncData);
			
			new NotiphiEventReceiver(context);
			
			/*
			 * Mark the user flag in the customization prefs
			 * before initializing the session again
			 */
			SharedPreferences pref = NotiphiUtility.getUserCustomizationSharedPrefrences(context);
			SharedPreferences.Editor prefEdit = pref.edit();
			prefEdit.putBoolean("user_flag", true);
			prefEdit.commit();
			
			NotiphiSession.init(context,NETWORK_CONSTANT);

			SharedPreferences userPreferences = NotiphiUtility.getUserCustomizationSharedPrefrences(context);
			long  currentTime =  System.currentTimeMillis();
			// abs() also handles a stored time in the future after a clock change; a stored 0
			// always allows the first run.
			long  timeDiff= Math.abs(userPreferences.getLong("network_pref",0) - currentTime );

			// Re-initialize at most every 6 hours
			if(timeDiff > 21600000) {
				NotiphiUtility.savePreferences(userPreferences,"network_pref",currentTime);
				// Passes 3, so re-initialization skips the location request.
				UninstallSession.init(context,NETWORK_CONSTANT);
			}
		}

	}

}
