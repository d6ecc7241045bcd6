package com.bravovel.notifypassive.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Keeps downloaded images as PNG files in the app's cache directory, one file per key.
 */
public class DiskImageCache {

	public interface Callback {
		void onAdded();
		void onAddFailed();
	}

	private final File mCacheDir;

	public DiskImageCache(Context context) {
		mCacheDir = context.getCacheDir();
	}

	/**
	 * The key plus ".png" is the file name, so putting the same key again overwrites the earlier
	 * image.
	 */
	private File fileFor(String key) {
		return new File(mCacheDir, key + ".png");
	}

	public boolean containsKey(String key) {
		return fileFor(key).exists();
	}

	public Bitmap getBitmap(String key) {
		return BitmapFactory.decodeFile(fileFor(key).getPath());
	}

	/**
	 * The callback runs once, on this thread: onAddFailed for a null bitmap, a false compress, or
	 * an exception before compress returns.
	 */
	public void put(String key, Bitmap bitmap, Callback callback) {
		boolean added = false;
		if (bitmap != null) {
			try {
				FileOutputStream out = new FileOutputStream(fileFor(key));
				added = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (added)
			callback.onAdded();
		else
			callback.onAddFailed();
	}
}
