package com.bravovel.notifypassive.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Sends the heartbeat with the best last known location, fromWhere telling who asked.
 */
public class LastKnownLocation {

	/**
	 * All work happens in the constructor: the cutoff is now minus LOCATION_FIX_MIN_TIME_INTERVAL,
	 * and a null location is sent as 0.0.
	 */
	public LastKnownLocation(Context context, int fromWhere) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = NotiphiUtility.getLastBestLocation(
				System.currentTimeMillis() - Constants.LOCATION_FIX_MIN_TIME_INTERVAL, locationManager);
		new HeartBeatAsyncTask(context, location, fromWhere).execute();
	}
}
