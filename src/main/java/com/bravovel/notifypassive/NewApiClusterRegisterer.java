package com.bravovel.notifypassive;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationStatusCodes;
import com.bravovel.notifypassive.services.NotiphiService;
import com.bravovel.notifypassive.utils.Cluster;

import java.util.ArrayList;

/**
 * NewApiClusterRegisterer This class implements the ability for adding geofence using the new API available in GMS.
 * 
 */

public class NewApiClusterRegisterer implements LocationClient.OnAddGeofencesResultListener{

	private Cluster[] mClusters;
	private static final String TAG = "NewApiClusterRegisterer";
	private LocationClient mLocationClient;
	private ArrayList<Geofence> mGeofences;
	private PendingIntent mPendingIntent;
	private Context mContext;
	
	//Flags to check geofence failure
	
	private boolean mFirstFlag = false ;
	private boolean mSecondFlag = false;

	/**
	 * Constructor. 
	 * 
	 * @param context, newClusters and LocationClient.
	 */
	
	protected NewApiClusterRegisterer(Context context,Cluster[] newClusters,LocationClient locationClient){
		mContext = context;
		mGeofences = new ArrayList<Geofence>();
		mClusters = newClusters;
		mLocationClient = locationClient;
		// Registration starts in the constructor, so creating an instance is enough to add the
		// geofences.
		registerNewApiGeofence();
	}
	
	/**
	 * Register geofence based on cluster object. 
	 * 
	 */
	

	private void registerNewApiGeofence(){
		addGeofenceDataToArrayList();
		addGeofences();		
	}

	/**
	 * Add geofence data to arraylist based on cluster objects. 
	 * 
	 */
	
	private void addGeofenceDataToArrayList(){
		for(int i=0 ; i<mClusters.length ;i++){
			mGeofences.add(mClusters[i].toGeofence());
		}
	}

	/**
	 * Create and add the pending intent for geofence. 
	 * 
	 */
	
	private void addGeofences(){
		mPendingIntent = createPendingIntentForGeofence();
		try {
			mLocationClient.addGeofences(mGeofences, mPendingIntent, this);
		} catch(Exception ex) {
			Log.e(TAG, "Exception :" +ex.toString());
		}
		
	}
	
	/**
	 * Create and return pending intent. 
	 * 
	 */

	private PendingIntent createPendingIntentForGeofence(){
		// The pending intent is reused on retries, so all attempts point at the same
		// NotiphiService intent.
		if ( mPendingIntent != null ){
			return mPendingIntent;
		} else {
			Intent intent = new Intent(mContext,NotiphiService.class);
			// Request code 0 with FLAG_UPDATE_CURRENT makes each registration update the same
			// pending intent rather than add another.
			return PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);             
		}
	}
	
	/**
	 * Analyze pending intent response based on status codes. 
	 * 
	 */

	@Override
	public void onAddGeofencesResult(int statusCode , String[] geofenceRequestId) {
		
		// Failures are retried at most twice in all: the first failure sets mFirstFlag, the second
		// sets mSecondFlag, and later failures are ignored.
		if(statusCode!=LocationStatusCodes.SUCCESS){
			if(mFirstFlag) {
				if(!mSecondFlag) {
					Log.d(TAG, "mSecondFlag else Geofences could not be added successfully, going to try it again");
					addGeofences();
					mSecondFlag= true;
				} 
			} else {
				Log.d(TAG, "Geofences could not be added successfully, going to try it again");
				addGeofences();
				mFirstFlag = true;
			}
		}
	}
}
