/*
 * Builds a full-screen consent screen in code: a header image strip over a select panel with terms
 * in a WebView, an agreement check box and a confirm button, plus two centered message panels, one
 * with a single OK button and one with two choice buttons. The root starts invisible, and each
 * panel and message text view carries a fixed id, so other code can look them up and toggle their
 * visibility. Confirming consent records acceptance in GvProfileData and runs a GvProfileSender
 * with "0". The choice panel's affirmative button runs one with "1". OK and the negative button
 * both send message 18 through GvMessageManager.
 */
package com.rentevo.lib.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentevo.lib.manager.GvDataManager;
import com.rentevo.lib.manager.GvMessageManager;
import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.lib.profile.GvProfileSender;

public class DrmView extends FrameLayout{
	
	// declare layout id
	public static int CERTIFIY_MAIN_LAYOUT 					= 100;
	/**
	 * Ids go on the root (100), the panels and the message text views so they can be found with
	 * findViewById, which returns the first match in the tree. They must therefore stay distinct
	 * from other ids in the same hierarchy.
	 */
	public static int CERTIFIY_SELECT_LAYOUT 					= 101;
	public static int CERTIFIY_MESSAGE_OK_LAYOUT 				= 102;
	public static int CERTIFIY_MESSAGE_YES_NO_LAYOUT 			= 103;
	public static int CERTIFIY_MESSAGE_INFO_TEXT_VIEW 			= 105;
	public static int CERTIFIY_MESSAGE_SMS_TEXT_VIEW 			= 106;
	
