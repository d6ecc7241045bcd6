package com.bravovel.notifypassive.utils;

/**
 * Files which hold the config variable for the sdk *
 */

public class Constants {

	public static final String SERVER_ADDRESS = "https://sdk-server.example";
	public static final boolean DEBUG = true;
	public static boolean ENABLE_FETCHING_EMAILID = true;

	// Current version name
	public static final float NOTIPHI_SDK_VERSION = 12.2f;
	public static final String VERSION_NAME = "Uninstall";

	// GCM related constants
	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

	// App level paameters

	public static final long CLUSTER_SYNC_MIN_TIME = 900000L;

	// API Url's

	public static final String GCM_INFORM_URL = "/api/v1/clients/sync-token";
	public static final String NOTIPHI_USER_REGISTRATION_URL = "/api/v1/appusers";
	public static final String HEART_BEAT = "/api/v1/clients/heartbeat";
	public static final String DOWNLOAD_SOURCE = "/api/v1/clients/sync-download-source";
	public static final String ADVERTISING_ID = "/api/v1/clients/user-data";

	public static final String CLUSTER_SYNC_URL = "/apiv1.9/sync-cluster/";
	public static final String CLUSTER_ENTERED_URL = "/apiv1.9/cluster-entered/";
	public static final String CLUSTER_EXITED_URL = "/apiv1.9/cluster-exited/";
	public static final String NOTIFICATION_CLICKED_URL = "/apiv1.9/notification-clicked/";
	public static final String EXTRA_DETAIL_URL = "/apiv1.9/extradetail";
	public static final String WIFI_AND_NETWORK_INFO = "/apiv1.9/wifi";

	// Shared preferences
	public static final String NOTIPHI_SHARED_PREFERENCES = "notiphi_prefs";
	public static final String INSTALL_REFERRER_KEY = "install_referrer";
	public static final String INSTALL_REFERRER_UPLOAD_STATUS = "install_referrer_status";

	public static final String USER_ACTIVITY_SHARED_PREFRENCES = "activity_pref";

	// Flags for handling different time parameters
	public static final String FLAGS_SHARED_PREFRENCES = "flags";
	public static final String GCM_SHARED_PREFRENCES = "gcm_pref";
	public static final String ADVERTISING_ID_PREFERENCES = "ad_id_pref";

	public static final long LOCATION_FIX_MIN_TIME_INTERVAL = 2 * 60 * 1000;

    // Bulk sync and users downlaoding images server address
    public static final String IMAGE_SERVER_ADDRESS = "http://sdk-server.example/uploaded/";
    public static final String BULK_SYNC_DATA_SERVER_ADDRESS = "https://sdk-server.example/apiv1.9/log-offline-syncs/";

    public static final String PREFS_FIRST_RUN_DONE = "first_run_done";
    public static final String PREFS_GCM_REGISTRATION_STATUS = "gcmRegistrationStatus";
    public static final String LOG_FILE_NAME = "log.txt";
    public static final String NETWORK_SHARED_PREF_KEY = "network_pref";
    public static final int ACTIVITY_TIME_INTERVAL = 5 * 60 * 1000;
    public static final boolean ENABLE_GCM_FEATURE = true;
    public static final boolean ENABLE_NOTIFICATION_FEATURE = true;
    public static final boolean ENABLE_FETCHING_WIFI_DETAILS = true;
    public static final String USER_FLAG = "user_flag";
    public static final int NETWORK_CONSTANT  = 3;
    public static final boolean HAS_INSTANCE_ID = true;

	public static final float CLUSTER_SYNC_MIN_DISTANCE = 500; // meters
	public static final String NOTIPHI_REGISTER_URL = "/apiv1.9/register-user/";
	public static final String DISCARDED_NOTIFICATION_URL = "/apiv1.9/noti_discarded/";

	public static final long UPDATE_INTERVAL_IN_MILISECONDS = 1000 * 60 * 15;
	public static final long FASTEST_INTERVAL_IN_MILISECONDS = 1000 * 60 * 15;
	public static final float UPDATE_MINIMUM_DISTANCE = 0;
}
