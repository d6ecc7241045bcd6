package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesClient;

/**
 * Stand-in for Google Play services' ActivityRecognitionClient (a device service, not rebuilt
 * here). The device recognises activities; a test hands one in with {@link #deliverActivity}, which
 * sends it to the PendingIntent that asked for updates.
 */
public class ActivityRecognitionClient extends PlayServicesConnection {

    private static PendingIntent sUpdatesIntent;
    private static Context sUpdatesContext;

    public ActivityRecognitionClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
            GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        super(context, callbacks, failedListener);
    }

    public void requestActivityUpdates(long detectionIntervalMillis, PendingIntent callbackIntent) {
        sUpdatesIntent = callbackIntent;
        sUpdatesContext = mContext;
    }

    /** The device recognised an activity; false when no client asked for updates. */
    public static boolean deliverActivity(int type, int confidence) throws PendingIntent.CanceledException {
        if (sUpdatesIntent == null) {
            return false;
        }
        Intent result = new Intent()
                .putExtra(ActivityRecognitionResult.EXTRA_TYPE, type)
                .putExtra(ActivityRecognitionResult.EXTRA_CONFIDENCE, confidence);
        sUpdatesIntent.send(sUpdatesContext, 0, result);
        return true;
    }
}
