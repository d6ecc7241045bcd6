package com.bravovel.notifypassive;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationRequest;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.bravovel.notifypassive.database.NotifyPassiveStore;
import com.bravovel.notifypassive.utils.Cluster;
import com.bravovel.notifypassive.utils.HashUtil;
import com.bravovel.notifypassive.utils.NotiphiUtility;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * NewApiClusterSyncer This class implements the ability for syncing the cluster using the new API available in GMS.
 * 
 */

public class NewApiClusterSyncer {
	private Context mContext;
	private SyncHttpClient mClusterSyncHttpClient;
	private NotifyPassiveStore mNotifyStore;
	private static final String TAG = "NewApiClusterSyncer";
	private String mAppToken;
	private String mUUID;
	private static NewApiClusterSyncer clusterSyncInstance = null;
	private LocationClient mLocationClient;

	/**
	 * Constructor. 
	 * 
	 */
	
	private NewApiClusterSyncer(){

	}
	
	/**
	 * This method invokes the cluster syncing. 
	 * 
	 * @param context , locatoinClient, locationRequest, lat, long and source of the caller.
	 */

	protected static void clusterSyncSingleton(Context context,LocationClient locationClient, LocationRequest locationRequest, double latitude, double longitude, int from){
		// The first call's context, location client and request are kept for the life of the
		// process; later calls reuse them even if different ones are passed.
		if(clusterSyncInstance==null){
			clusterSyncInstance = new NewApiClusterSyncer(context , locationClient ,locationRequest);
		}
		clusterSyncInstance.startClusterSync(latitude, longitude, from);
	}

	private NewApiClusterSyncer(Context context, LocationClient locationClient, LocationRequest locationRequest){
		mContext = context;
		mLocationClient = locationClient;
		mAppToken = mContext.getResources().getString(mContext.getResources().getIdentifier("notiphi_app_token",
				"string",mContext.getPackageName())); 
		mUUID = Settings.Secure.getString(mContext.getContentResolver(),Settings.Secure.ANDROID_ID);
	}

	/**
	 * Prepare the request param and hit the backend for syncing the cluster. 
	 * 
	 * @param lat, long and source of the caller.
	 */

	private void startClusterSync(double latitude, double longitude, int from){
		// A sync the user triggered skips the check that slows syncing while still. The flag is
		// then cleared, so it applies to only one sync.
		if (!NotiphiSession.userTapped) {
				clusterSyncTimeChangerCheck();
		}
		NotiphiSession.userTapped = false;
		mNotifyStore = new NotifyPassiveStore(mContext);
		mNotifyStore.open();
		String latestTimestamp = null;
		try {
			latestTimestamp = mNotifyStore.getLatestClusterTimestamp();

		} catch(Exception sqe) {
			// If the cluster timestamp cannot be read, an empty ts is sent.
			latestTimestamp = "";
		}

		mNotifyStore.close();
		RequestParams clusterSyncParams = new RequestParams("ts",
				latestTimestamp);
		HashMap<String, String> paramMap = new HashMap<String, String>();

		clusterSyncParams.put("uuid", mUUID);
		paramMap.put("uuid", mUUID);
		clusterSyncParams.put("apptoken", mAppToken);
		paramMap.put("apptoken", mAppToken);
		clusterSyncParams.put("from", Integer.toString(from));
		paramMap.put("from", Integer.toString(from));
		clusterSyncParams.put("lat", Double.toString(latitude));
		paramMap.put("lat", Double.toString(latitude));
		clusterSyncParams.put("lon", Double.toString(longitude));
		paramMap.put("lon", Double.toString(longitude));
		String requestTime = Long.toString(System.currentTimeMillis() / 1000);
		// This replaces the ts set in the constructor, so the cluster timestamp fetched above is
		// not sent; the request time in seconds is sent instead.
		clusterSyncParams.put("ts", requestTime);
		paramMap.put("ts", requestTime);
		
		SharedPreferences pref = mContext.getSharedPreferences(	"activity_pref", Context.MODE_PRIVATE);
		// Defaults for a device with no activity recorded yet: first_time, confidence 100, and the
		// current time.
		String userActivity = pref.getString("act", "first_time");
		clusterSyncParams.put("act", userActivity);
		paramMap.put("act", userActivity);
		String activityConfidence = Integer.toString(pref.getInt("con", 100));
		clusterSyncParams.put("con", activityConfidence);
		paramMap.put("con", activityConfidence);
		// Milliseconds are turned into seconds to match ts, for example 1700000000123 becomes
		// 1700000000.
		String activityTimeStamp = Long.toString(pref.getLong("acts", System.currentTimeMillis())/1000);
		clusterSyncParams.put("ats", activityTimeStamp);
		paramMap.put("ats", activityTimeStamp);

		// paramMap mirrors the request params except hash, so the hash covers exactly the values
		// sent.
		String hash = HashUtil.generateHash(mContext, paramMap);
		// Newlines are removed from the hash before it is put in the URL.
		hash = hash.replace("\n", "");

		clusterSyncParams.put("hash", hash);

		mClusterSyncHttpClient = new SyncHttpClient() {
			public String onRequestFailed(Throwable e, String response) {
				Log.d(TAG,"Cluster sync failed with exception "+e);
				return null;
			}
		};

		if (!NotiphiUtility.isInternetAvailable(mContext)) {

			// When offline, the same fields are written as one comma-separated line, in a fixed
			// order, for later handling.
			String data = mUUID + "," + mAppToken + "," + Integer.toString(from)+ ","+ Double.toString(latitude) + ","+ Double.toString(longitude) + ","+ requestTime + "," 
					+ userActivity + "," + activityConfidence + "," + activityTimeStamp + "\n";
			NotiphiUtility.handleClusterSyncData(data, true, mContext);
			
		}else {
			String syncLocation = "https://www.cluster-sync.example/apiv1.9/sync-cluster/";
			// SyncHttpClient blocks until the response arrives; the override makes failures return
			// null, which handleClusterSyncResponse ignores.
			String result = mClusterSyncHttpClient.get(syncLocation,
					clusterSyncParams);
			handleClusterSyncResponse(result);
		}
	}
	
