/*
 * Builds, signs and sends one request per instance to a fixed API host, with the kind of call
 * chosen by a byte code from 1 to 7. Each constructor stores only the fields its call needs, then
 * initializeMessage picks the log texts and URL path for that code and reads the device id, app
 * token and a timestamp in seconds. notiphiHttpResponse creates a blocking client, puts the
 * parameters for the code into both the request and a map, hashes the map through HashUtil, and
 * sends to the host plus path, returning the response body as a string.
 */
package com.bravovel.notifypassive.utils;

import android.content.Context;
import android.provider.Settings;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.util.HashMap;

import org.json.JSONObject;

public class NotiphiHttpClient {

	Context mContext;
	
	SyncHttpClient mSyncHttpClient;
	
	/**
	 * Log texts chosen by the call code in initializeMessage; this class only stores them.
	 */
	String errorMessage;
	String successMessage;
	String tailUrl;
	
	private String UUID = null;
	private String C2DM_ID = null;
	private String APP_TOKEN = null;
	/**
	 * Fixed at construction, not at send time, so an instance sent later still carries its
	 * creation time.
	 */
	private String TIME_STAMP = null;
	
	double LATITUDE;
	double LONGITUDE;
	
	private String CLUSTER_ID = null;
	int NOTIFICATION_ID;
	int FROM;
	private String TAG = null;
	/**
	 * Selects the URL path, the log texts, which parameters are sent, and GET versus POST.
	 */
	byte NETWORK_CALL_CONSTANT;
	
	
	/**
	 * CONSTRUCTORS
	 * @param networkCallConstant = 1 for send C2DM token to server
	 * @param c2dm_id for send c2dmId
	 * 
	 */
	public NotiphiHttpClient(Context context, String c2dm_id, String tag, byte networkCallConstant)
	{
		this.mContext = context;
		this.C2DM_ID = c2dm_id;
		this.TAG = tag;
		this.NETWORK_CALL_CONSTANT = networkCallConstant;
		
		initializeMessage();
		
	}
	
	
	/**
	 * CONSTRUCTORS
	 * @param networkCallConstant = 2 for register new user
	 * 
	 */
	public NotiphiHttpClient(Context context, String tag, byte networkCallConstant)
	{
		this.mContext = context;
		this.TAG = tag;
		this.NETWORK_CALL_CONSTANT = networkCallConstant;
		
		initializeMessage();
		
	}
	
	
	/**
	 * CONSTRUCTORS
	 * @param networkCallConstant = 3 for cluster sync from server
	 * 
	 */
	public NotiphiHttpClient(Context context, double latitude, double longitude, int from, String tag, byte networkCallConstant)
	{
		this.mContext = context;
		this.LATITUDE = latitude;
		this.LONGITUDE = longitude;
		this.FROM = from;
		this.TAG = tag;
		this.NETWORK_CALL_CONSTANT = networkCallConstant;
		
		initializeMessage();
			
	}
	
	/**
	 * CONSTRUCTORS
	 * @param networkCallConstant = 4 for inform enter cluster to server and get notifications
	 * 
	 */
	public NotiphiHttpClient(Context context, double latitude, double longitude, String clusterID, String tag, byte networkCallConstant)
	{
		this.mContext = context;
		this.LATITUDE = latitude;
		this.LONGITUDE = longitude;
		// The request branch for code 5 reads the same three fields as code 4, so a code-5 call
		// needs them set as this constructor does.
		this.CLUSTER_ID = clusterID;
		this.TAG = tag;
		this.NETWORK_CALL_CONSTANT = networkCallConstant;
		
		initializeMessage();
			
	}
	

	/**
	 * CONSTRUCTORS
	 * @param networkCallConstant = 6 for inform notification id to server, 7 for inform clicked notification id
	 * 
	 */
	public NotiphiHttpClient(Context context, int notId, String tag, byte networkCallConstant)
	{
		this.mContext = context;
		this.NOTIFICATION_ID = notId;
		this.TAG = tag;
		this.NETWORK_CALL_CONSTANT = networkCallConstant;
		
		initializeMessage();
	}
	
