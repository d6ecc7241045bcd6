/*
 * Builds one promotional notification and posts it through the system notification service. The
 * constructor does all the work: it turns the URL into a view intent and picks icons (the caller's
 * bitmap, or a drawable named in the host app). It then assembles a notification that is kept for
 * later. display() only posts that prebuilt notification, so it can be called repeatedly without
 * rebuilding.
 */
package com.bravovel.notifypassive.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class PromoNotificationGenerator {
    private static final String TAG = "PromoNotificationGenerator";

    private Context mContext;
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mNotificationBuilder;
    private Notification mNotification;

    public PromoNotificationGenerator(Context context, String notificationTitle, String notificationURL, String notificationContent, int promoID, Bitmap bitmap) {
        mContext = context;

        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent promoIntent = new Intent(Intent.ACTION_VIEW);
        promoIntent.setData(Uri.parse(notificationURL));
        // Request code 0 with FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent and
        // updates its extras, rather than creating a second one.
        PendingIntent promoPendingIntent = PendingIntent.getActivity(context, 0, promoIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        int smallNotificationIcon;

        Resources res = context.getResources();
        // The icon is resolved by name in the host app's package at runtime, so the embedding app
        // must ship a drawable with this name.
        smallNotificationIcon = res.getIdentifier("notiphi_notification_icon", "drawable", context.getPackageName());

        Bitmap notificationIcon;
        // Without a caller bitmap, the same drawable serves as the large icon; the cast requires
        // it to be a bitmap image.
        if(bitmap == null){
            Drawable d = res.getDrawable(res.getIdentifier("notiphi_notification_icon", "drawable", context.getPackageName()));
            notificationIcon = ((BitmapDrawable)d).getBitmap();
        }
        else notificationIcon = bitmap;

        mNotificationBuilder = new NotificationCompat.Builder(context);
        // Tapping the notification opens the URL and also dismisses it.
        mNotificationBuilder.setAutoCancel(true);
        mNotificationBuilder.setContentTitle(notificationTitle);
        mNotificationBuilder.setContentText(notificationContent);
        mNotificationBuilder.setContentIntent(promoPendingIntent);
        mNotificationBuilder.setSmallIcon(smallNotificationIcon);
        mNotificationBuilder.setLargeIcon(notificationIcon);

        mNotification = mNotificationBuilder.build();

    }

    public void display() {
        // The fixed ID 1 means each call replaces any notification this app posted earlier with
        // that ID, so at most one promo shows at a time.
        mNotificationManager.notify(1, mNotification);
        Log.d(TAG,"Notification Displayed!!");
    }
}
