package com.google.android.gms.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Part of the Google Play services stand-in (a device service, not rebuilt here): the connection
 * of a client, answered later on the main looper as the real service answers.
 */
abstract class PlayServicesConnection {

    final Context mContext;
    private final GooglePlayServicesClient.ConnectionCallbacks mCallbacks;
    private final GooglePlayServicesClient.OnConnectionFailedListener mFailedListener;
    private boolean mConnected;

    PlayServicesConnection(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
            GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        mContext = context;
        mCallbacks = callbacks;
        mFailedListener = failedListener;
    }

    public void connect() {
        final int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (status == ConnectionResult.SUCCESS) {
                    mConnected = true;
                    mCallbacks.onConnected(null);
                } else {
                    mFailedListener.onConnectionFailed(new ConnectionResult(status));
                }
            }
        });
    }

    public boolean isConnected() {
        return mConnected;
    }

    /** The device drops this client's connection, as when Play services restarts. */
    public void deliverDisconnect() {
        mConnected = false;
        mCallbacks.onDisconnected();
    }
}
