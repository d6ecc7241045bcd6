/*
 * Builds a request signature: generateHash takes the MD5 hex of the body and joins it with the
 * method, content type, date and URL into one newline-separated string, then sign turns that into
 * a Base64 HMAC-SHA1. Each sign call goes through setKey, which builds a fresh Mac and replaces
 * the static mMac and signingKey. The methods that touch these fields are static synchronized, so
 * they share the class lock and one caller's key cannot be swapped in during another's doFinal.
 */
package com.bravovel.notifypassive.utils;

import android.content.Context;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HashUtilNew {
	/**
	 * Shared by every caller and replaced on each sign call; only read or written inside
	 * class-locked methods.
	 */
	private static Mac mMac;
	private static SecretKeySpec signingKey;

	private static final String POST_DATA = "POST";
	private static final String CONTENT_TYPE = "application/json";


	public static synchronized String generateHash(String params,
			String currentDate, String urls, Context context) {

		String md5Value = getMd5(params);

		// The field order and the newline separators are part of the signed text, so changing
		// either changes every signature.
		String sigStr = POST_DATA + "\n" + md5Value + "\n"
				+ CONTENT_TYPE + "\n" + currentDate + "\n" + urls;

		return sign(sigStr, context);
	}

	/**
	 * Base64 HMAC-SHA1 of sigStr, keyed with the app secret and the system secret; null on failure.
	 */
	static synchronized String sign(String sigStr, Context context) {

		String SYS_SECRET = "YOUR_SYS_SECRET";
		String CONSUMER_SECRET = NotiphiUtility.getAppSecret(context);

		try {
			// The key is the app secret followed by the system secret; an exception here or in
			// doFinal leads to the null return below.
			setKey(CONSUMER_SECRET + SYS_SECRET);

			// String.getBytes() with no argument encodes with the platform default charset.
			byte[] signBytes = mMac.doFinal(sigStr.getBytes());

			return encodeBase64(signBytes);
		} catch (Exception e) {
			e.printStackTrace();

		}

		return null;
	}

	private static synchronized String encodeBase64(byte[] signBytes) {
		// NO_WRAP: the signature goes into the Authorization header, where a line break is refused.
		return Base64.encodeToString(signBytes, Base64.NO_WRAP);
	}

	private static synchronized void setKey(String secretKey)
			throws Exception {

		mMac = Mac.getInstance("HmacSHA1");

		// "UTF8" is a Java alias for UTF-8.
		byte[] keyBytes = secretKey.getBytes("UTF8");
		signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");
		mMac.init(signingKey);
	}

	public static String getMd5(String body) {
		String digest = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");

			md.update(body.getBytes());
			byte[] messageDigest = md.digest();

			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// Masking with 0xFF widens the signed byte to 0..255, so byte -1 becomes "ff", not
				// "ffffffff". The loop pads 0x0a to "0a", giving 32 hex characters for the 16-byte
				// digest.
				String hex = Integer.toHexString(0xFF & messageDigest[i]);
				while (hex.length() < 2)
					hex = "0" + hex;
				hexString.append(hex);
			}
			digest = hexString.toString();
		} catch (NoSuchAlgorithmException nsae) {
			nsae.printStackTrace();
		}

		// Stays empty if MD5 is unavailable.
		return digest;
	}

}
