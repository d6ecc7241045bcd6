package com.bravovel.notifypassive.receivers;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMBroadcastReceiver;
import com.bravovel.notifypassive.services.GCMIntentService;
import com.bravovel.notifypassive.utils.NotiphiUtility;
import com.bravovel.notifypassive.utils.WriteLogOnSD;

/**
 * This class extends <code>GCMBroadcastReceiver</code> and names the intent
 * service that handles messages received through the old GCM library.
 * 
 */

public class NotiphiGCMMessageReceiver extends GCMBroadcastReceiver {

	private static final String TAG = "NotifyGCMMessageReceiver";

	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		Log.d(TAG, "Message receive using Old GCM library");
		NotiphiUtility.initializeContext(context);
		String serviceName = GCMIntentService.class.getCanonicalName();
		Log.d(TAG, "Service Name is : " + serviceName);

		/* Write log file for debugging */
		WriteLogOnSD
				.generateLogOnSD("NotifyGCMMessageReceiver : Service Name is : "
						+ serviceName + " \n ");
		return serviceName;

	}

}
