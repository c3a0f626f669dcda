package com.rentevo.lib.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Base64 of stored and sent data, and the MD5 check of the anti-cheat list.
 */
public class Base64Nexus2 {

	public static String encode(byte[] _data)
	{
		// NO_WRAP keeps the output free of line breaks, so it cannot split a request body or a
		// stored value.
		return Base64.encodeToString(_data, Base64.NO_WRAP);
	}

	/** Throws IllegalArgumentException when the text is not Base64. */
	public static byte[] decode(String _text)
	{
		return Base64.decode(_text, Base64.NO_WRAP);
	}

	/** The MD5 of the UTF-8 text, as lower-case hex. */
	public static String calcMD5(String _text)
	{
		try {
			// Java platforms must provide MD5 and UTF-8, so neither catch is expected to fire.
			byte[] digest = MessageDigest.getInstance("MD5").digest(_text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for(byte b : digest)
			{
				// The mask keeps a negative byte in 0..255, so -1 prints as "ff". 16 bytes give 32
				// characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
