/*
 * Holds one server-defined circular region (centre, radius, server ID, timestamp) and converts it
 * into a Play services Geofence that fires on both entry and exit and never expires.
 */
package com.bravovel.notifypassive.utils;

import com.google.android.gms.location.Geofence;

public class Cluster {

	private double latitude, longitude;
	private int radius, serverID;
	private String timestamp;
	/**
	 * Bitwise OR combines both transition flags, so a geofence built from this cluster triggers on
	 * entering and on leaving.
	 */
	private int mTransitionTypes = Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT;

	public Cluster(double lat, double lng, int rad, int sID, String ts) {
		latitude = lat;
		longitude = lng;
		radius = rad;
		serverID = sID;
		timestamp = ts;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getRadius() {
		return radius;
	}

	public int getServerID() {
		return serverID;
	}

	public String getTimestamp() {
		return timestamp;
	}
	
	/**
     * Create a Geofence
     */
    public Geofence toGeofence() {
        // The request ID is the server ID as text, so clusters with equal server IDs produce
        // geofences with the same request ID.
        return new Geofence.Builder(

                ).setRequestId(String.valueOf(getServerID()))
                .setTransitionTypes(mTransitionTypes)
                .setCircularRegion(
                		getLatitude(),
                		getLongitude(), (float) getRadius())
                        .setExpirationDuration(
                                Geofence.NEVER_EXPIRE).build();
    }
}
