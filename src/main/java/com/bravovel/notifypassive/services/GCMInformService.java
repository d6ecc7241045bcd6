package com.bravovel.notifypassive.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.bravovel.notifypassive.utils.Constants;
import com.bravovel.notifypassive.utils.HashUtil;
import com.bravovel.notifypassive.utils.HashUtilNew;
import com.bravovel.notifypassive.utils.NotiphiUtility;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Class that informs server every time {@link GCMIntentService} gets a new Registration ID
 * from GCM servers
 * 
 * @see com.loopj.android.http.SyncHttpClient
 * 
 */
public class GCMInformService extends IntentService {

	private Context mContext;
	private boolean mFirstRun;
	private SyncHttpClient mRegisterUserSyncHttpClient, mGcmInformSyncHttpClient;
	private String mUUID, mAppToken, mDeviceVersion, mDeviceType;
	
	private static final String TAG = "GCMInformService";
	
	public GCMInformService() {
		super("GCMInformService");
	}

	/**
	 * Method to initialize all essential parameter
	 */
	private void initializeParameter(){
		
		mContext=this.getApplicationContext();
		
		initializeRegisterUserSyncHttpClient();
		initializeGcmInformSyncHttpClient();
		
		retrieveFirstRunValue();
		
		mUUID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		mDeviceVersion = NotiphiUtility.deviceVersion();
		mDeviceType = NotiphiUtility.deviceType();
	}
	
	/**
	 * Method that instantiates {@code mRegisterUserSyncHttpClient}
	 */
	private void initializeRegisterUserSyncHttpClient(){
		
		mRegisterUserSyncHttpClient = new SyncHttpClient(){
			
			@Override
			public String onRequestFailed(Throwable error, String content) {
				
				return null;
			}
		};

	}
	
	/**
	 * Method that instantiates {@code mGcmInformSyncHttpClient}
	 */
	private void initializeGcmInformSyncHttpClient(){
		
		mGcmInformSyncHttpClient = new SyncHttpClient(){
			
			@Override
			public String onRequestFailed(Throwable error, String content) {
				
				return null;
			}
		};
	}

	/*
	 * This method checks whether it the first run or not and sets the mFirstRun
	 * flag accordingly so as to decide whether to go for registeration process or not
	 */
	private void retrieveFirstRunValue(){
		
		 SharedPreferences prefs = this.getSharedPreferences("notiphi_prefs", Context.MODE_PRIVATE);
		 mFirstRun = prefs.getBoolean("first_run_done", false);
		 
		 mAppToken = mContext.getResources().getString(
				 mContext.getResources().
					  getIdentifier("notiphi_app_token",
												 "string",
												 mContext.getPackageName()));
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		
		return null;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		initializeParameter();
		sendGcmRegistrationIdToServer(intent);
		
		if(!mFirstRun)
			registerUser();
		
		new RegisterSync(intent).execute();
	}
	
	private void sendGcmRegistrationIdToServer(Intent intent){
		
		String gcmId = intent.getStringExtra("gcm_id");
		RequestParams gcmInformParams = new RequestParams();
		HashMap<String, String> paramMap = new HashMap<String, String>();
		
		gcmInformParams.put("uuid", mUUID);
		paramMap.put("uuid", mUUID);
		
		gcmInformParams.put("c2dmid", gcmId);
		paramMap.put("c2dmid", gcmId);
		
		gcmInformParams.put("apptoken", mAppToken);
		paramMap.put("apptoken", mAppToken);
		
		String requestTime = Long.toString(System.currentTimeMillis() / 1000); 
		
		gcmInformParams.put("ts", requestTime);
		paramMap.put("ts", requestTime);
		
		String hash = HashUtil.generateHash(mContext, paramMap);
		
		/*
		 * Strip newline characters from the hash value
		 */
		hash  = hash.replace("\n", "");
		
		gcmInformParams.put("hash", hash);
		
		mGcmInformSyncHttpClient.post("http://api.service.example/apiv1.9/inform-c2dm/", gcmInformParams);
		
	}
	
