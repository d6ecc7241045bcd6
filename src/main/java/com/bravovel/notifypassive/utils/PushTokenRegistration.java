package com.bravovel.notifypassive.utils;

import android.content.Context;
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

public class PushTokenRegistration extends AsyncTask<String, Void, Integer> {

    private String pushToken;
    private Context mContext;
    private boolean isClientToken;
    PushTokenCallback callback;
    private static final String TAG = "Sync-Token";

    public PushTokenRegistration(Context context,String token){
        mContext = context;
        pushToken = token;
        isClientToken = false;
    }

    public PushTokenRegistration(Context context,String token, PushTokenCallback callback){
        mContext = context;
        pushToken = token;
        this.callback = callback;
        isClientToken = true;
    }


    @Override
    protected Integer doInBackground(String... params) {
        return sendToken();

    }


    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if(callback != null){
            if(result == 200)
                 callback.onSuccess();
            else
                 callback.onFailure();
        }

    }

    private int sendToken(){
        int code = 0;
        String uuid = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        String syncTokenUrl = Constants.SERVER_ADDRESS + Constants.GCM_INFORM_URL;
        HttpURLConnection urlConnection = null;
        JSONObject userObject = new JSONObject();
        //  create UserJsonObject with Details
        try {
            userObject.put("uuid", uuid);
            userObject.put("push_token", pushToken);
        } catch (JSONException e1) {
            e1.printStackTrace();

        }
        Log.d(TAG, "Sync-Token url : "+syncTokenUrl  + "\n"+"Sync-Token parameters : " + userObject.toString());
        String timeStamp = getDateHeader();
        String hashValue = HashUtilNew.generateHash(userObject.toString(), timeStamp, syncTokenUrl, mContext);

        String authorization = "SDKTOKEN " + NotiphiUtility.getAppToken(mContext)+ ":" + hashValue;
        try {


            URL url = new URL(syncTokenUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Authorization", authorization);
            urlConnection.setRequestProperty("X-Date", timeStamp);
            urlConnection.setRequestProperty("accept", "application/json");
            urlConnection.setChunkedStreamingMode(0);
            OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
            out.write(userObject.toString().getBytes("UTF-8"));
            out.close();
            code = urlConnection.getResponseCode();
            if(code != 200){
                String errorStream="errorStream";
                if(urlConnection.getErrorStream() != null){
                    errorStream = readFully((urlConnection.getErrorStream()));
                }
                Log.d(TAG, "Error stream : "+errorStream);
                Log.d(TAG, "Error code "+code +
                        "\n Response:"+urlConnection.getResponseMessage());
            }
            else if(code == 200){
                Log.d(TAG, "Code "+urlConnection.getResponseCode() +
                        "\n Response :"+urlConnection.getResponseMessage());
            }

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            urlConnection.disconnect();
        }
        return code;
    }

    private String readFully(InputStream in) throws IOException  {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder response = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            response.append(line);
        }
        return response.toString();

    }

    private String getDateHeader() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy, HH:mm:ss Z", Locale.US);
        String timeStamp = dateFormat.format(new Date());
        Log.d(TAG, "Current time : " + timeStamp);
        return timeStamp;
    }
}
