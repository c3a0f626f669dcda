package com.rentevo.lib.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

/**
 * The offerwall button; its fixed size is what the game lays it out by. Hidden until shown.
 */
public class GvCpiOfferButton extends ImageButton {

	public GvCpiOfferButton(Context context)
	{
		super(context);
		// 90×45 dp pinned to the top right. At density 2 that is 180×90 px.
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(getPxFromDip(90), getPxFromDip(45), Gravity.RIGHT | Gravity.TOP);
		setLayoutParams(param);
		// The game makes it visible later.
		setVisibility(View.INVISIBLE);
	}

	private int getPxFromDip(int _dip)
	{
		// The result is truncated. For example, 45 dp at density 1.5 is 67.5, which gives 67 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _dip, getResources().getDisplayMetrics());
	}
}
