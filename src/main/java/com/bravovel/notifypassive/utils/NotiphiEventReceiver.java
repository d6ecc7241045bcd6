package com.bravovel.notifypassive.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Events are kept one JSON object per line in a file on external storage; the file is emptied only
 * when the server answers with "result" true.
 */
public class NotiphiEventReceiver
{

	private static final String TAG = "NotiphiEventReceiver";
	private Context mContext;
	private JSONArray mJsonArray;
	private final String FILE_NAME = "events.txt";

	/**
	 * Event receiver when an event occur from the list of events. This will process
	 * the event data and will send it to the server.
	 * 
	 */

	public NotiphiEventReceiver(Context context) {
		mContext = context;
		// The task's constructor runs here on the calling thread and creates a fresh mJsonArray
		// before anything is read.
		new NotiphiAsyncTask(false).execute(TAG);
	}

	/**
	 * This event receiver will accept the event json Object and it will write that data
	 * on the disk storage. This is called when an event occurs.
	 * 
	 * @param jsonObject
	 * @param context
	 */

	public NotiphiEventReceiver(JSONObject jsonObject, Context context) {
		this.mContext = context;
		// JSONObject.toString gives one line, so the added newline makes each event a single line
		// for readEventsData.
		writeEventsDataOnSdCard(jsonObject.toString() + "\n");
	}


	/**
	 * Writes the events data to the file with newline character.
	 * 
	 * @param eventData
	 */

	protected void writeEventsDataOnSdCard(String eventData)
	{
		try
		{
			// Without external storage the event is dropped.
			if (WriteLogOnSD.isExternalStoragePresent())
			{
				File file = new File(
						Environment.getExternalStorageDirectory(),
						"capiencedata"); 

				if (!file.exists())
				{ 
					file.mkdirs();
				}

				// The package name prefixes the file name, so each app using the shared directory
				// keeps its own file.
				File syncDatafile = new File(file, mContext.getPackageName() + FILE_NAME); 
				// true appends, keeping events not yet sent.
				FileWriter writer = new FileWriter(syncDatafile, true);
				writer.write(eventData);
				writer.flush();
				writer.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * This will read the event data and stores in the json array. It will
	 * count the number of records and if records exist then it will iterate
	 * and records data in the json array.
	 */

	protected void readEventsData() 
	{
		if(WriteLogOnSD.isExternalStoragePresent()) {
			File file = new File(
					Environment.getExternalStorageDirectory(),
					"capiencedata"); 

			if(!file.exists()) { 
				return;
			}

			File eventDataFile = new File(file, mContext.getPackageName() + FILE_NAME);

			if(!eventDataFile.exists()) {
				return;
			}

			int count = countNumberOfLines(eventDataFile);
			if(count > 0)
			{
				try (BufferedReader bufferedReader = new BufferedReader(new FileReader(eventDataFile))) {

					String line = null;
					while ((line = bufferedReader.readLine()) != null)
					{
						try {
							JSONObject jsonObjectFromFile = new JSONObject(line);		
							// mJsonArray must have been created by NotiphiAsyncTask before this
							// runs.
							mJsonArray.put(jsonObjectFromFile);
						} catch (JSONException e) {
							// A broken line is skipped, so the events after it are still sent.
						}
					}

				}
				catch (FileNotFoundException e) {

				}
				catch (IOException e) {

				}
			}
		}
	}


	/**
	 * This will return the count of lines in the file. In case of any problem it will
	 * return zero.
	 * 
	 * @param syncDataFile
	 * @return
	 */

	private static int countNumberOfLines(File syncDataFile)
	{
		// Returns 0 on a read error, which makes readEventsData skip the file.
		int count = 0;
		BufferedReader bufferedReader;

		try {
			bufferedReader = new BufferedReader(new FileReader(syncDataFile));

			while(bufferedReader.readLine() != null) {
				count++;
			}

			bufferedReader.close();
		} 
		catch (IOException ex) {
			ex.printStackTrace();
		}

		return count;
	}



	private class NotiphiAsyncTask extends AsyncTask<String, Void, String>
	{

		private SyncHttpClient mSyncHttpClient;
		private String mDeviceUUId;
		private String mAppToken;

		/**
		 * The URL of the event server.
		 */
		private String NOTIPHI_EVENT_SERVER_ADDRESS = "https://www.pushbackend.example/apiv1.9/capture-app-event/";

		public NotiphiAsyncTask(boolean fromWhere) 
		{
			mJsonArray =  new JSONArray();
			mDeviceUUId = Settings.Secure.getString(
					mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

			mAppToken = mContext.getResources().getString( 
					mContext.getResources().getIdentifier("notiphi_app_token", "string",
							mContext.getPackageName()));

			mSyncHttpClient = new SyncHttpClient()
			{
				public String onRequestFailed(Throwable throwable, String strError)
				{

					Log.e("Error", " Failed to inform event to the server " + strError);

					return null;
				}
			};
		}

		@Override
		protected String doInBackground(String... params) 
		{	
			// When offline, nothing is read or sent, and the events stay in the file.
			if(NotiphiUtility.isInternetAvailable(mContext))
			{
				readEventsData();
				
				Log.d(TAG, "Length  of json array is = " + mJsonArray.length());
				
				if(mJsonArray.length() > 0)
				{
					RequestParams informParams = new RequestParams();

					HashMap<String, String> paramMap = new HashMap<String, String>();

					informParams.put("uuid", mDeviceUUId);
					paramMap.put("uuid", mDeviceUUId);

					informParams.put("apptoken", mAppToken);
					paramMap.put("apptoken", mAppToken);

					informParams.put("events", mJsonArray.toString());
					paramMap.put("events", mJsonArray.toString());

					// Seconds since the epoch; for example, 12345678 ms gives "12345".
					String requestTime = Long.toString(System.currentTimeMillis()/1000L);

					informParams.put("ts", requestTime);
					paramMap.put("ts", requestTime);

					// The values are joined in key order apptoken, events, ts, uuid; "hash" goes
					// into informParams only.
					String hash = HashUtil.generateHash(mContext, paramMap);
					hash = hash.replace("\n", "");

					informParams.put("hash", hash);

					String result = mSyncHttpClient.post(NOTIPHI_EVENT_SERVER_ADDRESS, informParams);
					
					Log.d(TAG, "Result received from server = " + result);
					// A failed post gives a null result; the events stay stored for the next try.
					if (result == null)
						return null;

					try {
						// A reply that is not JSON, or that lacks a boolean "result", leaves the
						// file untouched.
						JSONObject json = new JSONObject(result);
						boolean resultReceived = json.getBoolean("result");

					if(resultReceived)
					{
						clearEventDataFile();
					}
					} catch (JSONException jse) {
						jse.printStackTrace();
					}
				}
			}

			return null;
		}
	}



	/**
	 * Clears all data from the file.
	 */

	private void clearEventDataFile()
	{
		if(WriteLogOnSD.isExternalStoragePresent()) {
			try {
				File file = new File(
						Environment.getExternalStorageDirectory(),
						"capiencedata"); 

				File clearDatafile = new File(file, mContext.getPackageName() + FILE_NAME); 
				// Without the append flag, FileWriter truncates the file to zero length.
				FileWriter writer = new FileWriter(clearDatafile);
				writer.write("");
				writer.flush();
				writer.close();
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

}
