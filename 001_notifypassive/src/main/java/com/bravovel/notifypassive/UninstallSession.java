package com.bravovel.notifypassive;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bravovel.notifypassive.segmentIO.UninstallAnalytics;
import com.bravovel.notifypassive.utils.BackGroundCheck;
import com.bravovel.notifypassive.utils.Constants;
import com.bravovel.notifypassive.utils.LastKnownLocation;
import com.bravovel.notifypassive.utils.NotiphiUtility;
import com.bravovel.notifypassive.utils.UserRegistration;

/**
 * This class is used to settup a Uninstall Analytics session by initialization.
 * 
 */
public class UninstallSession {

	// Constants
	private final static String TAG = "NotiphiSession";

	// Members
	private static Context mContext;
    private static SharedPreferences prefs;
	public static UninstallSession mSessionInstance;


	/**
	 * init : A static method which needs to be invoked by passing the caller context
	 * and a value telling where it is called from
	 *
	 * @param context
	 * @param fromWhere
	 */
	public synchronized static void init(Context context , int fromWhere) {

		// A null context is silently ignored.
		if (context == null) {
		} else {
			// First init session instance if it is necessary
			if (mSessionInstance == null) {
				// Only the first context passed is kept in mContext, and later calls reuse it for
				// prefs and registration.
				mSessionInstance = new UninstallSession(context);
			}

			NotiphiUtility.initializeContext(context);

			UninstallAnalytics.with(context);
			// check if your first run
			prefs = mContext.getSharedPreferences(
					"notiphi_prefs", Context.MODE_PRIVATE
			);
			// A missing key reads as true, so the setup below runs unless this flag was stored as
			// false.
			boolean NotclassDefFound = prefs.getBoolean("NoClassDefFoundErrorNotOccured", true);

			if(NotclassDefFound){
				// Registration is started on every init until first_run_done is set.
				boolean isFirstRun = prefs.getBoolean("first_run_done", false);
				if (!isFirstRun) {
					Log.d(TAG,"Registering user for first time with server ");
					// call the new register service api here
					UserRegistration userRegistration = new UserRegistration(mContext);
					userRegistration.execute("");
				}
				// fromWhere 2 skips GCM registration, and fromWhere 3 skips the location lookup
				// below.
				if(fromWhere != 2){
					Log.d(TAG, " Registering with GCM ");
					// Register with GCM service
					NotiphiUtility.registerWithGCM(context);
				}
				// Get the saved user flag from prefs
				SharedPreferences pref = NotiphiUtility.getUserCustomizationSharedPrefrences(mContext);
				boolean userFlag = pref.getBoolean("user_flag","new_user".equals("new_user"));
				Log.d(TAG,"Value of user flag = "+userFlag);

				// call the last known location service here
				if(fromWhere!=3){
					new LastKnownLocation(context,fromWhere);
				}

				// The advertising ID is sent only after the first run has already been recorded.
				if(isFirstRun){
					new AdvertisingIDController(context).sendAdvertisingID();
				}

			}
		}
	}

	public static void appFocusChange() {
	}

	private UninstallSession(Context context) {
		// Private constructor just to init the context
		mContext = context;
	}

	public static void fetchEmailId(boolean flag){
		Constants.ENABLE_FETCHING_EMAILID = flag;
	}

	public static void checkBackGround() {
		// Needs init to have run first, since mContext is null before that.
		Log.v("UninstallSession", "check backgorunddddddd  " + mContext.getPackageName());

		// run the background check task
		BackGroundCheck backGroundCheck = new BackGroundCheck(mContext);
		backGroundCheck.execute();
	}


}
