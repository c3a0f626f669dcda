/*
 * Shows one banner slot, identified by a banner address id, in one of two layouts picked by the
 * type given to the constructor. In the normal type, a strip sits off the top or bottom edge and
 * slides in when opened. Its ViewFlipper rotates image buttons, one per banner id, and a tab
 * button toggles it open and closed. Closing the strip arms a redisplay timer that either reopens
 * it or marks it to open on the next show(). In any other type, a dimmed full-screen layer holds a
 * centred WebView panel with up to three numbered buttons for switching banners.
 * setBannerAddressData must run before show(), because show() does nothing while no address data
 * is set. The layout changes go through the mHandler on the thread that built the view.
 */
package com.rentevo.lib.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.rentevo.lib.GvActivity;
import com.rentevo.lib.manager.GvDataManager;
import com.rentevo.lib.manager.GvMessageManager;
import com.rentevo.lib.news.GvBannerAddress;
import com.rentevo.lib.news.GvBannerId;
import com.rentevo.lib.news.GvNews;
import com.rentevo.lib.news.GvNewsDataManager;
import com.rentevo.lib.utils.GvUtils;

public class GvNewsAddressView extends GvNewsFrame
{
	/** 창의 위치 */
	private int 						position;
	
	/** 가로 view 의 경우일때 만 생설할 버튼*/
	private ImageButton 				buttonNewsTxt;
	/**
	 * In the normal type this is built in the constructor. In the full type it stays null until
	 * BannerIdFullBannerView.load creates it, so both layouts share this one field.
	 */
	private Button						buttonNewsCancel;
	
	/** 배너 ID를 Flipping 하기 위한 Flipper*/
	private ViewFlipper 				flipper;
	/**
	 * Height in dip of a banner row and the distance the strip slides. A closed strip has a margin
	 * of minus this value on its edge, and an open strip has a margin of zero.
	 */
	private final int 					ANI_HEIGHT 		= 120;
	/**
	 * Fixed id that lets addBannerIdViews use findViewById to check whether the flipper is already
	 * attached before adding it again.
	 */
	private final int 					FLIPPER_ID		= 565;
	
	/** 위로 이동하는 애니메이션 */
	private TranslateAnimation 			slideUp;
	
	/** 아래로 이동하는 애니메이션 */
	private TranslateAnimation 			slideDown;
	
	/** 배너 정보*/
	private int							addressId;
	/**
	 * Stays null until setBannerAddressData runs, and show() makes nothing visible while it is
	 * null.
	 */
	private GvBannerAddress 			addressObj;
	/**
	 * Parsed from addressObj.bannerIdString in the same order. Its length is the banner count that
	 * every later loop and index depends on.
	 */
	private int[]						bannerIds;
	
	/** Top Bar 에서 평소에 드러나 있는 위치값*/
	private int							firstIdx  = 0;
	
	/** 배너창을 위한 Context*/
	private Context 					mContext;
	
	/** MainThread 를 위한 핸들러 */
	Handler								mHandler  = new Handler();
	
	/** banner 재노출시 사용하는 타이머 및 runnable */
	private Handler 					timer     = new Handler();
	/**
	 * Created once on first use and then reused, so removeCallbacks can cancel any pending run by
	 * passing this same instance.
	 */
	private Runnable					timerExecute;
	/** full 배너를 처리하기 위한 outer frame*/
	private FullBannerBackground 		fullBanner;
	
	private StringBuffer 	sb;
	
	/**
	 * _isFromBottom is compared with NEWS_POS_BOTTOMUP, and any other value gives a strip that
	 * hangs from the top. _type NEWS_TYPE_NORMAL builds the sliding strip, and any other type
	 * builds the full-screen layer.
	 */
	public GvNewsAddressView(Context context, int _bannerAddressId, int _type, int _isFromBottom)
	{
		super(context, _type);
		mContext = context;
		position = _isFromBottom;

		addressId = _bannerAddressId;
		// The view's id is the address id, and BannerIdView and BannerIdWebView give themselves
		// the same id.
		setId(addressId);
		addressObj = null;
		
		GvUtils.log("+++++++++++++++++++++++++++++++++++++++++++++++");
		GvUtils.log("|Create GvNewsAddressView");
		GvUtils.log("|addressId : "+addressId);
		GvUtils.log("|position : "+position);
		GvUtils.log("|type : "+bannerType);
		GvUtils.log("+-------------------");
		
		if(bannerType == GvNews.NEWS_TYPE_NORMAL)
		{	// Horizontal 용 
			/////// BannerId 용 flipper 생성 //////////////////
			flipper = new ViewFlipper(mContext);
			flipper.setId(FLIPPER_ID);
			// Each child the flipper brings in fades from half to full opacity over 500 ms. When
			// the fade ends, a child with no drawable is skipped with showNext, and that next
			// child's fade runs the same check. A child with a drawable counts one impression.
			AlphaAnimation fadIn = new AlphaAnimation(0.5f, 1.0f);
			fadIn.setDuration(500);
			fadIn.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {}
				public void onAnimationRepeat(Animation animation) { }
				public void onAnimationEnd(Animation animation) {
					View current = flipper.getCurrentView();
					if(current instanceof BannerIdView)
					{
						if(((BannerIdView) current).getDrawable() == null)
						{
							flipper.showNext();
						}
						else{
							((BannerIdView) current).bannerIdObj.increaseImpression();
						}
					}
				}
			});
			flipper.setInAnimation(fadIn);
			
