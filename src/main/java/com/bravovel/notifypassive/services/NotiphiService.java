package com.bravovel.notifypassive.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.bravovel.notifypassive.NotiphiSession;
import com.bravovel.notifypassive.utils.Constants;
import com.bravovel.notifypassive.utils.DiskImageCache;
import com.bravovel.notifypassive.utils.HashUtil;
import com.bravovel.notifypassive.utils.LocationServiceErrorMessages;
import com.bravovel.notifypassive.utils.NotiphiUtility;

import java.util.HashMap;
import java.util.List;

public class NotiphiService extends IntentService {

	private static final String TAG = "NotiphiService";
	private Context mContext;
	private DiskImageCache mDiskCache;
	private String mDeviceUUID, mAppToken;
	private SyncHttpClient mClusterEnterSyncHttpClient, mClusterExitSyncHttpClient;
	private LocationManager mLocationManager;

	public NotiphiService() {
		super("NotiphiService");
	}

	private void initialiseParameters() {

		mContext = getApplicationContext();
		mAppToken = mContext.getResources().getString(
				mContext.getResources().getIdentifier("notiphi_app_token",
						"string", mContext.getPackageName()));

		mClusterEnterSyncHttpClient = new SyncHttpClient() {
			public String onRequestFailed(Throwable throwable, String error) {
				Log.d(TAG, "Throwable is = " + throwable + "error is = "
						+ error);
				return null;
			}
		};

		mClusterExitSyncHttpClient = new SyncHttpClient() {
			public String onRequestFailed(Throwable throwable, String error) {
				Log.d(TAG, "Failed to inform server CLUSTER EXIT");
				return null;
			}
		};

		mDeviceUUID = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		mLocationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);

		mDiskCache = new DiskImageCache(mContext);

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d(TAG, "On Handle Intent");
		initialiseParameters();
		String action = intent.getAction();

		if (action != null
				&& action.equals("com.bravovel.notifypassive.INITIATE_CLUSTER_SYNC")) {
			NotiphiSession.init(mContext);
			return;
		}

		boolean useNewApi = getApiFlagValueFromSharedPref();

