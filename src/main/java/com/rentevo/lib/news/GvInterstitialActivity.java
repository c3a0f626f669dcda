/*
 * Shows a full-screen popup built in code from the NAME, DESCRIPTION and TARGET_URL extras of the
 * starting intent. onCreate reads the extras, measures the display to pick the screen size and a
 * scale base, and then builds a GvFullScreenView. Every size in that view goes through getRatioPx,
 * so the measuring must come before the view is built; onStart then sets the view as content. The
 * popup stacks a logo header, a title with a scrolling message, and a button bar. The update
 * button closes the activity and opens the target URL, and the cancel button only closes it, both
 * with the GvActivity.RESULT_TO_CLOSE result.
 */
package com.rentevo.lib.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rentevo.lib.GvActivity;
import com.rentevo.lib.manager.GvDataManager;
import com.rentevo.lib.utils.GvUtils;

public class GvInterstitialActivity extends Activity {

	private  String name;
	private  String description;
	private  String targetUrl;
	/**
	 * Reference width in design units for getRatioPx: 800 for the 90 and 270 degree rotations, 480
	 * otherwise, and 0 until onCreate runs.
	 */
	private static int scaleBase = 0;
	/**
	 * These are static, so the latest onCreate of any instance sets them; the 400 by 240 values
	 * stand until then.
	 */
	public static int screenWidth = 400;
	public static int screenHeight = 240;
	private int rotation = 0;

