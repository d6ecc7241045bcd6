/*
 * Builds the broadcast PendingIntent aimed at the location alert receiver for one cluster;
 * ClusterDeregisterer relies on identical inputs producing a matching intent.
 */
package com.bravovel.notifypassive.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.bravovel.notifypassive.receivers.LocationAlertReceiver;

public class LocPendIntGenerator {
	
	private static final String TAG = "LocationPendingIntentGenerator";
	
	private Cluster mCluster;
	private Context mContext;

	private PendingIntent mLocationPendingIntent;
	
	private Class<LocationAlertReceiver> mReceiverClass;
	
	public LocPendIntGenerator(Context context,Cluster cluster,
			Class<LocationAlertReceiver> receiverClass){
		
		mContext = context;
		mCluster = cluster;
		mReceiverClass = receiverClass;
		
	}
	
	public PendingIntent getLocPendingIntent(){
		
		Intent intent = new Intent(mContext,mReceiverClass);
		
		// A per-cluster action keeps PendingIntents for different server IDs distinct despite the
		// shared request code 0, because extras are ignored when matching; server ID 7 gives an
		// action ending in CLUSTER_ID_7.
		intent.setAction("com.bravovel.notifypassive.CLUSTER_ID_"+mCluster.getServerID());
		
		intent.putExtra("server_id", mCluster.getServerID());
		int REQUEST_CODE_NOT_SPECIFIED = 0;
		// FLAG_UPDATE_CURRENT reuses any existing matching PendingIntent and replaces its extras
		// with these.
		mLocationPendingIntent = PendingIntent.getBroadcast(mContext,
				REQUEST_CODE_NOT_SPECIFIED, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		
		return mLocationPendingIntent;
		
	}

}