	/**
	 * initialize error message, tailUrl and success message after calling constructor
	 */
	private void initializeMessage() {
		
		errorMessage = getErrorMessage(NETWORK_CALL_CONSTANT);
		tailUrl = getTailUrl(NETWORK_CALL_CONSTANT);
		successMessage = getSuccessMessage(NETWORK_CALL_CONSTANT);

		// Runs last, after the code-based lookups, because it only needs mContext, which every
		// constructor sets first.
		initializeVar();
		
	}

	/**
	 * initialize variable with initializing network call
	 */
	private synchronized void initializeVar() {
		
		this.UUID = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Looks up the string resource by name at runtime. If it is absent, getIdentifier returns
		// 0 and getString throws Resources.NotFoundException.
		this.APP_TOKEN =  mContext.getResources().getString(mContext.getResources().getIdentifier("notiphi_app_token", "string", mContext.getPackageName()));
		// Seconds since the epoch by integer division. For example, 1700000000123 ms gives
		// "1700000000".
		this.TIME_STAMP = Long.toString(System.currentTimeMillis()/1000);
	}


	public synchronized String notiphiHttpResponse()
	{
		
		// A new client is built on every call. The method is synchronized, so concurrent calls on
		// one instance do not overwrite each other's client.
		initializeSyncHttpClient();
		
		RequestParams requestParams = new RequestParams();
		
		// Mirrors every request parameter except the hash and serves as the input that HashUtil
		// signs.
		HashMap<String, String> params = new HashMap<String, String>();
		
		if(UUID != null)
		{
			requestParams.put("uuid", UUID);
			params.put("uuid", UUID);
		}
		
		// The token is sent only for code 1, even when another constructor leaves it null.
		if(NETWORK_CALL_CONSTANT == 1 && C2DM_ID != null)
		{
			requestParams.put("c2dmid", C2DM_ID);
			params.put("c2dmid", C2DM_ID);
		}
		
		if(APP_TOKEN != null)
		{
			requestParams.put("apptoken", APP_TOKEN);
			params.put("apptoken", APP_TOKEN);
		}
		
		if (NETWORK_CALL_CONSTANT == 2){
			requestParams.put("os", "android");
			params.put("os", "android");

			requestParams.put("version", NotiphiUtility.deviceVersion());
			params.put("version", NotiphiUtility.deviceVersion());

			requestParams.put("device", NotiphiUtility.deviceType());
			params.put("device", NotiphiUtility.deviceType());

			requestParams.put("notiphi_version", "2.0");
			params.put("notiphi_version", "2.0");
			
			JSONObject obj = NotiphiUtility.getUserPhoneDetails(mContext);

			// When there are no details, an empty string is still sent, so the key is always
			// present and always hashed.
			if (obj != null) {
				requestParams.put("phone_details", obj.toString());
				params.put("phone_details", obj.toString());
			} else {
				requestParams.put("phone_details", "");
				params.put("phone_details", "");
			}
		}
		else if(NETWORK_CALL_CONSTANT == 3)
		{
			requestParams.put("from", Integer.toString(FROM));
			params.put("from", Integer.toString(FROM));
			
			// Code 3 sends longitude under "lon", while codes 4 and 5 use "lng".
			requestParams.put("lat", Double.toString(LATITUDE));
			params.put("lat", Double.toString(LATITUDE));
			
			requestParams.put("lon", Double.toString(LONGITUDE));
			params.put("lon", Double.toString(LONGITUDE));
		}
		else if(NETWORK_CALL_CONSTANT == 4 || NETWORK_CALL_CONSTANT == 5)
		{
			// CLUSTER_ID may be null here if the instance was built by a constructor that does not
			// set it.
			requestParams.put("id", CLUSTER_ID);
			params.put("id", CLUSTER_ID);
			
			requestParams.put("lat", Double.toString(LATITUDE));
			params.put("lat", Double.toString(LATITUDE));
			
			requestParams.put("lng", Double.toString(LONGITUDE));
			params.put("lng", Double.toString(LONGITUDE));
			
			requestParams.put("debug", Boolean.toString(false));
			params.put("debug", Boolean.toString(false));
		}
		else if(NETWORK_CALL_CONSTANT == 6 || NETWORK_CALL_CONSTANT == 7)
		{
			
			requestParams.put("notid", String.valueOf(NOTIFICATION_ID));
			params.put("notid", String.valueOf(NOTIFICATION_ID));
			
		}
		
		
		// The timestamp must be in the map before hashing so that it is covered by the hash. The
		// hash itself is added only to the request.
		requestParams.put("ts", TIME_STAMP);
		params.put("ts", TIME_STAMP);
		String hash = HashUtil.generateHash(mContext, params);
		// Strips any line breaks from the hash string before it is sent as a parameter.
		hash = hash.replace("\n", "");
		requestParams.put("hash", hash);
		
		String responseStr;
		// Code 5 is sent as a GET, and every other code as a POST.
		if(NETWORK_CALL_CONSTANT != 5)
		{
			responseStr = mSyncHttpClient.post("https://www.api-host.example"+tailUrl, requestParams);
		}
		else
		{
			responseStr = mSyncHttpClient.get("https://www.api-host.example"+tailUrl, requestParams);
		}
		
		return responseStr;
	}


