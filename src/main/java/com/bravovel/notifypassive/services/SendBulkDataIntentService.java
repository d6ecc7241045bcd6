/*
 * Background worker that handles each queued request by checking for internet access and, when it
 * is available, asking NotiphiUtility to handle cluster sync data, passing a placeholder string
 * and a flag set to exclude cluster sync data.
 */
package com.bravovel.notifypassive.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bravovel.notifypassive.utils.NotiphiUtility;

public class SendBulkDataIntentService extends IntentService {

	 private static final String TAG = "SendBulkDataIntentService";
	    
	    public SendBulkDataIntentService() {
	        super("SendBulkDataIntentService");
	    }
	 
	    @Override
	    protected void onHandleIntent(Intent intent) {
	        Log.d(TAG,"Inside on handle intent to send bulk data ");
	 
	        // With no connectivity the request is simply dropped; nothing is queued or retried
	        // here.
	        if(NotiphiUtility.isInternetAvailable(getApplicationContext())){
	        	
	        	Log.d(TAG,"Calling  handleClusterSyncData");
	        	String dummyData = "dummy data";
	        	boolean includeClusterSyncData =  false;
	        	Context context = getApplicationContext();

	        	NotiphiUtility.handleClusterSyncData(dummyData, includeClusterSyncData, context);
	        	
	        }
	    }
}
