package com.rentevo.lib.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import com.rentevo.lib.news.GvNews;

/**
 * Base frame of a news banner slot. The horizontal type (2) is as high as the banner plus its
 * toggle button, so the button stays on screen while the banner is parked off screen; the other
 * types fill the parent. The frame starts INVISIBLE.
 */
public class GvNewsFrame extends FrameLayout {

	private static final int BANNER_HEIGHT = 120;
	private static final int TOGGLE_HEIGHT = 40;

	public int bannerType;
	public boolean needToDisplay;

	public GvNewsFrame(Context context, int _type)
	{
		super(context);
		bannerType = _type;
		needToDisplay = false;

		FrameLayout.LayoutParams param;
		if(bannerType == GvNews.NEWS_TYPE_NORMAL)
		{
			// 120 + 40 = 160 dp high; at density 1.5 that is 240 px. Only NEWS_TYPE_NORMAL gets
			// this fixed height.
			param = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, getPxFromDip(BANNER_HEIGHT + TOGGLE_HEIGHT));
		}
		else
		{
			param = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		}
		setLayoutParams(param);
		// Starts hidden, with needToDisplay false, until something sets them.
		setVisibility(View.INVISIBLE);
	}

	public int getPxFromDip(int _dip)
	{
		// Truncates toward zero. For example, 160 dp at density 1.33 is 212.8, which gives 212 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _dip, getResources().getDisplayMetrics());
	}
}