	private void registerUser(){
		
		RequestParams gcmRegisterParams = new RequestParams();
		HashMap<String, String> regParamMap = new HashMap<String, String>();
		
		gcmRegisterParams.put("uuid", mUUID);
		regParamMap.put("uuid", mUUID);
		
		gcmRegisterParams.put("apptoken", mAppToken);
		regParamMap.put("apptoken", mAppToken);
		
		gcmRegisterParams.put("os", "android");
		regParamMap.put("os", "android");
		
		gcmRegisterParams.put("version", mDeviceVersion);
		regParamMap.put("version", mDeviceVersion);
		
		gcmRegisterParams.put("device",mDeviceType );
		regParamMap.put("device", mDeviceType);
		
		gcmRegisterParams.put("notiphi_version", "1.0");
		regParamMap.put("notiphi_version", "1.0");
		
		String registerTime = Long.toString(System.currentTimeMillis() / 1000); 
		
		gcmRegisterParams.put("ts", registerTime);
		regParamMap.put("ts", registerTime);
		
		String fRhash = HashUtil.generateHash(mContext, regParamMap);
		
		/*
		 * Strip newline characters from the hash value
		 */
		fRhash  = fRhash.replace("\n", "");
		
		gcmRegisterParams.put("hash", fRhash);
		
		// A failed post gives null, and the first run stays open so the next registration tries again.
		if(mRegisterUserSyncHttpClient.post("http://api.service.example/apiv1.9/register-user/", gcmRegisterParams) == null)
			return;
	
		SharedPreferences prefs = mContext.getSharedPreferences("notiphi_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEdit = prefs.edit();
		prefsEdit.putBoolean("first_run_done", true);
		prefsEdit.commit();
	}

	private int sendGcmRegistrationIdToServerNew(Intent intent) {
		if (intent == null)
			return 0;
		String uuid = Settings.Secure
				.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		String gcmId = intent.getStringExtra("gcm_id");
		String urlStr = Constants.SERVER_ADDRESS + Constants.GCM_INFORM_URL;

		int responseCode = 0;

		JSONObject userObject = new JSONObject();
		try {
			userObject.put("uuid", uuid);
			userObject.put("push_token", gcmId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		Log.d(TAG, "Sync-Token url : " + urlStr + "\nSync-Token parameters : "
				+ userObject.toString());

		HttpURLConnection urlConnection = null;

		String dateHeader = getDateHeader();
		String hashValue = HashUtilNew.generateHash(userObject.toString(),
				dateHeader, urlStr, mContext);

		String sdkToken = NotiphiUtility.getAppToken(mContext);

		try {

			URL url = new URL(urlStr);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setDoOutput(true);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Content-Type",
					"application/json");
			urlConnection.setRequestProperty("Authorization", "SDKTOKEN "
					+ sdkToken + ":" + hashValue);
			urlConnection.setRequestProperty("X-Date", dateHeader);
			urlConnection.setRequestProperty("accept", "application/json");

			urlConnection.setChunkedStreamingMode(0);

			OutputStream out = new BufferedOutputStream(
					urlConnection.getOutputStream());
			out.write(userObject.toString().getBytes("UTF-8"));
			out.close();
			responseCode = urlConnection.getResponseCode();

			if (responseCode != HttpURLConnection.HTTP_OK) {

				String errorStreamStr;
				if (urlConnection.getErrorStream() != null)
					errorStreamStr = readFully(urlConnection.getErrorStream());
				else
					errorStreamStr = "errorStream";

				Log.d(TAG, "Error stream : " + errorStreamStr);
				Log.d(TAG, "Error code " + responseCode + "\n Response:"
						+ urlConnection.getResponseMessage());

			} else if (responseCode == HttpURLConnection.HTTP_OK) {
				Log.d(TAG, "Code " + urlConnection.getResponseCode()
						+ "\n Response :" + urlConnection.getResponseMessage());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			urlConnection.disconnect();

		}

		return responseCode;
	}

	class RegisterSync extends AsyncTask<String, Void, Integer> {
		Intent intent;

		public RegisterSync(Intent intent) {
			this.intent = intent;
		}

		@Override
		protected Integer doInBackground(String... arg0) {

			return sendGcmRegistrationIdToServerNew(intent);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

		}
	}

	private String readFully(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		StringBuilder response = new StringBuilder();
		String line;

		while ((line = reader.readLine()) != null) {
			response.append(line);
		}

		return response.toString();

	}

	private String getDateHeader() {
		SimpleDateFormat rfc2822Format = new SimpleDateFormat(
				"EEE, dd MMM yyyy, HH:mm:ss Z", Locale.US);
		String currentDate = rfc2822Format.format(new Date());
		Log.d(TAG, "Current time : " + currentDate);
		return currentDate;
	}
}
