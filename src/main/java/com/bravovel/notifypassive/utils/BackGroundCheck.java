package com.bravovel.notifypassive.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;

/**
 * Finds whether the host app's process is in the background and, when it is, sends the stored
 * events.
 */
public class BackGroundCheck extends AsyncTask<Void, Void, Boolean> {

	private Context mContext;

	public BackGroundCheck(Context context) {
		mContext = context;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo process : activityManager.getRunningAppProcesses()) {
			if (process.processName.equals(mContext.getPackageName())) {
				return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean inBackground) {
		if (inBackground)
			new NotiphiEventReceiver(mContext);
	}
}
