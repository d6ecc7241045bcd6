package com.bravovel.notifypassive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.bravovel.notifypassive.utils.NotiphiWebView;
import com.bravovel.notifypassive.utils.UrlImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.file.Files;
import java.nio.file.Paths;

import standin.AndroidSystem;
import standin.StubBackend;

public class ScreensTest extends HostSetup {

    private static WebView contentWebView(NotifyPromoDisplay screen) {
        return (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void thePromoPageLoadsOnlyWebUrls() {
        NotifyPromoDisplay web = Robolectric.buildActivity(NotifyPromoDisplay.class,
                new Intent().putExtra("url", "HTTPS://shop.example/coffee")).create().get();
        assertEquals("HTTPS://shop.example/coffee", shadowOf(contentWebView(web)).getLastLoadedUrl());
        assertFalse(web.isFinishing());

        NotifyPromoDisplay file = Robolectric.buildActivity(NotifyPromoDisplay.class,
                new Intent().putExtra("url", "file:///sdcard/promo.html")).create().get();
        assertTrue(file.isFinishing());
        assertEquals(null, shadowOf(contentWebView(file)).getLastLoadedUrl());
    }

    @Test
    public void userSettingsShowTheFetchedMaximumAndPostOnlyANumber() throws Exception {
        StubBackend.answer("/outlet-form/user-settings/", "{\"max_nots\": 5}");
        NotifyUserSettings screen = Robolectric.buildActivity(NotifyUserSettings.class).create().start().get();
        EditText maximum = screen.findViewById(R.id.max_notifications);
        AndroidSystem.idleUntil(() -> "5".equals(maximum.getText().toString()));
        assertEquals("ts=&hash=&uuid=device-1", only("/outlet-form/user-settings/").query);

        maximum.setText("");
        screen.findViewById(R.id.submit_user_changes).performClick();
        maximum.setText("many");
        screen.findViewById(R.id.submit_user_changes).performClick();
        maximum.setText("12");
        screen.findViewById(R.id.submit_user_changes).performClick();
        AndroidSystem.idleUntil(() -> StubBackend.requests().size() == 2);
        StubBackend.Request post = StubBackend.requests().get(1);
        assertEquals("POST /outlet-form/user-settings/", post.method + " " + post.path);
        assertEquals("12", post.params().get("maxnot"));
    }

    @Test
    public void promoDetailsAreFetchedByIdAndAMissingIdCloses() throws Exception {
        StubBackend.answer("/outlet-form/notification-clicked/",
                "{\"title\": \"Coffee\", \"content\": \"Two for one\", \"latitude\": 12.5, \"longitude\": 77.25}");
        PromoDisplay screen = Robolectric.buildActivity(PromoDisplay.class, new Intent().putExtra("promo_id", 41))
                .create().start().get();
        TextView title = screen.findViewById(R.id.display_promo_title);
        AndroidSystem.idleUntil(() -> "Coffee".equals(title.getText().toString()));
        assertEquals("77.25", ((TextView) screen.findViewById(R.id.display_promo_longitude)).getText().toString());
        assertEquals("ts=&hash=&notid=41", only("/outlet-form/notification-clicked/").query);

        assertTrue(Robolectric.buildActivity(PromoDisplay.class).create().get().isFinishing());
    }

    @Test
    public void theWebViewScreenLoadsItsUrlAndTheUrlImageViewShowsItsImage() throws Exception {
        NotiphiWebView screen = Robolectric.buildActivity(NotiphiWebView.class,
                new Intent().putExtra("url", "http://shop.example/")).create().get();
        WebView page = screen.findViewById(screen.getResources().getIdentifier("notiphi_web_view", "id", app.getPackageName()));
        assertEquals("http://shop.example/", shadowOf(page).getLastLoadedUrl());

        StubBackend.answer("/banners/logo.png", 200, "application/octet-stream",
                Files.readAllBytes(Paths.get("res/drawable/notiphi_notification_icon.png")));
        UrlImageView image = new UrlImageView(app);
        image.setImageDrawable("http://www.promo-media.example/banners/logo.png");
        AndroidSystem.idleUntil(() -> image.getChildAt(0).getVisibility() == View.VISIBLE);
    }
}
