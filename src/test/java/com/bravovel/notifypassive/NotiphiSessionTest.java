package com.bravovel.notifypassive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import com.bravovel.notifypassive.database.NotifyPassiveStore;
import com.bravovel.notifypassive.receivers.LocationAlertReceiver;
import com.bravovel.notifypassive.segmentIO.Properties;
import com.bravovel.notifypassive.segmentIO.UninstallAnalytics;
import com.bravovel.notifypassive.utils.Cluster;
import com.bravovel.notifypassive.utils.LocPendIntGenerator;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationStatusCodes;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;
import java.util.Map;

import standin.AndroidSystem;
import standin.StubBackend;

public class NotiphiSessionTest extends HostSetup {

    /**
     * Clusters 7 and 8 with radius 50 and 80. The first lies at the fixes the tests report.
     */
    static final String TWO_CLUSTERS = "{\"count\": 2, \"cluster_list\": ["
            + "{\"id\": 7, \"latitude\": 12.97, \"longitude\": 77.59, \"radius\": 50, \"ts\": \"1700000001\"},"
            + "{\"id\": 8, \"latitude\": 12.98, \"longitude\": 77.60, \"radius\": 80, \"ts\": \"1700000002\"}]}";
    /**
     * Offer 41 becomes notification id 41, with "Two for one" as its text.
     */
    static final String PROMO = "{\"result\": true, \"offer\": {\"title\": \"Coffee\", \"url\": \"http://shop.example/coffee\","
            + " \"content\": \"Two for one\", \"id\": 41, \"logo_url\": \"offer_images/coffee.png\"}}";

    private Cluster[] storedClusters() {
        NotifyPassiveStore store = new NotifyPassiveStore(app).open();
        Cluster[] clusters = store.getAllCluster();
        // Closed after reading, so each call opens its own store.
        store.close();
        return clusters;
    }

    @Test
    public void withoutPlayServicesAFixSyncsTheClustersIntoTheStore() throws Exception {
        StubBackend.answer("/apiv1.9/sync-cluster/", TWO_CLUSTERS);
        NotiphiSession.init(app, 1);
        simulateFix(fix(12.97, 77.59));
        AndroidSystem.runStartedServices();

        StubBackend.Request sync = only("/apiv1.9/sync-cluster/");
        // Without Play services, the sync goes to this host. The Play services path uses another.
        assertEquals("sdk-server.example", sync.host);
        assertEquals("12.97", sync.params().get("lat"));
        assertEquals("1", sync.params().get("from"));
        Cluster[] clusters = storedClusters();
        assertEquals(2, clusters.length);
        // Stored in the server's order, so index 1 is cluster 8.
        assertEquals(8, clusters[1].getServerID());
        // A delta of 0 asks for an exact radius.
        assertEquals(80, clusters[1].getRadius(), 0);
    }

    @Test
    public void withPlayServicesAFixSyncsClustersWhoseGeofencesReportEntryWithItsPromoAndExit() throws Exception {
        GooglePlayServicesUtil.installed = true;
        StubBackend.answer("/apiv1.9/sync-cluster/", TWO_CLUSTERS);
        StubBackend.answer("/apiv1.9/cluster-entered/", PROMO);
        NotiphiSession.init(app, 1);
        // Lets the Play services connection finish before a fix arrives.
        idle();
        simulateFix(fix(12.97, 77.59));
        // The fix goes both to LocationManager and to the Play services client.
        LocationClient.deliverLocation(fix(12.97, 77.59));
        AndroidSystem.runStartedServices();

        StubBackend.Request sync = only("/apiv1.9/sync-cluster/");
        assertEquals("www.cluster-sync.example", sync.host);
        assertEquals("first_time", sync.params().get("act"));
        assertEquals(2, storedClusters().length);
        assertTrue(LocationClient.deliverGeofenceTransition(Geofence.GEOFENCE_TRANSITION_ENTER, "7"));
        assertTrue(LocationClient.deliverGeofenceTransition(Geofence.GEOFENCE_TRANSITION_EXIT, "8"));
        AndroidSystem.runStartedServices();

        assertEquals("7", only("/apiv1.9/cluster-entered/").params().get("id"));
        assertEquals("8", only("/apiv1.9/cluster-exited/").params().get("id"));
        Notification promo = shadowOf(notifications()).getNotification(41);
        assertEquals("Coffee", promo.extras.getString(Notification.EXTRA_TITLE));

        LocationClient.deliverGeofenceError(LocationStatusCodes.GEOFENCE_NOT_AVAILABLE);
        AndroidSystem.runStartedServices();
        // The geofence error sends nothing. Still just sync, entered and exited.
        assertEquals(3, StubBackend.requests().size());
        // The error is only logged by the service.
        assertTrue(ShadowLog.getLogsForTag("NotiphiService").stream()
                .anyMatch(log -> log.msg.endsWith("Geofence service is not available now")));
    }