	GvFullScreenView popview;
	FrameLayout	backgroundImageLayout;
	FrameLayout.LayoutParams	backGroundParam;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		name = bundle.getString("NAME");
		description = bundle.getString("DESCRIPTION");
		targetUrl = bundle.getString("TARGET_URL");

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		rotation = this.getWindowManager().getDefaultDisplay().getRotation();
		// For 90 and 270 degree rotations the longer side becomes the width, for other rotations
		// the shorter side. The width therefore follows the rotation, not the order in which
		// DisplayMetrics reports the sides.
		if(rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270){
			if(dm.widthPixels>dm.heightPixels){
				screenWidth  = dm.widthPixels;
				screenHeight= dm.heightPixels;
			}
			else{
				screenWidth  = dm.heightPixels;
				screenHeight= dm.widthPixels;
			}
			scaleBase = 800;
		}
		else{
			if (dm.widthPixels < dm.heightPixels) {
				screenWidth = dm.widthPixels;
				screenHeight = dm.heightPixels;
			} else {
				screenWidth = dm.heightPixels;
				screenHeight = dm.widthPixels;
			}
			scaleBase = 480;
		}
		// Built after the size fields are set, because its constructor sizes every child through
		// getRatioPx.
		popview = new GvFullScreenView(this);
	}

	@Override
	protected void onStart() {
		super.onStart();						
		// Content is set on each start rather than in onCreate, while the view itself is built
		// once per activity instance.
		setContentView(popview);		//세팅
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;			//리턴 값
		// Volume keys are consumed so they do nothing while the popup shows. Every other key, back
		// included, gets Activity's default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:	//볼륨 업 일때만 true 를 리턴함
		case KeyEvent.KEYCODE_VOLUME_DOWN:	// 볼륨 다운 일때만 true 를 리턴함
			ret = true;				
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	/** Please use this to close activity */
	public void closeActivity() {

		// Sets GvActivity.RESULT_TO_CLOSE as the result before finishing, for whichever activity
		// started this one for a result.
		setResult(GvActivity.RESULT_TO_CLOSE);
		finish();
	}

	public int getRatioPx(float _px) {
		// Scales a design value by screen width over scaleBase and truncates. Example: a portrait
		// width of 720 turns 61 into 720*61/480 = 91.5, so 91. A landscape width of 1280 gives
		// 1280*61/800 = 97.6, so 97.
		return (int) (screenWidth * _px / scaleBase);
	}

	/**
	 * Root of the popup: a white FrameLayout holding one vertical LinearLayout. Its children are
	 * added header first, then the weighted middle, then the button bar, and that order sets their
	 * top-to-bottom placement.
	 */
	class GvFullScreenView extends FrameLayout {

		private LinearLayout	fullPopupLayout;

		public GvFullScreenView(Context context) {
			super(context);

			/*
			 * Default Background View
			 */

			FrameLayout.LayoutParams bgViewParam = new FrameLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			bgViewParam.gravity = Gravity.TOP | Gravity.LEFT;
			this.setPadding(0, 0, 0, 0);
			this.setBackgroundColor(0xffffffff);

			fullPopupLayout = new LinearLayout(context);
			FrameLayout.LayoutParams fullPopupLayoutParam = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			fullPopupLayoutParam.gravity = Gravity.CENTER;

			fullPopupLayout.setOrientation(LinearLayout.VERTICAL);
			fullPopupLayout.setBackgroundColor(0x00000000);
			FrameLayout topLayout = new FrameLayout(context);
			FrameLayout.LayoutParams topLayoutParam = new FrameLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			topLayout.setLayoutParams(topLayoutParam);

			ImageView topBgImage = new ImageView(context);
			// The header background is 61 scaled units tall, with the popup_logo image centred
			// over it at 176 by 32.
			FrameLayout.LayoutParams topImageParam = new FrameLayout.LayoutParams( LayoutParams.FILL_PARENT, getPxFromDip(61));
			topImageParam.gravity = Gravity.TOP | Gravity.LEFT;
			topBgImage.setLayoutParams(topImageParam);
			topBgImage.setBackgroundDrawable(GvDataManager.shared().getDrawable("popup_top"));
			topLayout.addView(topBgImage);

			ImageView topImageTitle = new ImageView(context);
			FrameLayout.LayoutParams topImageTitleParam = new FrameLayout.LayoutParams( getPxFromDip(176), getPxFromDip(32));
			topImageTitleParam.gravity = Gravity.CENTER;
			topImageTitle.setLayoutParams(topImageTitleParam);
			topImageTitle.setBackgroundDrawable(GvDataManager.shared().getDrawable("popup_logo"));
			topLayout.addView(topImageTitle);

			fullPopupLayout.addView(topLayout);

			this.addView(fullPopupLayout);

			// setMessageView appends the middle and bottom sections to fullPopupLayout, so it must
			// run after the header is added.
			setMessageView(context);
		}
		/** Popup Message View Make code */
		private void setMessageView(Context context)
		{
			FrameLayout middleBackLayout = new FrameLayout(context);
			LinearLayout.LayoutParams middleBackLayoutParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			// Weight 1 lets the middle section take all the height left after the fixed header and
			// the 118-unit button bar.
			middleBackLayoutParam.weight = 1.0f;
			middleBackLayout.setLayoutParams( middleBackLayoutParam );
			middleBackLayout.setBackgroundColor(0x00000000);
			LinearLayout middleLayout = new LinearLayout(context);
			FrameLayout.LayoutParams middleLayoutParam = new FrameLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			middleLayoutParam.gravity = Gravity.CENTER;
			middleLayoutParam.topMargin = getPxFromDip(20);
			middleLayoutParam.bottomMargin = getPxFromDip(20);
			middleLayoutParam.leftMargin = getPxFromDip(40);
			middleLayoutParam.rightMargin = getPxFromDip(40);

			middleLayout.setOrientation(LinearLayout.VERTICAL);
			middleLayout.setBackgroundColor(0x00000000);
			//title
			FrameLayout titleLayout = new FrameLayout(context);
			FrameLayout.LayoutParams titleLayoutParam = new FrameLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			titleLayout.setBackgroundColor(0x00000000);
			titleLayout.setLayoutParams(titleLayoutParam);
			titleLayout.setPadding(0, 0, 0, getPxFromDip(8));
			TextView infoTitleTextView = new TextView(context);
			FrameLayout.LayoutParams infoTitleTextViewParam = new FrameLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			infoTitleTextViewParam.gravity = Gravity.CENTER;
			infoTitleTextView.setLayoutParams(infoTitleTextViewParam);
			// Title and message text come from the intent extras, which onCreate reads before this
			// view is built.
			infoTitleTextView.setText(name);
			infoTitleTextView.setTextColor(0xff000000);
			infoTitleTextView.setTextSize(21);
			titleLayout.addView(infoTitleTextView);

			middleLayout.addView(titleLayout);

			ScrollView	messageScrollView = new ScrollView(context);
			LinearLayout.LayoutParams scrollViewParame = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			// Weight 1 lets the scroll area fill the middle section under the title, so a long
			// description scrolls inside it.
			scrollViewParame.weight = 1.0f;
			messageScrollView.setLayoutParams(scrollViewParame);
			FrameLayout messageLayout = new FrameLayout(context);
			FrameLayout.LayoutParams messageLayoutParam = new FrameLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			messageLayout.setLayoutParams(messageLayoutParam);
			messageLayout.setBackgroundColor(0x00000000);

			TextView infoMessageTextView = new TextView(context);
			FrameLayout.LayoutParams infoMessageTextViewParam = new FrameLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			infoMessageTextViewParam.gravity = Gravity.CENTER;
			infoMessageTextView.setLayoutParams(infoMessageTextViewParam);
			infoMessageTextView.setTextColor(0xff616161);
			infoMessageTextView.setTextSize(13);

			infoMessageTextView.setBackgroundColor(0x00000000);
			infoMessageTextView.setPadding(getPxFromDip(8), getPxFromDip(10), getPxFromDip(5), 0);
			infoMessageTextView.setGravity( Gravity.CENTER);
			infoMessageTextView.setText(description);

			messageLayout.addView(infoMessageTextView);
			messageScrollView.addView(messageLayout);

			middleLayout.addView(messageScrollView, scrollViewParame);
			middleBackLayout.addView(middleLayout, middleLayoutParam);

			fullPopupLayout.addView(middleBackLayout, middleBackLayoutParam);

			FrameLayout	buttonLayout = new FrameLayout(context);
			FrameLayout.LayoutParams	buttonLayoutParam = new FrameLayout.LayoutParams( LayoutParams.FILL_PARENT, getPxFromDip(118));
			buttonLayoutParam.gravity = Gravity.CENTER;
			buttonLayout.setLayoutParams(buttonLayoutParam);
			buttonLayout.setBackgroundDrawable(GvDataManager.shared().getDrawable("popup_bottom"));

			Drawable	btOn = GvDataManager.shared().getDrawable("popup_b_update");
			Drawable	btOver = GvDataManager.shared().getDrawable("popup_b_update_over");
			StateListDrawable	drawables = new StateListDrawable();
			int	statePressed = android.R.attr.state_pressed;
			// The pressed state goes in before the empty state set, because StateListDrawable uses
			// the first matching entry and an empty set matches every state.
			drawables.addState( new int[]{statePressed}, btOver);
			drawables.addState( new int[]{}, btOn);

			Button	yesButtone = new Button(context);
			FrameLayout.LayoutParams yesParam = new FrameLayout.LayoutParams( getPxFromDip(282), getPxFromDip(70));
			yesParam.gravity = Gravity.CENTER;
			// Both buttons are centred. This left margin moves the update button right of centre,
			// and the cancel button's right margin moves that button left, so the two sit side by
			// side.
			yesParam.leftMargin = getPxFromDip(98);
			yesButtone.setLayoutParams(yesParam);
			yesButtone.setBackgroundDrawable(drawables);
			yesButtone.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					
					// finish() does not stop this method, so the URL is still opened afterwards
					// with the view's context.
					closeActivity();
					GvUtils.openUrl(getContext(), targetUrl);
				}
			});
			
			btOn = GvDataManager.shared().getDrawable("popup_b_cancle");
			btOver = GvDataManager.shared().getDrawable("popup_b_cancle_over");
			drawables = new StateListDrawable();
			statePressed = android.R.attr.state_pressed;
			// The same pressed-first order is used for the cancel button images.
			drawables.addState( new int[]{statePressed}, btOver);
			drawables.addState( new int[]{}, btOn);

			Button	noButtone = new Button(context);
			FrameLayout.LayoutParams noParam = new FrameLayout.LayoutParams( getPxFromDip(180), getPxFromDip(70));
			noParam.gravity = Gravity.CENTER;
			noParam.rightMargin = getPxFromDip(147);
			noButtone.setLayoutParams(noParam);
			noButtone.setBackgroundDrawable(drawables);
			noButtone.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					closeActivity();
				}
			});
			
			buttonLayout.addView(yesButtone, yesButtone.getLayoutParams());
			buttonLayout.addView(noButtone, noButtone.getLayoutParams());
			fullPopupLayout.addView(buttonLayout);
		}

		/**
		 * Hands the value to getRatioPx, so the result depends on screen width and scaleBase
		 * rather than on display density.
		 */
		public int getPxFromDip(float _dip) {
			return getRatioPx(_dip);
		}
		
		public float convertPixelsToDp(float px){
		    Resources resources = getResources();
		    DisplayMetrics metrics = resources.getDisplayMetrics();
		    // Divides by density and rounds half up through the cast. Example: 91 px at density
		    // 2.0 gives 45.5 + 0.5 = 46.
		    float dp = (int)(px / metrics.density + 0.5f);
		    return dp;
		}
	}
}
