/*
 * Hands a push token to PushTokenRegistration once a non-null context, and for the static form a
 * non-blank token and Constants.HAS_INSTANCE_ID, are present; otherwise the callback gets
 * onFailure.
 */
package com.bravovel.notifypassive.utils;

import android.content.Context;

public  class  UninstallTokenRegistration  {


    protected void registerPushToken(Context context,String token){
        if(context!=null)
        new PushTokenRegistration(context, token).execute();
    }

    public static void registerPushToken(Context context,String token, PushTokenCallback callback){
        if(context!=null && Constants.HAS_INSTANCE_ID && !isNullString(token))
            new PushTokenRegistration(context, token, callback).execute();
        else
            callback.onFailure();

    }

    private static boolean isNullString(String registerId) {
        boolean isStringNull = false;

        // Whitespace-only tokens such as "  " count as null too.
        if (registerId == null || registerId.trim().length() == 0) {
            isStringNull = true;
        }
        return isStringNull;
    }
}
