package com.rentevo.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.rentevo.lib.manager.GvMessageManager;
import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.lib.utils.GvLoadingDialog;
import com.rentevo.lib.utils.GvUtils;
import com.rentevo.lib.views.DrmView;

public class GvDrmActivity extends Activity 
{
	private DrmView drmView;
	private GvLoadingDialog loading;
	private String version;
	/**
	 * Set false on create; while it is false, any key press finishes the activity.
	 */
	private boolean armPassed;
	
	/** Called when the activity is created */
	@Override 
	public void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		GvUtils.log("+--------------------");
		GvUtils.log("| GvDrmActivity");
        GvUtils.log("+--------------------");
        
        armPassed = false;
        
        try {
			// If the package lookup fails, the version falls back to "1.0.0".
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version = "1.0.0";
		}
    	
		GvProfileData.setApp_ver( version );
		// Stored as a byte: 1 when GvUtils.isRooted reports true, 0 otherwise.
		GvProfileData.setIs_rooting( (byte)(GvUtils.isRooted() == true ? 1 : 0 ));

		Intent intent = getIntent();
		Bundle _newsBundle = intent.getExtras();
		
		if( _newsBundle != null )
		{
			System.out.println("+--------------------");
			System.out.println("| GvDrmActivity addressId => " + _newsBundle.getString("addressId"));
			System.out.println("+--------------------");
			
			// The addressId extra is only a first value; a callback URL that contains addressId
			// overrides it below.
			GvProfileData.setGvNewsParam( _newsBundle.getString("addressId") );
			GvProfileData.setGvEventParam( _newsBundle.getString("eventId") );
			String _url = _newsBundle.getString("callback");	
			GvProfileData.setC2dmCallbackUrl( _url );
			
			// take the news address id that follows "addressId=" in the callback URL, up to the
			// next parameter
			if(_url != null && _url.contains("addressId")) {
				int idx = _url.indexOf("addressId");
				// Skips the 9 letters of addressId and the character after them, then cuts at the
				// first &; e.g. "?addressId=42&x=1" gives 42. Math.min keeps the start in range
				// when the URL ends with addressId, which then yields an empty string.
				String _addr = _url.substring(Math.min(idx+10, _url.length())).split("&")[0];
				GvProfileData.setGvNewsParam( _addr );	
			}
		}
		else
		{
			// Without extras all three parameters are cleared, so values that a previous launch
			// left in GvProfileData are not reused.
			GvProfileData.setGvNewsParam( null );
			GvProfileData.setGvEventParam( null );
			GvProfileData.setC2dmCallbackUrl( null );
		}
		
