/*
 * Stand-in for the sign-in service's button: a plain button that hands its click to RentevoLive.
 */
package com.rentevo.nexus2.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class RentevoLiveButton extends Button implements View.OnClickListener {

	public RentevoLiveButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void onClick(View v)
	{
		RentevoLive.shared().login();
	}
}
