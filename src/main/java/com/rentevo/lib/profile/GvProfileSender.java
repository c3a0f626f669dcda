/*
 * Builds a form-encoded body of game and device profile fields and posts it to the profile server
 * on a background thread, then turns the JSON reply into UI messages on the main thread.
 * setProfileData must run before execute, and setAdditionalC2dmInfo after it, because both append
 * to the one params buffer that doInBackground puts after TYPE. The type is kept in a field so
 * onPostExecute can pick the follow-up. A RESULT of "1" sends the block message with the server's
 * MESSAGE. Any other value but "0", including no reply or JSON that fails to parse, sends the
 * error text.
 */
package com.rentevo.lib.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.rentevo.lib.manager.GvDataManager;
import com.rentevo.lib.manager.GvMessageManager;
import com.rentevo.lib.news.GvNewsNet;
import com.rentevo.lib.utils.Base64Nexus2;
import com.rentevo.lib.utils.GvUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the profile to the profile server. The first argument of execute is the type:
 * "0" terms accepted, "1" push/SMS consent, "2" profiling, "3" C2DM id, "4" unregistration;
 * a second argument is sent as its flag.
 */
public class GvProfileSender extends AsyncTask<String, Void, String> {

	private static final String PROFILE_URL = "http://profile.example/profile.php";

	/**
	 * Kept only for type "2", whose preferences write in onPostExecute needs a Context.
	 */
	private Context mContext;
	/**
	 * Written in doInBackground and read in onPostExecute; AsyncTask runs the first before the
	 * second, so the value is set by then.
	 */
	private String type;
	/**
	 * Null until setProfileData runs; doInBackground and setAdditionalC2dmInfo both depend on it.
	 */
	private StringBuffer params;

	public void setProfileData(Context _context)
	{
		mContext = _context;
		params = new StringBuffer();
		params.append("GAME_ID=").append(GvProfileData.getGid());
		params.append("&SALE_CD=").append(GvProfileData.getSale_cd());
		params.append("&CARRIER_ID=").append(GvProfileData.getCompany());
		params.append("&APP_VER=").append(GvProfileData.getApp_ver());
		params.append("&IS_ROOTING=").append(GvProfileData.getIs_rooting());
		params.append("&UUID=").append(GvUtils.getAndroidID(_context));
		params.append("&UDID=").append(GvUtils.getDeviceID(_context));
		// The phone number is sent Base64-encoded with NO_WRAP; when it is unknown, getPhoneNumber
		// gives "0" and that is what gets encoded.
		params.append("&P_NUMBER=").append(Base64Nexus2.encode(GvUtils.getPhoneNumber(_context).getBytes()));
		params.append("&PHONE_MODEL=").append(GvUtils.getPhoneModel());
		params.append("&OS_VER=").append(GvUtils.getOsVersion());
		params.append("&CARRIER=").append(GvUtils.getCarrierName(_context));
		params.append("&LANGUAGE=").append(GvUtils.getLanguage(_context));
	}

	/**
	 * Appends to the buffer that setProfileData created, so it must follow that call and come
	 * before execute.
	 */
	public void setAdditionalC2dmInfo(Context _context, String _registrationId)
	{
		params.append("&REG_ID=").append(_registrationId);
	}

	@Override
	protected String doInBackground(String... _args)
	{
		type = _args[0];
		// Only the types the user waits on, terms "0" and consent "1", get the loading spinner;
		// onPostExecute hides it under the same test.
		if(type.equals("0") || type.equals("1"))
		{
			GvMessageManager.shared().sendMessage(GvMessageManager.MSG_LOADING_SHOW, null, 0, 0);
		}
		// For example, execute("4", "Y") after setProfileData sends
		// "TYPE=4&GAME_ID=...&LANGUAGE=ko&FLAG=Y".
		StringBuffer body = new StringBuffer("TYPE=").append(type).append("&").append(params);
		if(_args.length > 1)
		{
			body.append("&FLAG=").append(_args[1]);
		}
		// A null reply is not handled here; onPostExecute leaves result null for it, which falls
		// to the error branch.
		return new GvNewsNet().excuteCmd(PROFILE_URL, body.toString());
	}

	@Override
	protected void onPostExecute(String _result)
	{
		GvUtils.log("|GvProfileSender type " + type + " result " + _result);
		if(type.equals("0") || type.equals("1"))
		{
			GvMessageManager.shared().sendMessage(GvMessageManager.MSG_LOADING_HIDE, null, 0, 0);
		}

		String result = null;
		String message = null;
		if(_result != null)
		{
			try {
				JSONObject reply = new JSONObject(_result);
				// getString throws when RESULT is missing, so such a reply also ends with result
				// null and the error message.
				result = reply.getString("RESULT");
				message = reply.optString("MESSAGE", null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if("1".equals(result))
		{
			GvMessageManager.shared().sendMessage(GvMessageManager.MSG_AUTH_EXECPTION_BLOCK, message, 0, 0);
		}
		else if(!"0".equals(result))
		{
			boolean korean = GvUtils.getLanguageCode().equals(Locale.KOREA.toString());
			GvMessageManager.shared().sendMessage(GvMessageManager.MSG_AUTH_EXECPTION_ERROR,
					korean ? "서버와 통신하지 못했습니다.\n잠시 후 다시 시도해 주세요." : "Could not reach the server.\nPlease try again later.", 0, 0);
		}
		else if(type.equals("0"))
		{
			GvMessageManager.shared().sendMessage(GvMessageManager.MSG_AUTH_HIDE_TERMS_FRAME, null, 0, 0);
			GvMessageManager.shared().sendMessage(GvMessageManager.MSG_AUTH_SHOW_SMS_FRAME, null, 0, 0);
		}
		else if(type.equals("1"))
		{
			GvMessageManager.shared().sendMessage(GvMessageManager.MSG_AUTH_HIDE_SMS_FRAME, null, 0, 0);
			GvMessageManager.shared().sendMessage(GvMessageManager.MSG_AUTH_SHOW_THANKYOU_FRAME, null, 0, 0);
		}
		else if(type.equals("2"))
		{
			// Marks the device as profiled and stores the version, rooting state and carrier that
			// were current when the reply arrived; commit writes synchronously.
			SharedPreferences.Editor editor = GvDataManager.shared().getSharedPreferenceEditor(mContext, GvDataManager.PREFS_NAME);
			editor.putBoolean(GvDataManager.STR_PROFILED, true);
			editor.putString(GvDataManager.STR_VERSION, GvProfileData.getApp_ver());
			editor.putInt(GvDataManager.STR_IS_ROOTING, GvProfileData.getIs_rooting());
			editor.putString(GvDataManager.STR_CARRIER, GvUtils.getCarrierName(mContext));
			editor.commit();
		}
		else if(type.equals("3"))
		{
			GvMessageManager.shared().sendMessage(GvMessageManager.MSG_REPORT_C2DM_REGISTER_ID_UPLOAD_COMPLET, null, 0, 0);
		}
		else if(type.equals("4"))
		{
			GvMessageManager.shared().sendMessage(GvMessageManager.MSG_REPORT_C2DM_UNREGISTER_UPLOAD_COMPLET, null, 0, 0);
		}
	}
}
