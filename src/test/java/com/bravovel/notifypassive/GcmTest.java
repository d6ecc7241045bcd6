package com.bravovel.notifypassive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import com.bravovel.notifypassive.utils.NotiphiUtility;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import standin.AndroidSystem;
import standin.StubBackend;

public class GcmTest extends HostSetup {

    /** A GCM message as the device hands it in; no data means not for this library. */
    private Intent gcmMessage(String data) {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // Only a message with data carries the is_notiphi flag; one without data has just a
        // foreign sender.
        return data == null ? message.putExtra("from", "other") : message.putExtra("is_notiphi", "1").putExtra("data", data);
    }

    /** Both GCM receivers get each message, as on a device. */
    private void send(String data) {
        // The package name goes in as the category, as on delivered GCM broadcasts.
        app.sendBroadcast(gcmMessage(data).addCategory(app.getPackageName()));
    }

    private String notificationText(int id) {
        return shadowOf(notifications()).getNotification(id).extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void aRegistrationIdIsStoredAndSentToTheServer() throws Exception {
        // A 500 makes the first user registration fail, so first_run_done stays unset at the later
        // check.
        StubBackend.answer("/apiv1.9/register-user/", 500, "application/json", new byte[0]);
        NotiphiUtility.initializeContext(app);
        NotiphiUtility.registerApp(app);
        List<Intent> asked = AndroidSystem.runStartedServices();
        // Registration goes to the Google services framework package.
        assertEquals("com.google.android.gsf", asked.get(0).getPackage());

        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION")
                .addCategory(app.getPackageName()).putExtra("registration_id", "reg-1"));
        // Runs what the registration broadcast started, which is where inform and register happen.
        AndroidSystem.runStartedServices();

        StubBackend.Request inform = only("/apiv1.9/inform-c2dm/");
        assertEquals("api.service.example", inform.host);
        assertEquals("reg-1", inform.params().get("c2dmid"));
        assertEquals("android", only("/apiv1.9/register-user/").params().get("os"));
        assertEquals("reg-1", json(only("/api/v1/clients/sync-token")).getString("push_token"));
        assertEquals("reg-1", GCMRegistrar.getRegistrationId(app));
        assertFalse(prefs("notiphi_prefs").getBoolean("first_run_done", false));

        // The failed registration is tried again with the next inform, and only until it goes through
        StubBackend.answer("/apiv1.9/register-user/", "{}");
        NotiphiUtility.registerApp(app);
        // With an id already stored, registerApp starts no service.
        assertTrue(AndroidSystem.runStartedServices().isEmpty());
        NotiphiUtility.registerApp(app);
        AndroidSystem.runStartedServices();
        // Three informs: one for the new id and one for each later registerApp. Two registrations:
        // the failed one and the one retry. Once that succeeds, no further registration is sent.
        assertEquals(3, StubBackend.requests("/apiv1.9/inform-c2dm/").size());
        assertEquals(2, StubBackend.requests("/apiv1.9/register-user/").size());
    }

    @Test
    public void oldLibraryMessagesCheckInShowChangeTheSyncAndSync() throws Exception {
        StubBackend.answer("/apiv1.9/cluster-entered/", NotiphiSessionTest.PROMO);
        NotiphiSession.init(app, 3);
        simulateFix(fix(12.97, 77.59));
        AndroidSystem.runStartedServices();
        send("{\"action\": \"cluster_checkin\", \"cluster_id\": 7}");
        send("{\"action\": \"message\", \"message\": \"Hello\"}");
        // A message not for the library shows nothing, so only two notifications stand.
        send(null);
        AndroidSystem.runStartedServices();
        assertEquals("7", only("/apiv1.9/cluster-entered/").params().get("id"));
        assertEquals("Hello", notificationText(0));
        // A promo is posted under its offer id, 41. A plain message uses id 0.
        assertEquals("Two for one", notificationText(41));
        assertEquals(2, shadowOf(notifications()).size());

        // With Play services on, change_sync is applied to the location request.
        GooglePlayServicesUtil.installed = true;
        send("{\"action\": \"change_sync\", \"data\": {\"param\": {\"interval\": 60000,"
                + " \"fastest_interval\": 30000, \"displacement\": 10.5, \"allow_user\": false}}}");
        AndroidSystem.runStartedServices();
        assertEquals(60000L, NotiphiSession.mLocationRequest.getInterval());
        // allow_user false is stored as user_flag.
        assertFalse(prefs("gcm_pref").getBoolean("user_flag", true));
        send("{\"action\": \"sync\"}");
        AndroidSystem.runStartedServices();
        // sync puts the interval back to 900000 ms, 15 minutes.
        assertEquals(900000L, NotiphiSession.mLocationRequest.getInterval());

        // Cleared so the promo seen next can only come from the second check-in.
        notifications().cancelAll();
        send("{\"action\": \"cluster_checkin\", \"cluster_id\": 24}");
        AndroidSystem.runStartedServices();
        // Because Play services are on now, this check-in goes the new location API way.
        assertTrue(prefs("notiphi_prefs").getBoolean("using_new_location_api", false));
        assertEquals("24", StubBackend.requests("/apiv1.9/cluster-entered/").get(1).params().get("id"));
        assertEquals("Two for one", notificationText(41));

        // The library's own GCMHelperService, built as the system builds a service
        Robolectric.buildIntentService(GCMHelperService.class, gcmMessage("{\"action\": \"message\", \"message\": \"Hi\"}"))
                .create().handleIntent();
        // Reuses id 0, replacing the earlier message.
        assertEquals("Hi", notificationText(0));
    }

