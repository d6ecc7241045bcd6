package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play services' GooglePlayServicesUtil (a device service, not rebuilt here).
 * Whether Play services is on the device is one switch, {@link #installed}: off unless a test or
 * the example turns it on.
 */
public final class GooglePlayServicesUtil {

    public static boolean installed = false;

    public static int isGooglePlayServicesAvailable(Context context) {
        return installed ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }
}
