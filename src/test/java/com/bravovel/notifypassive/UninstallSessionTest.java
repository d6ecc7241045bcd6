package com.bravovel.notifypassive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Base64;

import com.bravovel.notifypassive.segmentIO.Properties;
import com.bravovel.notifypassive.segmentIO.UninstallAnalytics;
import com.bravovel.notifypassive.utils.PushTokenCallback;
import com.bravovel.notifypassive.utils.UninstallTokenRegistration;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import standin.AndroidSystem;
import standin.StubBackend;

public class UninstallSessionTest extends HostSetup {

    @Test
    public void firstRunRegistersTheUserOnceRegistersWithGcmAndSendsTheHeartbeat() throws Exception {
        simulateFix(fix(12.5, 77.25));
        StubBackend.answer("/apiv1.9/register-user/", 500, "application/json", new byte[0]);
        UninstallSession.init(app, 1);
        assertFalse(prefs("notiphi_prefs").getBoolean("first_run_done", false));
        StubBackend.answer("/apiv1.9/register-user/", "{}");
        UninstallSession.init(app, 1);
        UninstallSession.init(app, 1);
        List<Intent> gcmRequests = AndroidSystem.runStartedServices();

        List<StubBackend.Request> registrations = StubBackend.requests("/apiv1.9/register-user/");
        assertEquals(2, registrations.size());
        Map<String, String> registration = new TreeMap<>(registrations.get(1).params());
        assertEquals("YOUR_APP_TOKEN", registration.get("apptoken"));
        assertEquals("android", registration.get("os"));
        String hash = registration.remove("hash");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("YOUR_APP_SECRETYOUR_SYS_SECRET".getBytes("UTF-8"), "HmacSHA1"));
        String signed = String.join("", registration.values());
        assertEquals(Base64.encodeToString(mac.doFinal(signed.getBytes("UTF-8")), Base64.NO_WRAP), hash);
        assertTrue(prefs("notiphi_prefs").getBoolean("first_run_done", false));

