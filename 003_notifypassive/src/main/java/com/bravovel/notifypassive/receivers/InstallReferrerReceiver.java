package com.bravovel.notifypassive.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bravovel.notifypassive.utils.NotiphiEventReceiver;
import com.bravovel.notifypassive.utils.WriteLogOnSD;

import java.net.URLDecoder;

import org.json.JSONObject;

public class InstallReferrerReceiver extends BroadcastReceiver {

	private static final String TAG = "InstallReferrerReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {

		JSONObject installTracker = new JSONObject();
		Log.d(TAG, "Install referrer receive \nIntent String extras :"
				+ intent.getStringExtra("referrer"));
		/* Write log file for debugging */
		WriteLogOnSD
				.generateLogOnSD("InstallReferrerReceiver : Install referrer receive \nIntent String extras :"
						+ intent.getStringExtra("referrer"));
		if (intent.getExtras() != null) {
			try {
				if (intent.hasExtra("referrer")) {
					String[] referrers = intent.getStringExtra("referrer")
							.split("&");
					for (String referrerValue : referrers) {
						String[] keyValue = referrerValue.split("=");
						installTracker.put(URLDecoder.decode(keyValue[0],
								"UTF-8"), URLDecoder.decode(keyValue[1],
								"UTF-8"));
					}
				}
				new NotiphiEventReceiver(installTracker, context);
			} catch (Exception e) {
				Log.d(TAG, "Exception : " + e.getMessage());

				/* Write log file for debugging */
				WriteLogOnSD
						.generateLogOnSD("InstallReferrerReceiver : Json error : "
								+ e.getMessage());
			}

		}

	}

}
