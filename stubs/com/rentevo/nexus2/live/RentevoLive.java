/*
 * Stand-in for the sign-in service (not rebuilt): it keeps the game's and the device's values,
 * shows and hides the live button, and signs the player in when the button is tapped.
 */
package com.rentevo.nexus2.live;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class RentevoLive {

	private static RentevoLive instance;

	private Context context;
	private int gid;
	private String deviceId;
	private RentevoLiveButton liveButton;
	private boolean loggedIn;

	public static RentevoLive shared()
	{
		if(instance == null)
		{
			instance = new RentevoLive();
		}
		return instance;
	}

	public void initialize(Context _context, int _gid, byte _saleCode, byte _company)
	{
		context = _context;
		gid = _gid;
	}

	public void setVerificationInfo(String _phoneNumber, String _deviceId, String _androidId,
			String _model, String _osVersion, String _language, String _carrier)
	{
		deviceId = _androidId;
	}

	public void setLiveButton(RentevoLiveButton _button)
	{
		liveButton = _button;
	}

	/** The stand-in keeps no account: a player is signed in only after tapping the button. */
	public void checkLogin()
	{
		loggedIn = false;
	}

	void login()
	{
		loggedIn = true;
		Toast.makeText(context, "Live: signed in as " + deviceId + " (game " + gid + ")", Toast.LENGTH_SHORT).show();
	}

	public boolean isLoggedIn()
	{
		return loggedIn;
	}

	public void showLiveButton()
	{
		if(liveButton != null)
		{
			liveButton.setVisibility(View.VISIBLE);
		}
	}

	public void hideLiveButton()
	{
		if(liveButton != null)
		{
			liveButton.setVisibility(View.INVISIBLE);
		}
	}
}
