/*
 * Handles a tap on a notification by opening the target it names and then reporting the click to
 * the server. A "notification_url" that starts with "http" after trimming is opened with
 * ACTION_VIEW; any other non-null value is taken as a fully qualified activity class name, and
 * that activity also gets the "client_data" extra. The click is then signed and sent as a blocking
 * GET, built the same way as the discarded-notification report, with failures only logged.
 */
package com.bravovel.notifypassive.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.bravovel.notifypassive.utils.HashUtil;

import java.util.HashMap;

public class NotificationInformService extends IntentService {

	private Context mContext;
	private SyncHttpClient mSyncHttpClient;
	private static final String TAG = NotificationInformService.class.getSimpleName();
	public NotificationInformService() {
		super("NotificationInformService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		mContext = this.getApplicationContext();
		String notificationUrl=intent.getStringExtra("notification_url");
		String clientPayload = intent.getStringExtra("client_data");
		// With no "not_id" extra this becomes the string "-1", which is still sent because there
		// is no early return here.
		String notificationId = String.valueOf(intent.getIntExtra("not_id", -1));
		
		Log.d(TAG," Notification url is = "+ notificationUrl);
		
		Intent promoIntent = null;
		
		if(notificationUrl != null){
			
			Log.d(TAG,"Notification url is equal to = "+ notificationUrl);
			
			// The trim only affects this test; the untrimmed url is what gets parsed.
			if(notificationUrl.trim().startsWith("http")){
				
				promoIntent = new Intent(Intent.ACTION_VIEW);
				promoIntent.setData(Uri.parse(notificationUrl));
		
			}else{
				
				try {
					// Class.forName needs the exact fully qualified name; an unknown name leaves
					// promoIntent null, so nothing opens but the click is still reported.
					promoIntent = new Intent(mContext, Class.forName(notificationUrl));
					promoIntent.putExtra("client_data", clientPayload);
				} catch (ClassNotFoundException clnfex) {
					clnfex.printStackTrace();
				}
				
			}
		}
		
		if(promoIntent != null){
			// NEW_TASK is required because the activity is started from a service context rather
			// than from an activity.
			promoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(promoIntent);
		}
	
		mSyncHttpClient = new SyncHttpClient(){

			@Override
			public String onRequestFailed(Throwable error, String content) {
				
				Log.d(TAG,"failed to inform notification id to server");
				return null;
			}
		};
		
		try{

			RequestParams params = new RequestParams();
			// Holds the same values as params, minus the hash, so HashUtil signs exactly what is
			// sent.
			HashMap<String, String> parametersMap = new HashMap<String, String>();
		
			String mUUID = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
			String mAppToken = mContext.getResources().getString(mContext.getResources().getIdentifier("notiphi_app_token", "string", mContext.getPackageName())); 
			
			params.put("uuid", mUUID);
			parametersMap.put("uuid", mUUID);
			
			params.put("apptoken", mAppToken);
			parametersMap.put("apptoken", mAppToken);
			
			params.put("notid", String.valueOf(notificationId));
			parametersMap.put("notid", String.valueOf(notificationId));
			
			// Seconds since the epoch, e.g. 1700000000123 ms becomes "1700000000".
			String requestTime = Long.toString(System.currentTimeMillis() / 1000); 
			
			params.put("ts", requestTime);
			parametersMap.put("ts", requestTime);
			
			String hash = HashUtil.generateHash(mContext, parametersMap);
			
			/*
			 * Strip newline characters from the hash value
			 */
			hash  = hash.replace("\n", "");
			
			params.put("hash", hash);
			
			mSyncHttpClient.get("http://api.service.example/apiv1.9/notification-clicked/", params);
		}catch (Exception ex) {
			
			ex.printStackTrace();
		}

	}

}
