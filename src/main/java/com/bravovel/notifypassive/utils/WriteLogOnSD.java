package com.bravovel.notifypassive.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;

/**
 * Debug log on external storage: while {@link Constants#DEBUG} is set, each line is appended to
 * capiencedata/{@link Constants#LOG_FILE_NAME}.
 */
public class WriteLogOnSD {

	private static final String TAG = "WriteLogOnSD";

	public static boolean isExternalStoragePresent() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Static synchronized, so appends from different threads go one at a time and lines never
	 * interleave.
	 */
	public static synchronized void generateLogOnSD(String logText) {
		if (!Constants.DEBUG || !isExternalStoragePresent())
			return;
		try {
			File folder = new File(Environment.getExternalStorageDirectory(), "capiencedata");
			folder.mkdirs();
			// The second argument appends, so earlier lines stay in the file.
			FileWriter writer = new FileWriter(new File(folder, Constants.LOG_FILE_NAME), true);
			writer.write(logText + "\n");
			writer.close();
		} catch (Exception e) {
			// A failed write is only logged and never reaches the caller.
			Log.d(TAG, "Log not written " + e);
		}
	}

	public static void temporaryMethodForLog(String logText) {
		generateLogOnSD(logText);
	}
}
