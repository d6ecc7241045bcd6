package com.bravovel.notifypassive.utils;

import android.content.Context;
import android.location.LocationManager;

import com.bravovel.notifypassive.receivers.LocationAlertReceiver;

public class ClusterRegisterer {

	private static final String TAG = "ClusterRegisterer";
	private static final Class<LocationAlertReceiver> receiverClass = LocationAlertReceiver.class;
	
	private Context mContext;

	private Cluster[] mClusters;

	private LocationManager mLocationManager;

	public ClusterRegisterer(Context context, Cluster[] newClusters) {
		mContext = context;

		mClusters = newClusters;

		registerOldApiGeofence();
	}

	private void registerOldApiGeofence() {
		mLocationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);

		for (int i = 0; i < mClusters.length; i++) {

			LocPendIntGenerator generator = new LocPendIntGenerator(mContext,
					mClusters[i], receiverClass);
			float radius = (float) mClusters[i].getRadius() * 10;
			mLocationManager.addProximityAlert(mClusters[i].getLatitude(),
					mClusters[i].getLongitude(), radius, -1,
					generator.getLocPendingIntent());

		}
	}

}