	/**
	 * Handle the server data and de-register and register the clusters accordingly. 
	 * 
	 * @param responseString.
	 */

	private void handleClusterSyncResponse(String responseString) {
		if (responseString == null) {
			return;
		}
		Cluster[] newClusters = null;

		try {

			JSONObject clustersJSON = new JSONObject(responseString);
			int clusterCount = clustersJSON.getInt("count");

			// A count below 1 leaves the stored clusters and geofences unchanged.
			if (clusterCount < 1) {
				return;
			}
			JSONArray clusterArray = clustersJSON
					.getJSONArray("cluster_list");
			newClusters = new Cluster[clusterArray.length()];
			for (int i = 0; i < clusterArray.length(); i++) {
				JSONObject singleClusterJSON = clusterArray.getJSONObject(i);
				newClusters[i] = new Cluster(
						singleClusterJSON.getDouble("latitude"),
						singleClusterJSON.getDouble("longitude"),
						singleClusterJSON.getInt("radius"),
						singleClusterJSON.getInt("id"),
						singleClusterJSON.getString("ts"));
			}

		} catch(JSONException e) {
			return;
		}


		// Order matters: the old geofences are removed using the old stored ids before the table
		// is truncated, and the new clusters are stored before they are registered.
		if(newClusters!=null){

			// Open Notify Store
			mNotifyStore.open();
			// Any exception here is swallowed, so partial updates are possible.
			try {
				Cluster[] oldClusters = mNotifyStore.getAllCluster();

				// De registration of old clusters
				if(oldClusters.length>0){
					new NewApiClusterDeregisterer(oldClusters, mLocationClient);
				}

				// Truncate Cluster table 
				mNotifyStore.truncateClusterTable();

				// Store New Clusters
				mNotifyStore.storeClusters(newClusters);

				mNotifyStore.close();

				//Register new clusters
				new NewApiClusterRegisterer(mContext, newClusters, mLocationClient);
			} catch(Exception e) {
				
			}


		}
	}
	
	/**
	 * Change time interval for syncing. 
	 * 
	 */
	
	private void clusterSyncTimeChangerCheck() {
		Log.d(TAG,"clusterSyncTimeChangerCheck");

		SharedPreferences pref = mContext.getSharedPreferences(	"flags", Context.MODE_PRIVATE);
		if(pref.getBoolean("csc", true)) {
			SharedPreferences activityPref = mContext.getSharedPreferences(	"activity_pref", Context.MODE_PRIVATE);
			// A missing still_time defaults to now, giving a difference of 0.
			long timeDiff = Math.abs((activityPref.getLong("still_time", System.currentTimeMillis()))-(System.currentTimeMillis()));
			Log.d(TAG,"Time difference = "+timeDiff);
			// Still for at least one hour: sync once an hour
			if(timeDiff>=3600000L) {
				Log.d(TAG,"clusterSyncTimeChangerCheck inside if condition ");
				int interval = 3600000;
				// 3600000 ms is one hour, used for both the interval and the fastest interval,
				// with no minimum displacement. csc false records that the slowed schedule is
				// active.
				NotiphiSession.init(mContext,interval,interval,0.0F);
				SharedPreferences.Editor prefEditor = pref.edit();
				prefEditor.putBoolean("csc", false);
				prefEditor.commit();
			}
		}

	}
}
