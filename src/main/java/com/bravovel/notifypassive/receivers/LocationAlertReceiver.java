package com.bravovel.notifypassive.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravovel.notifypassive.services.NotiphiService;

/**
 * 
 * @see BroadcastReceiver
 * @hide
 * Class for catching location alerts i.e., if user has
 * <ol>
 * <li>Entered a cluster</li>
 * <li>Exited a cluster</li>
 * </ol>
 * 
 * <br>This reciever records this activity and send appropriate commands to {@link NotiphiService}
 * 
 */
public class LocationAlertReceiver extends BroadcastReceiver{

	private static final String TAG = "LocationAlertReceiver";
	
	@Override
	public synchronized void onReceive(Context context, Intent intent) {
		
		/*
		 * Tell the service whether the user has entered 
		 * or exited a cluster
		 */
	    boolean isEntering = intent.getBooleanExtra("entering", false);
	    
	    int clusterServerID = intent.getIntExtra("server_id", -1);
	    
	    Intent notifyServiceIntent = new Intent(context,NotiphiService.class);
	    
	    notifyServiceIntent.putExtra("server_id", clusterServerID);
	    
	    if(isEntering)
	    	notifyServiceIntent.setAction("com.bravovel.notifypassive.INFORM_ENTER_CLUSTER");
	    else
	    	notifyServiceIntent.setAction("com.bravovel.notifypassive.INFORM_EXIT_CLUSTER");
	    
	    context.startService(notifyServiceIntent);
	}

}
