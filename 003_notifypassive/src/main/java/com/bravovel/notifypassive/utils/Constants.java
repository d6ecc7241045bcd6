package com.bravovel.notifypassive.utils;

public class Constants {

	public static final String SERVER_ADDRESS = "http://www.sample-server.example";

	public static final boolean DEBUG = false;

	public static final String NOTIPHI_SDK_VERSION = "1.0";

	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	public static final long CLUSTER_SYNC_MIN_TIME = 15 * 60 * 1000; // 15 min
	public static final float CLUSTER_SYNC_MIN_DISTANCE = 500; // meters

	public static final String GCM_INFORM_URL = "/apiv1.9/inform-c2dm/";
	public static final String NOTIPHI_REGISTER_URL = "/apiv1.9/register-user/";
	public static final String CLUSTER_SYNC_URL = "/apiv1.9/sync-cluster/";
	public static final String CLUSTER_ENTERED_URL = "/apiv1.9/cluster-entered/";
	public static final String CLUSTER_EXITED_URL = "/apiv1.9/cluster-exited/";
	public static final String DISCARDED_NOTIFICATION_URL = "/apiv1.9/noti_discarded/";
	public static final String NOTIFICATION_CLICKED_URL = "/apiv1.9/notification-clicked/";

	public static final long LOCATION_FIX_MIN_TIME_INTERVAL = 2 * 60 * 1000; // 2 min

	
	public static final String NOTIPHI_SHARED_PREFERENCES = "notiphi_prefs";
	public static final String USER_ACTIVITY_SHARED_PREFRENCES = "activity_pref";
	public static final String FLAGS_SHARED_PREFRENCES = "flags";
	public static final String GCM_SHARED_PREFRENCES = "gcm_pref";
	public static final String IMAGE_SERVER_ADDRESS = SERVER_ADDRESS+"/uploaded/";
	public static final String BULK_SYNC_DATA_SERVER_ADDRESS = SERVER_ADDRESS+"/apiv1.9/log-offline-syncs/";
	public static final String PREFS_FIRST_RUN_DONE = "first_run_done";
	public static final String LOG_FILE_NAME = "log.txt";
	
	public static final long UPDATE_INTERVAL_IN_MILISECONDS = 1000 * 60 * 15;
	public static final long FASTEST_INTERVAL_IN_MILISECONDS = 1000 * 60 * 15;
	public static final float UPDATE_MINIMUM_DISTANCE = 0;
	
	
	public static final int ACTIVITY_TIME_INTERVAL = 1000 * 60 * 5;
}
