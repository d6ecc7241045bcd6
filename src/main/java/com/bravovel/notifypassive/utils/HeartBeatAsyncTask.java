/*
 * Sends a signed heartbeat off the main thread. doInBackground calls heartbeat, which builds a
 * JSON body from the device ANDROID_ID, the source flag, phone details and location. It signs that
 * body with HashUtilNew.generateHash, using the same date string that goes out as X-Date, and
 * POSTs it. The server's reply or error body is only logged, and onPostExecute logs whatever
 * string comes back.
 */
package com.bravovel.notifypassive.utils;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartBeatAsyncTask extends AsyncTask<String, Void, String> {

	private static final String TAG = "HeartBeat";
	private Context mContext;
	/**
	 * This one string is both signed and opened below, so the signed URL always matches the
	 * requested one.
	 */
	private static String heartBeatUrl = Constants.SERVER_ADDRESS
			+ Constants.HEART_BEAT;
	Location mLocation;
	/**
	 * Replaced by the constructor with the decimal text of the int flag; for example, 2 becomes
	 * "2".
	 */
	String sdkSource = "1";

	public HeartBeatAsyncTask(Context context, Location location,
			int sdkSourceFlag) {
		mContext = context;
		mLocation = location;

		this.sdkSource = sdkSourceFlag + "";
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			return heartbeat();
		} catch (JSONException e) {
			e.printStackTrace();
			// A JSONException that escapes heartbeat ends the task with an empty result.
			return "";
		}
	}

	@Override
	protected void onPostExecute(String data) {
		super.onPostExecute(data);
		Log.d(TAG, "User registered result is " + data);

	}

	private String heartbeat() throws JSONException {
		String uuid = Settings.Secure.getString(mContext.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// Read once so the date inside the signature and the X-Date header are the same text.
		String dateHeader = getDateHeader();
		JSONObject heartbeatObject = new JSONObject();

		try {
			heartbeatObject.put("uuid", uuid);
			JSONObject userPhoneDetails = NotiphiUtility
					.getUserPhoneDetails(mContext);
			heartbeatObject.put("source", sdkSource);

			// When phone details are null, a single-space string goes in their place; a missing
			// location likewise becomes 0.0 for lat and long.
			if (userPhoneDetails != null)
				heartbeatObject.put("cell_details", userPhoneDetails);
			else
				heartbeatObject.put("cell_details", " ");
			if (mLocation != null) {
				heartbeatObject.put("lat", mLocation.getLatitude());
				heartbeatObject.put("long", mLocation.getLongitude());
			} else {
				heartbeatObject.put("lat", 0.0);
				heartbeatObject.put("long", 0.0);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		Log.d(TAG, "Heartbeat url: " + heartBeatUrl + "\nParameters : "
				+ heartbeatObject);

		String sdkToken = NotiphiUtility.getAppToken(mContext);

		// The body passed here is heartbeatObject.toString(), the same text written to the stream
		// below, so the bytes sent are the bytes that were hashed.
		String hashValue = HashUtilNew.generateHash(
				heartbeatObject.toString(), dateHeader, heartBeatUrl, mContext);

		HttpURLConnection urlConnection = null;

		String result = "";

		try {

			URL url = new URL(heartBeatUrl);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setDoOutput(true);
			urlConnection.setRequestMethod("POST");

			urlConnection.setRequestProperty("Content-Type",
					"application/json");
			// The header value has the form "SDKTOKEN <token>:<signature>".
			urlConnection.setRequestProperty("Authorization", "SDKTOKEN "
					+ sdkToken + ":" + hashValue);
			urlConnection.setRequestProperty("X-Date", dateHeader);
			urlConnection.setRequestProperty("accept", "application/json");

			// A chunk length of 0 selects the default chunk size; the body streams without a
			// Content-Length header.
			urlConnection.setChunkedStreamingMode(0);

			OutputStream out = new BufferedOutputStream(
					urlConnection.getOutputStream());
			out.write(heartbeatObject.toString().getBytes("UTF-8"));
			out.close();

			// getResponseCode completes the request and blocks until the status line arrives.
			int responseCode = urlConnection.getResponseCode();

			if (responseCode != HttpURLConnection.HTTP_OK) {

				String errorStreamStr;
				// getErrorStream can be null when the server sent no error body, so a fixed label
				// is logged instead.
				if (urlConnection.getErrorStream() != null)
					errorStreamStr = readResponseMessage(urlConnection
							.getErrorStream());
				else
					errorStreamStr = "errorStream";
				Log.d(TAG, "Error stream : " + errorStreamStr);

				Log.d(TAG,
						"Error code : "
								+ urlConnection.getResponseCode()
								+ "\nError message :"
								+ urlConnection.getResponseMessage());

			} else if (responseCode == HttpURLConnection.HTTP_OK) {
				Log.d(TAG,
						"Code "
								+ urlConnection.getResponseCode()
								+ "\nHearbeat response :"
								+ readResponseMessage(urlConnection
										.getInputStream()));

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			urlConnection.disconnect();
		}

		return result;
	}

	private String getDateHeader() {
		// The output is an English day name, day, month name, year, a comma, 24-hour time and a
		// numeric zone offset; Locale.US keeps the names English whatever the device locale.
		SimpleDateFormat rfc2822Format = new SimpleDateFormat(
				"EEE, dd MMM yyyy, HH:mm:ss Z", Locale.US);
		String currentDate = rfc2822Format.format(new Date());
		Log.d(TAG, "Current time : " + currentDate);
		return currentDate;
	}


	private String readResponseMessage(InputStream in) throws IOException {

		// Reads with the default charset and joins lines with no separator, so the response's line
		// breaks are dropped.
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		StringBuilder response = new StringBuilder();
		String line;

		while ((line = reader.readLine()) != null) {
			response.append(line);
		}

		return response.toString();

	}

}
