package com.bravovel.notifypassive.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravovel.notifypassive.utils.Cluster;

/**
 * 
 * Utility class for database transactions
 * 
 */
public class NotifyPassiveStore {

	NotifyPassiveDB notDB;
	SQLiteDatabase db;
	
	public NotifyPassiveStore(Context context) {

		notDB = new NotifyPassiveDB(context);
	}
	
	/**
	 * 
	 * Method to open the database for read and 
	 * write operations
	 * 
	 * @return complete {@code NotifyPassiveStore} 
	 * 			object after opening the Database in writable 
	 * 			mode
	 * 
	 */
	public synchronized NotifyPassiveStore open(){
		
	    db = notDB.getWritableDatabase();
	    return this;
	}
	
	/**
	 * 
	 * Method to insert a new entry in 
	 * {@link NotifyPassiveDB#CLUSTER_TABLE_NAME}
	 * 
	 * @param c object of {@code Clusters} type {@link Cluster} 
	 * 			that needs to be stored
	 * 
	 * @see Cluster
	 * 
	 */
	public synchronized void insertCluster(Cluster c){
		
		ContentValues values = new ContentValues();
		values.put(NotifyPassiveDB.CLUSTER_SERVER_ID, c.getServerID());
		values.put(NotifyPassiveDB.CLUSTER_LATITUDE, c.getLatitude());
		values.put(NotifyPassiveDB.CLUSTER_LONGITUDE, c.getLongitude());
		values.put(NotifyPassiveDB.CLUSTER_RADIUS, c.getRadius());
		values.put(NotifyPassiveDB.CLUSTER_TIMESTAMP, c.getTimestamp());
		db.insert(NotifyPassiveDB.CLUSTER_TABLE_NAME, null, values);
		
	}
	
	/**
	 * 
	 * Method to close the database
	 */
	public synchronized void close(){
		db.close();
	}
	
	/**
	 * 
	 * Method to get all clusters from table {@link NotifyPassiveDB#CLUSTER_TABLE_NAME}
	 * 
	 * @return An array of {@link Cluster} objects, after making all appropriate queries
	 * 			to the database
	 * 
	 * @see Cluster
	 */
	public synchronized Cluster[] getAllCluster(){
		
		Cursor allClustersCursor = db.query(NotifyPassiveDB.CLUSTER_TABLE_NAME, 
									new String[]{NotifyPassiveDB.CLUSTER_LATITUDE, 
												NotifyPassiveDB.CLUSTER_LONGITUDE, 
												NotifyPassiveDB.CLUSTER_RADIUS, 
												NotifyPassiveDB.CLUSTER_SERVER_ID, 
												NotifyPassiveDB.CLUSTER_TIMESTAMP}, null, null, null, null, null);
		
		int latitudeColIndex = allClustersCursor.getColumnIndex(NotifyPassiveDB.CLUSTER_LATITUDE);
		int longitudeColIndex = allClustersCursor.getColumnIndex(NotifyPassiveDB.CLUSTER_LONGITUDE);
		int radiusColIndex = allClustersCursor.getColumnIndex(NotifyPassiveDB.CLUSTER_RADIUS);
		int sIDColIndex = allClustersCursor.getColumnIndex(NotifyPassiveDB.CLUSTER_SERVER_ID);
		int tsColIndex = allClustersCursor.getColumnIndex(NotifyPassiveDB.CLUSTER_TIMESTAMP);
		
		double latitude, longitude;
		int radius, serverID;
		String timestamp;
		
		Cluster allClusters[] = new Cluster[allClustersCursor.getCount()];
		int clusterCounter = 0;
		allClustersCursor.moveToFirst();
		
		while(!allClustersCursor.isAfterLast()){
			
			latitude = allClustersCursor.getDouble(latitudeColIndex);
			longitude = allClustersCursor.getDouble(longitudeColIndex);
			radius = allClustersCursor.getInt(radiusColIndex);
			serverID = allClustersCursor.getInt(sIDColIndex);
			timestamp = allClustersCursor.getString(tsColIndex);
			
			allClusters[clusterCounter++] = new Cluster(latitude, longitude, radius, serverID, timestamp);
			allClustersCursor.moveToNext();
		}
		allClustersCursor.close();
		
		return allClusters;
	}
	
	/**
	 * 
	 * Method for getting latest timestamp understanding all records present 
	 * in {@link NotifyPassiveDB#CLUSTER_TABLE_NAME} 
	 * 
	 * @return {@code String} latest timestamp of {@link NotifyPassiveDB#CLUSTER_TIMESTAMP}
	 * 			from all clusters 
	 */
	public synchronized String getLatestClusterTimestamp(){
		
		Cursor latestOfferTSCursor = db.query(NotifyPassiveDB.CLUSTER_TABLE_NAME, 
				new String[]{NotifyPassiveDB.CLUSTER_TIMESTAMP}, 
				null,
				null,
				null,
				null, 
				NotifyPassiveDB.CLUSTER_TIMESTAMP + " DESC LIMIT 1"
				);
		
		if(latestOfferTSCursor.getCount()<1) {
			latestOfferTSCursor.close();
			return "";
		}
		
		int outletTimestampColumnIndex = latestOfferTSCursor.getColumnIndex(NotifyPassiveDB.CLUSTER_TIMESTAMP);
		
		latestOfferTSCursor.moveToFirst();
		
		String latestTimestamp = latestOfferTSCursor.getString(outletTimestampColumnIndex);
		latestOfferTSCursor.close();
		return latestTimestamp;
	}
	
	public synchronized void truncateClusterTable(){
		
		db.execSQL(NotifyPassiveDB.DROP_CLUSTER_TABLE);
		db.execSQL(NotifyPassiveDB.CREATE_CLUSTER_TABLE);
		
	}
	
	/**
	 * 
	 * Method for bulk inserting all clusters in 
	 * {@link NotifyPassiveDB#CLUSTER_TABLE_NAME}
	 * 
	 * @param newClusters array of {@link Cluster} objects
	 * 
	 * @see Cluster
	 * 
	 */
	public synchronized void storeClusters(Cluster newClusters[]){
		
		for(int i = 0 ; i<newClusters.length ; i++){
			
			this.insertCluster(newClusters[i]);
		}
	}
}