		drmView = new DrmView(this);
		loading = new GvLoadingDialog(this);
        setContentView(drmView);
        // From here this activity's handler receives GvMessageManager messages until another
        // activity registers its own.
        GvMessageManager.shared().setMessageHandler(mMessageHandler);
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	if( !armPassed )
    	{
    		finish();
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }
	    
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		drmView = null;
	}
	
	
	public void startGameActivity()
	{
		GvUtils.log("+--------------------------");
		GvUtils.log("|startGameActivity()");
		// Domestic users launch only after accepting the terms (isTermsAccepted returns 1), and
		// otherwise see the certification frame; other users launch directly.
		if( GvUtils.isDomestic(this) )
		{
			if (GvProfileData.isTermsAccepted(this) == 1)
			{
				GvUtils.log("|DRMLicensing TermsAccepted");
				GvUtils.log("+--------------------------");
				callGameActivitIntent();
			}
			else
			{
				showCertificationFrame();
			}
		}
		else
			callGameActivitIntent();
	}
	
	
	private void showCertificationFrame()
	{
		if (drmView != null)
		{
			drmView.setVisibility(View.VISIBLE);
		}
	}
	
	
	public void callGameActivitIntent()
	{
		GvUtils.log("+--------------------------");
		GvUtils.log("|callGameActivitIntent()");
		GvUtils.log("+--------------------------");

		// Finishing first keeps this screen off the back stack once the game activity opens.
		finish();
		String componentUri = GvProfileData.getComponentName();
		
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("rentevo://"+componentUri));
		intent.putExtra("profileBundle", GvProfileData.getProfileBundle());
		this.startActivity(intent);
	}	
	
	private final Handler mMessageHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// The codes are numeric literals; the trailing comments name the matching
			// GvMessageManager constants.
			switch (msg.what) 
			{		
				case 10: // MSG_AUTH_EXECPTION_BLOCK
				{
					GvUtils.log("+-------------------------------");
					GvUtils.log("|\tMSG_AUTH_EXECPTION_BLOCK\t" + "AlertDialog " + msg.arg1);
					GvUtils.log("+-------------------------------");
					
					Dialog alert = new AlertDialog.Builder(GvDrmActivity.this).setTitle( "경고" ).setMessage((String)msg.obj).setPositiveButton( "OK", new DialogInterface.OnClickListener(){

						public void onClick( DialogInterface dialog, int whichButton )
						{
							GvDrmActivity.this.finish();
						}
						
					}).create();
					// Blocking case: back cannot dismiss the dialog, and its OK closes this
					// activity.
					alert.setCancelable(false);
					alert.show();
				}
				break;
				case 11: // MSG_AUTH_EXECPTION_PASS
				// Code 12 shares the pass path, so after OK the game starts anyway.
				case 12:
				{
					GvUtils.log("+-------------------------------");
					GvUtils.log("|DRM\tMSG_AUTH_EXECPTION_PASS\t " + msg.obj);
					GvUtils.log("+-------------------------------");
					
					Dialog alert = new AlertDialog.Builder(GvDrmActivity.this).setTitle( "경고" ).setMessage((String)msg.obj).setPositiveButton( "OK", new DialogInterface.OnClickListener(){

						public void onClick( DialogInterface dialog, int whichButton )
						{
							callGameActivitIntent();
						}
						
					}).create();
					alert.show();
				}
				break;
				case 13: // MSG_AUTH_HIDE_TERMS_FRAME
					GvUtils.log("MSG_AUTH_HIDE_TERMS_FRAME");
					if( drmView != null )
						drmView.findViewById(DrmView.CERTIFIY_SELECT_LAYOUT).setVisibility(View.INVISIBLE);					
					break;
				case 14: // MSG_AUTH_SHOW_SMS_FRAME
					GvUtils.log("MSG_AUTH_SHOW_SMS_FRAME");
					if( drmView != null )
					{
						drmView.findViewById(DrmView.CERTIFIY_MESSAGE_YES_NO_LAYOUT).setVisibility(View.VISIBLE);
						TextView text = (TextView)drmView.findViewById(DrmView.CERTIFIY_MESSAGE_SMS_TEXT_VIEW);
						text.setText("게임빌의 각종 혜택이 담긴 푸시 및 SMS 알림 동의를 하시겠습니까?");
						// Setting the unchanged layout params again makes the text view lay itself
						// out anew after its text changed.
						ViewGroup.LayoutParams p = text.getLayoutParams();
						text.setLayoutParams(p);
					}			
					break;					
				case 15: // MSG_AUTH_HIDE_SMS_FRAME
					GvUtils.log("MSG_AUTH_HIDE_SMS_FRAME");
					if( drmView != null )
						drmView.findViewById(DrmView.CERTIFIY_MESSAGE_YES_NO_LAYOUT).setVisibility(View.INVISIBLE);
					break;					
				case 16: // MSG_AUTH_SHOW_THANKYOU_FRAME
					GvUtils.log("MSG_AUTH_SHOW_THANKYOU_FRAME");
					if( drmView != null )
					{
						GvUtils.log("drmViewxx MSG_AUTH_SHOW_THANKYOU_FRAME");
						drmView.findViewById(DrmView.CERTIFIY_MESSAGE_OK_LAYOUT).setVisibility(View.VISIBLE);
						TextView text = (TextView)drmView.findViewById(DrmView.CERTIFIY_MESSAGE_INFO_TEXT_VIEW);
						text.setText("감사합니다.\n게임을 시작합니다.");
						ViewGroup.LayoutParams p = text.getLayoutParams();
						text.setLayoutParams(p);
					}
					break;									
				case 17: // MSG_AUTH_HIDE_THANKYOU_FRAME
					GvUtils.log("MSG_AUTH_HIDE_THANKYOU_FRAME");
					if( drmView != null )
						drmView.findViewById(DrmView.CERTIFIY_MESSAGE_OK_LAYOUT).setVisibility(View.INVISIBLE);
					break;
				case 6: // MSG_LOADING_SHOW
					if( loading != null )
					{
						GvUtils.log("MSG_LOADING_SHOW");
						try
						{
							// Any exception from showing the dialog is ignored, as is any from
							// cancel below.
							loading.setCancelable( true );
							loading.show();
						}
						catch( Exception e )
						{
							
						}
					}
					break;
				case 7: // MSG_LOADING_HIDE
					if( loading != null )
					{
						GvUtils.log("MSG_LOADING_HIDE");
						try
						{
							loading.cancel();
						}
						catch( Exception e )
						{
							
						}
					}
					break;
				case 18: // MSG_CALL_ACTIVITY
				{
					GvUtils.log("MSG_CALL_ACTIVITY");
					// Starts the game without the terms check that startGameActivity applies.
					GvDrmActivity.this.callGameActivitIntent();
				}					
				break;
				
			}
		}
	};
}
