/*
 * Stand-in for the Flurry analytics SDK (the served versions lack these calls): it counts the
 * open sessions and sends nothing.
 */
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {

	private static int openSessions;
	private static boolean logEnabled = true;

	public static synchronized void onStartSession(Context _context, String _apiKey)
	{
		openSessions++;
	}

	public static synchronized void onEndSession(Context _context)
	{
		if(openSessions > 0)
		{
			openSessions--;
		}
	}

	public static void setLogEnabled(boolean _enabled)
	{
		// Only stores the flag, unlike Flurry, which turns its log output on or off.
		logEnabled = _enabled;
	}
}
