package com.bravovel.notifypassive.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.bravovel.notifypassive.NotiphiSession;
import com.bravovel.notifypassive.UninstallSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AndroidSystem;
import standin.StubBackend;

/**
 * Starts the library as a host app does, with Robolectric as the host and the stand-ins of stubs/
 * as the backend and the device: the host's first activity calls both inits, the device hands in
 * one location fix, the system runs the services that the library started, and every request that
 * reached the stand-in backend is printed. Not a test: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {

    @Test
    public void startAsHostApp() throws Exception {
        StubBackend.start();
        StubBackend.answer("/apiv1.9/sync-cluster/", "{\"count\": 1, \"cluster_list\": [{\"id\": 7,"
                + " \"latitude\": 12.9716, \"longitude\": 77.5946, \"radius\": 50, \"ts\": \"1700000000\"}]}");
        AndroidSystem.runAsyncTasksInline();
        Application app = RuntimeEnvironment.getApplication();

        UninstallSession.init(app, 1);
        NotiphiSession.init(app, 1);

        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(12.9716);
        fix.setLongitude(77.5946);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        AndroidSystem.runStartedServices();

        for (StubBackend.Request request : StubBackend.requests()) {
            System.out.println("backend received: " + request);
        }
    }
}
