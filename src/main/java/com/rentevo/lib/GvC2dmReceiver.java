/*
 * Abstract broadcast receiver for C2DM traffic. A successful REGISTRATION broadcast is forwarded
 * as MSG_REPORT_C2DM_REGISTERED through GvMessageManager to whichever handler is registered there.
 * A pushed RECEIVE broadcast, or the package's own LOCAL action, is shown as a toast and turned
 * into a target intent that the subclass handles in onNotification. Push messages are ignored
 * while the user has not accepted C2DM in GvDataManager.
 */
package com.rentevo.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.rentevo.lib.manager.GvDataManager;
import com.rentevo.lib.manager.GvMessageManager;
import com.rentevo.lib.utils.GvUtils;

public abstract class GvC2dmReceiver extends BroadcastReceiver 
{
	public static int notifyCount = 0;
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		GvUtils.log("+-------------------------------");
		GvUtils.log("|C2DM \tC2dmBroadcastReceiver intent :" + intent.getAction());
		GvUtils.log("|C2DM- \tclass :" + context.getPackageName());
		GvUtils.log("|C2DM \txxxstate :" + context.getApplicationInfo().flags);

		GvUtils.log("+-------------------------------");
		if( intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION"))
        {
			GvUtils.log("+-------------------------------");
			GvUtils.log("|C2DM \tcom.google.android.c2dm.intent.REGISTRATION ");
			GvUtils.log("+-------------------------------");
            handleRegistration(context, intent);
        }
		else if( intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE") ||
				intent.getAction().equals("com.rentevo.push.intent.LOCAL") ) 
		{
			if( GvDataManager.shared().isUserAcceptC2dm(context) == true )
			{
				String _message[] = new String[4];
	    		_message[0] = intent.getExtras().getString("title");
	    		_message[1] = intent.getExtras().getString("sender");
	    		_message[2] = intent.getExtras().getString("msg");
	    		_message[3] = intent.getExtras().getString("callback");
		        
		            // The toast shows title, sender and message on separate lines, near the top
		            // centre and 150 pixels down; the callback is not shown.
		            Toast toast = Toast.makeText(context, _message[0]+"\n"+_message[1]+"\n"+_message[2]+"\n", Toast.LENGTH_LONG);
		            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
		            toast.show();    
	            
	            showNotification( context, intent );
			}
       }		
            
	}
	
	/**
	 * Subclasses receive the target intent prepared by showNotification and decide how to present
	 * it.
	 */
	public abstract void onNotification( Context _context, Intent _targetIntent );

	
	private void handleRegistration(final Context context, Intent intent)
	{
		GvUtils.log("+-------------------------------");
		GvUtils.log("|C2DM \thandleRegistration\t ");
		GvUtils.log("+-------------------------------");
		String registrationId = intent.getStringExtra("registration_id");
		 
		GvUtils.log("|C2DM \tregistrationId\t " + registrationId);
		 
		// only a successful registration is reported
		if (intent.getStringExtra("error") == null && intent.getStringExtra("unregistered") == null
				&& registrationId != null) 
		{
			// The ID travels as the message object; GvActivity's handler casts it to String and
			// stores it.
			GvMessageManager.shared().sendMessage(GvMessageManager.MSG_REPORT_C2DM_REGISTERED, registrationId, 0, 0);
	    } 		
	}
	
	private void showNotification( Context _context, Intent _intent )
	{
		Bundle _bundle = _intent.getExtras();
		String _callback = _bundle.getString("callback");
		Intent _targetIntent;
			
		System.out.println("_callback = "+_callback);
		
		// A missing callback, or one shorter than 5 characters (e.g. 4), opens the package's
		// DRMLicensing class; a longer one is parsed as a URI and opened with ACTION_VIEW.
		if( _callback == null || _callback.length()  < 5)
		{    		
			_targetIntent = new Intent(Intent.ACTION_MAIN);
			_targetIntent.setClassName(_context, _context.getPackageName() + ".DRMLicensing");
		}
		else
		{
			_targetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(_callback));
		}
		// The push text is copied to a "message" extra, and all push extras, callback included,
		// travel on the target intent.
		_bundle.putString("message", _bundle.getString("msg"));
		_targetIntent.putExtras(_bundle);
		
		onNotification( _context, _targetIntent );
	}
}
