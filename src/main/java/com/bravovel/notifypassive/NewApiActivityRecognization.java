package com.bravovel.notifypassive;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.bravovel.notifypassive.utils.WriteLogOnSD;

/**
 * NewApiActivityRecognization This class implements the ability for recognizing activity using the new API available in GMS.
 * It extends the IntentService.
 */

public class NewApiActivityRecognization extends IntentService {

	private static final String TAG = "NewApiActivityRecognization";
	private Context mContext;

	/**
	 * Constructor. 
	 */

	public NewApiActivityRecognization() {
		super("NewApiActivityRecognization");
	}

	/**
	 * An Intent is dispatched for an activity detection . 
	 * 
	 */

	@Override
	protected void onHandleIntent(Intent intent) {
		// Intents without an activity result are ignored.
		Log.d(TAG, "Inside handle intent");
		if(ActivityRecognitionResult.hasResult(intent)){
			mContext = getApplicationContext();
			ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
			DetectedActivity mostProbableActivity = result.getMostProbableActivity();
			int confidence = mostProbableActivity.getConfidence();
			int activityType = mostProbableActivity.getType();

			// Only the most probable activity is used; the other candidates are dropped.
			handleActivity(activityType,confidence);

		}

	}

	/**
	 * @param activityType and confidence describes the activity and confidence identified. 
	 * 
	 */

	private void handleActivity(int activityType,int confidence) {
		Log.d(TAG, "Inside handleActivity");
		String activity = null;
		switch(activityType) {
		case DetectedActivity.IN_VEHICLE:
			activity = "in_vehicle";
			Log.d(TAG, activity);
			storeUserActivityInPref(System.currentTimeMillis(),activity,confidence,true);
			// Any movement-type activity restores the normal sync schedule if it was slowed down
			// while the user was still.
			revertToNormalClusterSync();
			WriteLogOnSD.temporaryMethodForLog("Activity = "+activity+", time = "+System.currentTimeMillis()+", confidence = "+confidence+" : ");
			break;
		case DetectedActivity.ON_BICYCLE:
			activity = "on_bicycle";
			Log.d(TAG, activity);
			storeUserActivityInPref(System.currentTimeMillis(), activity , confidence,true);
			revertToNormalClusterSync();
			WriteLogOnSD.temporaryMethodForLog("Activity = "+activity+", time = "+System.currentTimeMillis()+", confidence = "+confidence+" : ");
			break;
		case DetectedActivity.ON_FOOT:
			activity = "on_foot";
			Log.d(TAG, activity);
			storeUserActivityInPref(System.currentTimeMillis(), activity , confidence,true);
			revertToNormalClusterSync();
			WriteLogOnSD.temporaryMethodForLog("Activity = "+activity+", time = "+System.currentTimeMillis()+", confidence = "+confidence+" : ");
			break;
		case DetectedActivity.STILL:
			// In activity_pref, stat is true while the user is moving. The first still reading
			// after movement restarts the still timer; later still readings only refresh the
			// activity fields, so still_time keeps the time the user became still.
			SharedPreferences pref = mContext.getSharedPreferences("activity_pref", Context.MODE_PRIVATE);
			activity = "still";
			Log.d(TAG, activity);
			// The default true means that, with no stored state, the first still reading starts
			// the timer.
			if (pref.getBoolean("stat", true)) {
				updateStillTimeStamp(System.currentTimeMillis(),false);
			}else {
				storeUserActivityInPref(activity, confidence,false);
			}
			WriteLogOnSD.temporaryMethodForLog("Activity = "+activity+", time = "+System.currentTimeMillis()+", confidence = "+confidence+" : ");
			break;
		case DetectedActivity.UNKNOWN:
			activity = "unknown";
			Log.d(TAG, activity);
			storeUserActivityInPref(System.currentTimeMillis(), activity , confidence,true);
			revertToNormalClusterSync();
			WriteLogOnSD.temporaryMethodForLog("Activity = "+activity+", time = "+System.currentTimeMillis()+", confidence = "+confidence+" : ");
			break;
		case DetectedActivity.TILTING :
			activity = "tilting";
			Log.d(TAG, activity);
			// Tilting keeps stat and still_time, so it does not break or reset a still period.
			storeUserActivityNoFlag(System.currentTimeMillis(), activity , confidence);
			WriteLogOnSD.temporaryMethodForLog("Activity = "+activity+", time = "+System.currentTimeMillis()+", confidence = "+confidence+" : ");
			break;
		default:
			break;
		}
	}

	/**
	 * Stores the time, activity and confidence in the shared preferences. 
	 * 
	 */

	private synchronized void storeUserActivityNoFlag(long time, String activity, int confidence) {
		Log.d(TAG, "inside storeUserActivityNoFlag");

		SharedPreferences pref = mContext.getSharedPreferences(	"activity_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEdit = pref.edit();
		prefEdit.putLong("acts", time);
		prefEdit.putString("act", activity);
		prefEdit.putInt("con", confidence);
		prefEdit.commit();
	}

	/**
	 * Stores the time, activity, confidence, status and still time in the shared preferences. 
	 * 
	 */

	private synchronized void storeUserActivityInPref(long time, String activity, int confidence, boolean stat) {
		Log.d(TAG, "Inside storeUserActivityInPref");
		SharedPreferences pref = mContext.getSharedPreferences(	"activity_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEdit = pref.edit();
		prefEdit.putLong("acts", time);
		prefEdit.putString("act", activity);
		prefEdit.putInt("con", confidence);
		prefEdit.putBoolean("stat", stat);
		// Movement resets still_time to now, so the still duration is counted from the last
		// movement.
		prefEdit.putLong("still_time", time);
		prefEdit.commit();
	}

	/**
	 * Stores the current time, activity, confidence and status in the shared preferences. 
	 * 
	 */

	private synchronized void storeUserActivityInPref(String activity, int confidence, boolean stat) {
		Log.d(TAG, "Inside storeUserActivityInPref");
		SharedPreferences pref = mContext.getSharedPreferences(	"activity_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEdit = pref.edit();
		// This overload leaves still_time untouched.
		prefEdit.putLong("acts", System.currentTimeMillis());
		prefEdit.putString("act", activity);
		prefEdit.putInt("con", confidence);
		prefEdit.putBoolean("stat", stat);
		prefEdit.commit();
	}

	/**
	 * Updates the still time and status in the shared preferences.
	 * 
	 */
	private synchronized void updateStillTimeStamp(long time, boolean stat) {

		Log.d(TAG, "Inside updateStillTimeStamp");
		SharedPreferences pref = mContext.getSharedPreferences(	"activity_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEdit = pref.edit();
		prefEdit.putLong("still_time", time);
		prefEdit.putBoolean("stat", stat);
		prefEdit.commit();
	}
	
	/**
	 * change the time interval accordingly.
	 */
	
	private synchronized void revertToNormalClusterSync() {
		Log.d(TAG,"Revert to normal cluster sync called");
		SharedPreferences pref = mContext.getSharedPreferences(	"flags", Context.MODE_PRIVATE);
		// In flags, csc false means the slowed sync is active. The default true means nothing is
		// reverted when the flag was never written.
		if(!pref.getBoolean("csc", true)) {
			Log.d(TAG,"Inside revertToNormalClusterSync if condition fullfilled");
			NotiphiSession.init(mContext);
			SharedPreferences.Editor prefEditor = pref.edit();
			prefEditor.putBoolean("csc", true);
			prefEditor.commit();
		}
	}

}
