/*
 * Reports a dismissed notification's id to the server from a background IntentService thread.
 * onHandleIntent reads the id, stops without any request when it is missing, then puts device id,
 * app token, id and a seconds timestamp both into the request params and into a parallel map that
 * HashUtil signs, and sends a blocking GET. Failures are only logged.
 */
package com.bravovel.notifypassive.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.bravovel.notifypassive.utils.HashUtil;

import java.util.HashMap;

public class DiscardedNotificationService extends IntentService {

	private Context mContext;
	private SyncHttpClient mSyncHttpClient;
	private static final String TAG = "DiscardedNotificationService";
	
	public DiscardedNotificationService() {
		super("DiscardedNotificationServices");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		mContext = this.getApplicationContext();
		// A missing "notification_id" extra yields -1, which the check below treats as nothing to
		// report.
		int notId = intent.getIntExtra("notification_id", -1);
		String notificationUrl=intent.getStringExtra("notification_url");
		Log.d(TAG,"Notification url = "+notificationUrl);
		
		if(notId == -1)
			return;
		
		// A blocking client fits here because onHandleIntent already runs off the main thread; the
		// failure override only logs.
		mSyncHttpClient = new SyncHttpClient(){

			@Override
			public String onRequestFailed(Throwable error, String content) {
				
				Log.d(TAG,"failed to inform notification id to server");
				return null;
			}
		};
		
		try{
			
			RequestParams params = new RequestParams();
			// parametersMap mirrors every request param except the hash itself, so the hash covers
			// exactly the values sent with it.
			HashMap<String, String> parametersMap = new HashMap<String, String>();
		
			String mUUID = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
			// The token is looked up by resource name at run time, so the host app must define a
			// string named "notiphi_app_token"; if it is absent, getIdentifier returns 0,
			// getString throws and the catch below skips the request.
			String mAppToken = mContext.getResources().getString(mContext.getResources().getIdentifier("notiphi_app_token", "string", mContext.getPackageName())); 
			
			params.put("uuid", mUUID);
			parametersMap.put("uuid", mUUID);
			
			params.put("apptoken", mAppToken);
			parametersMap.put("apptoken", mAppToken);
			
			params.put("notid", String.valueOf(notId));
			parametersMap.put("notid", String.valueOf(notId));
			
			// Seconds, not milliseconds: 1700000000123 ms becomes "1700000000".
			String requestTime = Long.toString(System.currentTimeMillis() / 1000); 
			
			params.put("ts", requestTime);
			parametersMap.put("ts", requestTime);
			
			String hash = HashUtil.generateHash(mContext, parametersMap);
			
			/*
			 * Strip newline characters from the hash value
			 */
			hash  = hash.replace("\n", "");
			
			params.put("hash", hash);

			mSyncHttpClient.get("http://api.service.example/apiv1.9/noti_discarded/", params);
		
		}catch (Exception ex) {
		
			ex.printStackTrace();
		}
		
	}
}
