package com.bravovel.notifypassive;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.bravovel.notifypassive.services.GCMInformService;
import com.bravovel.notifypassive.services.NotiphiService;
import com.bravovel.notifypassive.utils.Constants;
import com.bravovel.notifypassive.utils.DiskImageCache;
import com.bravovel.notifypassive.utils.EmptyMessageNotificationGenerator;
import com.bravovel.notifypassive.utils.NotiphiUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GCMHelperService This service receives GCM messge from notifyserver
 */
public class GCMHelperService extends GCMBaseIntentService {

	//Log tag
	private static final String TAG = "GCMHelperService";	
	/**
	 * Static so it outlives one service instance; it is set in onCreate from the application
	 * context, not the activity or receiver context.
	 */
	private static Context mContext;
	private DiskImageCache cache;
	public GCMHelperService(String name) {
		// The base service takes a comma-separated list of sender ids, so messages from both
		// senders reach this service. The name argument is ignored.
		super(NotiphiUtility.getClientsGCMSenderId() + ","
				+ Constants.GCM_SENDER_ID);
	}
	/** The system builds a service with no arguments. */
	public GCMHelperService() {
		this(null);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		cache = new DiskImageCache(mContext);
	}

	@Override
	protected void onError(Context context, String errorID) {

	}

	/**
	 * GCM message received
	 */
	@Override
    protected void onMessage(Context context, Intent recvdIntent) {

		//Get the Notiphi identifier from the intent
		String isNotifyMessage = recvdIntent.getStringExtra("is_notiphi");
		
		//Identifier not present , then return
		if (isNotifyMessage == null) {
			// Messages without the is_notiphi extra are treated as not meant for this library and
			// are dropped silently.
			return;
		}
		
		//Loading the intent data
		String gcmDataString = recvdIntent.getStringExtra("data");
		
		
		// A missing data extra, bad JSON or a missing required key all end up in the JSONException
		// handler, so the whole message is skipped.
		try {
			JSONObject gcmJSON = new JSONObject(gcmDataString);
			
			//Action requested by the GCM message
			String gcmAction = gcmJSON.getString("action");
			
			if (gcmAction.equals("cluster_checkin")) {
				
				int clusterID = gcmJSON.getInt("cluster_id");
				
				//Informing the service that the user entered the cluster
				Intent notifyServiceIntent = new Intent(context,
						NotiphiService.class);
				// The cluster id is passed to NotiphiService under the key server_id.
				notifyServiceIntent.putExtra("server_id", clusterID);
				notifyServiceIntent
						.setAction("com.bravovel.notifypassive.INFORM_ENTER_CLUSTER");
				context.startService(notifyServiceIntent);
				
				
			} else if (gcmAction.equals("message")) {
				String dispMessage = gcmJSON.getString("message");
				EmptyMessageNotificationGenerator notGen = 
						new EmptyMessageNotificationGenerator(context ,dispMessage, null);
				notGen.displayNotification();
			} else if (gcmAction.equals("delayed")) {
				//Delayed messages are ignored
			} else if (gcmAction.equals("sync")){        
				Intent notifyServiceIntent = new Intent(context,
						NotiphiService.class);
				notifyServiceIntent
						.setAction("com.bravovel.notifypassive.INITIATE_CLUSTER_SYNC");
				// Started through this service's own context rather than the context argument;
				// both reach NotiphiService.
				startService(notifyServiceIntent);
				
			}
            else if (gcmAction.equalsIgnoreCase("change_sync")) {
                
                    // change_sync nests its settings as data.param. The action is matched ignoring
                    // case here, unlike the other actions.
                    JSONObject jsonResponseObj=gcmJSON.getJSONObject("data");
                    JSONObject jsonClusterSyncParam=jsonResponseObj.getJSONObject("param");
                    int interval = jsonClusterSyncParam.getInt("interval");
                    int fastestInterval = jsonClusterSyncParam.getInt("fastest_interval");
                    double displacement = jsonClusterSyncParam.getDouble("displacement");
                    boolean allowUserFlag = jsonClusterSyncParam.getBoolean("allow_user");
                    SharedPreferences pref = NotiphiUtility.getUserCustomizationSharedPrefrences(context);
                    SharedPreferences.Editor prefEdit = pref.edit();
                    // The user flag is committed before the session is re-initialised, so it is
                    // kept even if init fails.
                    prefEdit.putBoolean("user_flag",allowUserFlag);
                    prefEdit.commit();
                    // The displacement is narrowed from double to float for the session.
                    NotiphiSession.init(getApplicationContext() ,interval ,fastestInterval ,(float) displacement);
                }
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRegistered(Context context, String gcmID) {
		Intent informServiceIntent = new Intent(context,
				GCMInformService.class);
		informServiceIntent.putExtra("gcm_id", gcmID);
		context.startService(informServiceIntent);
	}

	@Override
	protected void onUnregistered(Context context, String gcmIDUnreg) {
		Log.d(TAG, " Unregistering from GCM ");
	}
}
