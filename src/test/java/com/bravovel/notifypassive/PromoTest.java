package com.bravovel.notifypassive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;

import com.bravovel.notifypassive.utils.HashUtil;
import com.bravovel.notifypassive.utils.NotiphiHttpClient;
import com.bravovel.notifypassive.utils.NotiphiPromotion;
import com.bravovel.notifypassive.utils.NotiphiUtility;

import org.json.JSONObject;
import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import standin.AndroidSystem;
import standin.StubBackend;

public class PromoTest extends HostSetup {

    private Notification promo(int id, String url, String normalStyle, String expandedStyle, String payload) {
        // One 8x8 bitmap serves as both images.
        Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        new PromoNotificationGenerator(app, "Coffee", url, "Two for one", id, image, image, "More", normalStyle,
                expandedStyle, "banners/sale.png", payload).display();
        // Looked up under the id it was posted with.
        return shadowOf(notifications()).getNotification(id);
    }

    private int layout(String name) {
        return app.getResources().getIdentifier(name, "layout", app.getPackageName());
    }

    @Test
    public void aTappedPromoOpensItsUrlOrActivityAndADismissedOneIsReported() throws Exception {
        Notification web = promo(41, "http://shop.example/coffee", "default", "none", "");
        // A url naming an activity class opens that activity. The payload goes with it as
        // client_data.
        Notification activity = promo(42, PromoDisplay.class.getName(), "default", "none", "{\"k\": 1}");
        web.contentIntent.send();
        // The delete intent is a dismissal and is reported as discarded.
        web.deleteIntent.send();
        AndroidSystem.runStartedServices();
        assertEquals(Uri.parse("http://shop.example/coffee"), shadowOf(app).getNextStartedActivity().getData());
        activity.contentIntent.send();
        AndroidSystem.runStartedServices();

        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(PromoDisplay.class.getName(), screen.getComponent().getClassName());
        assertEquals("{\"k\": 1}", screen.getStringExtra("client_data"));
        List<StubBackend.Request> clicks = StubBackend.requests("/apiv1.9/notification-clicked/");
        assertEquals("api.service.example", clicks.get(0).host);
        // Clicks are reported in the order they were tapped, under their own ids.
        assertEquals(Arrays.asList("41", "42"), Arrays.asList(clicks.get(0).params().get("notid"), clicks.get(1).params().get("notid")));
        assertEquals("41", only("/apiv1.9/noti_discarded/").params().get("notid"));
    }

    @Test
    public void eachPromoStyleGetsItsLayoutAndTheBannerIsFetchedOnce() throws Exception {
        byte[] icon = Files.readAllBytes(Paths.get("res/drawable/notiphi_notification_icon.png"));
        StubBackend.answer("/uploaded/banners/sale.png", 200, "image/png", icon);
        String[][] normal = {{"without_logo", "custom_notification_without_logo"},
                {"continuous_line", "custom_notification_only_text"},
                {"logo_with_continuous_line", "custom_notification_image_text_horizontal"},
                {"banner_image", "custom_notification_three"}, {"banner_image", "custom_notification_three"}};
        for (int i = 0; i < normal.length; i++) {
            // Ids 0 to 4. Each display's collapsed layout is checked.
            assertEquals(layout(normal[i][1]), promo(i, "http://shop.example", normal[i][0], "none", "").contentView.getLayoutId());
        }
        String[][] expanded = {{"flowing_text", "custom_notification_only_big_text"}, {"image", "custom_notification_one"},
                {"text_with_image", "custom_notification_text_with_image"}};
        for (int i = 0; i < expanded.length; i++) {
            // Ids from 10, kept apart from the collapsed-style ones.
            Notification notification = promo(10 + i, "http://shop.example", "default", expanded[i][0], "");
            assertEquals(layout(expanded[i][1]), notification.bigContentView.getLayoutId());
        }
        // Two banner displays, one fetch.
        assertEquals("www.promo-media.example", only("/uploaded/banners/sale.png").host);

        // Banners whose names differ in capitals are cached apart
        StubBackend.answer("/uploaded/banners/SALE.png", 200, "image/png", icon);
        for (String banner : new String[] {"banners/SALE.png", "banners/NEW.png"}) {
            // Null images and a reused id still show the banner style.
            new PromoNotificationGenerator(app, "Coffee", "http://shop.example", "Two for one", 20, null, null, null,
                    "banner_image", "none", banner, "").display();
        }
        // NEW.png has no answer set, yet it is requested once.
        assertEquals(1, StubBackend.requests("/uploaded/banners/NEW.png").size());
    }

    @Test
    public void aClickIsReportedOnlyWithANotificationId() throws Exception {
        // Without notification_id, nothing is reported. Only the call with 41 sends a click.
        NotiphiUtility.informNotificationClicked(new Intent());
        NotiphiUtility.informNotificationClicked(new Intent().putExtra("notification_id", 41));
        // The report is sent off the calling thread, so the test waits for it.
        AndroidSystem.idleUntil(() -> !StubBackend.requests("/apiv1.9/notification-clicked/").isEmpty());
        StubBackend.Request click = only("/apiv1.9/notification-clicked/");
        assertEquals("www.pushbackend.example", click.host);
        assertEquals("41", click.params().get("notid"));
    }

