package com.bravovel.notifypassive.services;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;
import com.bravovel.notifypassive.utils.NotiphiUtility;

/**
 * 
 * @see GCMBroadcastReceiver
 * 
 * This class sets {@link #getGCMIntentServiceClassName(Context)} as {@link GCMIntentService}
 * 
 */
public class NotiphiGCMMessageReceiver extends GCMBroadcastReceiver{

	/**
	 * TAG for debugging
	 */
	private static final String TAG = "NotifyGCMMessageReceiver";
	
	
	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		
		NotiphiUtility.initializeContext(context);
		return GCMIntentService.class.getCanonicalName();
	}
}
