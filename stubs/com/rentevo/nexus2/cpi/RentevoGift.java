/*
 * Stand-in for the offerwall/rewards ad service (not rebuilt): it shows and hides the offer
 * button, keeps the session times, and hands the listener the rewards that were queued for it
 * (queueGift, a test's call), or reports that there are none.
 */
package com.rentevo.nexus2.cpi;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.rentevo.lib.utils.GvUtils;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RentevoGift {

	private static ImageButton offerwallButton;
	private static RentevoGiftListener giftListener;
	private static JSONArray queuedGifts = new JSONArray();

	public static void connect(Context _context, String _appId, int _gid, byte _saleCode, byte _marketCode)
	{
		GiftData.uuid = GvUtils.getAndroidID(_context);
		GiftData.mdn = GvUtils.getPhoneNumber(_context);
		GiftData.udid = GvUtils.getDeviceID(_context);
		GiftData.carriorCode = GvUtils.getCarrierName(_context);
		GiftData.platform = "android";
		GiftData.locale = Locale.getDefault().toString();
		GiftData.gmt = TimeZone.getDefault().getID();
		GiftData.model = GvUtils.getPhoneModel();
		GiftData.packageName = _context.getPackageName();
		GiftData.gid = _gid;
		GiftData.saleCode = _saleCode;
		GiftData.marketCode = _marketCode;
		try {
			GiftData.appVersion = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			GiftData.appVersion = null;
		}
	}

	public static void startSession()
	{
		GiftData.startTime = System.currentTimeMillis();
	}

	public static void endSession()
	{
		GiftData.playTime += System.currentTimeMillis() - GiftData.startTime;
	}

	public static void setOfferwallButton(ImageButton _button)
	{
		offerwallButton = _button;
	}

	public static void showOfferButton()
	{
		if(offerwallButton != null)
		{
			offerwallButton.setVisibility(View.VISIBLE);
		}
	}

	public static void hideOfferButton()
	{
		if(offerwallButton != null)
		{
			offerwallButton.setVisibility(View.INVISIBLE);
		}
	}

	public static void setGiftListener(RentevoGiftListener _listener)
	{
		giftListener = _listener;
	}

	/** Queues a reward that the next requestRentevoGift hands over. */
	public static synchronized void queueGift(String _name, int _value)
	{
		try {
			queuedGifts.put(new JSONObject().put("name", _name).put("value", String.valueOf(_value)));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void requestRentevoGift()
	{
		JSONArray gifts;
		synchronized (RentevoGift.class)
		{
			gifts = queuedGifts;
			queuedGifts = new JSONArray();
		}
		if(giftListener == null)
		{
			return;
		}
		if(gifts.length() > 0)
		{
			giftListener.onGetGift(gifts);
		}
		else
		{
			giftListener.onGetGiftFailed("no reward");
		}
	}
}
