package com.bravovel.notifypassive.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.provider.Settings;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.bravovel.notifypassive.utils.HashUtil;
import com.bravovel.notifypassive.utils.NotiphiUtility;

import java.util.HashMap;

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
		
		 SharedPreferences prefs = this.getSharedPreferences("notiphi_prefs", 0);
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
		
	}
	
	private void sendGcmRegistrationIdToServer(Intent intent){
		
		String GCM_ID = intent.getStringExtra("gcm_id");
		RequestParams gcmInformParams = new RequestParams();
		HashMap<String, String> paramMap = new HashMap<String, String>();
		
		gcmInformParams.put("uuid", mUUID);
		paramMap.put("uuid", mUUID);
		
		gcmInformParams.put("c2dmid", GCM_ID);
		paramMap.put("c2dmid", GCM_ID);
		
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
		
		mRegisterUserSyncHttpClient.post("http://api.service.example/apiv1.9/register-user/", gcmRegisterParams);
	
		SharedPreferences prefs = mContext.getSharedPreferences("notiphi_prefs", 0);
		SharedPreferences.Editor prefsEdit = prefs.edit();
		prefsEdit.putBoolean("first_run_done", true);
		prefsEdit.commit();
	}
}
