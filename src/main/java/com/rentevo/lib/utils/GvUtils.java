/*
 * Static helpers that read logging, locale, device, telephony and network state for the profile
 * and the UI. The string getters that go through orZero never return null or empty: "0" stands for
 * a missing value, and the device id, phone number and SIM serial getters also give "0" when the
 * telephony call throws SecurityException.
 */
package com.rentevo.lib.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.util.Locale;

/**
 * Static helpers of the library: logging, locale, device and network values, and dialogs.
 */
public class GvUtils {

	private static final String TAG = "GvLib";

	public static void log(String _message)
	{
		// Concatenating with "" turns a null message into the text "null" before it reaches Log.d.
		Log.d(TAG, "" + _message);
	}

	/** The default locale, as "ko_KR"; callers compare it with Locale.KOREA. */
	public static String getLanguageCode()
	{
		// Compares exactly: "ko_KR" matches Locale.KOREA, but a Korean locale with a variant or
		// script does not.
		return Locale.getDefault().toString();
	}

	public static String getLanguage(Context _context)
	{
		// Only the language part, such as "ko", of the resources' configuration locale.
		return _context.getResources().getConfiguration().locale.getLanguage();
	}

	/** A dialog that only its OK button closes; OK finishes the activity. */
	public static AlertDialog getNonCancelalbeAlertDialog(final Activity _activity, String _title, String _message)
	{
		AlertDialog alert = new AlertDialog.Builder(_activity).setTitle(_title).setMessage(_message)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton)
					{
						_activity.finish();
					}
				}).create();
		// Back and outside taps no longer dismiss, so OK, which finishes the activity, is the only
		// way out.
		alert.setCancelable(false);
		return alert;
	}

	public static boolean isRooted()
	{
		// Only these two su paths are checked.
		return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
	}

	/** Korea: the SIM's MCC is 450, or with no SIM the locale's country is KR. */
	public static boolean isDomestic(Context _context)
	{
		String simOperator = getTelephony(_context).getSimOperator();
		// The first three digits of the SIM operator are its MCC, so "45005" counts as Korea; with
		// no or a too-short value, the locale country decides instead.
		if(simOperator != null && simOperator.length() >= 3)
		{
			return simOperator.startsWith("450");
		}
		return "KR".equals(_context.getResources().getConfiguration().locale.getCountry());
	}

	public static void openUrl(Context _context, String _url)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_url));
		// NEW_TASK lets this start from a Context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		_context.startActivity(intent);
	}

	public static String getAndroidID(Context _context)
	{
		return orZero(Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	public static String getDeviceID(Context _context)
	{
		try {
			return orZero(getTelephony(_context).getDeviceId());
		} catch (SecurityException e) {
			return "0";
		}
	}

	public static String getPhoneNumber(Context _context)
	{
		try {
			return orZero(getTelephony(_context).getLine1Number());
		} catch (SecurityException e) {
			return "0";
		}
	}

	public static String getSimSerialNumber(Context _context)
	{
		try {
			return orZero(getTelephony(_context).getSimSerialNumber());
		} catch (SecurityException e) {
			return "0";
		}
	}

	/** The network operator code, MCC followed by MNC, or "0" without one. */
	public static String getCarrierName(Context _context)
	{
		return orZero(getTelephony(_context).getNetworkOperator());
	}

	/** The type of the connected network, or -1 when none is connected. */
	public static int isNetAvailable(Context _context)
	{
		ConnectivityManager manager = (ConnectivityManager)_context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo is null with no network at all; a known but disconnected network
		// also gives -1.
		if(info == null || !info.isConnected())
		{
			return -1;
		}
		return info.getType();
	}

	public static String getPhoneModel()
	{
		return Build.MODEL;
	}

	public static String getOsVersion()
	{
		return Build.VERSION.RELEASE;
	}

	private static TelephonyManager getTelephony(Context _context)
	{
		return (TelephonyManager)_context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static String orZero(String _value)
	{
		return (_value == null || _value.length() == 0) ? "0" : _value;
	}
}