			/////// NewsFrame 의 레이아웃을 초기 레이아웃으로 설정 /////////////////////////////
			FrameLayout.LayoutParams 	newsViewParam 
			= (FrameLayout.LayoutParams) getLayoutParams();
			// The strip starts closed: it is pinned to its edge with a margin of minus 120 dp,
			// which pushes it past that edge.
			if(position == GvViewController.NEWS_POS_BOTTOMUP){
				newsViewParam.gravity = Gravity.LEFT|Gravity.BOTTOM;
				newsViewParam.bottomMargin = getPxFromDip(-ANI_HEIGHT);
			}
			else{
				newsViewParam.gravity = Gravity.LEFT|Gravity.TOP;
				newsViewParam.topMargin = getPxFromDip(-ANI_HEIGHT);
			}
			setLayoutParams(newsViewParam);
			/////////////////////////////////////////////////////////////////////
			
			//////// 펼침 버튼 생성 ///////////////////////////////
			buttonNewsTxt = new ImageButton(context);
			FrameLayout.LayoutParams 	buttonNewsTxtParam 		
					= new FrameLayout.LayoutParams(getPxFromDip(113), getPxFromDip(40));
			if(position == GvViewController.NEWS_POS_BOTTOMUP){
				buttonNewsTxtParam.gravity = Gravity.LEFT|Gravity.TOP;
				buttonNewsTxtParam.bottomMargin = getPxFromDip(0);
			}
			else{
				buttonNewsTxtParam.gravity = Gravity.LEFT|Gravity.BOTTOM;
				buttonNewsTxtParam.topMargin = getPxFromDip(0);
			}
			buttonNewsTxtParam.leftMargin = getPxFromDip(15);
			buttonNewsTxt.setId(GvViewController.NEWS_TEXT_IMAGE);
			buttonNewsTxt.setLayoutParams(buttonNewsTxtParam);
			buttonNewsTxt.setScaleType(ImageView.ScaleType.FIT_XY);
			
			if(position == GvViewController.NEWS_POS_BOTTOMUP)
			{
				Drawable btNewsTxt 		= GvDataManager.shared().getDrawable("news_b_bottom");
				Drawable btNewsTxtOver 	= GvDataManager.shared().getDrawable("news_b_bottom_over");
				
				// StateListDrawable uses the first state set that matches, so the pressed image
				// must be added before the empty set, which matches every state.
				StateListDrawable drawabtNewsTxt = new StateListDrawable();
				drawabtNewsTxt.addState(new int[]{android.R.attr.state_pressed}, 	btNewsTxtOver);
				drawabtNewsTxt.addState(new int[]{}, 							btNewsTxt);
				
				buttonNewsTxt.setBackgroundDrawable(drawabtNewsTxt);
			}
			else
			{
				Drawable btNewsTxt 		= GvDataManager.shared().getDrawable("news_b_top");
				Drawable btNewsTxtOver 	= GvDataManager.shared().getDrawable("news_b_top_over");
				
				StateListDrawable drawabtNewsTxt = new StateListDrawable();
				drawabtNewsTxt.addState(new int[]{android.R.attr.state_pressed}, 	btNewsTxtOver);
				drawabtNewsTxt.addState(new int[]{}, 							btNewsTxt);
				
				buttonNewsTxt.setBackgroundDrawable(drawabtNewsTxt);
			}
			