	/**
	 * The root is hidden until something makes the view with id 100 visible. Because it is
	 * clickable, it consumes touches that reach it, so taps on empty areas do not fall through to
	 * views beneath it.
	 */
	public DrmView(Context context) {
		super(context);
		
		FrameLayout.LayoutParams paramframe = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		paramframe.gravity = Gravity.TOP|Gravity.LEFT;
		setId(CERTIFIY_MAIN_LAYOUT);
		setVisibility(View.INVISIBLE);
	
		setClickable(true);
		setFocusableInTouchMode(true);
		setPadding(0, 0, 0, 0);
		setBackgroundColor(0xffd0dc00);
				
		ImageView topBgImage = new ImageView(context);
		topBgImage.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, getPxFromDip(67)));
		topBgImage.setBackgroundDrawable(GvDataManager.shared().getDrawable("auth_bg"));
		
		ImageView topImage = new ImageView(context);
		FrameLayout.LayoutParams lparam = new FrameLayout.LayoutParams(getPxFromDip(215), getPxFromDip(60));
		lparam.gravity = Gravity.CENTER_HORIZONTAL|Gravity.TOP;
		topImage.setLayoutParams(lparam);
		topImage.setImageDrawable(GvDataManager.shared().getDrawable("auth_ci"));
				
		WebView termsWeb = new WebView(context);		
		
		// Order matters: children added later draw above earlier ones. The two message panels go
		// in first, so the full-size select panel built next covers them while it is visible. The
		// header images are added last and stay on top of everything.
		setSmsMessageView(context);
		setMessageView(context);
		setDrmView(context);
						
		this.addView(topBgImage);
		this.addView(topImage);
	}
	
	/**
	 * Builds the select panel, a vertical stack of title image, instruction text, terms WebView,
	 * agreement check box, confirm button pair and version label. Unlike the message panels, it is
	 * visible from the start and fills the root.
	 */
	private void setDrmView(final Context context)
	{
		LinearLayout certifiSelectLayout = new LinearLayout(context);
		certifiSelectLayout.setId(CERTIFIY_SELECT_LAYOUT);
		LinearLayout.LayoutParams paramframe = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		// The 69dp top padding starts the content just below the 67dp header strip drawn over this
		// panel.
		certifiSelectLayout.setPadding(getPxFromDip(14),getPxFromDip(69),getPxFromDip(14),getPxFromDip(8));
		certifiSelectLayout.setOrientation(LinearLayout.VERTICAL);
		certifiSelectLayout.setBackgroundColor(0xffa9a9a9);
	
		
		FrameLayout titImageLayout = new FrameLayout(context);		
		ImageView titImage = new ImageView(context);
		FrameLayout.LayoutParams lparam = new FrameLayout.LayoutParams(getPxFromDip(195), getPxFromDip(22));
		lparam.gravity = Gravity.CENTER;
		titImage.setScaleType(ImageView.ScaleType.FIT_XY);
		titImage.setLayoutParams(lparam);
		titImage.setImageDrawable(GvDataManager.shared().getDrawable("auth_tit"));		

		titImageLayout.addView(titImage);
		certifiSelectLayout.addView(titImageLayout);
		
		TextView info = new TextView(context);
		info.setPadding(getPxFromDip(13),getPxFromDip(1), 0 ,getPxFromDip(5));
		info.setText("원활한 게임 이용을 위해서 개인정보 수집 및 이용 안내에 동의해 주세요.");
		info.setTextColor(Color.BLACK);
		info.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPxFromDip(8));
		FrameLayout.LayoutParams infoparam = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		info.setLayoutParams(infoparam);	
		certifiSelectLayout.addView(info);
		
		WebView termsWeb = new WebView(context);
		// Weight 1 gives the WebView all the height left after the other rows are measured. The
		// terms area grows or shrinks with the screen while the check box and buttons stay on it.
		LinearLayout.LayoutParams webparame = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		webparame.weight = 1;
		termsWeb.setBackgroundColor(0xffa2a2a2);
		// Terms are read from an HTML file in the app's assets, not from the network.
		termsWeb.loadUrl("file:///android_asset/auth_terms.html");	
		certifiSelectLayout.addView(termsWeb, webparame);

		CheckBox checkBox = new CheckBox(context);
		checkBox.setTextColor(0xff121212);
		checkBox.setText("동의합니다.");
		// Text sizes are set in pixels computed from dp, so they follow screen density but ignore
		// the user's font scale setting.
		checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPxFromDip(8));
		certifiSelectLayout.addView(checkBox);

		FrameLayout buttonLayout = new FrameLayout(context);
		
		final ImageButton certiButtonYes = new ImageButton(context);
		FrameLayout.LayoutParams buttonparam = new FrameLayout.LayoutParams(getPxFromDip(180), getPxFromDip(40));
		buttonparam.gravity = Gravity.CENTER;
		certiButtonYes.setScaleType(ImageView.ScaleType.FIT_XY);
		certiButtonYes.setLayoutParams(buttonparam);		
		
		Drawable btOn = GvDataManager.shared().getDrawable("btt_normal");
		Drawable btOver = GvDataManager.shared().getDrawable("btt_touch");

		// The pressed entry must come before the empty state set. StateListDrawable picks the
		// first entry whose states match, and the empty set matches every state, so reversing the
		// order would never show the touch image.
		StateListDrawable drawables = new StateListDrawable();
		drawables.addState(new int[] { android.R.attr.state_pressed },btOver);
		drawables.addState(new int[] {}, btOn);
		certiButtonYes.setBackgroundDrawable(drawables);
		certiButtonYes.setOnClickListener(
			new OnClickListener() {
				
				public void onClick(View v)
				{						
					// Acceptance is stored first. The sender is then filled from the context and
					// run with "0", the same flow as the choice panel's affirmative button except
					// for this flag and that argument.
					GvProfileData.setAcceptTerms(context, true);
					
					GvProfileSender sendProfile = new GvProfileSender();
					sendProfile.setProfileData(context);
					sendProfile.execute("0");
				}
			}
		);
		
		// This overlay shares buttonparam with the real confirm button, so it sits at the same
		// spot. While visible, it takes the taps and shows a reminder dialog instead of sending
		// anything.
		final ImageButton certiButtonYesDisable = new ImageButton(context);
		certiButtonYesDisable.setScaleType(ImageView.ScaleType.FIT_XY);
		certiButtonYesDisable.setLayoutParams(buttonparam);
		certiButtonYesDisable.setBackgroundDrawable(GvDataManager.shared().getDrawable("btt_disable"));
		certiButtonYesDisable.setOnClickListener(
			new OnClickListener() {
				
				public void onClick(View v)
				{		
					 AlertDialog.Builder builder = new AlertDialog.Builder(context);

					 builder.setTitle("약관 동의");
					 builder.setMessage("개인정보 수집 및 이용안내에 동의해 주세요");
				     builder.setPositiveButton("OK", 
				    		 new DialogInterface.OnClickListener() {
				    			 public void onClick(DialogInterface dialog,int which) {
				    					 return;
				    			 }
				     			}
				     		);
				     AlertDialog alertDlg = builder.create();
				     // The dialog is not cancelable, so back or an outside tap cannot close it.
				     // Only OK dismisses it, and AlertDialog closes itself after that listener
				     // returns.
				     alertDlg.setCancelable(false);
				     alertDlg.show();
					
				}
			}
		);
		
		buttonLayout.addView(certiButtonYes);
		// Added second, so it draws over certiButtonYes and receives touches before it.
		buttonLayout.addView(certiButtonYesDisable);
		
		certifiSelectLayout.addView(buttonLayout);
		
		// Keeps the buttons in step with the check box. Checked hides the overlay, and an
		// invisible view gets no touches, so taps reach the enabled confirm button. Unchecked
		// disables the confirm button and shows the overlay again. The confirm button starts
		// enabled but covered, so nothing is sent before the first check.
		checkBox.setOnClickListener(
	        new OnClickListener() {
	          public void onClick(View v) 
	          {
	             	if (((CheckBox) v).isChecked()) 
	        		{	
	        			certiButtonYes.setEnabled(true);
	        			certiButtonYesDisable.setVisibility(View.INVISIBLE);
	        		} else  
	        		{
	        			certiButtonYes.setEnabled(false);
	        			certiButtonYesDisable.setVisibility(View.VISIBLE);
	        		}
		          }
	        }
	    );
		
		TextView version = new TextView(context);
		version.setText("V9");
		version.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPxFromDip(7));
		version.setTextColor(0xff444444);
		
		FrameLayout.LayoutParams versionparam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		versionparam.gravity = Gravity.LEFT|Gravity.BOTTOM;
		version.setLayoutParams(versionparam);		

		certifiSelectLayout.addView(version);
			
		this.addView(certifiSelectLayout,paramframe);
	}

	/**
	 * Builds the OK message panel: a 280x240dp box centered in the root and hidden at first. It
	 * has a 30dp title bar, a message area taking the remaining height, and a 50dp row holding one
	 * OK button.
	 */
	private void setMessageView(Context context)
	{
		LinearLayout certifyConfirmLayout = new LinearLayout(context);
		certifyConfirmLayout.setId(CERTIFIY_MESSAGE_OK_LAYOUT);
		FrameLayout.LayoutParams paramframe = new FrameLayout.LayoutParams(getPxFromDip(280), getPxFromDip(240));
		paramframe.gravity = Gravity.CENTER;
		
		certifyConfirmLayout.setOrientation(LinearLayout.VERTICAL);
		certifyConfirmLayout.setBackgroundColor(0xffa9a9a9);	
		certifyConfirmLayout.setVisibility(View.INVISIBLE);
		
		FrameLayout titleLayout = new FrameLayout(context);
		titleLayout.setBackgroundColor(0xff9dc915);
		titleLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, getPxFromDip(30)));
		
		TextView infoTitleTextView = new TextView(context);
		FrameLayout.LayoutParams infoParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		infoParam.gravity = Gravity.CENTER;
		infoTitleTextView.setLayoutParams(infoParam);
		infoTitleTextView.setText("인증");
		infoTitleTextView.setTextColor(0xff000000);
		infoTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPxFromDip(12));

		titleLayout.addView(infoTitleTextView);
		certifyConfirmLayout.addView(titleLayout);
		
		FrameLayout messageLayout = new FrameLayout(context);
		messageLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		messageLayout.setBackgroundColor(0xfff5f5f5);
		
		TextView infoMessageTextView = new TextView(context);
		FrameLayout.LayoutParams messageParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		messageParam.gravity = Gravity.CENTER;
		infoMessageTextView.setLayoutParams(messageParam);
		// Id 105 lets other code find this text view and fill in the message; this panel sets no
		// text itself.
		infoMessageTextView.setId(CERTIFIY_MESSAGE_INFO_TEXT_VIEW);
		infoMessageTextView.setTextColor(0xff121212);
		infoMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPxFromDip(10));
		infoMessageTextView.setBackgroundColor(0xfff5f5f5);
		infoMessageTextView.setPadding(getPxFromDip(8), 0, getPxFromDip(5), 0);

		messageLayout.addView(infoMessageTextView);
		
		LinearLayout.LayoutParams webparame = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		webparame.weight = 1;
		certifyConfirmLayout.addView(messageLayout, webparame);

		FrameLayout buttonLayout = new FrameLayout(context);
		buttonLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, getPxFromDip(50)));
		FrameLayout.LayoutParams buttonparam = new FrameLayout.LayoutParams(getPxFromDip(200), getPxFromDip(40));
		buttonparam.gravity = Gravity.CENTER;
				
		Button certiConfirmButtone = new Button(context);
		certiConfirmButtone.setLayoutParams(buttonparam);
		certiConfirmButtone.setText("OK");
		certiConfirmButtone.setOnClickListener(
			new OnClickListener() {
				
				public void onClick(View v)
				{
					// OK only posts message 18 with no object and two zero arguments; the panel
					// does not hide itself here.
					GvMessageManager.shared().sendMessage(18, null, 0, 0);
				}
			}
		);	
		
		buttonLayout.addView(certiConfirmButtone);
		certifyConfirmLayout.addView(buttonLayout);
		
		this.addView(certifyConfirmLayout, paramframe);	
	}
		
	/**
	 * Builds the two-choice panel with the same size, title bar and message area as the OK panel.
	 * It uses id 103, gives its message text view id 106, and puts two buttons in the bottom row.
	 */
	private void setSmsMessageView(final Context context)
	{
		LinearLayout certifySMSLayout = new LinearLayout(context);
		certifySMSLayout.setId(CERTIFIY_MESSAGE_YES_NO_LAYOUT);
		FrameLayout.LayoutParams paramframe = new FrameLayout.LayoutParams(getPxFromDip(280), getPxFromDip(240));
		paramframe.gravity = Gravity.CENTER;
		
		certifySMSLayout.setOrientation(LinearLayout.VERTICAL);
		certifySMSLayout.setBackgroundColor(0xffa9a9a9);
		certifySMSLayout.setVisibility(View.INVISIBLE);
		
		FrameLayout titleLayout = new FrameLayout(context);
		titleLayout.setBackgroundColor(0xff9dc915);
		titleLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, getPxFromDip(30)));
		
		TextView infoTitleTextView = new TextView(context);
		FrameLayout.LayoutParams infoParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		infoParam.gravity = Gravity.CENTER;
		infoTitleTextView.setLayoutParams(infoParam);
		infoTitleTextView.setText("인증");
		infoTitleTextView.setTextColor(0xff000000);
		infoTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPxFromDip(12));

		titleLayout.addView(infoTitleTextView);
		certifySMSLayout.addView(titleLayout);
		
		FrameLayout messageLayout = new FrameLayout(context);
		messageLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		messageLayout.setBackgroundColor(0xfff5f5f5);
		
		FrameLayout.LayoutParams messageParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		messageParam.gravity = Gravity.CENTER;
		
		TextView infoMessageTextView = new TextView(context);
		infoMessageTextView.setLayoutParams(messageParam);
		infoMessageTextView.setId(CERTIFIY_MESSAGE_SMS_TEXT_VIEW);
		infoMessageTextView.setTextColor(0xff121212);
		infoMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPxFromDip(10));
		infoMessageTextView.setBackgroundColor(0xfff5f5f5);
		infoMessageTextView.setPadding(getPxFromDip(8), 0, getPxFromDip(5), 0);
		
		messageLayout.addView(infoMessageTextView);
		
		LinearLayout.LayoutParams webparame = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		webparame.weight = 1;
		certifySMSLayout.addView(messageLayout, webparame);

		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, getPxFromDip(50)));
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Width 0 with weight 1 makes the two buttons split the row equally; both buttons share
		// this one params object.
		LinearLayout.LayoutParams buttonparam = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT);
		buttonparam.weight = 1;
				
		Button smsYesButtone = new Button(context);
		smsYesButtone.setLayoutParams(buttonparam);
		smsYesButtone.setText("예");
		smsYesButtone.setOnClickListener(
			new OnClickListener() {
				
				public void onClick(View v)
				{
					// Runs the same profile send as the confirm button but with "1", and leaves
					// the terms flag unchanged.
					GvProfileSender sendProfile = new GvProfileSender();
					sendProfile.setProfileData(context);
					sendProfile.execute("1");
				}
			}
		);		
		
		Button smsNoButtone = new Button(context);
		smsNoButtone.setLayoutParams(buttonparam);
		smsNoButtone.setText("아니오");
		smsNoButtone.setOnClickListener(
			new OnClickListener() {
				
				public void onClick(View v)
				{
					// The negative button posts the same message 18 as the OK panel's button.
					GvMessageManager.shared().sendMessage(18, null, 0, 0);
				}
			}
		);	
				
		// The negative button is added first, so it sits on the left and the affirmative one on
		// the right.
		buttonLayout.addView(smsNoButtone);
		buttonLayout.addView(smsYesButtone);
		certifySMSLayout.addView(buttonLayout);
		
		this.addView(certifySMSLayout, paramframe);	
	}
	
	/**
	 * Converts dp to whole pixels using the screen density, truncating the fraction: 67dp at
	 * density 1.5 gives 100.5, returned as 100.
	 */
	public int getPxFromDip(int _dip)
	{
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _dip, getResources().getDisplayMetrics());
	}
}
