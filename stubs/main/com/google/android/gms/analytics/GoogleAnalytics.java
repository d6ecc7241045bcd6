package com.google.android.gms.analytics;

/**
 * Stand-in for Google Play services' GoogleAnalytics (a device service, not rebuilt here): the
 * library only looks it up by name to learn that Play services is bundled.
 */
public class GoogleAnalytics {
}
