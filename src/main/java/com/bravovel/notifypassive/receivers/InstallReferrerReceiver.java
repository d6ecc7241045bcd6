/*
 * Handles the install referrer broadcast by splitting its "referrer" extra into URL-decoded
 * key/value pairs in a JSON object, then passing that object to NotiphiEventReceiver, saving its
 * JSON text under Constants.INSTALL_REFERRER_KEY in shared preferences, and starting
 * InstallReferrerSource, in that order.
 */
package com.bravovel.notifypassive.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bravovel.notifypassive.utils.Constants;
import com.bravovel.notifypassive.utils.InstallReferrerSource;
import com.bravovel.notifypassive.utils.NotiphiEventReceiver;
import com.bravovel.notifypassive.utils.NotiphiUtility;
import com.bravovel.notifypassive.utils.WriteLogOnSD;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallReferrerReceiver extends BroadcastReceiver {

	private static final String TAG = "InstallReferrerReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		JSONObject referralInfoJObj = new JSONObject() ;
		Log.d(TAG, "Install referrer receive \nIntent String extras :"
				+ intent.getStringExtra("referrer"));
		/* Write log file for debugging */
		WriteLogOnSD
				.generateLogOnSD("InstallReferrerReceiver : Install referrer receive \nIntent String extras :"
						+ intent.getStringExtra("referrer"));
		try {
			Bundle extras = intent.getExtras();

			// With no extras at all nothing is saved; extras without "referrer" still go on, with
			// an empty object.
			if (extras == null)
				return;

			if (intent.hasExtra("referrer")) {
				// Referrer is a URL-encoded query string: key1=value1&key2=value2
				String referrerInfo = intent.getStringExtra("referrer");
				String[] pairs = referrerInfo.split("&");				
				for (String pair : pairs) {
					// For example "utm_source=x&utm_medium=y" gives
					// {"utm_source":"x","utm_medium":"y"}; "a=" splits to just ["a"] and is
					// skipped, while "a=b=c" keeps only "b".
					String[] keyValue = pair.split("=");
					if (keyValue.length < 2)
						continue;
					try {
						// put overwrites, so with a repeated key the last pair wins.
						referralInfoJObj.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
					} catch (IllegalArgumentException e) {
						// A pair with a broken percent escape is skipped, like a pair with no value.
					}
				}
			}
			new NotiphiEventReceiver(referralInfoJObj, context) ;
			// An empty result is still saved, as "{}".
			NotiphiUtility.savePreferences(context.getSharedPreferences(Constants.NOTIPHI_SHARED_PREFERENCES,
					Context.MODE_PRIVATE), Constants.INSTALL_REFERRER_KEY, referralInfoJObj.toString());
			new InstallReferrerSource(context).execute();

		}
		catch (JSONException e) {}
		catch (UnsupportedEncodingException e) {
			// Either exception skips every step after the one that threw.
			Log.d(TAG, "Message decode error : " + e.getMessage()) ;
			WriteLogOnSD.generateLogOnSD("InstallReferrerReceiver : Message decode : " + e.getMessage());			
		}
		
	}
}