			////////////////////////////////////////////////////////////////////
			buttonNewsTxt.setClickable(true);
			
			
			// 버튼 클릭시 margin 이 0이 아닐때는 배너가 닫혀있는 상태이므로 배너를 연다.
			// 배너가 열려 있을때는 배너를 닫는다.
			buttonNewsTxt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("Click buttonNewsTxt");
					// Any nonzero margin counts as closed. For example, a closed bottom strip has
					// bottomMargin equal to minus 120 dp in pixels, so the tap opens it, while a
					// margin of exactly 0 closes it.
					FrameLayout.LayoutParams    p = (FrameLayout.LayoutParams) getLayoutParams();
					if(position == GvViewController.NEWS_POS_BOTTOMUP)
					{	
						// margin을 검사해서 열려있는 상태이면 배너를 닫고, 
						// 닫혀있으면 배너를 띄운다.
						if(p.bottomMargin != 0)
							openNewsBanner();
						else
							closeNewsBanner();
					}
					else
					{
						
						// margin을 검사해서 열려있는 상태이면 배너를 닫고, 
						// 닫혀있으면 배너를 띄운다.
						if(p.topMargin != 0)
							openNewsBanner();
						else
							closeNewsBanner();
					}
				}
			});
			addView(buttonNewsTxt);
			
			
			////////// 배너 닫기 버튼 생성 ///////////////////////////////////////////////////////////
			buttonNewsCancel = new Button(context);
			FrameLayout.LayoutParams 	buttonNewsCancelParam 		
			= new FrameLayout.LayoutParams(getPxFromDip(80), getPxFromDip(80));
			buttonNewsCancelParam.gravity = Gravity.RIGHT|Gravity.TOP;
			// Only the bottom strip moves its 80 dp close button down by 30 dp; the top strip
			// keeps it in the corner.
			if(position == GvViewController.NEWS_POS_BOTTOMUP) buttonNewsCancelParam.topMargin = getPxFromDip(30);

			buttonNewsCancel.setLayoutParams(buttonNewsCancelParam);
			// As an ARGB colour int, 255 has alpha 0, so the button is an invisible tap area in
			// the top-right corner.
			buttonNewsCancel.setBackgroundColor(255);
			buttonNewsCancel.setClickable(true);
			buttonNewsCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeNewsBanner();
				}
			});
			addView(buttonNewsCancel);
			
			///////////// 펼칠때 사용할 TranslateAnimation 생성//////////////////////////////		
			AnticipateOvershootInterpolator interolator = new AnticipateOvershootInterpolator(1.5f);
			interolator.getInterpolation(0);	
			// slideUp always moves upward. For a top strip it slides from 0 to minus 120 dp and is
			// the closing animation. For a bottom strip it slides from plus 120 dp to 0 and is the
			// opening animation.
			if(position != GvViewController.NEWS_POS_BOTTOMUP)
			{
				slideUp = new TranslateAnimation(
						0, 0, 
						0, getPxFromDip(-ANI_HEIGHT));
			}
			else
			{
				slideUp = new TranslateAnimation(
						0, 0, 
						getPxFromDip(ANI_HEIGHT), 0);
			}
			
			slideUp.setDuration(700);
			slideUp.setInterpolator(interolator);
			slideUp.setAnimationListener(new Animation.AnimationListener(){
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					// For a top strip this is the close: the translate snaps back when it ends, so
					// the margin is set to minus 120 dp only now to keep the strip hidden, and the
					// tab is shown again. A bottom strip already has margin 0 from openNewsBanner.
					if(position != GvViewController.NEWS_POS_BOTTOMUP)
					{
						FrameLayout.LayoutParams 
						p = (FrameLayout.LayoutParams)GvNewsAddressView.this.getLayoutParams();
						p.topMargin = getPxFromDip(-ANI_HEIGHT);
						setLayoutParams(p);
						buttonNewsTxt.setVisibility(View.VISIBLE);
					}
				}
			});
			/////////////////////////////////////////////////////////////////////////////
			
			///////////// 닫를때 사용할 TranslateAnimation 생성//////////////////////////
			if(position != GvViewController.NEWS_POS_BOTTOMUP)
			{
				// slideDown mirrors slideUp. It opens a top strip from minus 120 dp to 0 and
				// closes a bottom strip from 0 down to plus 120 dp.
				slideDown = new TranslateAnimation(
					0, 0,
					getPxFromDip(-ANI_HEIGHT), 0);
			}	
			else
			{
				slideDown = new TranslateAnimation(
						0, 0,
						0, getPxFromDip(ANI_HEIGHT));
			}
			
			slideDown.setDuration(700);
			slideDown.setInterpolator(interolator);
			slideDown.setAnimationListener(new Animation.AnimationListener(){
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					// For a bottom strip this is the close: the margin is set to minus 120 dp once
					// the animation ends, so the strip stays where the animation left it, and the
					// tab reappears.
					if(position == GvViewController.NEWS_POS_BOTTOMUP)
					{
						FrameLayout.LayoutParams 
						p = (FrameLayout.LayoutParams)GvNewsAddressView.this.getLayoutParams();
						p.bottomMargin = getPxFromDip(-ANI_HEIGHT);
						setLayoutParams(p);
						buttonNewsTxt.setVisibility(View.VISIBLE);
					}
	            }
	        });
		}
		else{
			// The full type builds no flipper, tab or slide animations, so those fields stay null
			// in this type.
			fullBanner = new FullBannerBackground(getContext());
			addView(fullBanner, fullBanner.getLayoutParams());
		}
	}
	
	/**
	 * _px is treated as dip and converted, so passing 15 restores the constructor's offset. It
	 * needs the tab, which exists only in the normal type.
	 */
	public void changeButtonPosition(int _px){
		FrameLayout.LayoutParams 	buttonNewsTxtParam = (FrameLayout.LayoutParams)buttonNewsTxt.getLayoutParams();
		buttonNewsTxtParam.leftMargin = getPxFromDip(_px);
		buttonNewsTxt.setLayoutParams(buttonNewsTxtParam);
	}
	
	/////////////////////////////////////////////////////////////////
	// GvNewsDataManager에서 로딩된 배너 정보를 설정한다.
	//  - 사용자에게 배너를 위한 image 및 설정값을 배당받은 이후에
	//    호출 되어지는 함수
	//  - 배너 정보가 세팅이 되어야 화면에 해당 배너창이 노출되어질
	//    것임.
	

	public void setBannerAddressData(GvBannerAddress _addressData){
		this.addressObj = _addressData;
		
		// Each id string goes through Integer.parseInt, so a non-numeric id throws
		// NumberFormatException and the address data is set but bannerIds is left unfinished.
		int idSize = addressObj.bannerIdString.length;
		this.bannerIds = new int[idSize];
		for(int i=0; i<idSize; i++)
		{
			bannerIds[i] = Integer.parseInt(addressObj.bannerIdString[i]);
		}

		GvUtils.log("+++++++++++++++++++++++++++++++++++++++++++++++");
		GvUtils.log("|GvNewsAddressView.setBannerAddressData");
		GvUtils.log("|addressId : "+addressId);

		GvUtils.log("+-------------------");
		// Marks the address as new under a key built from addressId and GV_IS_NEW_NEWS, so the
		// next show() opens a normal strip once.
		GvNewsDataManager.shared().saveIntData(addressId+GvNewsDataManager.GV_IS_NEW_NEWS, 1);
	}
	
	/////////////////////////////////////////////////////////////////
	// 화면에서 배너 창이 재출력된다.
	public void show(){
		GvUtils.log("#######>>>> GvNewsFrame show() "+addressId);
		// Recorded even when the view is not ready to display, so a redisplay timer that fires
		// later knows whether to open the strip now or only set the flag.
		needToDisplay = true;
		// is new tag만 save해 놓다가 news screen이 visible될때 체크 하도록 한다.

		if(GvNews.readyToDisplay == true)
		{
			GvUtils.log("#######>>>> GvNewsFrame show() VISIBLE");
			
			// Without address data the call changes nothing visible; needToDisplay is still set.
			if(addressObj != null)
			{
				// The flipper's children, or the web panel, are rebuilt on every show.
				addBannerIdViews();
				setVisibility(VISIBLE);
				
				// 새 뉴스가 있으면 한번만 가로형 배너를 펼친다.
				if(GvNewsDataManager.shared().loadIntData(addressId+GvNewsDataManager.GV_IS_NEW_NEWS) 
						== 1)
				{
					// The flag is cleared before opening, so only the first show after new data or
					// after an expired redisplay timer opens the strip on its own. A full banner
					// clears the flag but is not opened here.
					GvNewsDataManager.shared().saveIntData(addressId+GvNewsDataManager.GV_IS_NEW_NEWS, 0);
					if(bannerType == GvNews.NEWS_TYPE_NORMAL)//for only horizon type
					{
						openNewsBanner();
					}
				}
			}
		}
	}
	
	/////////////////////////////////////////////////////////////////
	// 화면에서 배너 창이 숨겨진다.
	public void hide(){
		// A normal strip stops rotating and detaches its flipper, which the next show reattaches.
		// A full banner only becomes invisible; its close button and WebView client both end up
		// here.
		needToDisplay = false;
		if(bannerType == GvNews.NEWS_TYPE_NORMAL)
		{
			flipper.stopFlipping();
			removeBannerIdViews();
		}
		setVisibility(View.INVISIBLE);
	}
	
	/////////////////////////////////////////////////////////////////
	// 창의 높이값을 초기 높이 값에서 펼쳐진 높이값으로 설정하고,
	// 해당 창을 무조건 펼친다.
	public void openNewsViewFrame(){
		// Moves the strip straight to its open margin, with no animation, rotation or timer
		// change.
		mHandler.post(new Runnable() {
			public void run() {
				FrameLayout.LayoutParams 
				p = (FrameLayout.LayoutParams)getLayoutParams();
				if(position == GvViewController.NEWS_POS_BOTTOMUP)
					p.bottomMargin = 0;
				else
					p.topMargin = 0;
				setLayoutParams(p);
			}
		});
	}
	
	/////////////////////////////////////////////////////////////////
	// 창의 높이값을 펼쳐진 높이값에서 초기 높이 값으로 설정하고,
	// 해당 창을 무조건 닫는다.
	public void closeNewsViewFrame(){
		// Moves the strip straight to its closed margin of minus 120 dp, without animation or
		// timer.
		mHandler.post(new Runnable() {
			public void run() {
		    	FrameLayout.LayoutParams 
					p = (FrameLayout.LayoutParams)getLayoutParams();
				if(position == GvViewController.NEWS_POS_BOTTOMUP)		
					p.bottomMargin =  getPxFromDip(-ANI_HEIGHT);
				else
					p.topMargin =  getPxFromDip(-ANI_HEIGHT);
				
				setLayoutParams(p);
			}
		});
	}
	
	/////////////////////////////////////////////////////////////////
	// 배너창을 다시 노출 시켜주기 위한 타이머 생성 (초 단위)
	private void setRedisplayTimer(int _seconds){
		// Periods under a minute are raised to 60 seconds. For example, 30 gives a 60000 ms delay
		// and 120 gives 120000 ms.
		if(_seconds < 60) _seconds = 60; //최소값
		if(timerExecute == null){
			timerExecute = new Runnable() {
				@Override
				public void run() {
					// 화면에 표시 중이 아니면 다음 노출 때 펼치도록 표시만 해 둔다.
					if(needToDisplay)
					{
						openNewsBanner();
					}
					else{
						GvNewsDataManager.shared().saveIntData(addressId+GvNewsDataManager.GV_IS_NEW_NEWS, 1);
					}
				}
			};
		}
		// Each call posts the same runnable again; removeRedisplayTimer cancels every pending post
		// of it.
		timer.postDelayed(timerExecute, _seconds*1000);
	}
	
	/////////////////////////////////////////////////////////////////
	// 재노출 타이머를 해지한다.
	private void removeRedisplayTimer(){
		timer.removeCallbacks(timerExecute);
	}
	
	/////////////////////////////////////////////////////////////////
	// 창의 높이 설정 (펼친 형태로)
	// 실제로는 위치에 맞는 slide 애니매이션 실행
	private void openNewsBanner(){
		// The margin is set to 0 first, so the view is laid out at its open place, and the
		// animation then plays from the offset into place: slideUp from plus 120 dp for a bottom
		// strip, slideDown from minus 120 dp for a top strip. The tab is hidden while the strip is
		// open.
		mHandler.post(new Runnable() {
			public void run() {
				System.out.println("openNewsBanner");
	    		FrameLayout.LayoutParams
	    			p = (FrameLayout.LayoutParams)getLayoutParams();
	    		if(position == GvViewController.NEWS_POS_BOTTOMUP)
	    		{
	    			p.bottomMargin = 0;
	    			setLayoutParams(p);
	    			startAnimation(slideUp);
	    		}
	    		else
	    		{
	    			p.topMargin = 0;
	    			setLayoutParams(p);
	    			startAnimation(slideDown);
	    		}

	    		buttonNewsTxt.setVisibility(View.INVISIBLE);
	    		
				
				// Picks the first banner whose volumeCount is not zero. For example, counts of 0,
				// 3 and 5 give firstIdx 1, and counts that are all zero leave it at 0. This relies
				// on the flipper holding one BannerIdView per id, in bannerIds order, as
				// addBannerIdViews builds them.
				firstIdx = 0;
				
				// volumeCount 값이 0이 아닌 첫 배너를 배너가 열릴때 보여줄 
				// 기본 배너로 선정한다.
				// 그런 배너가 없을 경우는 처음 배너로 설정한다.
				int idSize = bannerIds.length;
				for(int i=0; i < idSize; i++){
					if(((BannerIdView)flipper.getChildAt(i)).bannerIdObj.volumeCount != 0) {
						firstIdx = i;
						break;
					}
				}

				GvBannerId bannerId = ((BannerIdView)flipper.getChildAt(firstIdx)).bannerIdObj;
				if(bannerType == GvNews.NEWS_TYPE_NORMAL)
				{	
					flipper.setDisplayedChild(firstIdx);
					
					// 배너가 열릴때 배너 ID가 몇개든 상관없이 한번은 카운트를 차감한다.
					GvUtils.log("openNewsBanner");
					GvUtils.log("firstIdx = "+firstIdx);
					GvUtils.log("idSize = "+idSize);
					GvUtils.log("addressObj.autoRollingPeriod = "+addressObj.autoRollingPeriod);
					
					// One volume count is taken per opening, however many banners then rotate.
					if(bannerId != null) bannerId.decreaseVolumeCount();
					
					// Rotation needs at least two ids and a period of at least 5 seconds. A period
					// of 8 flips every 8000 ms; a period of 3 leaves the strip on firstIdx.
					if(idSize > 1 && addressObj.autoRollingPeriod >= 5){
						flipper.setFlipInterval(addressObj.autoRollingPeriod*1000);
						flipper.startFlipping();						
					}
					
					GvUtils.log("addressObj.autoRollingPeriod = "+addressObj.autoRollingPeriod);
					// Opening cancels any pending redisplay, so the timer cannot reopen a strip
					// that is already open.
					removeRedisplayTimer();
				}
			}
		});
	}
	
	/////////////////////////////////////////////////////////////////
	// 창의 높이 설정 (닫힌 형태로)
	// 실제로는 위치에 맞는 slide 애니매이션 실행
	private void closeNewsBanner(){
		// The opposite slide plays to close the strip, and its end listener moves the margin to
		// minus 120 dp. addressObj.redisplayPeriod, raised to at least 60 seconds, starts the
		// redisplay timer. The shared news-is-new preference is then set to false with commit,
		// which writes it before returning.
		mHandler.post(new Runnable() {
			public void run() {
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
				if (position == GvViewController.NEWS_POS_BOTTOMUP) {
					startAnimation(slideDown);
					} 
				else
				{
					startAnimation(slideUp);
				}
				
				if(bannerType == GvNews.NEWS_TYPE_NORMAL){
					flipper.stopFlipping();
					setRedisplayTimer(addressObj.redisplayPeriod);
				}
				Context context = GvNewsAddressView.this.getContext();
				System.out.println("closeNewsBanner");
				SharedPreferences settings = GvDataManager.shared().getSharedPreference(context, GvDataManager.PREFS_NAME);

				SharedPreferences.Editor editor = settings.edit();
			    editor.putBoolean(GvDataManager.NEWS_IS_NEW_STR, false);
			    editor.commit();
			}
		});
	}
	
	/**
	 * Normal type: one BannerIdView per id is built, each looked up in bannerIdObjMap, and the
	 * flipper is attached on the handler thread. Full type: the web panel is loaded on the handler
	 * thread instead.
	 */
	public void addBannerIdViews(){
		int idSize = bannerIds.length;
		if(bannerType == GvNews.NEWS_TYPE_NORMAL)
		{
			GvUtils.log("@@@@@@##### flipper.addView ==========================");
			// Ids are looked up through bannerIdObjMap by their string form. Each call replaces the
			// flipper's views with a new set.
			flipper.removeAllViews();
			for(int i=0; i < idSize; i++){
				GvUtils.log("@@@@@@ addressObj.bannerIdString[i]"+addressObj.bannerIdString[i]);
				flipper.addView(new BannerIdView(getContext(), 
						addressObj.bannerIdObjMap.get(addressObj.bannerIdString[i])));
			}
			GvUtils.log("@@@@@@##### flipper.addView End ==========================");
			// The flipper is added after the tab and close buttons, so it would draw over them.
			// bringToFront puts the close button back on top of it.
			mHandler.post(new Runnable() {
				public void run() {
					if(findViewById(FLIPPER_ID) == null)
						GvNewsAddressView.this.addView(flipper);
					
					buttonNewsCancel.bringToFront();
				}
			});
		}
		else
		{
			mHandler.post(new Runnable() {
				public void run() {
					fullBanner.load();
				}
			});
		}
	}
	
	public void removeBannerIdViews(){
		// Detaching the flipper makes the FLIPPER_ID lookup in addBannerIdViews fail, so the next
		// show attaches it again.
		removeView(flipper);
	}
	
	//////////////////////////////////////////////////
	// 전면 배너 WebView 와 이동 버튼을 담는 뷰
	class BannerIdFullBannerView extends FrameLayout 
	{
		/** 배너창을 위한 Context*/
		private Context 					mContext;
		/**
		 * The web view and progress bar are created in the constructor; the three numbered buttons
		 * are created the first time addNavicationButton needs them.
		 */
		BannerIdWebView webView;
		private GvBannerId[] bannerIdObjs;
		ImageButton button1;
		ImageButton button2;
		ImageButton button3;
		private ProgressBar bar;
		
		public BannerIdFullBannerView(Context context) {
			super(context);
			mContext = context;
			FrameLayout.LayoutParams fullBanner = null;
			// Rotations 90 and 270 are treated as landscape and get a 760x422 dp panel; the other
			// rotations get the same size turned upright.
			int rotation = GvActivity.getRotation();
			if(rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
			{
				fullBanner = new FrameLayout.LayoutParams(
						getPxFromDip(760), getPxFromDip(422));
			}
			else
			{
				fullBanner 	= new FrameLayout.LayoutParams(
					getPxFromDip(422), getPxFromDip(760));
			}
			fullBanner.gravity = Gravity.CENTER;
			
			setLayoutParams(fullBanner);
			// Alpha 00 makes the panel itself transparent, so only the web page and the dim layer
			// behind it show.
			setBackgroundColor(0x00FFFFFF);//앞에 2자리가 알파 기본01 00에 가까울수록 투명 FF에 가까울수록 불투명

			if(webView == null){
				webView = new BannerIdWebView(context);
				webView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				webView.setBackgroundColor(0);//앞에 2자리가 알파 전투명
				this.addView(webView, webView.getLayoutParams());
			}
			
			if(bar == null){
			
				bar = new ProgressBar(getContext());
				FrameLayout.LayoutParams barLayoutParam = new FrameLayout.LayoutParams(
						getPxFromDip(60), getPxFromDip(60));
				barLayoutParam.gravity = Gravity.CENTER;
				bar.setLayoutParams(barLayoutParam);
				this.addView(bar, bar.getLayoutParams());
			}
			
		}
		
		public void showProgress()
		{
			// Called by the WebView client when a page starts loading, and hidden again when the
			// page finishes.
			bar.setVisibility(View.VISIBLE);
		}
		
		public void hideProgress()
		{
			bar.setVisibility(View.INVISIBLE);
			
		}
		
		/**
		 * The close button is built once, 60 dp square and inset 10 dp from the top right, and
		 * closes the whole address view. Banner objects are read after sortBannerIdByPriority, and
		 * the first in that order is loaded. At least one id is needed, or index 0 throws.
		 */
		public void load(){
			
			if(buttonNewsCancel == null)
			{
				buttonNewsCancel = new Button(mContext);
				FrameLayout.LayoutParams 	buttonNewsCancelParam 		
				= new FrameLayout.LayoutParams(getPxFromDip(60), getPxFromDip(60));
				buttonNewsCancelParam.gravity = Gravity.RIGHT|Gravity.TOP;
				buttonNewsCancelParam.rightMargin = getPxFromDip(10);
				buttonNewsCancelParam.topMargin = getPxFromDip(10);
	
				buttonNewsCancel.setLayoutParams(buttonNewsCancelParam);
				buttonNewsCancel.setBackgroundDrawable(GvDataManager.shared().getDrawable("close_b"));
				buttonNewsCancel.setClickable(true);
				buttonNewsCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hide();
					}
				});
				this.addView(buttonNewsCancel);
			}
			
			addressObj.sortBannerIdByPriority();
			addNavicationButton();
			// The count comes from bannerIds, set in setBannerAddressData, while the objects are
			// looked up through bannerIdString.
			int size = bannerIds.length;
			bannerIdObjs = new GvBannerId[size];
			for(int i = 0; i < size; i++){
				bannerIdObjs[i] = addressObj.bannerIdObjMap.get(addressObj.bannerIdString[i]);
			}
			webView.loadFullBanner(bannerIdObjs[0]);
		}
		
		/**
		 * Fewer than two ids adds nothing. Case 3 has no break, so three ids build buttons 3, 1
		 * and 2, and two ids build 1 and 2. Buttons are 40 dp wide at left offsets 0, 50 and 100
		 * dp inside a 150 by 40 dp strip placed 30 dp from the top left. More than three ids match
		 * no case and add an empty strip.
		 */
		public void addNavicationButton(){
			int size = bannerIds.length;
			if(size >= 2){
			
				FrameLayout naviLayout = new FrameLayout(mContext);
				FrameLayout.LayoutParams naviLayoutParam = new FrameLayout.LayoutParams(
							getPxFromDip(150), getPxFromDip(40));
				naviLayoutParam.leftMargin = getPxFromDip(30);
				naviLayoutParam.topMargin = getPxFromDip(30);
				naviLayoutParam.gravity = Gravity.TOP|Gravity.LEFT;
				naviLayout.setBackgroundColor(0);//앞에 2자리가 알파 전투명
				naviLayout.setLayoutParams(naviLayoutParam);

				switch(size){
				case 3:
					if(button3 == null){
						FrameLayout.LayoutParams button3Param = new FrameLayout.LayoutParams(
									getPxFromDip(40), getPxFromDip(40));
						button3Param.gravity = Gravity.TOP|Gravity.LEFT;
						button3Param.leftMargin = getPxFromDip(100);
						
						Drawable btOn3 = GvDataManager.shared().getDrawable("no_03");
						Drawable btOver3 = GvDataManager.shared().getDrawable("no_03_over");
						
						StateListDrawable drawables3 = new StateListDrawable();
						// The selected state shows the highlighted image, and the empty set, added
						// last, is the default.
						drawables3.addState(View.ENABLED_SELECTED_STATE_SET, 	btOver3);
						drawables3.addState(new int[]{}, 				btOn3);
						button3 = new ImageButton(mContext);
						button3.setBackgroundDrawable(drawables3);
						button3.setLayoutParams(button3Param);
						button3.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								clearSleceted();
								button3.setSelected(true);
								webView.loadFullBanner(bannerIdObjs[2]);
							}
						});
						naviLayout.addView(button3, button3.getLayoutParams());
					}
					else{
						button3.setSelected(false);
					}
				case 2:
					if(button1 == null){
					    	Drawable btOn = GvDataManager.shared().getDrawable("no_01");
							Drawable btOver = GvDataManager.shared().getDrawable("no_01_over");
							StateListDrawable drawables = new StateListDrawable();
							drawables.addState(View.ENABLED_SELECTED_STATE_SET, 	btOver);
							drawables.addState(new int[]{}, 				btOn);
							
							FrameLayout.LayoutParams button1Param = new FrameLayout.LayoutParams(
									getPxFromDip(40), getPxFromDip(40));
							button1Param.gravity = Gravity.TOP|Gravity.LEFT;
							button1 = new ImageButton(mContext);
							button1.setBackgroundDrawable(drawables);
							button1.setLayoutParams(button1Param);
							button1.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									clearSleceted();
									button1.setSelected(true);
									webView.loadFullBanner(bannerIdObjs[0]);
								}
							});
							// Button 1 starts selected because load shows the first banner. When
							// the buttons are reused, button 1 is selected again and the others
							// are cleared.
							button1.setSelected(true);
							naviLayout.addView(button1, button1.getLayoutParams());
					}
					else{
						button1.setSelected(true);
					}
					if(button2 == null){
						
						FrameLayout.LayoutParams button2Param = new FrameLayout.LayoutParams(
									getPxFromDip(40), getPxFromDip(40));
						button2Param.gravity = Gravity.TOP|Gravity.LEFT;
						button2Param.leftMargin = getPxFromDip(50);
						
						Drawable btOn2 = GvDataManager.shared().getDrawable("no_02");
						Drawable btOver2 = GvDataManager.shared().getDrawable("no_02_over");
						
						StateListDrawable drawables2 = new StateListDrawable();
						drawables2.addState(View.ENABLED_SELECTED_STATE_SET, 	btOver2);
						drawables2.addState(new int[]{}, 				btOn2);
						button2 = new ImageButton(mContext);
						button2.setBackgroundDrawable(drawables2);
						button2.setLayoutParams(button2Param);
						button2.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								clearSleceted();
								button2.setSelected(true);
								webView.loadFullBanner(bannerIdObjs[1]);
							}
						});
						naviLayout.addView(button2, button2.getLayoutParams());
					}
					else{
						button2.setSelected(false);
					}
				}
				this.addView(naviLayout, naviLayout.getLayoutParams());
			}
		}
		
		/**
		 * Clears every existing button before a click selects one, so only one number is
		 * highlighted.
		 */
		public void clearSleceted(){
			if(button1 != null) button1.setSelected(false);
			if(button2 != null) button2.setSelected(false);
			if(button3 != null) button3.setSelected(false);
		}
		
		/**
		 * Drops only the references; the views stay attached to this panel.
		 */
		public void release(){
			webView = null;
			button1 = null;
			button2 = null;
			button3 = null;
			bannerIdObjs = null;
		}

	}

	// 가로형 배너에서 배너 ID 하나를 보여주는 이미지 버튼
	class BannerIdView extends ImageButton 
	{
		private GvBannerId bannerIdObj;
		
		/**
		 * The image comes from loadPngFile for this banner id. A null bitmap leaves no drawable,
		 * which makes the flipper's fade listener skip this view.
		 */
		public BannerIdView(Context context, GvBannerId _bannerIdObj) {
			super(context);
			bannerIdObj = _bannerIdObj;
			
			GvUtils.log("|======================");
			GvUtils.log("|BannerIdView !!!");
			GvUtils.log("|Banner Id: " + bannerIdObj.bannerId);
			GvUtils.log("|priority: " + bannerIdObj.priority);
			GvUtils.log("|displayVolume: " + bannerIdObj.displayVolume);
			GvUtils.log("|pushResponseCode: " + bannerIdObj.pushResponseCode);
			GvUtils.log("|logUrl: " + bannerIdObj.logUrl);
			GvUtils.log("|Url: " + bannerIdObj.url);
			GvUtils.log("|======================");
			
			FrameLayout.LayoutParams 
				buttonGoParam 	= new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT, getPxFromDip(ANI_HEIGHT));
			if(position == GvViewController.NEWS_POS_BOTTOMUP) buttonGoParam.gravity = Gravity.LEFT|Gravity.BOTTOM;
			
			setId(addressId);
			setPadding(0, 0, 0, 0);
			setLayoutParams(buttonGoParam);
			setClickable(true);
			setScaleType(ImageView.ScaleType.FIT_XY);
			setBackgroundColor(0x5500);
			
			setImageBitmap(GvNewsDataManager.shared().loadPngFile(bannerIdObj.bannerId));
			
			FrameLayout.LayoutParams 
					pl = (FrameLayout.LayoutParams)getLayoutParams();
			setLayoutParams(pl);
			
			setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Context _context = getContext();
					String url = bannerIdObj.logUrl;
					// With no logUrl, a tap does nothing. A url containing eventId is sent as a
					// click-event message. Any other url has a question mark, the click-log
					// parameters and the BANNER_ID pair appended, so it needs to have no query
					// string of its own, and is then opened.
					if(url != null)
					{
						GvUtils.log("Banner Click : " + url);
						
						if(url.contains("eventId")) 
						{
							GvMessageManager.shared().sendMessage(
									GvMessageManager.MSG_NEWS_CLICK_EVENT, url, 0, 0);
						}
						else
						{
							GvUtils.openUrl(_context, url + "?"
									+ GvNewsDataManager.shared().makeClickLogParam()
									+ "&BANNER_ID=" + bannerIdObj.bannerId);
						}
						
					}
				}
			});
		}
	}

	class BannerIdWebView extends WebView 
	{
		private static final String KEY_BANNERID	= "BANNER_ID=";
		private static final String AMPERSAND		= "&";
		
		private int idSize;
		private Context mContext = null;
		private StringBuffer sbuffer;
		private GvBannerId currentBannerIdObj;
		
		public BannerIdWebView(Context context) {
			super(context);
			
			mContext = context;
			
			// JavaScript is enabled so banner pages that rely on scripts can run.
			getSettings().setJavaScriptEnabled(true);
		
			setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			setWebViewClient();
			setBackgroundColor(0);//앞에 2자리가 알파 전투명
			setId(addressId);
		}
		
		/**
		 * Stores the banner so that the page-finished counts and the click urls refer to the
		 * banner now shown.
		 */
		public void loadFullBanner(GvBannerId _bannerIdObj){
			currentBannerIdObj = _bannerIdObj;
			loadUrl(currentBannerIdObj.url);
		}
		
		boolean setWebViewClient()
		{
			//////////////////////////////////////////////////
			// WEB VIEW SETTING
			setWebViewClient(new WebViewClient() {
				ProgressDialog dialog = new ProgressDialog(getContext());
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
					if (url.contains("eventId"))
					{
						GvMessageManager.shared().sendMessage(
								GvMessageManager.MSG_NEWS_CLICK_EVENT, url, 0, 0);
					} else {
						if (sbuffer == null)
							sbuffer = new StringBuffer();
						
						// sbuffer를 초기화한다.
						sbuffer.length();
						// Emptying the reused buffer keeps an earlier click's url from being
						// prefixed to this one.
						sbuffer.delete(0, sbuffer.length());
						
						sbuffer.append(url);
						// The "&" joins assume the tapped url already has a query string. Here
						// BANNER_ID carries the shown banner's id.
						sbuffer.append(AMPERSAND).append(KEY_BANNERID).append(currentBannerIdObj.bannerId);
						sbuffer.append(AMPERSAND).append(GvNewsDataManager.shared().makeClickLogParam());
						GvUtils.openUrl(getContext(), sbuffer.toString());
					}
					hide();
					return true;
			
				}

				// A load error shows the description in a short toast and hides the view.
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					Toast.makeText(mContext, "Oh no! " + description, Toast.LENGTH_SHORT).show();
					hide();
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					System.out.println("+-------------------------------");
					System.out.println("|\tonPageStarted  url:  " + url);
					System.out.println("+-------------------------------");
					// The cast relies on this web view being a direct child of
					// BannerIdFullBannerView, which its constructor ensures.
					if (dialog != null) {
						((BannerIdFullBannerView)getParent()).showProgress();
					}
				}

				@Override
				public void onPageFinished(WebView view, String url) 
				{
					((BannerIdFullBannerView)getParent()).hideProgress();
					// Each finished page counts one volume decrease and one impression, so
					// switching banners with the numbered buttons counts again.
					currentBannerIdObj.decreaseVolumeCount();
					currentBannerIdObj.increaseImpression();
				}
			});
		
			
			setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, int progress) 
				{
				}
				
		    });
			
			
			return true;
		}

	}
	
	class FullBannerBackground extends FrameLayout 
	{
		private BannerIdFullBannerView banner;
		
		public FullBannerBackground(Context context) {
			super(context);
			FrameLayout.LayoutParams 
			fullBanner = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
			
			// Alpha CC gives a mostly opaque grey that dims the screen behind the centred panel.
			setBackgroundColor(0xCC525252);//앞에 2자리가 알파 기본01 00에 가까울수록 투명 FF에 가까울수록 불투명
			
			// Being focusable in touch mode lets the layer take focus on touch, and onTouchEvent
			// below takes every touch.
			setFocusableInTouchMode(true);
			setLayoutParams(fullBanner);
			
			banner = new BannerIdFullBannerView(getContext());

			banner.setBackgroundColor(0x00ffffff); //앞에 2자리가 알파 기본01 00에 가까울수록 투명 FF에 가까울수록 불투명
			this.addView(banner, banner.getLayoutParams());
			
		}
		
		public void load(){
			banner.load();
		}
		
		// 배경 터치가 뒤쪽 뷰로 전달되지 않도록 모두 소비한다.
		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			return true;
		}
		
		/**
		 * Releases the panel's references and drops the panel field. After this, load would fail
		 * on the null panel.
		 */
		public void release(){
			if(banner != null){
				banner.release();
				banner = null;
			}
		}
	}
}
