package com.bravovel.notifypassive.utils;

import android.content.Context;
import android.database.SQLException;
import android.provider.Settings;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.bravovel.notifypassive.database.NotifyPassiveStore;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClusterSyncer {

    private Context mContext;

    private static ClusterSyncer clusterSyncInstance;

    private SyncHttpClient mClusterSyncHttpClient;

    private NotifyPassiveStore mNotifyStore;
    private String mUUID, mAppToken;

    private static final String TAG = "ClusterSyncer";

    public static void clusterSyncSingleton(Context context, double latitude,
                                            double longitude, int from) {

        if (clusterSyncInstance == null) {

            clusterSyncInstance = new ClusterSyncer(context);

        }

        clusterSyncInstance.startClusterSync(latitude, longitude, from);


    }

    private ClusterSyncer() {
    }

    private ClusterSyncer(Context context) {

        mContext = context;

        mAppToken = mContext.getResources().getString(
                mContext.getResources().getIdentifier("notiphi_app_token",
                        "string", mContext.getPackageName()));

        mUUID = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);

    }

    private void startClusterSync(double latitude, double longitude, int from) {

        String syncLocation, response;

        mNotifyStore = new NotifyPassiveStore(mContext);

        mNotifyStore.open();

        String latestExistingClusterTimestamp = null;

        try {

        	 latestExistingClusterTimestamp = mNotifyStore
                     .getLatestClusterTimestamp();
             Log.d(TAG, "Latest cluster timestamp = "
                     + latestExistingClusterTimestamp);

        } catch (SQLException sqe) {

            latestExistingClusterTimestamp = "";

        }

       

        mNotifyStore.close();

        RequestParams requestParams = new RequestParams("ts",
                latestExistingClusterTimestamp);
        HashMap<String, String> apiParams = new HashMap<String, String>();

        requestParams.put("uuid", mUUID);
        apiParams.put("uuid", mUUID);

        requestParams.put("apptoken", mAppToken);
        apiParams.put("apptoken", mAppToken);

        requestParams.put("from", Integer.toString(from));
        apiParams.put("from", Integer.toString(from));

        requestParams.put("lat", Double.toString(latitude));
        apiParams.put("lat", Double.toString(latitude));

        requestParams.put("lon", Double.toString(longitude));
        apiParams.put("lon", Double.toString(longitude));

        String currentTimeStamp = Long.toString(System.currentTimeMillis() / 1000);

        requestParams.put("ts", currentTimeStamp);
        apiParams.put("ts", currentTimeStamp);

        String hash = HashUtil.generateHash(mContext, apiParams);
        hash = hash.replace("\n", "");
        requestParams.put("hash", hash);

        mClusterSyncHttpClient = new SyncHttpClient() {

            @Override
            public String onRequestFailed(Throwable throwable, String error) {
                Log.d(TAG, "Cluster sync failed with exception " +
                        throwable);

                return null;
            }

        };

        if(NotiphiUtility.isInternetAvailable(this.mContext)){
        	
        	syncLocation = Constants.SERVER_ADDRESS + Constants.CLUSTER_SYNC_URL;

            response = mClusterSyncHttpClient.get(syncLocation,
                    requestParams);

            handleClusterSyncResponse(response);
            
        }else{
        	String offlineData = mUUID+","+mAppToken+","+Integer.toString(from)+","+Double.toString(latitude)+","+Double.toString(longitude)+","+currentTimeStamp+"\n";
			
        	NotiphiUtility.handleClusterSyncData(offlineData, true, mContext);
        }

    }

    private void handleClusterSyncResponse(String response) {

        if (response == null)
            return;

        Cluster parsedClusters[] = null;

        try {

            JSONObject clustersJSON = new JSONObject(response);

            int count = clustersJSON.getInt("count");

            if (count < 1)
                return;

            JSONArray clusterList = clustersJSON.getJSONArray("cluster_list");

            parsedClusters = new Cluster[clusterList.length()];

            for (int i = 0; i < clusterList.length(); i++) {

                JSONObject singleCluster = clusterList.getJSONObject(i);

                Cluster cluster = new Cluster(singleCluster.getDouble("latitude"),
                        singleCluster.getDouble("longitude"),
                        singleCluster.getInt("radius"), singleCluster
                        .getInt("id"), singleCluster.getString("ts"));

                parsedClusters[i] = cluster;
            }

        } catch (JSONException jsonEx) {
            return;
        }

        if (parsedClusters != null) {

            mNotifyStore.open();

            Cluster[] oldClusters = mNotifyStore.getAllCluster();

            new ClusterDeregisterer(mContext, oldClusters);

            mNotifyStore.truncateClusterTable();

            mNotifyStore.storeClusters(parsedClusters);
            
            mNotifyStore.close();

            new ClusterRegisterer(mContext, parsedClusters);

        }
    }
}
