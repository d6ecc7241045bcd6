/*
 * Removes the LocationManager proximity alerts for a set of old clusters, doing all the work
 * inside the constructor, so creating the object is the whole operation.
 */
package com.bravovel.notifypassive.utils;

import android.content.Context;
import android.location.LocationManager;

import com.bravovel.notifypassive.receivers.LocationAlertReceiver;

public class ClusterDeregisterer {

	private static final String TAG = "ClusterDeregisterer";
	private static final Class<LocationAlertReceiver> receiverClass = LocationAlertReceiver.class;

	private Context mContext;

	private Cluster[] mClusters;

	private LocationManager mLocationManager;

	public ClusterDeregisterer(Context context, Cluster[] oldClusters) {
		mContext = context;

		mClusters = oldClusters;

		deregisterOldApiGeofence();
	}

	private void deregisterOldApiGeofence() {
		mLocationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);

		// Each alert is matched by rebuilding an equal PendingIntent through LocPendIntGenerator
		// with the same receiver class; a null array throws here.
		for (int i = 0; i < mClusters.length; i++) {

			LocPendIntGenerator generator = new LocPendIntGenerator(mContext,
					mClusters[i], receiverClass);
			mLocationManager.removeProximityAlert(generator
					.getLocPendingIntent());

		}
	}

}