    @Test
    public void playServicesMessagesAreTrackedAndShownSyncedOrDelayed() throws Exception {
        send("{\"action\": \"message\", \"message\": \"Hi\"}");
        send("{\"action\": \"delayed\", \"promo\": " + NotiphiSessionTest.PROMO + "}");
        send("{\"action\": \"sync\"}");
        send(null);
        AndroidSystem.runStartedServices();

        String[] events = read(dataFile("events.txt")).split("\n");
        // One line per message, including the one not for the library: four sends, four lines.
        assertEquals(4, events.length);
        assertTrue(events[1].contains("\"event\":\"RemoteNotification\"") && events[1].contains("delayed"));
        assertEquals("Hi", notificationText(0));
        assertEquals("Two for one", notificationText(41));
        // The sync message sends a heartbeat.
        assertEquals("2", json(only("/api/v1/clients/heartbeat")).getString("source"));
        // Handling messages adds no user registration beyond the one.
        assertEquals(1, StubBackend.requests("/apiv1.9/register-user/").size());
    }

    /** A host app's own GCM service, built on the library's base service. */
    public static class HostGcmService extends com.bravovel.notifypassive.services.GCMHelperService {
        public HostGcmService() {
            // The sender id goes to the base service.
            super("host-sender");
        }

        /**
         * Gives the test access to the protected onHandleIntent.
         */
        void handle(Intent message) {
            onHandleIntent(message);
        }
    }

    /** As the system runs it: on the service's worker thread, whose looper ends with the message. */
    private void runHostService(String data) throws InterruptedException {
        HostGcmService service = Robolectric.buildIntentService(HostGcmService.class).create().get();
        Thread worker = new Thread(() -> {
            // The worker gets a looper that is never looped. Anything posted to it is lost when
            // the thread ends, as on a finished service thread.
            Looper.prepare();
            service.handle(gcmMessage(data));
        });
        worker.start();
        // Waits until the message is handled before anything is asserted.
        worker.join();
    }

    @Test
    public void aHostsGcmServiceShowsMessagesWithTheCachedLogoAndDelayedPromosAndStartsTheRest() throws Exception {
        byte[] logo = Files.readAllBytes(Paths.get("res/drawable/notiphi_notification_icon.png"));
        StubBackend.answer("/uploaded/offer_images/app_logo.png", 200, "image/png", logo);
        StubBackend.answer("/uploaded/offer_images/coffee.png", 200, "image/png", logo);
        runHostService("{\"action\": \"message\", \"message\": \"Hello\"}");
        // The first message waits on the logo download, so the test waits for the notification.
        AndroidSystem.idleUntil(() -> shadowOf(notifications()).size() == 1);
        runHostService("{\"action\": \"message\", \"message\": \"Again\"}");
        assertEquals("Again", notificationText(0));
        // The second message uses the cached logo: one fetch for both.
        assertEquals(1, StubBackend.requests("/uploaded/offer_images/app_logo.png").size());
        assertEquals("www.promo-host.example", StubBackend.requests().get(0).host);

        runHostService("{\"action\": \"delayed\", \"promo\": " + NotiphiSessionTest.PROMO + "}");
        // The delayed promo is posted later, so the test waits for it.
        AndroidSystem.idleUntil(() -> shadowOf(notifications()).size() == 2);
        assertEquals("Two for one", notificationText(41));

        runHostService("{\"action\": \"sync\"}");
        runHostService("{\"action\": \"cluster_checkin\", \"cluster_id\": 7}");
        // sync and check-in are passed on as started services, in the order received.
        assertEquals("com.bravovel.notifypassive.INITIATE_CLUSTER_SYNC", shadowOf(app).getNextStartedService().getAction());
        Intent checkIn = shadowOf(app).getNextStartedService();
        assertEquals("com.bravovel.notifypassive.INFORM_ENTER_CLUSTER", checkIn.getAction());
        // The cluster id arrives as an int server_id. -1 shows it was missing.
        assertEquals(7, checkIn.getIntExtra("server_id", -1));
    }
}
