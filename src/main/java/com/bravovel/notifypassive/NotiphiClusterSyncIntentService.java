package com.bravovel.notifypassive;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bravovel.notifypassive.utils.ClusterSyncer;

/**
 * NotiphiClusterSyncIntentService This class implements the ability for syncing the clusters.
 * 
 */
public class NotiphiClusterSyncIntentService extends IntentService{
	
	/**
	 *Log TAG for this class used for logging
	 */
	private static final String TAG = "NotiphiClusterSyncIntentService";

	public NotiphiClusterSyncIntentService() {
		super("NotiphiClusterSyncIntentService");
	}

	/**
	 *For dispatching the work to the background thread onHandleIntent is called.
	 *After we got the onHandleIntent method work queue uses Intent objects.
	 *Each of the received Intent contains a request for processing information,this method only handle
	 *request information contained in the Intent
	 *@param :  Intent intent getting from the work queue of own thread
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		
		Log.d(TAG," onHandleIntent ");
		
		// A null intent can arrive when the system restarts the service; it and intents without
		// extras are ignored.
		if(intent == null){
			return;
		}
		
		Bundle bundleData = intent.getExtras();
		
		if (bundleData == null) {
			return;
		}
		
		Context context = getApplicationContext(); 
		
		// The sync extra must be present: a missing value throws on the equalsIgnoreCase call.
		// Other values do nothing.
		if(bundleData.getString("sync").equalsIgnoreCase("new")){
			// Uses the session's static location client and request, which must already be set up.
			NewApiClusterSyncer.clusterSyncSingleton(context, NotiphiSession.mLocationClient, NotiphiSession.mLocationRequest,bundleData.getDouble("lat"),
					bundleData.getDouble("lon"),bundleData.getInt("from"));
		} else if (bundleData.getString("sync").equalsIgnoreCase("old")){
			ClusterSyncer.clusterSyncSingleton(context,bundleData.getDouble("lat"),
					bundleData.getDouble("lon"),bundleData.getInt("from"));
		}
	}

}
