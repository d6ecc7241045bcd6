package com.bravovel.notifypassive;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings;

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
 * Reads the advertising id off the main thread, then uploads it only when it or the limit-tracking
 * flag has changed since the last stored hash.
 */
public class GetAdvertisingIdTask extends AsyncTask<Void, Void, AdvertisingIdClient.Info> {


    final Context mContext;
    String advertisingID = "";
    String TAG = "AdvertisingId";
    final String ADVERTISING_ID_URL = "https://sdk-backend.example/api/v1/clients/user-data";
    boolean limitAdTrackingEnabled ;
    final String savedAdvertisingIdKey = "savedAdvertisingIdPref";

    GetAdvertisingIdTask(Context context) {
        mContext = context;

    }

    @Override
    protected AdvertisingIdClient.Info doInBackground(Void... params) {
        try {
            // Any failure, such as services being unavailable, is turned into a null result, and
            // onPostExecute then does nothing.
            return AdvertisingIdClient.getAdvertisingIdInfo(mContext);

        } catch (Exception e) {
            return null;

        }
    }

    @Override
    protected void onPostExecute(AdvertisingIdClient.Info adInfo) {
        super.onPostExecute(adInfo);

            if( adInfo != null && mContext != null ){
                advertisingID =  adInfo.getId();
                limitAdTrackingEnabled =  adInfo.isLimitAdTrackingEnabled();

                SharedPreferences preferences = NotiphiUtility.getUserCustomizationSharedPrefrences(mContext);
                boolean isAdIDUploadToServer = preferences.getBoolean("ad_id_pref", false);
                // The id and the flag are concatenated before hashing, so switching limit-tracking
                // alone gives a new hash and a new upload.
                String adCustomString = advertisingID + limitAdTrackingEnabled;
                String advertisingMD5Value = HashUtilNew.getMd5(adCustomString);

                // The default of a single space never equals an MD5 string, so a first run always
                // counts as changed.
                String savedAdvertisingMD5Value = preferences.getString(savedAdvertisingIdKey, " ");

                // Upload only if the last upload did not go through or the id / tracking flag changed
                if(!isAdIDUploadToServer || !advertisingMD5Value.equals(savedAdvertisingMD5Value)) {
                    // The hash is stored before the upload result is known; "ad_id_pref" is set to
                    // true on a 200 reply and back to false otherwise, so a failed upload is retried.
                    NotiphiUtility.savePreferences(preferences, savedAdvertisingIdKey, advertisingMD5Value);

                    new PushAdvertisingId().execute();

                }
            }
    }

    private class PushAdvertisingId extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void ... params) {

            return pushAdID();
        }

        @Override
        protected void onPostExecute(Integer status) {

            // Only HTTP 200 marks the id as uploaded; any other code, or 0 from a failed request,
            // clears the flag.
            if( mContext != null ){
                SharedPreferences preferences = NotiphiUtility.getUserCustomizationSharedPrefrences(mContext);
                NotiphiUtility.savePreferences(preferences,"ad_id_pref", status == 200 );
            }
            super.onPostExecute(status);
        }
    }


    private int pushAdID() {

        // Stays 0 when the connection or write throws, which callers treat as not uploaded.
        int responseCode = 0;
        HttpURLConnection httpConn = null;
        OutputStream out;
        String uuid = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        String dateHeader = getDateHeader();
        JSONObject deviceInfoJson = new JSONObject();

        try {

            deviceInfoJson.put("uuid",uuid);
            deviceInfoJson.put("advertisingId",advertisingID);
            deviceInfoJson.put("adTrackingEnabled",limitAdTrackingEnabled);

        }catch (JSONException e){

        }

            String  sdkToken = NotiphiUtility.getAppToken(mContext);
            // The Authorization hash covers the exact JSON body, the date header and the URL, so
            // all three must match what is sent.
            String hashValue = HashUtilNew.generateHash(deviceInfoJson.toString(),dateHeader,ADVERTISING_ID_URL,mContext);



        try{

            URL url = new URL(ADVERTISING_ID_URL);
            httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setDoOutput(true);
            httpConn.setRequestMethod("POST");
            httpConn.setRequestProperty("Content-Type", "application/json");
            httpConn.setRequestProperty("Authorization","SDKTOKEN "+ sdkToken + ":" + hashValue);
            httpConn.setRequestProperty("X-Date",dateHeader);
            httpConn.setRequestProperty("accept", "application/json");
            httpConn.setChunkedStreamingMode(0);

            out = new BufferedOutputStream(httpConn.getOutputStream());
            out.write(deviceInfoJson.toString().getBytes("UTF-8"));
            out.close();
            responseCode = httpConn.getResponseCode();


        }catch (Exception e){


        }finally {
            // This runs even when openConnection failed, while httpConn may still be null.
            httpConn.disconnect();

        }
        return responseCode;

    }


    private String getDateHeader(){

        // Gives for example "Tue, 05 Mar 2024, 14:07:09 +0000"; Locale.US keeps day and month
        // names in English.
        SimpleDateFormat rfc2822Format = new SimpleDateFormat("EEE, dd MMM yyyy, HH:mm:ss Z", Locale.US);
        return rfc2822Format.format(new Date());

    }

    private String readResponseMessage(InputStream inputStream) throws IOException {

        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder builder = new StringBuilder();
        String line;

        while ((line = reader.readLine()) != null) {
            builder.append(line);
        }
        return builder.toString();
    }


}
