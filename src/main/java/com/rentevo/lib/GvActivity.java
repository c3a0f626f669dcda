/*
 * Base game activity. It loads the profile bundle passed in its launch intent into GvProfileData,
 * records the screen size and rotation in static fields used for scaling, and installs mHandler as
 * the GvMessageManager handler so that other components can reach it. On create it reconciles C2DM
 * state from the user's choice stored in GvDataManager: it requests a registration ID, reports a
 * stored one, or reports unregistration through GvProfileSender. The handler's upload-complete
 * messages set the flags that stop further reports. Auth and news messages arrive on the same
 * handler, and destroying the activity ends its process.
 */
package com.rentevo.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.Window;

import com.rentevo.lib.manager.GvDataManager;
import com.rentevo.lib.manager.GvMessageManager;
import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.lib.profile.GvProfileSender;
import com.rentevo.lib.profile.GvTorchwood;
import com.rentevo.lib.utils.GvUtils;
import com.rentevo.lib.views.GvViewController;

import java.util.Locale;

public class GvActivity extends Activity 
{
	//Intent RequestCode
	public static final int REQUEST_TO_UPDATE = 22229; 
	public static final int RESULT_TO_CLOSE = 11119;
	/**
	 * These defaults hold only until onCreate measures the display and applies its rotation rule.
	 */
	public static int screenWidth = 400;
	public static int screenHeight = 240;
	/**
	 * Set true in onPause and false in onResume, unless the activity is closing on resume.
	 */
	public static boolean mPause = false;
	
    
	private static int rotation;
	/**
	 * Read by getRatioPx: 800 when the display is rotated 90 or 270 degrees, 480 otherwise.
	 */
	private static int scaleBase;
	/**
	 * Holds the current instance, set in onCreate and cleared in onDestroy; mHandler drops every
	 * message while it is null.
	 */
	public static GvActivity myActivity;
	/**
	 * Cleared in onCreate; when it is true at onResume the activity finishes instead of resuming.
	 */
	public static boolean isForceToClose;
	public String resolution;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		GvUtils.log("+--------------------");
		GvUtils.log("| GvActivity");
        GvUtils.log("+--------------------");
        
        isForceToClose = false;
		
		myActivity = this;
		
		Intent _inIntent = getIntent();
		final Bundle profileBundle = _inIntent.getBundleExtra("profileBundle");
		// The bundle key matches the one GvDrmActivity.callGameActivitIntent attaches to its
		// launch intent.
		GvProfileData.setProfileWithBundle(profileBundle);

		DisplayMetrics metrics = new DisplayMetrics();		
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    	    
        rotation = getWindowManager().getDefaultDisplay().getRotation();
        
        // At 90 or 270 degrees the width is taken as the larger side, whichever way the metrics
        // report it; e.g. 720x1280 reported at ROTATION_90 gives screenWidth 1280, screenHeight
        // 720 and scaleBase 800.
        if( rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270 )
        {
	        if( metrics.widthPixels > metrics.heightPixels )
	        {
		        screenWidth = metrics.widthPixels;
		        screenHeight = metrics.heightPixels;
	        }
	        else
	        {
		        screenWidth = metrics.heightPixels;
		        screenHeight = metrics.widthPixels;	        	
	        }
	        
	        scaleBase = 800;
        }
        else
        {
	        // For upright rotations the width is the smaller side: 1280x720 reported at ROTATION_0
	        // gives screenWidth 720, screenHeight 1280 and scaleBase 480.
	        if( metrics.widthPixels < metrics.heightPixels )
	        {
		        screenWidth = metrics.widthPixels;
		        screenHeight = metrics.heightPixels;
	        }
	        else
	        {
		        screenWidth = metrics.heightPixels;
		        screenHeight = metrics.widthPixels;
	        }
	        
	        scaleBase = 480;
        }
		
        // Registered before initializeC2dm, so the registration result that GvC2dmReceiver posts
        // later reaches mHandler.
        GvMessageManager.shared().setMessageHandler(mHandler);