	private void initializeSyncHttpClient() {
		
		mSyncHttpClient = new SyncHttpClient() {
			
			// Overrides the client's failure hook so that it yields null instead of error content.
			public String onRequestFailed(Throwable error, String content) {
				return null;
			}
		}; 
		
		
	}
	
	/**
	 * Returns null for any code outside 1 to 7.
	 */
	private String getErrorMessage(byte errorMessageCode)
	{
		String message = null;
		
		switch(errorMessageCode)
		{
			
		case 1 : 
			message="Failed to send GCM token : ";
			break;
		case 2 : 
			message="Falied to register User : ";
			break;
		case 3 : 
			message="Cluster sync failed : ";
			break;
		case 4 : 
			message="Cluster Entered failed : ";
			break;
		case 5: 
			message="Failed to inform server CLUSTER EXIT : ";
			break;	
		case 6: 
			message="failed to inform notification id to server";
			break;
		case 7: 
			message="failed to inform clicked notification id to server : ";
			break;	

		}
		
		return message;
		
	}
	
	private String getSuccessMessage(byte successMessageCode)
	{
		String message = null;
		
		switch(successMessageCode)
		{
			
		case 1 : 
			message="Resutl from Gcm Url : ";
			break;
		case 2 : 
			message="User registered result : ";
			break;
		case 3 : 
			message="Cluster sync done : ";
			break;
		case 4 : 
			message="Response while entered into cluster : ";
			break;
		case 5: 
			message=" ";
			break;	
		case 6: 
			message="Result received from server while notification discarded by user : ";
			break;	
		case 7: 
			message="Result received from server while notification clicked : ";
			break;	
		}
		
		return message;
		
	}
	
	/**
	 * Returns null for a code outside 1 to 7. String concatenation then turns the URL into the
	 * host followed by the text "null".
	 */
	private String getTailUrl(byte tailUrlCode)
	{
		String tailUrl = null;
		
		switch(tailUrlCode)
		{
			
		case 1 : 
			tailUrl="/apiv1.9/inform-c2dm/";
			 
			break;
		case 2 : 
			tailUrl="/apiv1.9/register-user/";
			break;
		case 3 : 
			tailUrl="/apiv1.9/sync-cluster/";
			break;
		case 4 :
			tailUrl="/apiv1.9/cluster-entered/";		
			break;
		case 5 :
			tailUrl="/apiv1.9/cluster-exited/";
			break;
		case 6 :
			tailUrl="/apiv1.9/noti_discarded/";
			break;
		case 7 :
			tailUrl="/apiv1.9/notification-clicked/";
			break;

		}
		
		return tailUrl;
		
	}

}
