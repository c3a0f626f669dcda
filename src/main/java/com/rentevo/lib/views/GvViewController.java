/*
 * Keeps one shared controller that owns a transparent full-screen frame. The offer button, news
 * address views and other views are added to it, then found, shown or hidden by id. initialize
 * must run before addToTargetViewGroup, addBannerAddressId and the id lookups, which use the frame
 * without a null check. addView alone quietly ignores calls made earlier.
 */
package com.rentevo.lib.views;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class GvViewController {

	private static GvViewController _instance;
	
	private GvMainFrame mainViewGroup;
	
	public static final int CPI_OFFER_BUTTON = 1;
	public static final int NEWS_TEXT_IMAGE = 202;
	
	public static final int NEWS_POS_FULL = -1;
	public static final int NEWS_POS_TOPDOWN = 0;
	public static final int NEWS_POS_BOTTOMUP = 1;
	
	/**
	 * Creates the instance on first call; a new instance has no frame until initialize runs.
	 */
	public static GvViewController shared()
	{
		if(_instance == null)
			_instance = new GvViewController();
		
		return _instance;
	}
	
	public void initialize(Activity context) {
		
		mainViewGroup = new GvMainFrame(context);
		GvCpiOfferButton offerButton = new GvCpiOfferButton(context);
		offerButton.setId(GvViewController.CPI_OFFER_BUTTON);
		mainViewGroup.addView(offerButton, offerButton.getLayoutParams());
	}
	
	/**
	 * A view can have only one parent, so attaching the frame twice without removing it makes
	 * addView throw.
	 */
	public void addToTargetViewGroup(ViewGroup _contentView) {
		
		// set Main Layout
		_contentView.addView(mainViewGroup, mainViewGroup.getLayoutParams());		
	}
	
	public void addBannerAddressId(Activity _context, int _bannerAddressId, int _type, int _newsPosition) {
		
		GvNewsAddressView addressView = new GvNewsAddressView(_context, _bannerAddressId, _type, _newsPosition);
		mainViewGroup.addView(addressView, addressView.getLayoutParams());
	}
		
	public void addView(int _idx, View _view) {
		
		if(mainViewGroup != null) {

			mainViewGroup.addView(_view, _view.getLayoutParams());
		}
	}
	
	/**
	 * Searches the frame and all its descendants and returns the first view with that id, or null.
	 */
	public View getView(int _idx) {
		
		return mainViewGroup.findViewById(_idx);
	}	
	
	public void showViewById(int _id) {
		
		View v = getView(_id);
				
		if(v != null)
			v.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Uses INVISIBLE, so the hidden view keeps its space in the layout.
	 */
	public void hideViewById(int _id) {
		
		View v = getView(_id);
		
		if(v != null)
			v.setVisibility(View.INVISIBLE);
	}	
	
	/**
	 * Only drops the static reference. The frame stays attached to its host, and the next shared
	 * call returns a fresh controller that needs initialize again.
	 */
	public void releaseAll() {
		
	_instance = null;		
	}	
		
	/**
	 * Fills its parent with a transparent background, so host content stays visible around the
	 * added views.
	 */
	class GvMainFrame extends FrameLayout {
		
		public GvMainFrame(Context context) {
			super(context);
			
			FrameLayout.LayoutParams viewParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);		
			setLayoutParams(viewParam);
			
			setVisibility(View.VISIBLE);
			setBackgroundColor(0x00000000);
		}
		
		public int getPxFromDip(int _dip)
		{
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _dip, getResources().getDisplayMetrics());
		}		
	}
}
