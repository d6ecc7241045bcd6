package com.bravovel.notifypassive.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import com.bravovel.notifypassive.utils.Constants;
import com.bravovel.notifypassive.utils.HashUtilNew;
import com.bravovel.notifypassive.utils.NotiphiUtility;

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

public class GCMInformService extends IntentService {

	private static final String TAG = "Sync-Token";
	private Context mContext;

	public GCMInformService() {
		super("GCMInformService");
	}

	private void initializeParameter() {
		mContext = getApplicationContext();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		initializeParameter();
		new RegisterSync(intent).execute();
	}

	private int sendGcmRegistrationIdToServerNew(Intent intent) {
		if (intent == null)
			return 0;
		String uuid = Settings.Secure
				.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		String GCM_ID = intent.getStringExtra("gcm_id");
		String urlStr = Constants.SERVER_ADDRESS + Constants.GCM_INFORM_URL;

		int responseCode = 0;

		JSONObject userObject = new JSONObject();
		try {
			userObject.put("uuid", uuid);
			userObject.put("push_token", GCM_ID);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		Log.d(TAG, "Sync-Token url : " + urlStr + "\nSync-Token parameters : "
				+ userObject.toString());

		HttpURLConnection urlConnection = null;

		String dateHeader = getDateHeader();
		String hashValue = HashUtilNew.generateHash(userObject.toString(),
				dateHeader, urlStr, mContext);

		String sdkToken = NotiphiUtility.getAppToken(mContext);

		try {

			URL url = new URL(urlStr);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setDoOutput(true);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Content-Type",
					"application/json");
			urlConnection.setRequestProperty("Authorization", "SDKTOKEN "
					+ sdkToken + ":" + hashValue);
			urlConnection.setRequestProperty("X-Date", dateHeader);
			urlConnection.setRequestProperty("accept", "application/json");

			urlConnection.setChunkedStreamingMode(0);

			OutputStream out = new BufferedOutputStream(
					urlConnection.getOutputStream());
			out.write(userObject.toString().getBytes("UTF-8"));
			out.close();
			responseCode = urlConnection.getResponseCode();

			if (responseCode != HttpURLConnection.HTTP_OK) {

				String errorStreamStr;
				if (urlConnection.getErrorStream() != null)
					errorStreamStr = readFully(urlConnection.getErrorStream());
				else
					errorStreamStr = "errorStream";

				Log.d(TAG, "Error stream : " + errorStreamStr);
				Log.d(TAG, "Error code " + responseCode + "\n Response:"
						+ urlConnection.getResponseMessage());

			} else if (responseCode == HttpURLConnection.HTTP_OK) {
				Log.d(TAG, "Code " + urlConnection.getResponseCode()
						+ "\n Response :" + urlConnection.getResponseMessage());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			urlConnection.disconnect();

		}

		return responseCode;
	}

	class RegisterSync extends AsyncTask<String, Void, Integer> {
		Intent intent;

		public RegisterSync(Intent inte) {
			intent = inte;
		}

		@Override
		protected Integer doInBackground(String... arg0) {

			return sendGcmRegistrationIdToServerNew(intent);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

		}
	}

	private String readFully(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		StringBuilder response = new StringBuilder();
		String line;

		while ((line = reader.readLine()) != null) {
			response.append(line);
		}

		return response.toString();

	}

	private String getDateHeader() {
		SimpleDateFormat rfc2822Format = new SimpleDateFormat(
				"EEE, dd MMM yyyy, HH:mm:ss Z", Locale.US);
		String currentDate = rfc2822Format.format(new Date());
		Log.d(TAG, "Current time : " + currentDate);
		return currentDate;
	}
}
