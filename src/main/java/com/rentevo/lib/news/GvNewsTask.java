package com.rentevo.lib.news;

import android.os.AsyncTask;

import org.json.JSONObject;

/**
 * Builds the banners from the news data in the background (GvBannerManager downloads their
 * images), then lets the address views display.
 */
public class GvNewsTask extends AsyncTask<JSONObject, Void, Void> {

	@Override
	protected Void doInBackground(JSONObject... _newsData)
	{
		// Only the first argument is read; executing with no argument throws here.
		GvBannerManager.shared().initialize(_newsData[0]);
		return null;
	}

	@Override
	protected void onPostExecute(Void _result)
	{
		// Runs on the UI thread, and only after initialize has returned.
		GvNews.readyToDisplay(true);
	}
}