        assertEquals("com.google.android.c2dm.intent.REGISTER", gcmRequests.get(0).getAction());
        assertEquals("YOUR_VENDOR_GCM_SENDER_ID,YOUR_GCM_SENDER_ID", gcmRequests.get(0).getStringExtra("sender"));
        assertTrue(StubBackend.requests("/api/v1/clients/heartbeat").get(0).secure);
        JSONObject heartbeat = json(StubBackend.requests("/api/v1/clients/heartbeat").get(0));
        assertEquals(12.5, heartbeat.getDouble("lat"), 0);
        assertEquals(77.25, heartbeat.getDouble("long"), 0);
        assertEquals("1", heartbeat.getString("source"));
    }

    @Test
    public void laterRunsSendTheAdvertisingIdUntilAcceptedAndThenOnlyWhenItChanges() throws Exception {
        prefs("notiphi_prefs").edit().putBoolean("first_run_done", true).commit();
        GooglePlayServicesUtil.installed = true;
        AdvertisingIdClient.deviceInfo = new AdvertisingIdClient.Info("ad-1", false);
        StubBackend.answer("/api/v1/clients/user-data", 500, "application/json", new byte[0]);
        UninstallSession.init(app, 2);
        idle();
        StubBackend.answer("/api/v1/clients/user-data", "{}");
        UninstallSession.init(app, 2);
        idle();
        UninstallSession.init(app, 2);
        idle();
        AdvertisingIdClient.deviceInfo = new AdvertisingIdClient.Info("ad-1", true);
        UninstallSession.init(app, 2);
        idle();

        List<StubBackend.Request> uploads = StubBackend.requests("/api/v1/clients/user-data");
        assertEquals(3, uploads.size());
        assertEquals("sdk-backend.example", uploads.get(0).host);
        assertEquals("ad-1", json(uploads.get(1)).getString("advertisingId"));
        assertFalse(json(uploads.get(1)).getBoolean("adTrackingEnabled"));
        assertTrue(json(uploads.get(2)).getBoolean("adTrackingEnabled"));
        assertTrue(StubBackend.requests("/register-user/").isEmpty());
    }

    @Test
    public void fromWhereTwoSkipsGcmThreeSkipsTheHeartbeatAndNoContextDoesNothing() throws Exception {
        UninstallSession.init(null, 1);
        assertTrue(AndroidSystem.runStartedServices().isEmpty());
        assertTrue(StubBackend.requests().isEmpty());

        UninstallSession.init(app, 2);
        assertTrue(AndroidSystem.runStartedServices().isEmpty());
        assertEquals("2", json(only("/api/v1/clients/heartbeat")).getString("source"));

        UninstallSession.init(app, 3);
        assertEquals(1, AndroidSystem.runStartedServices().size());
        assertEquals(1, StubBackend.requests("/api/v1/clients/heartbeat").size());
    }

    @Test
    public void trackedEventsGoUpOnlyWhenTheAppIsInTheBackground() throws Exception {
        UninstallSession.init(app, 3);
        StubBackend.answer("/apiv1.9/capture-app-event/", 500, "application/json", new byte[0]);
        UninstallAnalytics.with(app).track("Opened", new Properties().putValue("screen", "home"));
        UninstallAnalytics.with(app).track("Closed", new Properties().putValue("after", 30));

        UninstallSession.checkBackGround();
        idle();
        assertTrue(StubBackend.requests("/capture-app-event/").isEmpty());

        ActivityManager.RunningAppProcessInfo process =
                new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        UninstallSession.checkBackGround();
        idle();
        // The refused upload keeps the events for the next one
        assertEquals(2, read(dataFile("events.txt")).split("\n").length);
        StubBackend.answer("/apiv1.9/capture-app-event/", "{\"result\": true}");
        UninstallSession.checkBackGround();
        idle();

        List<StubBackend.Request> uploads = StubBackend.requests("/apiv1.9/capture-app-event/");
        assertEquals(2, uploads.size());
        StubBackend.Request upload = uploads.get(1);
        assertEquals("www.pushbackend.example", upload.host);
        assertTrue(upload.secure);
        JSONArray events = new JSONArray(upload.params().get("events"));
        assertEquals(2, events.length());
        assertEquals("Opened", events.getJSONObject(0).getString("event"));
        assertEquals("home", events.getJSONObject(0).getJSONObject("properties").getString("screen"));
        assertEquals(30, events.getJSONObject(1).getJSONObject("properties").getInt("after"));
        assertEquals("", read(dataFile("events.txt")));
    }

    @Test
    public void accountEmailsGoInThePhoneDetailsOnlyWhileFetchingIsOn() throws Exception {
        shadowOf(AccountManager.get(app)).addAccount(new Account("user@example.com", "com.google"));
        shadowOf(AccountManager.get(app)).addAccount(new Account("Work phone", "com.example"));
        UninstallSession.fetchEmailId(true);
        UninstallSession.init(app, 2);
        UninstallSession.fetchEmailId(false);
        UninstallSession.init(app, 2);

        List<StubBackend.Request> heartbeats = StubBackend.requests("/api/v1/clients/heartbeat");
        assertEquals("[\"user@example.com\"]",
                json(heartbeats.get(0)).getJSONObject("cell_details").getJSONArray("emails").toString());
        assertFalse(json(heartbeats.get(1)).getJSONObject("cell_details").has("emails"));
    }

    @Test
    public void pushTokenRegistrationCallsBackWithTheServersAnswer() throws Exception {
        final List<String> results = new ArrayList<>();
        PushTokenCallback callback = new PushTokenCallback() {
            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onFailure() {
                results.add("failure");
            }
        };
        UninstallTokenRegistration.registerPushToken(app, "token-1", callback);
        idle();
        StubBackend.answer("/api/v1/clients/sync-token", 500, "application/json", new byte[0]);
        UninstallTokenRegistration.registerPushToken(app, "token-2", callback);
        idle();
        UninstallTokenRegistration.registerPushToken(app, " ", callback);
        idle();

        assertEquals(Arrays.asList("success", "failure", "failure"), results);
        List<StubBackend.Request> sent = StubBackend.requests("/api/v1/clients/sync-token");
        assertEquals(2, sent.size());
        assertEquals("sdk-server.example", sent.get(0).host);
        assertEquals("token-1", json(sent.get(0)).getString("push_token"));
    }

    @Test
    public void adIdClassSendsTheIdOnlyWhenPlayServicesAnswers() throws Exception {
        AdvertisingIdClient.deviceInfo = new AdvertisingIdClient.Info("ad-9", false);
        new AdIDClass(app).sendAdvertisingID();
        idle();
        assertTrue(StubBackend.requests("/user-data").isEmpty());

        GooglePlayServicesUtil.installed = true;
        new AdIDClass(app).sendAdvertisingID();
        idle();
        assertEquals("ad-9", json(only("/api/v1/clients/user-data")).getString("advertisingId"));
        assertTrue(prefs("gcm_pref").getBoolean("ad_id_pref", false));
    }
}
