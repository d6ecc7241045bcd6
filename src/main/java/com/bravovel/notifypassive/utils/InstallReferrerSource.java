/*
 * Uploads the install referrer saved in shared preferences. installSource wraps the stored
 * referrer JSON together with the ANDROID_ID, signs it through HashUtilNew.generateHash and POSTs
 * it with the same headers as the heartbeat request. Only on HTTP 200 does
 * updateInstallReferrerStatus set the upload flag in the same preferences file. Other status codes
 * and I/O errors are only logged, leaving the flag as it was.
 */
package com.bravovel.notifypassive.utils;

import android.content.Context;
import android.content.SharedPreferences;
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
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallReferrerSource extends AsyncTask<String, Void, String> {

	private static final String TAG = "InstallReferrerSource";
	private Context mContext;
	/**
	 * Used both as the signed URL and as the address opened, so the two always agree.
	 */
	private static String installSourceUrl = Constants.SERVER_ADDRESS + Constants.DOWNLOAD_SOURCE;

	public InstallReferrerSource(Context context) {
		mContext = context;
	}

	@Override
	protected String doInBackground(String... params) {
		return installSource();
	}

	@Override
	protected void onPostExecute(String data) {
		super.onPostExecute(data);
		Log.d(TAG, "Install source response : " + data);
	}

	private String installSource() {
		String uuid = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Taken once so the signed date and the X-Date header match exactly.
		String dateHeader = getDateHeader();
		JSONObject installSourceObj = new JSONObject();

		try {
			installSourceObj.put("uuid", uuid);
			// Null when the stored referrer text is missing or does not parse as a JSON object.
			JSONObject installSource = getReferrerInstance();

			// A single-space string stands in for the source when no referrer object could be
			// read.
			if (installSource != null)
				installSourceObj.put("source", installSource);
			else
				installSourceObj.put("source", " ");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		Log.d(TAG, "Install Source url: " + installSourceUrl + "\nParameters : " + installSourceObj);

		// Hashes installSourceObj.toString(), the same text written to the stream below, so the
		// signed body and the sent body agree.
		String hashValue = HashUtilNew.generateHash(installSourceObj.toString(), dateHeader, installSourceUrl, mContext);
		String sdkToken = NotiphiUtility.getAppToken(mContext);

		HttpURLConnection urlConnection = null;
		String result = "";

		try {
			URL url = new URL(installSourceUrl);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setDoOutput(true);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Content-Type", "application/json");
			urlConnection.setRequestProperty("Authorization", "SDKTOKEN " + sdkToken + ":" + hashValue);
			urlConnection.setRequestProperty("X-Date", dateHeader);
			urlConnection.setRequestProperty("accept", "application/json");
			// Chunk length 0 means the default chunk size, so no Content-Length is sent.
			urlConnection.setChunkedStreamingMode(0);

			OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
			out.write(installSourceObj.toString().getBytes("UTF-8"));
			out.close();

			// Sends the request and waits for the status code.
			int responseCode = urlConnection.getResponseCode();

			if (responseCode != HttpURLConnection.HTTP_OK) {
				String errorStreamStr;

                // getErrorStream may be null when the error response has no body.
                if (urlConnection.getErrorStream() != null)
					errorStreamStr = readResponseMessage(urlConnection.getErrorStream());
                else
					errorStreamStr = "errorStream";

                Log.d(TAG, "Error stream : " + errorStreamStr);
				Log.d(TAG, "Error code : " + urlConnection.getResponseCode() + "\nError message :" + urlConnection.getResponseMessage());

			} else if (responseCode == HttpURLConnection.HTTP_OK) {
				Log.d(TAG, "Code " + urlConnection.getResponseCode() + "\nInstallSource response :"
						+ readResponseMessage(urlConnection.getInputStream()));
				// The flag is set only after a 200 whose body was read without an IOException; if
				// reading throws, the catch below skips this step.
				updateInstallReferrerStatus();
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
            urlConnection.disconnect();
		}
		return result;
	}


	private String getDateHeader() {
		// Produces an English day name, day, month, year, comma, 24-hour time and zone offset;
		// Locale.US pins the names.
		SimpleDateFormat rfc2822Format = new SimpleDateFormat("EEE, dd MMM yyyy, HH:mm:ss Z", Locale.US);
		String currentDate = rfc2822Format.format(new Date());

		Log.d(TAG, "Current time : " + currentDate);
		return currentDate;
	}


	private String readResponseMessage(InputStream in) throws IOException {
		// Uses the default charset and appends lines with no separator.
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		StringBuilder response = new StringBuilder();

		String line;
		while ((line = reader.readLine()) != null)
			response.append(line);

		return response.toString();
	}

	private void updateInstallReferrerStatus() {
		// commit writes to storage before returning, and its boolean result is ignored.
		SharedPreferences prefs = mContext.getSharedPreferences(Constants.NOTIPHI_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEdit = prefs.edit();
		prefsEdit.putBoolean(Constants.INSTALL_REFERRER_UPLOAD_STATUS, true);
		prefsEdit.commit();
	}

	private JSONObject getReferrerInstance() {
		SharedPreferences preferences = mContext.getSharedPreferences(Constants.NOTIPHI_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		// The empty default makes the parse below fail, so getReferrerInstance returns null when
		// nothing was stored.
		String referrerData = preferences.getString(Constants.INSTALL_REFERRER_KEY, "");

		JSONObject referrerObject = null;
		try {
			referrerObject = new JSONObject(referrerData);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return referrerObject;
	}
}
