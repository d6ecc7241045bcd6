package com.bravovel.notifypassive.services;

import android.util.Log;

import com.bravovel.notifypassive.GCMHelperService;
import com.bravovel.notifypassive.utils.Constants;
import com.bravovel.notifypassive.utils.NotiphiUtility;

public class GCMIntentService extends GCMHelperService {

	/**
	 * TAG for debugging
	 */
	private static final String TAG="GCMIntentService";
	
	public GCMIntentService() {
		
		/*
		 * Super constructor always needs to get first ClientSenderId Next NotiphiSenderId
		 */
		super(NotiphiUtility.getClientsGCMSenderId() + "," + Constants.GCM_SENDER_ID);
		Log.d(TAG, "Constructor called");
	}
}
