package com.bravovel.notifypassive.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.bravovel.notifypassive.NotiphiSession;
import com.bravovel.notifypassive.utils.NotiphiUtility;

/**
 * 
 * @see BroadcastReceiver
 * @hide
 * Class for catching Boot Completion, calls {@link NotiphiSession#init}
 * so that all background services can again start
 * 
 */
public class BootCompleteReceiver extends BroadcastReceiver {

	/**
	 * TAG for debugging
	 */
	private static final String TAG = "BootCompleteReceiver";
	
	/**
	 * Constant defining that Boot Completion has happened
	 */
	private final int BOOT_CONSTANT = 2;

	@Override
	public void onReceive(Context context, Intent intent) {
	
		/*
		 * User has opened up the client app (making the flag 
		 * in default shared prefs true) and thereafter initialized 
		 * the sdk, but then restarted phone
		 */
		SharedPreferences pref = NotiphiUtility.getUserCustomizationSharedPrefrences(context);
		SharedPreferences.Editor prefEdit = pref.edit();
		// commit writes synchronously, so the flag is saved before init runs.
		prefEdit.putBoolean("user_flag", true);
		prefEdit.commit();
		
		// Value 2 marks this init call as coming from boot completion rather than from the client
		// app.
		NotiphiSession.init(context,BOOT_CONSTANT);
	}

}
