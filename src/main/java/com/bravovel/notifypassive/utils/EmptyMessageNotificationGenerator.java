package com.bravovel.notifypassive.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.NotificationCompat;

/**
 * A plain text notification from a GCM "message" action, with the given bitmap or the app's
 * notiphi_notification_icon as large icon.
 */
public class EmptyMessageNotificationGenerator {

	/**
	 * Every message uses ID 0, so a new one replaces any message notification still shown.
	 */
	private static final int MESSAGE_NOTIFICATION_ID = 0;

	private Context mContext;
	private NotificationCompat.Builder mNotificationBuilder;

	public EmptyMessageNotificationGenerator(Context context, String message, Bitmap bitmap) {
		mContext = context;
		Resources res = context.getResources();
		int smallNotificationIcon = res.getIdentifier("notiphi_notification_icon", "drawable", context.getPackageName());
		// Without a bitmap, the drawable must exist and be a BitmapDrawable: a missing resource
		// throws Resources.NotFoundException, and another drawable type throws ClassCastException.
		Bitmap largeIcon = bitmap != null ? bitmap : ((BitmapDrawable) res.getDrawable(smallNotificationIcon)).getBitmap();
		mNotificationBuilder = new NotificationCompat.Builder(context);
		// Tapping the notification dismisses it.
		mNotificationBuilder.setAutoCancel(true);
		mNotificationBuilder.setContentText(message);
		mNotificationBuilder.setTicker(message);
		mNotificationBuilder.setSmallIcon(smallNotificationIcon);
		mNotificationBuilder.setLargeIcon(largeIcon);
	}

	public void displayNotification() {
		NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(MESSAGE_NOTIFICATION_ID, mNotificationBuilder.build());
	}
}
