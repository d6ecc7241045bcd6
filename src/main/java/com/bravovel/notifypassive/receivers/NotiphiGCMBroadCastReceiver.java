/*
 * Takes each GCM broadcast, aims that same intent at NotiphiGCMIntentService in this app's
 * package, and starts the service while holding a wake lock.
 */
package com.bravovel.notifypassive.receivers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.bravovel.notifypassive.NotiphiGCMIntentService;
import com.bravovel.notifypassive.utils.NotiphiUtility;

/**
 * This class extends <code>WakefulBroadcastReceiver</code> and hands GCM
 * messages received through Play services over to
 * <code>NotiphiGCMIntentService</code>.
 * 
 */

public class NotiphiGCMBroadCastReceiver extends WakefulBroadcastReceiver {

	private static final String TAG = "NotiphiGCMBroadCastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.d(TAG, "Message receive using play service");
		NotiphiUtility.initializeContext(context);
		ComponentName comp = new ComponentName(context.getPackageName(),
				NotiphiGCMIntentService.class.getName());

		// setComponent changes the received intent itself and returns it, so the GCM extras reach
		// the service unchanged.
		startWakefulService(context, intent.setComponent(comp));

		// Reports success to the sender of an ordered broadcast.
		setResultCode(Activity.RESULT_OK);

	}
}
