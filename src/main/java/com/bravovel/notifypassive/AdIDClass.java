/*
 * Starts a background task that fetches the advertising ID, only when a Google Analytics class can
 * be loaded and a context was supplied.
 */
package com.bravovel.notifypassive;

import android.content.Context;

public class AdIDClass {
    private Context mContext;

    public AdIDClass(Context context) {
        this.mContext = context;
    }

    public void sendAdvertisingID() {
        final boolean isGooglePlayServiceAvailable = isOnClassPath("com.google.android.gms.analytics.GoogleAnalytics");

        if (isGooglePlayServiceAvailable) {
            if (mContext != null) {
                new GetAdvertisingIdTask(mContext).execute();
            }
        }
    }

    /**
     * Probes for the class by name at run time, so an app without that library gets false rather
     * than an exception.
     */
    private boolean isOnClassPath(final String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
