/*
 * Handles an incoming push-message intent. gcmResponse first records the message as a
 * RemoteNotification analytics event, then acts further only when the intent has an is_notiphi
 * extra. For those messages, the data extra is parsed as JSON and its action value picks a path:
 * "message" shows a notification, "sync" starts an uninstall session and "delayed" passes its
 * promo object on. The constructor stores its arguments in static fields, so gcmResponse reads
 * whatever the most recent construction set.
 */
package com.bravovel.notifypassive.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bravovel.notifypassive.UninstallSession;
import com.bravovel.notifypassive.segmentIO.Properties;
import com.bravovel.notifypassive.segmentIO.UninstallAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

public class NotiphiGCMResponse {

    /**
     * Static, so every instance sees the context, intent and tag from the latest constructor call.
     */
    private static Context mContext;
    private static Intent mIntent;
    private static String TAG;

    public NotiphiGCMResponse(Context context, Intent intent, String TAG) {
        mContext = context;
        mIntent = intent;
        NotiphiGCMResponse.TAG = TAG;
    }

    public void gcmResponse() {

        JSONObject mEventObject = new JSONObject();

        try {
            // Without is_notiphi, the whole extras bundle's text is tracked. Otherwise the data
            // extra is parsed and re-serialized, and a parse failure skips the tracking and lands
            // in the catch below.
            if (mIntent.getStringExtra("is_notiphi") == null) {
                UninstallAnalytics.with(mContext).track("RemoteNotification", new Properties().putValue("message", mIntent.getExtras().toString()));
            } else {
                String message = new JSONObject(mIntent.getStringExtra("data")).toString();
                UninstallAnalytics.with(mContext).track("RemoteNotification", new Properties().putValue("message", message));
            }

            Log.d(TAG, "Notification event " + mEventObject);
        } catch (JSONException e) {
            Log.d(TAG, "error sending remote notification Event");
            e.printStackTrace();
        }

        // Messages without is_notiphi stop here, after the analytics step.
        if (mIntent.getStringExtra("is_notiphi") == null) {
            Log.d(TAG, "onMessage: message is not for Notiphi");
            return;
        }

        // Stops before any notification or session work when no context was supplied.
        if (mContext == null) {
            Log.d(TAG, "onMessage: Application context is null");
            return;
        }

        // Get the Json String printed out to get the payload details from the
        // push notification.
        String payload = mIntent.getStringExtra("data");
        Log.d(TAG, "onMessage:Payload=" + payload);
        try {
            JSONObject gcmJSON = new JSONObject(payload);
            Log.d(TAG, "onMessage:JSON String from GCM=" + gcmJSON.toString());
            // getString throws JSONException when "action" is absent, which the catch below logs.
            String gcmAction = gcmJSON.getString("action");
            Log.d(TAG, "onMessage:GCMAction=" + gcmAction);

            // Actions other than these three fall through with no effect.
            if (gcmAction.equals("message")) {
                String dispMessage = gcmJSON.getString("message");
                Log.d(TAG, "onMessage:Message=" + dispMessage);
                Log.d(TAG, " Generating empty notification ");
                EmptyMessageNotificationGenerator notGen = new EmptyMessageNotificationGenerator(mContext, dispMessage, null);
                notGen.displayNotification();
            } else if (gcmAction.equals("sync")) {
                UninstallSession.init(mContext, 2);
            } else if (gcmAction.equals("delayed")) {
                // "promo" must be a JSON object; its re-serialized text is what
                // reactForclusterEnterResponse receives.
                JSONObject responseObject = gcmJSON.getJSONObject("promo");
                NotiphiUtility.reactForclusterEnterResponse(responseObject.toString(), mContext);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing C2DM JSON");
            e.printStackTrace();
        }
    }
}