		initializeC2dm();
        
	}
	
	public String getResolution()
	{
		// e.g. ROTATION_90 (value 1) on a 1280x720 screen yields "1|1280|720".
		return rotation + "|" + screenWidth + "|" + screenHeight;
	}
	
	public static int getRatioPx( float _px )
	{
		// Scales a length designed for a scaleBase-wide screen to the measured width. The product
		// is a float and the cast truncates: at 1280 wide with scaleBase 800, an input of 10.5
		// gives 16.8, returned as 16.
		return (int)( (screenWidth * _px) / scaleBase );
	}
	
	public static int getRotation()
	{
		return rotation;
	}


	@Override
	protected void onPause() 
	{
		super.onPause();
		mPause = true;
	}


	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// A set close flag skips doTorchwood and leaves mPause true.
		if( isForceToClose )
		{
			finish();
		}
		else
		{
			doTorchwood();
			mPause = false;
		}
	}

	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, but sendCertificationData sends only while GvProfileData reports no
		// saved profile.
		sendCertificationData();
		
	}


	@Override
	protected void onStop() {
		super.onStop();
	}


	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		GvViewController.shared().releaseAll();
		
		// Cleared so that mHandler, which checks this field, ignores any later message.
		myActivity = null;
		
		// Ends the whole process, so static fields such as screenWidth and myActivity start from
		// their defaults at the next launch.
		Process.killProcess(Process.myPid());
	}
	
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		GvUtils.log("+---- GvActivity On Activity Result ------");
		GvUtils.log("| requestCode : " + requestCode);
		GvUtils.log("| resultCode : " + resultCode);
		GvUtils.log("+-----------------------------------------");
	}
	
	
	private void sendCertificationData()
	{
		//프로파일링
		if (!GvProfileData.isProfileSaved(this))
		{			
			GvProfileSender sendProfile = new GvProfileSender();
			sendProfile.setProfileData(this);
			
			String[] param = new String[]{"2"};
			sendProfile.execute(param);		
		}
	}
	
	
	public void initializeC2dm()
	{
		// If accepted with no stored ID, registration starts in the background; if accepted with
		// an unsent ID, that ID is reported. If refused and unregistration is not yet reported, it
		// is reported; otherwise nothing happens. Only mHandler sets the sent flags, on the
		// upload-complete messages, so a report that never completes is tried again on the next
		// create.
		if(GvDataManager.shared().isUserAcceptC2dm(GvActivity.this))
		{
			String regiID = GvDataManager.shared().loadRegistrationId(GvActivity.this);
			if( regiID == null )
			{
				C2dmRegisterTask registerTask = new C2dmRegisterTask();
				registerTask.execute("REGISTER");
			}
			else
			{
				if( !GvDataManager.shared().isRegisrationIdSent(GvActivity.this) )
				sendRegistraionID(regiID);
			}
		}
		else
		{
			if(!GvDataManager.shared().isUnregisrationSent(GvActivity.this))
				sendUnregistraion();
		}
    	
	}
	
	private void sendRegistraionID(String _registrationId)
	{
		// The ID that is sent is the one reloaded from GvDataManager, and nothing is sent when
		// none is stored.
		String _regiId = GvDataManager.shared().loadRegistrationId(GvActivity.this);
		GvUtils.log("+-------------------------------");
		GvUtils.log("|C2DM sendRegistraionID\t\t ");
		GvUtils.log("|C2DM _regiId " + _regiId);
		GvUtils.log("+-------------------------------");
		if( _regiId  != null )
		{
			GvProfileSender sendProfile = new GvProfileSender();
			sendProfile.setProfileData(this);
			sendProfile.setAdditionalC2dmInfo(this, _regiId);
			sendProfile.execute(new String[]{"3"});
		}
	}
	
	private void sendUnregistraion()
	{
		String _regiId = GvDataManager.shared().loadRegistrationId(GvActivity.this);
		GvUtils.log("+-------------------------------");
		GvUtils.log("|C2DM sendUnregistraionID\t\t ");
		GvUtils.log("|C2DM _regiId " + _regiId);
		GvUtils.log("+-------------------------------");
		if( _regiId  != null )
		{
			GvProfileSender sendProfile = new GvProfileSender();
			sendProfile.setProfileData(this);
			sendProfile.setAdditionalC2dmInfo(this, _regiId);
			sendProfile.execute(new String[]{"4", "0"});
		}
		// The stored ID is cleared whether or not a report was sent, so a later acceptance leads
		// initializeC2dm to register again.
		GvDataManager.shared().saveRegistrationId(GvActivity.this, null);
	}
	
	/**
	 * Runs registerC2DM or unregisterC2DM off the UI thread according to the first argument; any
	 * other value does nothing.
	 */
	private class C2dmRegisterTask extends AsyncTask<Object, Void, Void>
	{
		@Override
		protected Void doInBackground(Object... arg0) {
			if( arg0[0].equals("REGISTER"))
				registerC2DM();
			else if( arg0[0].equals("UNREGISTER"))
				unregisterC2DM();
			
			return null;
		}
		
	}

	private void registerC2DM()
	{
		GvUtils.log("@@@@ registerC2DM Intent !!!");
			// The result comes back as a REGISTRATION broadcast, which GvC2dmReceiver turns into
			// MSG_REPORT_C2DM_REGISTERED for mHandler.
			Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
			// The "app" extra carries a PendingIntent that identifies this application to the C2DM
			// service.
			registrationIntent.putExtra("app", PendingIntent.getBroadcast(myActivity, 0, new Intent(), 0));
			registrationIntent.putExtra("sender", "c2dm-sender@mail.example");
			registrationIntent.setPackage("com.google.android.gsf");
			startService(registrationIntent);
	}
	
	
	private void unregisterC2DM()
	{
		Intent unregIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
		unregIntent.putExtra("app", PendingIntent.getBroadcast(myActivity, 0, new Intent(), 0));
		startService(unregIntent);
	}
	
	public void doTorchwood()
	{
		GvTorchwood torchwood = new GvTorchwood(this);
		torchwood.execute();
	}
	
	/**
	 * Created during construction on the main thread, so messages are handled there and the
	 * dialogs below can be shown directly.
	 */
	private final Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage( Message msg )
		{
			if( GvActivity.myActivity == null )
				return;
			
			switch( msg.what )
			{
				case GvMessageManager.MSG_REPORT_C2DM_REGISTERED:
				{
					GvUtils.log("+--------------------");
					GvUtils.log("|C2DM\tMSG_REPORT_C2DM_REGISTERD");
					GvUtils.log("|C2DM\tmsg 1 " + msg.obj);
					GvUtils.log("+--------------------");
					
					// Saved first, so that sendRegistraionID, which reloads the stored ID, sends
					// the new one.
					GvDataManager.shared().saveRegistrationId(GvActivity.this, (String)msg.obj);
					sendRegistraionID(GvDataManager.shared().loadRegistrationId(GvActivity.this));
				}	
				break;
				case GvMessageManager.MSG_REPORT_C2DM_REGISTER_ID_UPLOAD_COMPLET:
				{
					GvUtils.log("+-------------------------------");
					GvUtils.log("|C2DM\tMSG_REPORT_C2DM_REGISTER_ID_UPLOAD_COMPLET\t ");
					GvUtils.log("+-------------------------------");
					// Stops initializeC2dm from reporting the ID again.
					GvDataManager.shared().setRegisrationIdSent(GvActivity.this, true);					
				}
				break;
				case GvMessageManager.MSG_REPORT_C2DM_UNREGISTER_UPLOAD_COMPLET:
				{
					GvUtils.log("+-------------------------------");
					GvUtils.log("|C2DM\tMSG_REPORT_C2DM_UNREGISTER_UPLOAD_COMPLET\t ");
					GvUtils.log("+-------------------------------");
					// Stops initializeC2dm from reporting unregistration again.
					GvDataManager.shared().setUnRegisrationSent(GvActivity.this, true);
				}
				break;
				case GvMessageManager.MSG_NEWS_CLICK_EVENT:
				{
					GvUtils.log("+--------------------");
					GvUtils.log("|News\tMSG_NEWS_CLICK_EVENT");
					GvUtils.log("|News\tmsg 1 " + msg.obj);
					GvUtils.log("+--------------------");
					
					// Hands the message text to the subclass hook.
					onNewsClickEvent((String)msg.obj);
				}
				break;
			
				case GvMessageManager.MSG_AUTH_EXECPTION_BLOCK: // non-cancelable warning dialog
				{
					// The Korean title is chosen only when the language code equals Locale.KOREA's
					// form, ko_KR; any other locale gets "Warning".
					String _title = GvUtils.getLanguageCode().equals(Locale.KOREA.toString()) ? "경고" : "Warning";
					Dialog alert = GvUtils.getNonCancelalbeAlertDialog(GvActivity.this, _title, (String)msg.obj);
					alert.setCancelable(false);
					alert.show();
				}
				break;
				case GvMessageManager.MSG_AUTH_EXECPTION_PASS:
				case GvMessageManager.MSG_AUTH_EXECPTION_ERROR:
				{
					String _title = GvUtils.getLanguageCode().equals(Locale.KOREA.toString()) ? "경고" : "Warning";
					// The OK listener is empty, so the button only dismisses the dialog.
					Dialog alert = new AlertDialog.Builder(GvActivity.this).setTitle( _title ).setMessage((String)msg.obj).setPositiveButton( "OK", new DialogInterface.OnClickListener(){

						public void onClick( DialogInterface dialog, int whichButton )
						{

						}
						
					}).create();
				alert.show();	
				}		
				break;			
				default :
					break;
			}
		}
	};
	
	/**
	 * Empty hook that subclasses override to act on the text of MSG_NEWS_CLICK_EVENT.
	 */
	public void onNewsClickEvent(String _message)
	{}
}
