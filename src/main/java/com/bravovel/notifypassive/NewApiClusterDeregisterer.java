package com.bravovel.notifypassive;

import android.app.PendingIntent;
import android.util.Log;

import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationStatusCodes;
import com.bravovel.notifypassive.utils.Cluster;

import java.util.ArrayList;

/**
 * NewApiClusterDeregisterer This class implements the ability for de registering cluster using the new API available in GMS.
 * 
 */

public class NewApiClusterDeregisterer implements LocationClient.OnRemoveGeofencesResultListener{

	private Cluster[] mClusters;
	private static final String TAG = "NewApiClusterDeregisterer";
	private ArrayList<String> mGeofenceId;
	private LocationClient mLocationClient;

	/**
	 * Constructor. 
	 * 
	 * @param oldClusters and locationClient.
	 */

	protected NewApiClusterDeregisterer(Cluster[] oldClusters, LocationClient locationClient){
		mGeofenceId = new ArrayList<String> ();
		mClusters = oldClusters;
		mLocationClient = locationClient;
		// Removal starts in the constructor, so creating an instance is enough to remove the
		// geofences.
		deregisterNewApiGeofence();
	}

	/**
	 * De-register geofence. 
	 * 
	 */
	
	private void deregisterNewApiGeofence(){
		addGeofenceIdToArrayList();
		removeGeofencesById();
	}

	/**
	 * Remove the geofence based on geofence ids. 
	 * 
	 */
	
	private void removeGeofencesById(){
		 try {
			 mLocationClient.removeGeofences(mGeofenceId, this);
		 } catch(Exception ex) {
			 ex.printStackTrace();
		 }
	}

	/**
	 * Removal of geofence by intent. 
	 * 
	 */
	private void removeGeofenceByIntent(){
				
	}

	/**
	 * Add geofence ids to the arraylist. 
	 * 
	 */
	
	private void addGeofenceIdToArrayList(){
		
		// An empty array adds no ids, but removeGeofences is still called with an empty list.
		if(mClusters.length <= 0 ) {
			return;
		}
		for(int i=0 ; i<mClusters.length ; i++ ) {
			// Geofence request ids are the cluster server ids as strings, which must match the ids
			// used when the geofences were registered.
			mGeofenceId.add(String.valueOf(mClusters[i].getServerID()));
		}
	}

	@Override
	public void onRemoveGeofencesByPendingIntentResult(int statusCode,
			PendingIntent intent) {

	}

	@Override
	public void onRemoveGeofencesByRequestIdsResult(int geofenceRequestStatus,
			String[] geofenceRequestIds) {
				
		// Failure is only logged; removal is not retried.
		if(geofenceRequestStatus!=LocationStatusCodes.SUCCESS){
			Log.e(TAG, "Geofences could not be removed, please look for the status code which is " + geofenceRequestStatus);
		}
	}

}
