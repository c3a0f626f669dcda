/*
 * Routes status events from download, auth, C2DM and news code to a single Android Handler as
 * Message objects. A caller registers the Handler with setMessageHandler, and other code then
 * calls shared().sendMessage with one of the MSG_ ids. The message is handled on the thread of
 * that Handler's Looper. Until a Handler is set, or after it is set to null, every call is
 * dropped.
 */
package com.rentevo.lib.manager;

import android.os.Handler;
import android.os.Message;

/**
 *  manager Class for call message to Activity
 *
 */
public class GvMessageManager {
	
	public static final int MSG_DOWNLOAD_SUCCEEDED = 0;
	public static final int MSG_DOWNLOAD_FAILED = 1;
	public static final int MSG_DOWNLOAD_SHOW = 2;
	public static final int MSG_DOWNLOAD_START = 3;
	public static final int MSG_REPORT_PROGRESS = 4;	
	public static final int MSG_REPORT_UNZIPING = 5;	
	public static final int MSG_LOADING_SHOW = 6;
	public static final int MSG_LOADING_HIDE = 7;
	
	
	public static final int MSG_AUTH_EXECPTION_BLOCK = 10;
	public static final int MSG_AUTH_EXECPTION_PASS = 11;
	public static final int MSG_AUTH_EXECPTION_ERROR = 12;
	public static final int MSG_AUTH_HIDE_TERMS_FRAME = 13;
	public static final int MSG_AUTH_SHOW_SMS_FRAME = 14;
	public static final int MSG_AUTH_HIDE_SMS_FRAME = 15;
	public static final int MSG_AUTH_SHOW_THANKYOU_FRAME = 16;
	public static final int MSG_AUTH_HIDE_THANKYOU_FRAME = 17;		
	
	public static final int MSG_CALL_ACTIVITY = 18;	
	
	// C2DM message ID type
	public static final int MSG_REPORT_C2DM_REGISTERED = 50;	
	public static final int MSG_REPORT_C2DM_MESSAGE = 51;
	public static final int MSG_REPORT_C2DM_REGISTER_ID_UPLOAD_COMPLET = 52;
	public static final int MSG_REPORT_C2DM_UNREGISTER_UPLOAD_COMPLET = 53;
	
	public static final int MSG_NEWS_CLICK_EVENT = 70;		
		
	private static GvMessageManager _instance;	
		
	/**
	 * The one receiver for all messages; replacing it redirects later messages, while ones already
	 * queued stay with the old Handler.
	 */
	private Handler mCurrentMessageHandler;
		
	public static GvMessageManager shared(){
		if(_instance == null)
			_instance = new GvMessageManager();
		return _instance;
	}	
		
	public GvMessageManager(){
		
	}	
		
	/**
	 * regist handler (you can set thread by this function)
	 * @param _handler
	 */
	public void setMessageHandler(Handler _handler)
	{
		if(mCurrentMessageHandler != null)
		{
			mCurrentMessageHandler = null;
			
		}
		// A null _handler is allowed and turns sending off.
		mCurrentMessageHandler = _handler;		
	}
	
	
	/**
	 * Posts a message to the current handler; depending on the id it carries nothing, the object or _arg1.
	 * @param _messageId
	 * @param _text
	 * @param _arg1
	 * @param _arg2
	 */
	public void sendMessage(int _messageId, Object _text, int _arg1, int _arg2)
	{
		if(mCurrentMessageHandler != null)
		{
			// The id picks the payload shape, so the receiver must read the field that matches it;
			// ids not listed here, such as 8 or 9, are ignored without error.
			switch(_messageId)
			{
				case MSG_DOWNLOAD_SUCCEEDED:
				case MSG_DOWNLOAD_FAILED:
				case MSG_LOADING_SHOW:
				case MSG_LOADING_HIDE:
				case MSG_AUTH_HIDE_TERMS_FRAME:
				case MSG_AUTH_SHOW_SMS_FRAME:
				case MSG_AUTH_HIDE_SMS_FRAME:
				case MSG_AUTH_SHOW_THANKYOU_FRAME:
				case MSG_AUTH_HIDE_THANKYOU_FRAME:
				case MSG_CALL_ACTIVITY:
				case MSG_REPORT_UNZIPING:				
				case MSG_REPORT_C2DM_REGISTER_ID_UPLOAD_COMPLET:
				case MSG_REPORT_C2DM_UNREGISTER_UPLOAD_COMPLET:								
					// Only what is set; _text and both ints are discarded.
					mCurrentMessageHandler.sendMessage(Message.obtain(mCurrentMessageHandler,_messageId));
					break;					
					
				case MSG_AUTH_EXECPTION_BLOCK:
				case MSG_AUTH_EXECPTION_PASS:
				case MSG_AUTH_EXECPTION_ERROR:	
				case MSG_DOWNLOAD_SHOW:
				case MSG_NEWS_CLICK_EVENT:
				case MSG_REPORT_C2DM_REGISTERED:
				case MSG_REPORT_C2DM_MESSAGE:
					// _text goes into msg.obj as given; it need not be a String.
					mCurrentMessageHandler.sendMessage(Message.obtain(mCurrentMessageHandler,_messageId, _text));
					break;	
					
				case MSG_DOWNLOAD_START:
				case MSG_REPORT_PROGRESS:
					// _arg1 becomes msg.arg1 and arg2 is always 0:
					// sendMessage(MSG_REPORT_PROGRESS, null, 42, 7) delivers what=4, arg1=42,
					// arg2=0.
					mCurrentMessageHandler.sendMessage(Message.obtain(mCurrentMessageHandler,_messageId,_arg1,0));
					break;					
			}
		}
	}
	
	/**
	 * Clears the shared instance along with its Handler; the next shared() returns a fresh manager
	 * with no Handler, so sends are dropped until one is set again.
	 */
	public void release(){
		_instance = null;
	}	
}
