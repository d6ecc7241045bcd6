/*
 * Handles push messages from Google Cloud Messaging and the device's registration with it. Each
 * message carries a JSON string whose "action" picks what happens: cluster check-in and sync
 * requests are passed on as intents to NotiphiService, while "message" and "delayed" payloads
 * become notifications with a logo bitmap. The logo comes from the disk cache when present;
 * otherwise it is downloaded, stored in the cache and then read back. The cache field is set up in
 * onCreate and shared by every message and by download callbacks that finish after onMessage
 * returns. A new registration id is handed to GCMInformService.
 */
package com.bravovel.notifypassive.services;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.bravovel.notifypassive.PromoNotificationGenerator;
import com.bravovel.notifypassive.utils.DiskImageCache;
import com.bravovel.notifypassive.utils.EmptyMessageNotificationGenerator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * This is the Helper Service class responsible for handling the GCM messages
 * and the GCM registration. This is the base class for the Dev handled IntentService.
 * 
 *
 */
public class GCMHelperService extends GCMBaseIntentService {

	private static final String TAG = "GCMHelperService/GCMIntentService";
	
	public GCMHelperService(String gcmSenderId) {
		super(gcmSenderId);
	}
	
	/**
	 * Keyed by names from getKeyFromUrl, so two URLs whose file names reduce to the same letters
	 * and digits share one entry.
	 */
	private DiskImageCache cache;
	
	@Override
	public void onCreate() {
		super.onCreate();
		cache = new DiskImageCache(getApplicationContext());
	}