    @Test
    public void referrerPairsAreStoredAsAnEventAndSentAsTheInstallSource() throws Exception {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=news%20letter&utm_medium=email&orphan&utm_term=50%off"));
        idle();
        JSONObject event = new JSONObject(read(dataFile("events.txt")).trim());
        assertEquals("news letter", event.getString("utm_source"));
        assertEquals("email", event.getString("utm_medium"));
        assertFalse(event.has("orphan") || event.has("utm_term"));

        JSONObject source = json(only("/api/v1/clients/sync-download-source")).getJSONObject("source");
        assertEquals(Arrays.asList("news letter", "email", false),
                Arrays.asList(source.getString("utm_source"), source.getString("utm_medium"), source.has("orphan")));
        // Set once the source has been sent.
        assertTrue(prefs("notiphi_prefs").getBoolean("install_referrer_status", false));
    }

    @Test
    public void aPromotionComesBackWholeFromAParcel() {
        Parcel parcel = Parcel.obtain();
        new NotiphiPromotion(41, "Coffee", "http://shop.example", "MG Road", "logo.png", "Two for one", true).writeToParcel(parcel, 0);
        // Rewound so reading starts at the first field written.
        parcel.setDataPosition(0);
        NotiphiPromotion copy = NotiphiPromotion.CREATOR.createFromParcel(parcel);
        assertEquals(Arrays.asList(41, "Coffee", "http://shop.example", "MG Road", "logo.png", "Two for one", true),
                Arrays.asList(copy.getPromotionId(), copy.getPromoTitle(), copy.getPromoUrl(), copy.getPromoOutletAddress(),
                        copy.getPromoCompanyLogoLink(), copy.getPromoContent(), copy.isPromoEnabled()));
    }

    @Test
    public void theHttpClientSendsEachCallToItsPath() {
        // The last byte picks the call: 1 to 7 map in order onto the seven paths checked below.
        List<NotiphiHttpClient> calls = Arrays.asList(new NotiphiHttpClient(app, "reg-1", "t", (byte) 1),
                new NotiphiHttpClient(app, "t", (byte) 2), new NotiphiHttpClient(app, 12.5, 77.25, 3, "t", (byte) 3),
                new NotiphiHttpClient(app, 12.5, 77.25, "7", "t", (byte) 4),
                new NotiphiHttpClient(app, 12.5, 77.25, "7", "t", (byte) 5), new NotiphiHttpClient(app, 41, "t", (byte) 6),
                new NotiphiHttpClient(app, 9422, "t", (byte) 7));
        List<String> sent = new ArrayList<>();
        for (NotiphiHttpClient call : calls) {
            // The stub answers these paths with nothing, so each response reads "".
            assertEquals("", call.notiphiHttpResponse());
            // Each call adds exactly one request, so the count so far indexes the new one.
            StubBackend.Request request = StubBackend.requests().get(sent.size());
            sent.add(request.method + " " + request.host + request.path);
        }
        assertEquals(Arrays.asList("POST www.api-host.example/apiv1.9/inform-c2dm/", "POST www.api-host.example/apiv1.9/register-user/",
                "POST www.api-host.example/apiv1.9/sync-cluster/", "POST www.api-host.example/apiv1.9/cluster-entered/",
                "GET www.api-host.example/apiv1.9/cluster-exited/", "POST www.api-host.example/apiv1.9/noti_discarded/",
                "POST www.api-host.example/apiv1.9/notification-clicked/"), sent);
        List<StubBackend.Request> requests = StubBackend.requests();
        assertEquals("reg-1", requests.get(0).params().get("c2dmid"));
        assertEquals("3", requests.get(2).params().get("from"));
        assertEquals("7", requests.get(4).params().get("id"));
        assertEquals("41", requests.get(5).params().get("notid"));
        HashMap<String, String> clicked = new HashMap<>(requests.get(6).params());
        assertEquals("9422", clicked.get("notid"));
        // The hash covers the other params, so it is removed before they are hashed again.
        assertEquals(clicked.remove("hash"), HashUtil.generateHash(app, clicked));
    }

    @Test
    public void theUtilsPromoNotificationOpensItsUrl() {
        new com.bravovel.notifypassive.utils.PromoNotificationGenerator(app, "Coffee", "http://shop.example/coffee",
                "Two for one", 41, null).display();
        // This generator posts under id 1, not under the promo's 41.
        Notification notification = shadowOf(notifications()).getNotification(1);
        // A large icon is set even with no image passed.
        assertNotNull(notification.getLargeIcon());
        assertEquals(Uri.parse("http://shop.example/coffee"),
                shadowOf(notification.contentIntent).getSavedIntent().getData());
    }
}
