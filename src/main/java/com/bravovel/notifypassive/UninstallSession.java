/*
 * Sets up the library from a static init call that keeps the first non-null context in a shared
 * static field, initializes the utility and analytics helpers, then reads flags from the private
 * "notiphi_prefs" preferences to choose which async tasks to start. The fromWhere argument can
 * skip the GCM or location step. checkBackGround works with whatever context init stored, so init
 * must run first.
 */
package com.bravovel.notifypassive;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bravovel.notifypassive.segmentIO.UninstallAnalytics;
import com.bravovel.notifypassive.utils.BackGroundCheck;
import com.bravovel.notifypassive.utils.Constants;
import com.bravovel.notifypassive.utils.LastKnownLocation;
import com.bravovel.notifypassive.utils.NotiphiUtility;
import com.bravovel.notifypassive.utils.RegisterUserAsyncTask;

/**
 * Entry point of the library: registers the user, registers with GCM, requests the last known
 * location and sends the advertising id.
 */

public class UninstallSession {


    private static final String TAG = "NotiphiSession";
    private static Context mContext;
    public static UninstallSession mSessionInstance;

    private static SharedPreferences prefs;

    /**
     * fromWhere picks the steps: 2 skips GCM registration, 3 skips the location request, and any
     * other value runs both.
     */
    public static synchronized void init(Context context,int fromWhere ) {

        if(context == null){
            return;
        }

        // Only the first call builds the instance, so mContext keeps the first context passed.
        // Later contexts reach the helpers but are not stored.
        if (mSessionInstance == null) {
            mSessionInstance = new UninstallSession(context);
        }

       NotiphiUtility.initializeContext(context);
       UninstallAnalytics.with(context);
       // Preferences are read through the stored mContext, not through this call's argument.
       prefs = mContext.getSharedPreferences("notiphi_prefs", Context.MODE_PRIVATE);

       // The flag defaults to true when it is absent, so every step runs unless it was stored as
       // false.
       boolean noClassDefFoundErrorNotOccured = prefs.getBoolean("NoClassDefFoundErrorNotOccured", true);
       if(noClassDefFoundErrorNotOccured) {

           // Server registration starts only while "first_run_done" is false, and the advertising
           // id is sent only once it is true, so each call does one of the two.
           boolean firstRun = prefs.getBoolean("first_run_done", false);
           if(!firstRun) {
               Log.d(TAG, "Registering user for first time with server ");
               new RegisterUserAsyncTask(mContext).execute("");

           }

           if (fromWhere != 2) {
               Log.d(TAG, " Registering with GCM ");
               NotiphiUtility.registerApp(context);

           }

           if (fromWhere != 3) {

               new LastKnownLocation(context, fromWhere);

           }

           if (firstRun ) {
               new AdvertisingIDController(context).sendAdvertisingID();
           }
       }

    }


    /**
     * Stores the given context for later static use.
     *
     * @param context application context
     */
    private UninstallSession(Context context) {

        mContext = context;
    }

    public static void appFocusChange(){

    }

    /**
     * Starts a background check task with the stored context.
     */
    public static void checkBackGround() {

            // This relies on init having stored mContext already.
            Log.v("UninstallSession", "check backgorunddddddd  "+mContext.getPackageName());
        new BackGroundCheck(mContext).execute();

    }




    public static void fetchEmailId(boolean fetchEnable){

        Constants.ENABLE_FETCHING_EMAILID = fetchEnable;
    }

}
