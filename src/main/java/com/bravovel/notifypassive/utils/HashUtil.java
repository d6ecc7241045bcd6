package com.bravovel.notifypassive.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.TreeMap;

/**
 * Hash of the v1.9 API requests: the parameter values joined in key order, signed as
 * {@link HashUtilNew} signs its requests.
 */
public class HashUtil {

	public static String generateHash(Context context, HashMap<String, String> params) {
		StringBuilder values = new StringBuilder();
		// TreeMap sorts by key, so the result doesn't depend on HashMap order; only the values are
		// joined, with no keys or separators.
		for (String value : new TreeMap<String, String>(params).values()) {
			values.append(value);
		}
		return HashUtilNew.sign(values.toString(), context);
	}
}
