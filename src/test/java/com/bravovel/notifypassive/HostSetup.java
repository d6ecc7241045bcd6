package com.bravovel.notifypassive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.bravovel.notifypassive.segmentIO.UninstallAnalytics;
import com.bravovel.notifypassive.utils.ClusterSyncer;
import com.bravovel.notifypassive.utils.Constants;
import com.bravovel.notifypassive.utils.NotiphiUtility;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.LocationClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import standin.AndroidSystem;
import standin.StubBackend;

/**
 * The host of every test: a fresh app on a device with storage and network, the stand-in backend
 * with no requests yet, and the library's process-wide state as a new process has it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostSetup {

    protected Application app;

    @Before
    public void startHost() throws Exception {
        // Robolectric gives each test a new Application.
        app = RuntimeEnvironment.getApplication();
        StubBackend.start();
        // AsyncTasks finish inside the call that starts them, so results are there before the next
        // line.
        AndroidSystem.runAsyncTasksInline();
        // Mounted, so code that checks for external storage writes its files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // Statics survive from one test to the next in the same process. Each is put back to its
        // value in a new process, so no singleton, client or request from an earlier test leaks
        // in.
        setStatic(UninstallSession.class, "mSessionInstance", null);
        setStatic(NotiphiSession.class, "mSessionInstance", null);
        setStatic(NotiphiSession.class, "mLocationClient", null);
        setStatic(NotiphiSession.class, "mLocationRequest", null);
        setStatic(NotiphiSession.class, "userTapped", false);
        setStatic(NewApiClusterSyncer.class, "clusterSyncInstance", null);
        setStatic(ClusterSyncer.class, "clusterSyncInstance", null);
        setStatic(UninstallAnalytics.class, "singleton", null);
        setStatic(NotiphiUtility.class, "mContext", null);
        // Reset because a test may turn it off.
        setStatic(Constants.class, "ENABLE_FETCHING_EMAILID", true);
        // Play services are absent unless a test sets them.
        setStatic(GooglePlayServicesUtil.class, "installed", false);
        setStatic(AdvertisingIdClient.class, "deviceInfo", null);
        setStatic(LocationClient.class, "sLastLocation", null);
        setStatic(ActivityRecognitionClient.class, "sUpdatesIntent", null);
        ((Collection<?>) getStatic(LocationClient.class, "sListeners")).clear();
        ((Map<?, ?>) getStatic(LocationClient.class, "sGeofences")).clear();
    }

    private static Field staticField(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        // The fields are private, so they are made accessible first.
        field.setAccessible(true);
        return field;
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        // The target is null because the fields are static.
        staticField(owner, name).set(null, value);
    }

    private static Object getStatic(Class<?> owner, String name) throws Exception {
        return staticField(owner, name).get(null);
    }

    /** Runs what waits on the main looper, such as AsyncTask results and Play services answers. */
    protected static void idle() {
        // Runs tasks already queued and tasks they post while idling.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Location fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // 20 m accuracy, stamped now so the fix counts as fresh.
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    /** The device's network provider reports this fix. */
    protected void simulateFix(Location fix) {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Enables the network provider, then reports the fix to its listeners.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(fix);
    }

    protected void setOnline(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        NetworkInfo.DetailedState detail = online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        // Mobile and wifi get the same state, so the result holds whichever network type the code
        // checks.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_MOBILE, 0, true, state));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    protected SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** A file of the library's data folder on external storage. */
    protected File dataFile(String suffix) {
        // No separator: "events.txt" gives "<package>events.txt".
        return new File(new File(Environment.getExternalStorageDirectory(), "capiencedata"), app.getPackageName() + suffix);
    }

    protected String read(File file) throws Exception {
        // A missing file reads as "", so an empty result covers both absent and emptied files.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
    }

    /** The one request whose path ends so. */
    protected static StubBackend.Request only(String pathEnd) {
        List<StubBackend.Request> requests = StubBackend.requests(pathEnd);
        // On failure, the message lists the requests actually seen.
        assertEquals("requests to " + pathEnd + ": " + requests, 1, requests.size());
        return requests.get(0);
    }

    protected static JSONObject json(StubBackend.Request request) throws Exception {
        return new JSONObject(request.body);
    }

    protected NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