	@Override
	protected void onError(Context context, String errorString) {
		
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		
		// Any missing key or wrong type below throws JSONException, so the whole message is
		// dropped by the catch at the end.
		String payload = intent.getStringExtra("data");

		try {
			JSONObject gcmJSON = new JSONObject(payload);

			String gcmAction = gcmJSON.getString("action");
			
			
			// Actions other than the four handled here are ignored without any log.
			if(gcmAction.equals("cluster_checkin")) {
				
				// The cluster id must be an integer in the payload and is forwarded under the
				// extra name "server_id".
				int clusterID = gcmJSON.getInt("cluster_id");	
				Intent notifyServiceIntent = new Intent(context, NotiphiService.class);
				notifyServiceIntent.putExtra("server_id", clusterID);
				notifyServiceIntent.setAction("com.bravovel.notifypassive.INFORM_ENTER_CLUSTER");	
				context.startService(notifyServiceIntent);
				
			} else if(gcmAction.equals("message")) {
				
				final String dispMessage = gcmJSON.getString("message");
				// Plain messages always use this fixed logo, so their cache key is the same on
				// every message and only the first one downloads.
				final String messageLogo = "http://www.promo-host.example/uploaded/offer_images/app_logo.png";
				String key = getKeyFromUrl(messageLogo);
				
				if(key != null) {

					// On a cache hit the notification is shown at once on this thread; on a miss
					// it is shown later from the download callbacks.
					if(cache.containsKey(key)) { // Get bitmap from local cache
						EmptyMessageNotificationGenerator notGen = new EmptyMessageNotificationGenerator(
								context, dispMessage, cache.getBitmap(key));
						notGen.displayNotification();
					} else { // pull from web
						AsyncHttpClient client = new AsyncHttpClient();
						// The handler accepts only responses with these content types, and others
						// go to onFailure.
						String[] allowedContentTypes = new String[] { "image/png", "image/jpeg" };
						// The default logo is already an absolute URL
						String imageUrl = messageLogo;
						// The response handler answers on the looper of the thread that makes it. This
						// service's worker thread ends after the message, so the download starts from the
						// main thread.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								client.get(imageUrl, new BinaryHttpResponseHandler(allowedContentTypes) {

									@Override
									public void onSuccess(byte[] fileData) {
										// decodeByteArray returns null when the bytes are not an
										// image it can decode.
										Bitmap bitmap = BitmapFactory.decodeByteArray(fileData, 0, fileData.length);
										// The notification waits for the cache write and then
										// reads the bitmap back by the same key.
										cache.put(key, bitmap, new DiskImageCache.Callback(){
											@Override
											public void onAdded() {
												EmptyMessageNotificationGenerator notGen = new EmptyMessageNotificationGenerator(
														context, dispMessage, cache.getBitmap(key));
												notGen.displayNotification();
											}

											@Override
											public void onAddFailed() {
												// If the cache write fails, the message is still
												// shown, without a logo.
												EmptyMessageNotificationGenerator notGen = new EmptyMessageNotificationGenerator(
														context, dispMessage, null);
												notGen.displayNotification();
											} 
										});
									}

									@Override
									public void onFailure(Throwable error, byte[] fileData){
										// A failed download still shows the message, without a
										// logo.
										EmptyMessageNotificationGenerator notGen = new EmptyMessageNotificationGenerator(
												context, dispMessage, null);
										notGen.displayNotification();
									}
								});
							}
						});
					}
				} else {
					// A null key means the logo URL has no file name with an extension, so no
					// lookup or download is tried.
					EmptyMessageNotificationGenerator notGen = new EmptyMessageNotificationGenerator(
							context, dispMessage, null);
					notGen.displayNotification();
				}
				
			} else if(gcmAction.equals("sync")) {
				
				Intent notifyServiceIntent = new Intent(context, NotiphiService.class);
				notifyServiceIntent.setAction("com.bravovel.notifypassive.INITIATE_CLUSTER_SYNC");
				// Sync needs no data from the payload; NotiphiService is only told to start it.
				startService(notifyServiceIntent);
			
			} else if(gcmAction.equals("delayed")) {
								
				JSONObject responseObject = gcmJSON.getJSONObject("promo");
				
				// A missing "result" counts as false, and then no notification is shown.
				boolean result = responseObject.optBoolean("result", false);
				
				if(result){
					
					// Title, URL, content, id and logo path are all required; losing any one drops
					// the promotion.
					JSONObject promoObject = responseObject.getJSONObject("offer");
					 
					final String notificationTitle = promoObject.getString("title");
					final String notificationURL = promoObject.getString("url");
					final String notificationContent = promoObject.getString("content");
					final int promoID = promoObject.getInt("id");
					// The logo path is relative to the upload folder; it is used as-is for the
					// cache key and joined to the host below for the download.
					final String notificationLogo = promoObject.getString("logo_url");
					
					String key = getKeyFromUrl(notificationLogo);

					if(key != null) {

						if(cache.containsKey(key)) { // Get bitmap from local cache
							Log.d("Cache", "Contains the key!!");
							PromoNotificationGenerator notGen = new PromoNotificationGenerator(
									context, notificationTitle, notificationURL, notificationContent,
									promoID, cache.getBitmap(key));
							notGen.display();
						} else { // pull from web
							AsyncHttpClient client = new AsyncHttpClient();
							String[] allowedContentTypes = new String[] { "image/png", "image/jpeg" };
							String imageUrl = "http://www.promo-host.example/uploaded/" + notificationLogo;
							// Started from the main thread, as for the message logo above.
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									client.get(imageUrl, new BinaryHttpResponseHandler(allowedContentTypes) {

										@Override
										public void onSuccess(byte[] fileData) {
											Bitmap bitmap = BitmapFactory.decodeByteArray(fileData, 0, fileData.length);
											cache.put(key, bitmap, new DiskImageCache.Callback(){
												@Override
												public void onAdded() {
													PromoNotificationGenerator notGen = new PromoNotificationGenerator(
															context, notificationTitle, notificationURL, notificationContent,promoID, cache.getBitmap(key));
													notGen.display();
												}

												@Override
												public void onAddFailed() {
													PromoNotificationGenerator notGen = new PromoNotificationGenerator(
															context, notificationTitle, notificationURL, notificationContent, promoID, null);
													notGen.display();
												} 
											});
										}

										@Override
										public void onFailure(Throwable error, byte[] fileData){
											PromoNotificationGenerator notGen = new PromoNotificationGenerator(
													context, notificationTitle, notificationURL, notificationContent, promoID, null);
											notGen.display();
										}
									});
								}
							});
						}
					} else {
						PromoNotificationGenerator notGen = new PromoNotificationGenerator(
								context, notificationTitle, notificationURL, notificationContent, promoID, null);
						notGen.display();
					}
				}
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Cache key is the last path segment minus its extension, keeping only letters and digits,
	 * e.g. ".../App_Logo2.png" gives "AppLogo2".
	 */
	private String getKeyFromUrl(String url) {
		String key;
		try {
			// Takes the text between the last slash and the last dot. With no dot the end index is
			// -1, and with the dot before the slash the start is past the end, so substring throws
			// and the catch returns null, as it does for a null URL.
			key = url.substring(url.lastIndexOf('/') + 1, url.lastIndexOf('.'));
			// Removing every non-alphanumeric run can leave an empty key, such as for "/_.png".
			key = key.replaceAll("[^a-zA-Z0-9]+", "");
			return key;
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onRegistered(Context context, String gcmRegId) {
		// Initiate the GCMInformService
		Intent informServiceIntent = new Intent(context, GCMInformService.class);
		// The registration id reaches GCMInformService under the extra name "gcm_id".
		informServiceIntent.putExtra("gcm_id", gcmRegId);
		context.startService(informServiceIntent);
	}

	@Override
	protected void onUnregistered(Context context, String gcmRegId) {
		
	}
}
