/*
 * Keeps small pieces of app state in Android SharedPreferences and loads png images packed with
 * the code. One lazily created instance is handed out by shared(). It has no fields of its own, so
 * every method opens the private preference file named by its argument, or by PREFS_NAME, each
 * time it is called. Writes use commit(), which stores the change before returning, so a value set
 * here is read back at once by the matching getter. PREFS_NEWS_NAME has the same value as
 * PREFS_NAME, so news keys and the flags below live in one file.
 */
package com.rentevo.lib.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.rentevo.lib.utils.GvUtils;

import java.io.IOException;
import java.io.InputStream;

public class GvDataManager {
	
	/**
	 * Name of the preference file used by every fixed-key getter and setter in this class.
	 */
	public static final String PREFS_NAME = "MyPrefsFile";
	public static final String PREFS_TORCHWOOD = "checkerData";
	
	public static final String PREFS_SAVE_NAME = "gameSave";
	public static final String STR_PHONE_NUMBER = "phoneNumber";	
	public static final String STR_CARRIER = "carrier";
	public static final String STR_C2DM_CHECKED = "c2dmAccept";		
	public static final String STR_IS_ROOTING = "isRooting";	
	public static final String STR_VERSION = "profilVersion";
	public static final String STR_ACCEPT_TERMS = "accept_terms";
	public static final String STR_PROFILED = "profiled";	
	
	public static final String PREFS_NEWS_NAME = "MyPrefsFile";
	public static final String NEWS_LAST_CHECK_STR = "lastCheck";
	public static final String NEWS_LAST_TIME_STR = "lastTime";
	public static final String NEWS_IS_NEW_STR = "isNew";
	public static final String NEWS_NEWS_IMG = "newsImage";
	public static final String NEWS_BANNER_URL = "bannerUrl";
	public static final String NEWS_BANNER_CLICK_URL = "clickUrl";
	
	/**
	 * Created on the first shared() call and cleared by release(); the next shared() after
	 * release() builds a new instance.
	 */
	private static GvDataManager _instance;		
		
	private static String RES_FILE_PATH = "/assets/";						// Resource file path 
		
	public static GvDataManager shared() {
		if (_instance == null) {
			_instance = new GvDataManager();		
		}
		return _instance;
	}
	
	/**
	 * Returns the private preferences for _name; a name that has never been written to is accepted
	 * and reads as empty.
	 */
	public SharedPreferences getSharedPreference(Context _context, String _name) {
		SharedPreferences settings = _context.getSharedPreferences(_name, Context.MODE_PRIVATE);
		return settings;
	}
	
	/**
	 * Callers must call commit() or apply() on the returned editor, or the edits are never stored.
	 */
	public SharedPreferences.Editor getSharedPreferenceEditor(Context _context, String _name) {
		SharedPreferences settings = _context.getSharedPreferences(_name, Context.MODE_PRIVATE);		
		return settings.edit();
	}
	
	public void setUserAcceptC2dm(Context context, boolean _isAccept) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putBoolean(STR_C2DM_CHECKED, _isAccept);
		prefEditor.commit();
	}
	
	/**
	 * Reports true when the flag was never set, so acceptance is the default until
	 * setUserAcceptC2dm(context, false) runs.
	 */
	public boolean isUserAcceptC2dm(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);		
		return settings.getBoolean(STR_C2DM_CHECKED, true);		
	}
	
	/**
	 * Stores the id under the key registrationId; loadRegistrationId reads the same key and
	 * returns null until this has run once.
	 */
	public void saveRegistrationId(Context context, String _id) {
		GvUtils.log("+-------------------------------");
		GvUtils.log("|\tsaveRegistrationId\t ");
		GvUtils.log("|\t_id\t " + _id);
		GvUtils.log("+-------------------------------");
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putString("registrationId", _id);
		prefEditor.commit();	
	}
	
	public String loadRegistrationId(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String rtn = settings.getString("registrationId", null);
		
		GvUtils.log("+-------------------------------");
		GvUtils.log("|\tloadRegistrationId\t ");
		GvUtils.log("|\t_id\t " + rtn);
		GvUtils.log("+-------------------------------");		
		return rtn;		
	}
	
	/**
	 * The regiSent and unregiSent flags are separate keys: setting one never clears the other, and
	 * both read false until first set.
	 */
	public void setRegisrationIdSent(Context context, boolean _isSent) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putBoolean("regiSent", _isSent);
		prefEditor.commit();
	}
	
	public boolean isRegisrationIdSent(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);		
		return settings.getBoolean("regiSent", false);		
	}
	
	public void setUnRegisrationSent(Context context, boolean _isSent) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putBoolean("unregiSent", _isSent);
		prefEditor.commit();		
	}
	
	public boolean isUnregisrationSent(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);		
		return settings.getBoolean("unregiSent", false);		
	}	
	
	/**
	 * Loads a png from the bundled assets as a drawable.
	 * @param _name file name without extension
	 * @return the drawable
	 */
	public Drawable getDrawable(String _name) {		
		// Resolved through the class loader, so _name "logo" reads "/assets/logo.png". If the file
		// is missing, the stream is null. The stream is closed once read.
		try (InputStream is = this.getClass().getResourceAsStream(RES_FILE_PATH + _name + ".png")) {
			return Drawable.createFromStream(is, _name);
		} catch (IOException e) {
			return null;
		}
	}
	
	/**
	 * Loads a png from the bundled assets through NinePatchDrawable.
	 * @param _name file name without extension
	 * @return the drawable
	 */
	public Drawable getNinePatchDrable(Context context, String _name) {
		// Calls the static Drawable.createFromStream through the subclass name, so the result is a
		// NinePatchDrawable only when the png holds nine-patch data; the source name is left null.
		try (InputStream is = this.getClass().getResourceAsStream(RES_FILE_PATH + _name + ".png")) {
			return NinePatchDrawable.createFromStream(is, null);
		} catch (IOException e) {
			return null;
		}
	}
	
	/**
	 * Drops only the shared reference; code still holding the old instance keeps working because
	 * there are no fields to reset.
	 */
	public void release() {
		_instance = null;
	}
}