    @Test
    public void aProximityAlertReportsEntryWithItsPromoAndExit() throws Exception {
        StubBackend.answer("/apiv1.9/cluster-entered/", PROMO);
        NotiphiSession.init(app, 3);
        simulateFix(fix(12.97, 77.59));
        AndroidSystem.runStartedServices();
        // The alert built for cluster 7 as the library builds it.
        PendingIntent alert = new LocPendIntGenerator(app, new Cluster(12.97, 77.59, 50, 7, "1"),
                LocationAlertReceiver.class).getLocPendingIntent();
        // KEY_PROXIMITY_ENTERING true reports entry, false reports exit.
        alert.send(app, 0, new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true));
        alert.send(app, 0, new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, false));
        AndroidSystem.runStartedServices();

        Map<String, String> entered = only("/apiv1.9/cluster-entered/").params();
        assertEquals("7", entered.get("id"));
        assertEquals("12.97", entered.get("lat"));
        assertEquals("7", only("/apiv1.9/cluster-exited/").params().get("id"));
        assertEquals("Two for one", shadowOf(notifications()).getNotification(41).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void anOfflineFixIsStoredAndGoesUpWhenTheNetworkIsBack() throws Exception {
        setOnline(false);
        NotiphiSession.init(app, 1);
        simulateFix(fix(12.97, 77.59));
        AndroidSystem.runStartedServices();
        assertTrue(StubBackend.requests("/sync-cluster/").isEmpty());
        // Offline syncs go to internal storage, not to the external data folder.
        File syncFile = new File(new File(app.getFilesDir(), "capiencedata"), app.getPackageName() + "sync.txt");
        // One stored sync of six comma-separated fields.
        assertEquals(6, read(syncFile).trim().split(",").length);
        assertFalse(dataFile("sync.txt").exists());

        setOnline(true);
        StubBackend.answer("/apiv1.9/log-offline-syncs/", "{\"result\": true}");
        // The connectivity broadcast starts the upload of stored syncs.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AndroidSystem.runStartedServices();

        StubBackend.Request upload = only("/apiv1.9/log-offline-syncs/");
        // The upload goes over HTTPS.
        assertTrue(upload.secure);
        JSONObject payload = new JSONObject(upload.params().get("payload"));
        assertEquals(1, payload.getInt("count"));
        assertEquals("12.97", payload.getJSONArray("data").getJSONObject(0).getString("lat"));
        // After the upload the file reads empty.
        assertEquals("", read(syncFile));
    }

    @Test
    public void networkBackSendsEventsRestartsTheSessionAndReinitsAtMostEverySixHours() throws Exception {
        UninstallAnalytics.with(app).track("Opened", new Properties());
        prefs("gcm_pref").edit().putBoolean("user_flag", false).commit();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        List<Intent> first = AndroidSystem.runStartedServices();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        List<Intent> second = AndroidSystem.runStartedServices();

        // Each broadcast sends a capture-app-event request: two in all.
        assertEquals(2, StubBackend.requests("/apiv1.9/capture-app-event/").size());
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The session is restarted once: one listener, not two.
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners().size());
        assertEquals(1, StubBackend.requests("/apiv1.9/register-user/").size());
        // Only the first broadcast starts the reinit. The second comes within six hours and starts
        // nothing.
        assertEquals(1, first.size());
        assertTrue(second.isEmpty());
    }

    @Test
    public void eachLostPlayServicesConnectionFallsBackToLocationManagerUpdates() throws Exception {
        GooglePlayServicesUtil.installed = true;
        NotiphiSession.init(app, 3);
        idle();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Two drops, to check that each one falls back again, not only the first.
        for (int drop = 0; drop < 2; drop++) {
            NotiphiSession.mLocationClient.deliverDisconnect();
            // A lost connection leaves exactly one LocationManager listener.
            assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners().size());
            NotiphiSession.init(app, 3);
            idle();
            // Reconnecting removes that listener again.
            assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        }
    }

    @Test
    public void afterBootTheStillSessionRestartsWithFromTwo() throws Exception {
        prefs("gcm_pref").edit().putBoolean("user_flag", false).commit();
        NotiphiSession.init(app, 1);
        simulateFix(fix(12.97, 77.59));
        AndroidSystem.runStartedServices();
        // With user_flag false, the first session sends no sync.
        assertTrue(StubBackend.requests("/sync-cluster/").isEmpty());

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        simulateFix(fix(12.97, 77.59));
        AndroidSystem.runStartedServices();
        // After boot the restarted session syncs with from 2.
        assertEquals("2", only("/apiv1.9/sync-cluster/").params().get("from"));
    }

    @Test
    public void anHourStillSlowsSyncToHourlyAndMovementRestoresIt() throws Exception {
        GooglePlayServicesUtil.installed = true;
        NotiphiSession.init(app, 1);
        idle();
        // STILL at 90 confidence records when stillness began.
        assertTrue(ActivityRecognitionClient.deliverActivity(DetectedActivity.STILL, 90));
        AndroidSystem.runStartedServices();
        long stillSince = prefs("activity_pref").getLong("still_time", 0);
        assertTrue(stillSince > 0);
        // An hour passes on the device's clock
        prefs("activity_pref").edit().putLong("still_time", stillSince - 3660000L).commit();
        LocationClient.deliverLocation(fix(12.97, 77.59));
        AndroidSystem.runStartedServices();
        // The first fix after an hour still keeps 900000 ms. The slowdown applies from the next
        // fix.
        assertEquals(900000L, NotiphiSession.mLocationRequest.getInterval());
        LocationClient.deliverLocation(fix(12.97, 77.59));
        AndroidSystem.runStartedServices();
        // Hourly: 3600000 ms.
        assertEquals(3600000L, NotiphiSession.mLocationRequest.getInterval());
        assertFalse(prefs("flags").getBoolean("csc", true));

        assertTrue(ActivityRecognitionClient.deliverActivity(DetectedActivity.ON_FOOT, 70));
        AndroidSystem.runStartedServices();
        // Movement at 70 confidence brings back 900000 ms and records the activity.
        assertEquals(900000L, NotiphiSession.mLocationRequest.getInterval());
        assertEquals("on_foot", prefs("activity_pref").getString("act", null));
    }
}