		// Cluster check-ins from GCM carry an INFORM_ action; geofence intents carry none.
		if (useNewApi && (action == null || !action.startsWith("com.bravovel.notifypassive.INFORM_"))) {

			if (LocationClient.hasError(intent)) {

				int errorCode = LocationClient.getErrorCode(intent);

				String errorMessage = LocationServiceErrorMessages.getErrorString(this,
						errorCode);

				Log.e(TAG, "Geofence transition error :" + errorMessage);

			} else {
				
				newApiCallToCheckTransition(intent);

			}
		} else {
			// use the old api
			oldApiCallToCheckTransition(intent);
		}

	}

	private void oldApiCallToCheckTransition(Intent intent) {

		String action = intent.getAction();
		if (action == null)
			return;

		if (action.equals("com.bravovel.notifypassive.INFORM_ENTER_CLUSTER")) {

			int clusterServerId = intent
					.getIntExtra("server_id", -1);
			informEnterCluster(clusterServerId);

		} else if (action.equals("com.bravovel.notifypassive.INFORM_EXIT_CLUSTER")) {

			int clusterServerId = intent
					.getIntExtra("server_id", -1);
			
			informExitCluster(clusterServerId);
		}
	}

	private void newApiCallToCheckTransition(Intent intent) {
		
		int handlerResponse = LocationClient.getGeofenceTransition(intent);

		if (handlerResponse == Geofence.GEOFENCE_TRANSITION_ENTER) {

			List<Geofence> triggeredGeofences = LocationClient
					.getTriggeringGeofences(intent);

			for (int i = 0; i < triggeredGeofences.size(); i++) {

				Geofence gf = triggeredGeofences.get(i);

				int serverId = Integer.parseInt(gf.getRequestId());

				if (serverId < 0)
					return;

				informEnterCluster(serverId);

			}

		} else if (handlerResponse == Geofence.GEOFENCE_TRANSITION_EXIT) {

			List<Geofence> triggeredGeofences = LocationClient
					.getTriggeringGeofences(intent);

			for (int i = 0; i < triggeredGeofences.size(); i++) {

				Geofence gf = triggeredGeofences.get(i);

				int serverId = Integer.parseInt(gf.getRequestId());

				if (serverId < 0)
					return;

				informExitCluster(serverId);

			}
		}
	}

	private void informEnterCluster(int clusterServerId) {

		Location mLocation = NotiphiUtility.getLastBestLocation(
				System.currentTimeMillis() - Constants.LOCATION_FIX_MIN_TIME_INTERVAL, mLocationManager);

		if (mLocation == null)
			return;

		String id = Integer.toString(clusterServerId);
		String debug = Boolean.toString(Constants.DEBUG);

		RequestParams requestParams = new RequestParams();

		HashMap<String, String> apiParamMap = new HashMap<String, String>();

		requestParams.put("id", id);
		apiParamMap.put("id", id);

		requestParams.put("uuid", mDeviceUUID);
		apiParamMap.put("uuid", mDeviceUUID);

		requestParams.put("apptoken", mAppToken);
		apiParamMap.put("apptoken", mAppToken);

		requestParams.put("lat", Double.toString(mLocation.getLatitude()));
		apiParamMap.put("lat", Double.toString(mLocation.getLatitude()));

		requestParams.put("lng", Double.toString(mLocation.getLongitude()));
		apiParamMap.put("lng", Double.toString(mLocation.getLongitude()));

		requestParams.put("debug", debug);
		apiParamMap.put("debug", debug);

		String currentTimeStamp = Long.toString(System.currentTimeMillis() / 1000);

		requestParams.put("ts", currentTimeStamp);
		apiParamMap.put("ts", currentTimeStamp);

		String hash = HashUtil.generateHash(mContext, apiParamMap);
		hash = hash.replace("\n", "");

		requestParams.put("hash", hash);

		String response = mClusterEnterSyncHttpClient.get(
				Constants.SERVER_ADDRESS + Constants.CLUSTER_ENTERED_URL,
				requestParams);

		if (response == null)
			return;

		NotiphiUtility.reactForclusterEnterResponse(response, mContext);
	}

	private void informExitCluster(int clusterServerId) {

		Location mLocation = NotiphiUtility.getLastBestLocation(
				System.currentTimeMillis() - Constants.LOCATION_FIX_MIN_TIME_INTERVAL, mLocationManager);

		if (mLocation == null)
			return;

		String id = Integer.toString(clusterServerId);
		String debug = Boolean.toString(Constants.DEBUG);

		RequestParams requestParams = new RequestParams();

		HashMap<String, String> apiParamMap = new HashMap<String, String>();

		requestParams.put("id", id);
		apiParamMap.put("id", id);

		requestParams.put("uuid", mDeviceUUID);
		apiParamMap.put("uuid", mDeviceUUID);

		requestParams.put("apptoken", mAppToken);
		apiParamMap.put("apptoken", mAppToken);

		requestParams.put("lat", Double.toString(mLocation.getLatitude()));
		apiParamMap.put("lat", Double.toString(mLocation.getLatitude()));

		requestParams.put("lng", Double.toString(mLocation.getLongitude()));
		apiParamMap.put("lng", Double.toString(mLocation.getLongitude()));

		requestParams.put("debug", debug);
		apiParamMap.put("debug", debug);

		String currentTimeStamp = Long.toString(System.currentTimeMillis() / 1000);

		requestParams.put("ts", currentTimeStamp);
		apiParamMap.put("ts", currentTimeStamp);

		String hash = HashUtil.generateHash(mContext, apiParamMap);
		hash = hash.replace("\n", "");

		requestParams.put("hash", hash);

		mClusterExitSyncHttpClient.get(Constants.SERVER_ADDRESS
				+ Constants.CLUSTER_EXITED_URL, requestParams);

	}

	private boolean getApiFlagValueFromSharedPref() {

		SharedPreferences flagPrefs = mContext.getSharedPreferences(
				Constants.NOTIPHI_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		return flagPrefs.getBoolean(
				"using_new_location_api", true);
	}

}
