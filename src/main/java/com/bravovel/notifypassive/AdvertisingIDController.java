package com.bravovel.notifypassive;

import android.content.Context;

public class AdvertisingIDController {

    private Context mContext;

    public AdvertisingIDController(Context context){
        mContext = context;
    }

    public void sendAdvertisingID() {
        // The Play services ad-id client is looked up by name first, so apps built without that
        // library skip the lookup instead of failing with a missing-class error.
        if (isOnClassPath("com.google.android.gms.ads.identifier.AdvertisingIdClient")) {

            if(mContext != null ){
                new GetAdvertisingIdTask(mContext).execute();

            }


        }
    }

    /**
     * Reports whether the named class can be loaded; any ClassNotFoundException means false.
     */
    private boolean isOnClassPath(String cls) {


        try {
            Class.forName(cls);
            return true;
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }


}
