package com.bravovel.notifypassive.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.util.HashMap;

import org.json.JSONObject;

/*
* RegisterUserAsyncTask class is used to register the user with the server and mark the first run as done
* */
public class RegisterUserAsyncTask extends AsyncTask<String, Integer, Boolean> {

    private static final String TAG = RegisterUserAsyncTask.class.getSimpleName();

    private Context mContext;

    public RegisterUserAsyncTask(Context context){
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return registerUser();
    }

    private boolean registerUser(){
        String deviceVersion = NotiphiUtility.deviceVersion();
        String deviceType = NotiphiUtility.deviceType();
        String appToken = mContext.getResources().getString(mContext.getResources()
                .getIdentifier("notiphi_app_token", "string", mContext.getPackageName()));
        String uuid = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        SyncHttpClient registerUserSyncHttpClient = new SyncHttpClient(){
            // Returning null on failure tells the caller below that the post failed.
            @Override
            public String onRequestFailed(Throwable error, String content)
            {
                Log.e(TAG, "Falied to register User " + error);
                WriteLogOnSD.generateLogOnSD(TAG + " : " + "Falied to register User" + error + " \n ");
                return null;
            }
        };
        RequestParams gcmRegisterParams = new RequestParams();
        HashMap<String, String> regParamMap = new HashMap<>();

        gcmRegisterParams.put("uuid", uuid);
       regParamMap.put("uuid", uuid);

        gcmRegisterParams.put("apptoken", appToken);
        regParamMap.put("apptoken", appToken);

        gcmRegisterParams.put("os", "android");
        regParamMap.put("os", "android");

        gcmRegisterParams.put("version", deviceVersion);
        regParamMap.put("version", deviceVersion);

        gcmRegisterParams.put("device", deviceType);
        regParamMap.put("device", deviceType);

        gcmRegisterParams.put("notiphi_version", "1.2");
        regParamMap.put("notiphi_version", "1.2");

        JSONObject userPhoneDetails = NotiphiUtility.getUserPhoneDetails(mContext);
        if (userPhoneDetails != null) {
            gcmRegisterParams.put("phone_details", userPhoneDetails.toString());
            regParamMap.put("phone_details", userPhoneDetails.toString());
        }
        else{
            gcmRegisterParams.put("phone_details", "");
            regParamMap.put("phone_details", "");
        }
        // The timestamp is in whole seconds, e.g. 1700000000123 ms becomes "1700000000", and the
        // same string goes into both the request and the hash.
        String registerTime = Long.toString(System.currentTimeMillis()/1000);
        gcmRegisterParams.put("ts", registerTime);
        regParamMap.put("ts", registerTime);

        // The hash covers every field in regParamMap, so each value posted must also go into the
        // map under the same key, and the map must not hold "hash" itself.
        String fRhash = HashUtil.generateHash(mContext, regParamMap);
        // Newlines are stripped from the generated hash before it is sent as a form field.
        fRhash = fRhash.replace("\n","");

        gcmRegisterParams.put("hash", fRhash);

        // SyncHttpClient blocks, so the request finishes before the preferences are written; this
        // is safe only because it runs off the main thread.
        String registerUserResult = registerUserSyncHttpClient.post("https://www.service.example/apiv1.9/register-user/", gcmRegisterParams);
        Log.d(TAG, "User registered result is " + registerUserResult);
        WriteLogOnSD.generateLogOnSD(TAG + " : " + "User registered result is " + registerUserResult);
        if (registerUserResult == null) {
            return false;
        }
        SharedPreferences prefs = mContext.getSharedPreferences(
                "notiphi_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEdit = prefs.edit();
        // The first run is marked done only when registration went through.
        prefsEdit.putBoolean("first_run_done", true);
        prefsEdit.commit();
        return true;
    }

}
