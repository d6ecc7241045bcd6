package com.bravovel.notifypassive;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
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

/**
 * Looks up the advertising ID off the main thread, then uploads it through a nested task when it
 * is new, changed, or has never been confirmed by the server.
 */
public class GetAdvertisingIdTask extends AsyncTask<Void, Void, AdvertisingIdClient.Info>{
	String advertizingID = "";
	String TAG = "AdvertisingId";
	final Context mContext;
	boolean adtrackingEnable;
	final String savedAdvertisingIdKey = "savedAdvertisingIdPref";
	final String ADVERTISING_ID_URL = "https://api.analytics.example/api/v1/clients/user-data";

	GetAdvertisingIdTask(Context context){
		mContext = context;
	}

	@Override
    protected AdvertisingIdClient.Info doInBackground(Void... params) {
		AdvertisingIdClient.Info adInfo = null;
        try {
            // Any failure here, including a missing Play services library, leaves the result null,
            // and onPostExecute then does nothing.
            return AdvertisingIdClient.getAdvertisingIdInfo(mContext);
        } catch (Exception e) {}
		return adInfo;
    }

    @Override
    protected void onPostExecute(final AdvertisingIdClient.Info adInfo) {
       super.onPostExecute(adInfo);
    	if(adInfo!=null && mContext!=null){
            advertizingID = adInfo.getId();
    		adtrackingEnable = adInfo.isLimitAdTrackingEnabled();
    		SharedPreferences preferences = NotiphiUtility.getUserCustomizationSharedPrefrences(mContext);
			boolean isAdIDUploadToServer = preferences.getBoolean("ad_id_pref",false);
			// The fingerprint joins the ID with the limit-tracking flag, so toggling only the flag
			// still counts as a change and triggers a new upload.
			String AdCustomString = advertizingID+adtrackingEnable;
    		String advertisingMD5Value = HashUtilNew.getMd5(AdCustomString);
    		// The single-space default never equals a hash, so a device with nothing saved always
    		// uploads.
    		String savedadvertisingMD5Value = preferences.getString(savedAdvertisingIdKey, " ");
            // Uploads when no earlier upload was confirmed or the fingerprint differs. The hash is
            // saved before the upload result is known, so a failed upload is retried only because
            // ad_id_pref stays false.
            if(!isAdIDUploadToServer || !(advertisingMD5Value.equals(savedadvertisingMD5Value))){
				NotiphiUtility.savePreferences(preferences,savedAdvertisingIdKey,advertisingMD5Value);
				new PushAdvertisingId().execute();
    		}
    	}
    }

    private class PushAdvertisingId extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			int statusCode = pushAdID();
			return statusCode;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			// Only an exact 200 marks the ID as uploaded. Any other code, or 0 after an exception,
			// leaves the flag false so the next run retries.
			if(result == 200 && mContext!=null){
				SharedPreferences preferences = NotiphiUtility.getUserCustomizationSharedPrefrences(mContext);
				NotiphiUtility.savePreferences(preferences,"ad_id_pref",true);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Returns the HTTP status, or 0 if the request fails before a response code is read. It reads
	 * the fields set in onPostExecute, so it must run after them.
	 */
	private int pushAdID() {
		final String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		final String mAuthHeaderFormat = "SDKTOKEN %s:%s";
		String dateHeader = getDateHeader();
        JSONObject object = new JSONObject();
		try{
			object.put("uuid", androidId);
			object.put("advertisingId",advertizingID);
			object.put("adTrackingEnabled", adtrackingEnable);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
        Log.d(TAG,
                "AdvertisingID url: " + ADVERTISING_ID_URL + "\nParameters : "
                        + object);

		int statusCode = 0;
		String sdkToken = NotiphiUtility.getAppToken(mContext);
        // The hash covers the exact body string, the X-Date value and the URL, so all three must
        // match what is sent.
        String hashValue = HashUtilNew.generateHash(object.toString(), dateHeader, ADVERTISING_ID_URL,mContext);
		HttpURLConnection urlConnection = null;
		try{
			URL url = new URL(ADVERTISING_ID_URL);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setDoOutput(true);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Content-Type", "application/json");
			urlConnection.setRequestProperty("Authorization", String.format(mAuthHeaderFormat, sdkToken,hashValue));
			urlConnection.setRequestProperty("X-Date", dateHeader);
			urlConnection.setRequestProperty("accept", "application/json");
			// Chunked streaming sends the body without setting Content-Length first.
			urlConnection.setChunkedStreamingMode(0);
			OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
            out.write(object.toString().getBytes("UTF-8"));
            out.close();
			statusCode = urlConnection.getResponseCode();
			if (statusCode!=200){
				String responseMessage = (urlConnection.getErrorStream()==null)?"errorStream":readResponseMessage(urlConnection.getErrorStream());
                Log.d(TAG,"Error stream : "+responseMessage);
				Log.d(TAG,
						"Error code : "+urlConnection.getResponseCode()+"\nError message :"+urlConnection.getResponseMessage());
			}else if(statusCode==200){
                Log.d(TAG,
                        "Code "+urlConnection.getResponseCode()+"\nAdvertisingID response :" + readResponseMessage(urlConnection.getInputStream()));
            }
		}catch(Exception e){
            e.printStackTrace();
        }finally{
			urlConnection.disconnect();
		}
		
		return statusCode;
	}

    private String getDateHeader() {
        // Locale.US keeps day and month names in English whatever the device locale is. The
        // pattern has a comma after the year, e.g. "Mon, 05 Feb 2024, 13:04:05 +0000".
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy, HH:mm:ss Z", Locale.US);
        Date date = new Date();
        String currentDate = sdf.format(date);
        Log.d(TAG, "Current time : " + currentDate);
        return currentDate;
    }

    private String readResponseMessage(InputStream in) throws IOException {

        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder responseMsg = new StringBuilder();
        String inputLine;

        while ((inputLine = reader.readLine()) != null)
            responseMsg.append(inputLine);
        return responseMsg.toString();
    }

}
