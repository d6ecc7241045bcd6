package com.bravovel.notifypassive.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 
 * @see SQLiteOpenHelper
 * @hide Table {@link #CLUSTER_TABLE_NAME} for storing 
 * 		cluster objects
 * 
 */
public class NotifyPassiveDB extends SQLiteOpenHelper {

	private static final String NOTIFY_DB_NAME = "passivenotify";
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on the next open, which drops and
	 * recreates the cluster table.
	 */
	private static final int NOTIFY_DB_VERSION = 2;
	
	/**
	 * Table for storing {@link Cluster} objects detail
	 */
	public static final String CLUSTER_TABLE_NAME = "cluster";
	
	/**
	 * SQLite row identifier
	 */
	public static final String CLUSTER_ID = "_id";
	
	/**
	 * Cluster's serverid
	 */
	public static final String CLUSTER_SERVER_ID = "sid";
	
	/**
	 * Cluster's latitude location
	 */
	public static final String CLUSTER_LATITUDE = "lat";
	
	/**
	 * Cluster's longtitude location
	 */
	public static final String CLUSTER_LONGITUDE = "lng";
	
	/**
	 * Cluster's radius
	 */
	public static final String CLUSTER_RADIUS = "radius";
	
	/**
	 * Cluster's server timestamp
	 */
	public static final String CLUSTER_TIMESTAMP = "timestamp";
	
	/**
	 * SQLite statement to create {@code CLUSTER_TABLE_NAME}
	 */
	public static final String CREATE_CLUSTER_TABLE = "CREATE TABLE " + CLUSTER_TABLE_NAME +
																"(" + CLUSTER_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
																	  CLUSTER_SERVER_ID +" INTEGER NOT NULL, " +
																	  CLUSTER_LATITUDE +" REAL NOT NULL, " +
																	  CLUSTER_LONGITUDE + " REAL NOT NULL," + 
																	  CLUSTER_RADIUS + " INTEGER NOT NULL, " +
																	  CLUSTER_TIMESTAMP + " TIMESTAMP NOT NULL)";
	
	public static final String DROP_CLUSTER_TABLE = "DROP TABLE IF EXISTS " + CLUSTER_TABLE_NAME;
	
	/**
	 * TAG for debugging
	 */
	private static final String TAG = "NotifyPassiveDB";
	
	public NotifyPassiveDB(Context context) {
        super(context, NOTIFY_DB_NAME, null, NOTIFY_DB_VERSION);
    }
 
    /**
     * Runs only when the database file does not exist yet; schema changes for existing installs
     * must go through onUpgrade.
     */
    @Override
	public void onCreate(SQLiteDatabase db) {
    	Log.d(TAG,CREATE_CLUSTER_TABLE);
    	db.execSQL(CREATE_CLUSTER_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Any version change discards every stored cluster row with no migration, leaving an empty
		// table with the current schema.
		db.execSQL(DROP_CLUSTER_TABLE);
		onCreate(db);
	}

}
