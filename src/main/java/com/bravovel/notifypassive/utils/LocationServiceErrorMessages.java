package com.bravovel.notifypassive.utils;

import android.content.Context;

import com.google.android.gms.location.LocationStatusCodes;

/**
 * Readable texts for the geofence error codes of Play services.
 */
public class LocationServiceErrorMessages {

	/**
	 * Codes other than the three geofence ones fall to the default, which keeps the raw code in
	 * the text.
	 */
	public static String getErrorString(Context context, int errorCode) {
		switch (errorCode) {
		case LocationStatusCodes.GEOFENCE_NOT_AVAILABLE:
			return "Geofence service is not available now";
		case LocationStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
			return "Your app has registered too many geofences";
		case LocationStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
			return "You have provided too many PendingIntents to the addGeofences() call";
		default:
			return "Unknown error: the Geofence service is not available now, code " + errorCode;
		}
	}
}
