package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play services' LocationClient (a device service, not rebuilt here). The
 * device keeps the listeners and geofences that clients register; a test hands in fixes with
 * {@link #deliverLocation}, geofence transitions with {@link #deliverGeofenceTransition} and geofence
 * errors with {@link #deliverGeofenceError}.
 */
public class LocationClient extends PlayServicesConnection {

    public interface OnAddGeofencesResultListener {
        void onAddGeofencesResult(int statusCode, String[] geofenceRequestIds);
    }

    public interface OnRemoveGeofencesResultListener {
        void onRemoveGeofencesByRequestIdsResult(int statusCode, String[] geofenceRequestIds);

        void onRemoveGeofencesByPendingIntentResult(int statusCode, PendingIntent pendingIntent);
    }

    private static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
    private static final String EXTRA_GEOFENCE_IDS = "com.google.android.location.intent.extra.geofence_list";
    private static final String EXTRA_ERROR = "gms_error_code";

    private static final List<LocationListener> sListeners = new ArrayList<LocationListener>();
    private static final Map<String, PendingIntent> sGeofences = new LinkedHashMap<String, PendingIntent>();
    private static Context sGeofenceContext;
    private static Location sLastLocation;

    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
            GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        super(context, callbacks, failedListener);
    }

    public Location getLastLocation() {
        return sLastLocation;
    }

    public void requestLocationUpdates(LocationRequest request, LocationListener listener) {
        if (!sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public void removeLocationUpdates(LocationListener listener) {
        if (!isConnected()) {
            throw new IllegalStateException("Not connected");
        }
        sListeners.remove(listener);
    }

    public void addGeofences(List<Geofence> geofences, PendingIntent pendingIntent,
            final OnAddGeofencesResultListener listener) {
        final String[] ids = new String[geofences.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = geofences.get(i).getRequestId();
            sGeofences.put(ids[i], pendingIntent);
        }
        sGeofenceContext = mContext;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAddGeofencesResult(LocationStatusCodes.SUCCESS, ids);
            }
        });
    }

    public void removeGeofences(List<String> geofenceRequestIds, final OnRemoveGeofencesResultListener listener) {
        final String[] ids = geofenceRequestIds.toArray(new String[0]);
        for (String id : ids) {
            sGeofences.remove(id);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRemoveGeofencesByRequestIdsResult(LocationStatusCodes.SUCCESS, ids);
            }
        });
    }

    public static boolean hasError(Intent intent) {
        return intent.hasExtra(EXTRA_ERROR);
    }

    public static int getErrorCode(Intent intent) {
        return intent.getIntExtra(EXTRA_ERROR, -1);
    }

    public static int getGeofenceTransition(Intent intent) {
        return intent.getIntExtra(EXTRA_TRANSITION, -1);
    }

    public static List<Geofence> getTriggeringGeofences(Intent intent) {
        List<Geofence> geofences = new ArrayList<Geofence>();
        for (String id : intent.getStringArrayExtra(EXTRA_GEOFENCE_IDS)) {
            geofences.add(new Geofence.Builder().setRequestId(id).build());
        }
        return geofences;
    }

    /** The device has a new fix: it becomes the last location and goes to every listener. */
    public static void deliverLocation(Location location) {
        sLastLocation = location;
        for (LocationListener listener : new ArrayList<LocationListener>(sListeners)) {
            listener.onLocationChanged(location);
        }
    }

    /**
     * The device saw a transition of the registered geofences with these ids; false when one of
     * them is not registered.
     */
    public static boolean deliverGeofenceTransition(int transition, String... requestIds)
            throws PendingIntent.CanceledException {
        for (String id : requestIds) {
            if (!sGeofences.containsKey(id)) {
                return false;
            }
        }
        Intent event = new Intent()
                .putExtra(EXTRA_TRANSITION, transition)
                .putExtra(EXTRA_GEOFENCE_IDS, requestIds);
        sGeofences.get(requestIds[0]).send(sGeofenceContext, 0, event);
        return true;
    }

    /** The device's geofencing failed, as when location is turned off; each registration hears it. */
    public static void deliverGeofenceError(int errorCode) throws PendingIntent.CanceledException {
        for (PendingIntent registration : new LinkedHashSet<PendingIntent>(sGeofences.values())) {
            registration.send(sGeofenceContext, 0, new Intent().putExtra(EXTRA_ERROR, errorCode));
        }
    }
}
