package com.bravovel.notifypassive.segmentIO;

import android.content.Context;
import android.util.Log;

import com.bravovel.notifypassive.utils.NotiphiEventReceiver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks named events: each one is stored with the other events, which go up to the server
 * together.
 */
public class UninstallAnalytics {

    private static final String TAG = "UninstallAnalytics";
    private static UninstallAnalytics singleton;
    private final Context mContext;

    private UninstallAnalytics(Context context) {
        mContext = context;
    }

    public static synchronized UninstallAnalytics with(Context context) {
        if (singleton == null) {
            // Keeps the application context so no activity is held; later calls reuse the first
            // instance and ignore their context.
            singleton = new UninstallAnalytics(context.getApplicationContext());
        }
        return singleton;
    }

    public void track(String event, Properties properties) {
        try {
            JSONObject eventObject = new JSONObject();
            eventObject.put("event", event);
            // The map entries become the JSON object's fields.
            eventObject.put("properties", new JSONObject(properties));
            // Created only for its constructor, which takes the event.
            new NotiphiEventReceiver(eventObject, mContext);
        } catch (JSONException e) {
            Log.d(TAG, "Event not stored " + e);
        }
    }
}
