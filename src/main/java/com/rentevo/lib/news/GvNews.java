/*
 * Static entry points for the news banners. connect resets readiness, initializes
 * GvNewsDataManager, hands it the stored total impression string and starts a GvNewsNet connect
 * task, while endSession builds that string through GvBannerManager. The show and hide calls look
 * up GvNewsAddressView instances in GvViewController by address id. currentAddresId remembers the
 * last one shown, so readyToDisplay can show it again.
 */
package com.rentevo.lib.news;

import android.app.Activity;
import android.content.Context;

import com.rentevo.lib.utils.GvUtils;
import com.rentevo.lib.views.GvNewsAddressView;
import com.rentevo.lib.views.GvViewController;

public class GvNews
{
	public static final String NEWS_ANDROID = "1";
	public static final int NEWS_TYPE_FULL = 1;
	public static final int NEWS_TYPE_NORMAL = 2;
	
	
	/**
	 * Address id of the banner last shown, with 0 meaning none; a banner at id 0 is therefore
	 * never shown again by readyToDisplay.
	 */
	private static int currentAddresId ;
	public static boolean readyToDisplay = false;
	
	/** Initializes the news data and starts the connect request. */
	public static void connect(Context _context, String _appId, String _appVersion, String _platform, String _size)
	{

		readyToDisplay = false;
		GvNewsDataManager.shared().initialize(_context, _appId, _appVersion, _platform, _size);
		// Loads what endSession stored in an earlier session, which is null when nothing has been
		// stored.
		GvNewsDataManager.shared().setImpressionLog(
				GvNewsDataManager.shared().loadStringData(GvNewsDataManager.GV_TOTAL_IMPRESSION));

		GvNewsNet net = new GvNewsNet();
		net.execute(GvNewsNet.NEWS_CONNECT);
	}

	public static void addNewsBannerAddressId(Activity _context, int _bannerAddressId, int _type, int _newsPosition ) {


		GvViewController.shared().addBannerAddressId(_context, _bannerAddressId, _type, _newsPosition);
	}
	
	public static void showNewsBanner(int _addressId ) {
		
		GvUtils.log("!!!!!!!!!!!!!!!!!!!!!!!!");
		GvUtils.log("!! showNewsBanner "+_addressId);
		GvUtils.log("!!!!!!!!!!!!!!!!!!!!!!!!");
		currentAddresId = _addressId;
		GvNewsAddressView newsView = (GvNewsAddressView) GvViewController.shared().getView(_addressId);
		if(newsView != null){
			
			newsView.show();
		}
	}

	public static void hideNewsBanner(int _addressId ) {
		
		// Resets the remembered id whatever id is passed, so after this readyToDisplay shows
		// nothing.
		currentAddresId = 0;
		GvNewsAddressView newsView = (GvNewsAddressView) GvViewController.shared().getView(_addressId);
		if(newsView != null){
			
			newsView.hide();
		}
	}

	public static void hideAllNewsBanners( ){
		
		// Null until GvBannerManager.initialize has run, in which case nothing is hidden.
		// currentAddresId is left as it is, so a later readyToDisplay call shows that banner
		// again.
		if(GvBannerManager.shared().bannerAddressIdNames != null){
			int size = GvBannerManager.shared().bannerAddressIdNames.length;
			for(int i=0;i<size;i++){
			
				int addresId = Integer.parseInt(GvBannerManager.shared().bannerAddressIdNames[i]);


				GvNewsAddressView newsView = (GvNewsAddressView) GvViewController.shared().getView(addresId);
				
				if(newsView != null){
					
					newsView.hide();
				}
			}
		}
	}
	
	// 현재 표시 중인 배너가 있으면 다시 보여준다.
	public static void readyToDisplay(boolean _isReady){
		
		readyToDisplay = _isReady;
		if(currentAddresId !=0){
			GvNewsAddressView newsView = (GvNewsAddressView) GvViewController.shared().getView(currentAddresId);
			if(newsView != null){
				
				newsView.show();
			}
		}
	}
	/** Stores the impression log of this session. */
	public static void endSession()
	{
		GvBannerManager.shared().makeImpressionLogData();
	}
	
	public static void release( ) {
	}
	
	public static void adjustNewsButtonPositionFromLeft( int _addresId, int _px) {
		
		GvNewsAddressView newsView = (GvNewsAddressView) GvViewController.shared().getView(_addresId);
		if(newsView != null){
			newsView.changeButtonPosition(_px);
		}
	}
}
