package com.bravovel.notifypassive.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.bravovel.notifypassive.PromoNotificationGenerator;
import com.bravovel.notifypassive.services.GCMInformService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotiphiUtility {

	public final static String TAG = "NotiphiUtility";
	
	private static final String SYNC_FILE_NAME = "sync.txt";
	
	public static Context mContext;
	
	public static String mClientPayload;

	/**
	 * Initializes the application context.
	 * 
	 * @param context
	 */

	public static void initializeContext(Context context)
	{
		mContext = context;
	}

	/** Checks if there is network connectivity available.
	 *
	 * @param ctx - The Activity context.
	 * @return true if network is available
	 */

	public static boolean isInternetAvailable(Context ctx) 
	{
		ConnectivityManager connMgr = (ConnectivityManager)
				ctx.getSystemService (Context.CONNECTIVITY_SERVICE);

		NetworkInfo wifi = connMgr.getNetworkInfo (ConnectivityManager.TYPE_WIFI);

		if (wifi != null && wifi.isConnected()) 
			return true;

		NetworkInfo mobile = connMgr.getNetworkInfo (ConnectivityManager.TYPE_MOBILE);

		if (mobile != null && mobile.isConnected())
			return true;

		return false;
	}


	/**
	 * Checks if the device is tablet or not.
	 * 
	 * @return isTablet true if it is tablet else false.
	 */

	public static boolean isTablet(Context context) {
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);
	}


	/**
	 * Registers the app on the GCM cloud to receive the push notifications. 
	 * 
	 * @param context
	 */

	public static void registerApp(Context applicationContext)
	{
		// Make sure the device has the proper dependencies.

		GCMRegistrar.checkDevice(applicationContext);

		// Make sure the manifest is properly set up.

		GCMRegistrar.checkManifest(applicationContext);

		// Get GCM registration id
		final String regId = GCMRegistrar.getRegistrationId(applicationContext);

		// Check if regid already presents
		if (regId.equals("")) {
			// Registration is not present, register now with GCM			
			GCMRegistrar.register(applicationContext, new String[]{getClientsGCMSenderId() + "," +
					Constants.GCM_SENDER_ID});
		}
		else
		{
			// Start the service to inform the server about the registration id.

			Intent informServiceIntent = new Intent(applicationContext, GCMInformService.class);
			informServiceIntent.putExtra("gcm_id", regId);
			applicationContext.startService(informServiceIntent);
		}
	}


	/**
	 * Removes the receiver which is registered for receiving the push  notifications from the
	 * GCM cloud.
	 * 
	 * @param context
	 */

	public static void gcmRecieverDestroy(Context context) {
		GCMRegistrar.onDestroy(context);
	}

	/**
	 * Returns the device software version.
	 * 
	 * @return deviceversion
	 */

	public static String deviceVersion() {
		return Build.VERSION.RELEASE;
	}


	/**
	 * Returns the device manufacturer name and device model.
	 * 
	 * @return String 
	 */

	public static String deviceType() {
		return Build.MANUFACTURER + "," +  Build.MODEL;
	}


	/**
	 * Checks for the device required play services. This will return if the services are available.
	 * If not it will return false.
	 * 
	 * @param context
	 * @return boolean showing the status of google play services availability.
	 */

	public static boolean isGooglePlayServicesAvailable(Context context) 
	{
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);

		if(resultCode == ConnectionResult.SUCCESS) {
			return true;
		}
		else
		{
			return false;
		}
	}


	/**
	 * Returns the last known location of the device.
	 * 
	 * @param locationClient
	 * @return location Location of the device.
	 */

	public static Location lastKnownLocation(LocationClient locationClient) {
		return locationClient.getLastLocation();
	}


	/**
	 * Returns the shared prefrences used to store the users customization settings from the log file data.
	 * 
	 * @param context
	 * @return SharedPrefrences
	 */

	public synchronized static SharedPreferences getUserCustomizationSharedPrefrences(Context context) 
	{
		return context.getSharedPreferences("gcm_pref", Context.MODE_PRIVATE);

	}


	/**
	 * Stores the images to the cache on the user's device.
	 * 
	 * @param context - The calling application context. 
	 * @param uniqueName - The unique key used as a file name.
	 * @param imageBitmap - The image to be saved to the cache.
	 */

	public static void storeImageToCache(Context context, String uniqueName, Bitmap imageBitmap) 
	{
		DiskImageCache diskCache = new DiskImageCache(context);
		
		diskCache.put(uniqueName, imageBitmap, new DiskImageCache.Callback() 
		{
			
			@Override
			public void onAdded() {
				Log.d(TAG, "Image stored to disk cache successfully");				
			}

			@Override
			public void onAddFailed() {
				Log.d(TAG, "Image storing to disk cache is failed");
			}
		});
	}

    
	/**
	 * Finds the best last know location from the list of providers to get the location information of the user. 
	 * 
	 * @param minimumTime - minimum time to get the last know location.
	 * @param locationManager - The android location manager system service used to get the location. 
	 * @return bestResult - The Location object containing the location information.
	 */

	public static Location getLastBestLocation(long minimumTime, LocationManager locationManager) 
	{

		Location bestResult = null;
		float bestAccuracy = Float.MAX_VALUE;
		long bestTime = Long.MIN_VALUE;

		// Iterate through all the providers on the system, keeping
		// note of the most accurate result within the acceptable time limit.
		// If no result is found within maxTime, return the newest Location.

		List<String> matchingProviders = locationManager.getProviders( true );

		for(String provider: matchingProviders) 
		{
			Location location = locationManager.getLastKnownLocation(provider);
			if(location != null) {
				float accuracy = location.getAccuracy();
				long time = location.getTime();

				if (time > minimumTime &&
						accuracy < bestAccuracy) {
					bestResult = location;
					bestAccuracy = accuracy;
					bestTime = time;
				}
				else if(time < minimumTime && bestAccuracy == Float.MAX_VALUE &&
						time > bestTime) {
					bestResult = location;
					bestTime = time;
				}
			}
		}

		return bestResult;
	}

	
	/**
	 * Either stores the cluster sync data string in the file present on the device,
	 * or reads the stored data and sends it to the server, depending on the flag.
	 * 
	 * @param clusterSyncData - The comma separated cluster sync data. 
	 */

	public static synchronized void handleClusterSyncData(String clusterSyncData, boolean writeOrReadClusterSyncData, Context context)
	{
		if(writeOrReadClusterSyncData) {
			writeClusterSyncDataOnFile(clusterSyncData, context);
		}
		else {
			readClusterSyncDataAndSendData(context);
		}
	}

	
	/**
	 * Clears all data from the file.
	 */

	private static void clearSyncDataFile(Context context)
	{
		if(WriteLogOnSD.isExternalStoragePresent()) {

			try {
				File file = new File(
						context.getFilesDir(),
						"capiencedata"); 

				File clearDatafile = new File(file, context.getPackageName() + SYNC_FILE_NAME); 
				FileWriter writer = new FileWriter(clearDatafile);
				writer.write("");
				writer.flush();
				writer.close();
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}


	/**
	 * This will return the count of lines in the file. In case of any problem it will
	 * return zero.
	 * 
	 * @param syncDataFile
	 * @return
	 */

	private static int countNumberOfLines(File syncDataFile)
	{
		int count = 0;
		BufferedReader bufferedReader;

		try {
			bufferedReader = new BufferedReader(new FileReader(syncDataFile));

			while(bufferedReader.readLine() != null) {
				count++;
			}

			bufferedReader.close();
		} 
		catch (IOException ex) {
			ex.printStackTrace();
		}

		return count;
	}


	/**
	 * Sends the sync data recorded on the device to the server.
	 * 
	 * @param jsonDataObject - The json object to be send to the server.
	 * @param context - The application context.
	 * 
	 * This will provide the data in the below format
	 * 	
	 * 	{
	 *	 count : 12,
	 *   data : [
     *  {
     *  "uuid" : "xxxxxxxxx",
     *  "apptoken" : "yyyyyyyyy",
     *  "from" : "21",
     *  "lat" : "59.908009",
     *  "lon" : "60.898789",
     *  "ts" : "1395826644",
     *  "act" : "3",
     *  "con" : "1",
     *  "ats" : "1395826644",
     *  }
	 * 	]
 	 * }
	 * 
	 * 
	 */

	private static void sendDataToServer(JSONObject jsonDataObject, Context context)
	{
		try {

			SyncHttpClient syncHttpClient = new SyncHttpClient() {

				public String onRequestFailed(Throwable throwable, String strError) 
				{		
					Log.d(NotiphiUtility.TAG, "bulk cluster sync failed with exception "+throwable + strError);
					return null;
				}

			};

			String appToken = context.getResources().getString( 
					context.getResources().getIdentifier("notiphi_app_token", "string",
							context.getPackageName()));

			String requestTime = Long.toString(System.currentTimeMillis()/1000L);

			HashMap<String, String> paramMap = new HashMap<String, String>();
			RequestParams requestParameters = new RequestParams();
			requestParameters.put("payload", jsonDataObject.toString());
			requestParameters.put("ts", requestTime);
			requestParameters.put("apptoken", appToken);
			paramMap.put("ts", requestTime);
			paramMap.put("apptoken", appToken);
			paramMap.put("payload", jsonDataObject.toString());

			String hash = HashUtil.generateHash(context, paramMap);

			hash = hash.replace("\n", "");
			requestParameters.put("hash", hash);

			final String CLUSTER_SYNC_SERVER_ADDRESS = "https://www.pushbackend.example/apiv1.9/log-offline-syncs/";

			String result = syncHttpClient.post(CLUSTER_SYNC_SERVER_ADDRESS, requestParameters);

			JSONObject json = new JSONObject(result);
			boolean resultReceived = json.getBoolean("result");

			if(resultReceived)
			{
				clearSyncDataFile(context);
			}
		} 
		catch (JSONException ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * This will read the cluster sync data from the file and send it to the server.
	 */

	public static void readClusterSyncDataAndSendData(Context context) 
	{
		try
		{
			if(WriteLogOnSD.isExternalStoragePresent()) {
				File file = new File(
						context.getFilesDir(),
						"capiencedata"); 

				if(file.exists()) { 

					File syncDataFile = new File(file, context.getPackageName() + SYNC_FILE_NAME);


					try  {	
						int count = countNumberOfLines(syncDataFile);

						if(count > 0)
						{
							BufferedReader bufferedReader = new BufferedReader(new FileReader(syncDataFile));
							String line = null;

							JSONArray jsonArray = new JSONArray();

							while ((line = bufferedReader.readLine()) != null)
							{
								int index = 0;

								String[] values = line.split(",");

								JSONObject jsonObject = new JSONObject();

								jsonObject.put("uuid", values[index ++]);
								jsonObject.put("apptoken", values[index ++]);
								jsonObject.put("from", values[index ++]);
								jsonObject.put("lat", values[index ++]);
								jsonObject.put("lon", values[index ++]);
								jsonObject.put("ts", values[index ++]);
								// Old API lines (ClusterSyncer) end after ts; the new API adds the activity.
								if (values.length > index) {
									jsonObject.put("act", values[index ++]);
									jsonObject.put("con", values[index ++]);
									jsonObject.put("ats", values[index ++]);
								}

								jsonArray.put(jsonObject);
							}

							bufferedReader.close();

							JSONObject finalJsonObject = new JSONObject();
							finalJsonObject.put("count", count);
							finalJsonObject.put("data", jsonArray);

							sendDataToServer(finalJsonObject, context);
						}
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		catch(NullPointerException ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * This will write the cluster sync data in the file provided.
	 * 
	 * @param clusterSyncDataString - The comma separated "," data.
	 */

	public static void writeClusterSyncDataOnFile(String clusterSyncDataString, Context context)
	{
		try 
		{
			if(WriteLogOnSD.isExternalStoragePresent()) 
			{
				File file = new File(
						context.getFilesDir(),
						"capiencedata"); 

				if(!file.exists()) {
					file.mkdirs();
				}

				File syncDatafile = new File(file, context.getPackageName() + SYNC_FILE_NAME); 
				FileWriter writer = new FileWriter(syncDatafile, true);
				writer.write(clusterSyncDataString);
				writer.flush();
				writer.close();
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * This will return the client application google cloud messaging sender id
	 * to register itself with google GCM service to receive the push notifications.
	 * 
	 * @return String
	 */

	public static String getClientsGCMSenderId()
	{
		return mContext.getResources().getString(
				mContext.getResources().getIdentifier("vendor_gcm_sender_id", 
				"string", mContext.getPackageName()));
	}
	
	
	/**
	 * Send's the notification clicked status to the server to track's notification clicked feedback. 
	 * 
	 * @param intent - The sender's pending intent containing the notification id of the message.
	 */
	

	public static void informNotificationClicked(Intent intent) 
	{
		try
		{		
			int notificationId = intent.getIntExtra("notification_id",-1);

			Log.d(TAG, "Notification of the notification is = " + notificationId);

			if(notificationId == -1) {
				return;
			}

			AsyncHttpClient asyncHttpClient = new AsyncHttpClient();			 
			String serverAddress = "http://www.pushbackend.example/apiv1.9/notification-clicked/";

			RequestParams params = new RequestParams("notid", notificationId);

			asyncHttpClient.get(serverAddress, params, new AsyncHttpResponseHandler()
			{	
				public void onSuccess(String response)
				{
					Log.d(TAG, "Notification clicked informed to the server ");
				}

				public void onFailure(Throwable e)
				{
					Log.e(TAG, "Error while informing notification click  " + e.toString()); 
				}
			});	
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}	
	}

	/**
	 * Returns the host app's notiphi_app_token string.
	 */
	public static String getAppToken(Context context)
	{
		return context.getResources().getString(context.getResources().getIdentifier("notiphi_app_token", "string", context.getPackageName()));
	}

	/**
	 * Returns the host app's notiphi_app_secret string.
	 */
	public static String getAppSecret(Context context)
	{
		return context.getResources().getString(context.getResources().getIdentifier("notiphi_app_secret", "string", context.getPackageName()));
	}

	public static void savePreferences(SharedPreferences preferences, String key, String value)
	{
		preferences.edit().putString(key, value).commit();
	}

	public static void savePreferences(SharedPreferences preferences, String key, boolean value)
	{
		preferences.edit().putBoolean(key, value).commit();
	}

	public static void savePreferences(SharedPreferences preferences, String key, long value)
	{
		preferences.edit().putLong(key, value).commit();
	}

	/**
	 * Returns the operator, network type and SIM country of the phone, and the e-mail addresses of
	 * the device accounts while {@link Constants#ENABLE_FETCHING_EMAILID} is set; null when they
	 * cannot be read.
	 */
	public static JSONObject getUserPhoneDetails(Context context)
	{
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			JSONObject phoneDetails = new JSONObject();
			phoneDetails.put("operator", telephonyManager.getNetworkOperatorName());
			phoneDetails.put("network_type", telephonyManager.getNetworkType());
			phoneDetails.put("sim_country", telephonyManager.getSimCountryIso());
			if (Constants.ENABLE_FETCHING_EMAILID) {
				JSONArray emails = new JSONArray();
				for (Account account : AccountManager.get(context).getAccounts()) {
					if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches())
						emails.put(account.name);
				}
				phoneDetails.put("emails", emails);
			}
			return phoneDetails;
		}
		catch (Exception ex) {
			// No telephony service, or a permission the host app lacks
			Log.d(TAG, "Phone details could not be read " + ex);
			return null;
		}
	}

	/**
	 * Shows the promo of a cluster-entered response, {"result": true, "offer": {"title", "url",
	 * "content", "id", ...}}, as a notification; a false or missing result shows nothing.
	 */
	public static void reactForclusterEnterResponse(String response, Context context)
	{
		try {
			JSONObject responseObject = new JSONObject(response);
			if (responseObject.optBoolean("result", false)) {
				JSONObject promoObject = responseObject.getJSONObject("offer");
				new PromoNotificationGenerator(context, promoObject.getString("title"), promoObject.getString("url"),
						promoObject.getString("content"), promoObject.getInt("id"), null).display();
			}
		}
		catch (JSONException ex) {
			ex.printStackTrace();
		}
	}
}
