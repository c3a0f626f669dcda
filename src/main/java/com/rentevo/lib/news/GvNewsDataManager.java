/*
 * Keeps the device and app details that the news requests send, turns each server reply into a
 * decision, and stores the news JSON, its update stamp and banner PNGs on the device. initialize
 * must run first, because the file and preference helpers all use the Context it stores. A reply
 * goes into setNewsData. If the reply carries IS_UPDATE it either replays the saved news, starts a
 * GvNewsNet data request, or opens GvInterstitialActivity. Any other reply is saved and handed to
 * GvNewsTask. The field newLastUpdate carries the server's LAST_UPDATE from the first reply to the
 * save that follows the data request.
 */
package com.rentevo.lib.news;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.rentevo.lib.GvActivity;
import com.rentevo.lib.manager.GvDataManager;
import com.rentevo.lib.utils.Base64Nexus2;
import com.rentevo.lib.utils.GvUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GvNewsDataManager {

	/**
	 * Name of the SharedPreferences file that every save, load and remove helper below reads and
	 * writes.
	 */
	public final static String PREFS_NAME					= "GvNews";
	public final static String GV_LAST_LANGUAGE			= "LastLanguage";
	public final static String GV_IS_NEW_NEWS				= "isNewNews";
	public final static String GV_TOTAL_IMPRESSION			= "totalImpressions";
	
	/**
	 * Preference keys for the last news JSON accepted and the LAST_UPDATE stamp saved with it;
	 * setNewsData compares that stamp to decide whether to refetch.
	 */
	public final static String GV_NEWS_DATA				= "GvNewsData";
	public final static String GV_NEWS_LAST_UPDATE			= "GvNewsLastUpdate";
	
	/**
	 * JSON keys read from server replies; NAME, DESCRIPTION and TARGET_URL are also used as intent
	 * extra keys for GvInterstitialActivity.
	 */
	public final static String JKEY_NAME					= "NAME";
	public final static String JKEY_DESCRIPTION			= "DESCRIPTION";
	public final static String JKEY_TARGET_URL				= "TARGET_URL";
	public final static String JKEY_BANNER_ID				= "BANNER_ID";
	public final static String JKEY_BANNER_TYPE			= "BANNER_TYPE";
	public final static String JKEY_BANNERS				= "BANNERS";
	
	public final static String JKEY_LOG_URL				= "LOG_URL";
	public final static String JKEY_URL					= "URL";
	public final static String JKEY_PUSH_RESPONSE_CD		= "PUSH_RESPONSE_CD";
	public final static String JKEY_LAST_UPDATE			= "LAST_UPDATE";
	public final static String JKEY_IS_UPDATE				= "IS_UPDATE";
	
	public final static String JKEY_AUTO_ROLLING			= "AUTO_ROLLING";
	public final static String JKEY_DISPLAY_VOLUME			= "DISPLAY_VOLUME";
	public final static String JKEY_REDISPLAY_RATE			= "REDISPLAY_RATE";
	
	public final static String JKEY_BANNER_ADDR_ID			= "BANNER_ADDR_ID";
	public final static String JKEY_PRIORITY				= "PRIORITY";

	
	/*-------------------------------
	|\tPublic Variables
	+-------------------------------*/
	public String appId;
	public String appVersion;
	public String uuid;
	public String model;
	public String platform;
	public String phoneNumber;
	public String mcc;
	public String mnc;
	public String language;
	
	/**
	 * Appended as IMPRESSION in the connect parameters; it stays null until setImpressionLog is
	 * called, and StringBuffer then appends the text "null".
	 */
	public String impression;
	public String udid;
	public String resolution;
	public String deviceType;
	public String lastUpdate;
	
	private Context mContext;
	/**
	 * Lazily created single instance shared by GvNewsNet and every caller of shared().
	 */
	private static GvNewsDataManager myInstance;
	
	/**
	 * Set from LAST_UPDATE when a reply carries IS_UPDATE "0", or from the saved stamp when a null
	 * reply falls back to saved JSON, and written to preferences when the next reply without
	 * IS_UPDATE is saved.
	 */
	private String newLastUpdate;
	
	/**
	 * One buffer reused by all three param builders; each builder clears it before appending and
	 * returns a String copy.
	 */
	private StringBuffer sb;
	
	/**
	 * Creates the instance on the first call and returns the same one afterwards; its fields stay
	 * empty until initialize runs.
	 */
	public static GvNewsDataManager shared()
	{
		if(myInstance == null)
		{
			myInstance = new GvNewsDataManager();
		}
		
		return myInstance;
	}
	
	/**
	 * Must be called before any method that touches mContext, so before file, preference or
	 * network use; _size becomes the RESOLUTION parameter.
	 */
	public void initialize(Context _context, String _appId, String _appVersion, String _platform, String _size)
	{
		mContext = _context;
		
		appId = _appId;
		appVersion = _appVersion;
		uuid = GvUtils.getAndroidID(mContext);
		model = Uri.encode(GvUtils.getPhoneModel());
		platform = _platform;
		// The phone number is Base64Nexus2-encoded and then URI-encoded, so it can go straight
		// into the form body that the param builders make.
		phoneNumber = Uri.encode(Base64Nexus2.encode(GvUtils.getPhoneNumber(mContext).getBytes()));
		udid = GvUtils.getDeviceID(mContext);
		
		// Takes MCC and MNC from the carrier string when it is longer than 4 characters: for
		// example "45005" gives mcc "450" and mnc "05"; shorter strings give "0" for both.
		String carrierName = GvUtils.getCarrierName(mContext);
		int length = carrierName.length();
		if(length > 4)
		{
			mcc = carrierName.substring(0, 3);
			mnc = carrierName.substring(length-2, length);
		}
		else 
		{
			mcc = "0";
			mnc = "0";
		}
		language = GvUtils.getLanguage(mContext);
		resolution = _size;
	}
	
	public void setImpressionLog(String _log)
	{
		GvUtils.log("======================");
		GvUtils.log("|setImpressionLog: "+_log);
		GvUtils.log("======================");
		
		impression = _log;
	}
	
	/*===============================================
	|\t		Data Setter and Getter
	+===============================================*/
	
	/*-------------------------------
	|\tReceive Data & save it
	+-------------------------------*/
	
	public void setNewsData(String _jsonStr)
	{
		// Handles one reply; a null reply means nothing usable arrived, so the saved JSON and its
		// saved stamp are used instead, and the method returns early if neither exists.
		JSONObject jObj;
		try
		{
			if(_jsonStr == null)
			{
				String json = loadStringData(GV_NEWS_DATA);
				if(json != null)
				{
					GvUtils.log("+-------------------------------");
					GvUtils.log("|GvNewsDataManager: setNewsData: Net Data is null so load saved JSON Data");
					GvUtils.log("+-------------------------------");
					_jsonStr = json;
					newLastUpdate = loadStringData(GV_NEWS_LAST_UPDATE);
				}
			}
			
			// Nothing received and nothing saved
			if(_jsonStr == null)
			{
				return;
			}
			
			// The literal reply "empty" is rewritten to a one-key object; it has no IS_UPDATE, so
			// it takes the save branch and replaces the stored news data.
			if(_jsonStr.equals("empty"))
			{
				_jsonStr = "{empty:empty}";
			}
			
			jObj = new JSONObject(_jsonStr);
			if(jObj != null)
			{
				if(jObj.has(JKEY_IS_UPDATE))
				{
					GvUtils.log("+-------------------------------");
					GvUtils.log("|GvNewsDataManager: onPostExecute: " + jObj.toString(5) );
					GvUtils.log("+-------------------------------");
				
					// When the language differs from the one saved with the last data fetch, or
					// none was saved, the stored stamp is reset to "0", so the comparison below
					// misses unless the server's LAST_UPDATE is "0" too.
					String lastLangeuage = loadStringData(GV_LAST_LANGUAGE);
					if( lastLangeuage == null || !lastLangeuage.equals(language)){
						saveStringData(GV_NEWS_LAST_UPDATE, "0");
					}
				
					// IS_UPDATE "0" means no app update is needed; any other value goes to the
					// interstitial branch.
					if(jObj.getString(JKEY_IS_UPDATE).equals("0"))
					{
						String lastUpdate = loadStringData(GV_NEWS_LAST_UPDATE);
						newLastUpdate = jObj.getString(JKEY_LAST_UPDATE);
						// With an unchanged stamp, the saved JSON is replayed without a network
						// call; if the stamp changed, a data request starts and its reply comes
						// back here without IS_UPDATE.
						if(lastUpdate != null && lastUpdate.equals(newLastUpdate))
						{
							String json = loadStringData(GV_NEWS_DATA);
							if(json != null)
							{
								jObj = new JSONObject(json);
								GvUtils.log("+-------------------------------");
								GvUtils.log("|GvNewsDataManager: onPostExecute: Saved Data Loaded" + jObj.toString(5));
								GvUtils.log("+-------------------------------");
								
								GvNewsTask _newsTask = new GvNewsTask();
								_newsTask.execute(jObj);
								
							}
						}
						else
						{
							// ===== DATA UPDATE ===== //
							saveStringData(GV_LAST_LANGUAGE, language);
							// The language is saved only now, so a later reply compares against
							// the language of the data that was actually fetched.
							GvNewsNet _newsNet = new GvNewsNet();
							_newsNet.execute(GvNewsNet.NEWS_DATA_REQUEST);
						}
						
						
					}
					else
					{
						GvUtils.log("+-------------------------------");
						GvUtils.log("| !!! Need Application Update !!!");
						GvUtils.log("+-------------------------------");
						
						// The flag is set before the intent extras are read; getString throws
						// JSONException on a missing key, the catch below handles it, and the
						// activity is then not started.
						GvActivity.isForceToClose = true;
						Intent intent = new Intent(mContext, GvInterstitialActivity.class);
						intent.putExtra(GvNewsDataManager.JKEY_NAME, jObj.getString(GvNewsDataManager.JKEY_NAME));
						intent.putExtra(GvNewsDataManager.JKEY_DESCRIPTION, jObj.getString(GvNewsDataManager.JKEY_DESCRIPTION));
						intent.putExtra(GvNewsDataManager.JKEY_TARGET_URL, jObj.getString(GvNewsDataManager.JKEY_TARGET_URL));
						// Needs a live GvActivity to start the interstitial, which reports back
						// with REQUEST_TO_UPDATE; without one, only the flag changes.
						if(GvActivity.myActivity != null)
						{
							GvActivity.myActivity.startActivityForResult(intent, GvActivity.REQUEST_TO_UPDATE);
						}
					}
				}
				else // New news data received: save it
				{
					// Saves the JSON together with newLastUpdate from the earlier reply; if none
					// was set, the stored stamp becomes null.
					saveStringData(GV_NEWS_DATA, jObj.toString());
					saveStringData(GV_NEWS_LAST_UPDATE, newLastUpdate);
					
					GvUtils.log("+-------------------------------");
					GvUtils.log("|GvNewsDataManager: onPostExecute: New Data Saved" + jObj.toString(5));
					GvUtils.log("+-------------------------------");
					
					GvNewsTask _newsTask = new GvNewsTask();
					_newsTask.execute(jObj);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * @desc png file 존재 유무 체크 
	 * @param name
	 */
	public boolean isPngExist(String name)
	{
		boolean result = false;
		// Files live in the app's private files directory, the same place openFileOutput writes in
		// savePngFile.
		File _filesDir = mContext.getFilesDir();
		if(_filesDir != null)
		{
			File file = new File (_filesDir, name);
			result = file.exists();
		}
		return result;
	}
	
	/**
	 * @desc png file 제거
	 * @param name
	 */
	public void removePngFile(String name)
	{
		GvUtils.log("+-------------------------------");
		GvUtils.log("|\tremovePngFile\t " + name);
		GvUtils.log("+-------------------------------");
		
		File _filesDir = mContext.getFilesDir();
		if(_filesDir != null)
		{
			File file = new File (_filesDir, name);
			if(file.exists())
			{
				file.delete();
			}
		}
	}
	
	
	/**
	 * @desc png file write
	 * @param bmp
	 * @param name
	 */
	public int savePngFile(Bitmap bmp, String name)
	{
		GvUtils.log("+-------------------------------");
		GvUtils.log("|\tsavePngFile\t " + name);
		GvUtils.log("+-------------------------------");
		
		// Returns 0 on success and -99 when the file cannot be opened or written.
		int result = 0;
		FileOutputStream fout = null;
		
		try 
		{
			fout = mContext.openFileOutput (name, Context.MODE_PRIVATE);
			BufferedOutputStream bos = new BufferedOutputStream(fout);
			// PNG is lossless, so Android ignores the quality value 90 here.
			bmp.compress(Bitmap.CompressFormat.PNG, 90, bos);
			bos.flush();
			bos.close();
			fout.close();
			
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
			result = -99;
		}
		catch (IOException e) 
		{
			e.printStackTrace();
			result = -99;
		}
		finally
		{
			// Closes the stream a second time so it is also released when compress or flush threw
			// before the close calls above.
			try
			{
				if(fout != null)
				{
					fout.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	
	/**
	 * @desc png file 로드
	 * @param name
	 */
	public Bitmap loadPngFile(String name)
	{
		// Returns null when the file is missing or BitmapFactory cannot decode it.
		Bitmap myBitmap = null;
		
		File _filesDir = mContext.getFilesDir();
		if(_filesDir != null)
		{
			File file = new File(_filesDir, name);
			if(file.exists())
			{
				GvUtils.log("+-------------------------------");
				GvUtils.log("|\tloadPngFile\t"+name);
				GvUtils.log("+-------------------------------");
				
				myBitmap = BitmapFactory.decodeFile(file.getPath());
			}
		}
		return myBitmap;
	}
	
	
	/*-------------------------------
	|\t SharedPreference Method
	+-------------------------------*/
	/**
	 * String 데이터 저장
	 */
	public void saveStringData(String _key, String _value)
	{
		// commit writes synchronously, so a load straight after a save sees the new value.
		SharedPreferences.Editor editor = GvDataManager.shared().getSharedPreferenceEditor(mContext, PREFS_NAME);
		editor.putString(_key,_value);
		editor.commit();	
	}

	/**
	 * String 데이터 로드
	 */
	public String loadStringData(String _key)
	{
		SharedPreferences pref = GvDataManager.shared().getSharedPreference(mContext, PREFS_NAME);
		// A missing key gives null, which setNewsData reads as nothing saved.
		String result = pref.getString(_key, null);
		return result;
	}
	
	/**
	 * String 데이터 제거
	 */
	public void removeStringData(String _key)
	{
		SharedPreferences.Editor editor = GvDataManager.shared().getSharedPreferenceEditor(mContext, PREFS_NAME);
		// Removes the key whatever its stored type, as removeIntData does.
		editor.remove(_key);
		editor.commit();
	}
	
	/**
	 * Int 데이터 저장
	 */
	public void saveIntData(String _key, int _value)
	{
		SharedPreferences.Editor editor = GvDataManager.shared().getSharedPreferenceEditor(mContext, PREFS_NAME);
		editor.putInt(_key,_value);
		editor.commit();
	}
	
	/**
	 * Int 데이터 로드
	 */
	public int loadIntData(String _key)
	{
		SharedPreferences pref = GvDataManager.shared().getSharedPreference(mContext, PREFS_NAME);
		// A missing key reads as 0, so an absent value and a stored zero look the same.
		int result = pref.getInt(_key, 0);
		return result;
	}
	
	/**
	 * Int 데이터 제거
	 */
	public void removeIntData(String _key)
	{
		SharedPreferences.Editor editor = GvDataManager.shared().getSharedPreferenceEditor(mContext, PREFS_NAME);
		editor.remove(_key);
		editor.commit();
	}
	
	
	/*===============================================
	|\t		Param Making
	+===============================================*/
	public String makeConnectParam()
	{
		if(sb == null)
		{
			sb = new StringBuffer();
		}
		// Clears any text left from the previous builder before appending.
		int length = sb.length();
		sb.delete(0, length);
		sb.append("APP_ID=").append(appId);
		sb.append("&APP_VER=").append(appVersion);
		sb.append("&UUID=").append(uuid);
		sb.append("&MCC=").append(mcc);
		sb.append("&MNC=").append(mnc);
		sb.append("&PLATFORM_TYPE=").append(platform);
		sb.append("&PHONE_MODEL=").append(model);
		sb.append("&LANGUAGE=").append(language);
		sb.append("&IMPRESSION=").append(impression);
		sb.append("&P_NUMBER=").append(phoneNumber);
		sb.append("&UDID=").append(udid);
		// The connect request is TYPE 1 and the click log is TYPE 2; the data request sends no
		// TYPE and sends RESOLUTION instead of IMPRESSION.
		sb.append("&TYPE=").append(1); // CONNECT
		sb.append("&DEVICE_TYPE=").append(1);
		
		return sb.toString();
	}
	
	/**
	 * Builds the body for NEWS_DATA_REQUEST from the values that initialize stored.
	 */
	public String makeRequestParam()
	{
		if(sb == null)
		{
			sb = new StringBuffer();
		}
		int length = sb.length();
		sb.delete(0, length);
		sb.append("APP_ID=").append(appId);
		sb.append("&APP_VER=").append(appVersion);
		sb.append("&UUID=").append(uuid);
		sb.append("&MCC=").append(mcc);
		sb.append("&MNC=").append(mnc);
		sb.append("&PLATFORM_TYPE=").append(platform);
		sb.append("&PHONE_MODEL=").append(model);		
		sb.append("&LANGUAGE=").append(language);		
		sb.append("&RESOLUTION=").append(resolution);
		sb.append("&P_NUMBER=").append(phoneNumber);
		sb.append("&UDID=").append(udid);
		sb.append("&DEVICE_TYPE=").append(1);
		
		return sb.toString();
	}
	
	/**
	 * Builds the click-log body from the shared instance; it sends no APP_VER or IMPRESSION.
	 */
	public String makeClickLogParam()
	{
		if(sb == null)
		{
			sb = new StringBuffer();
		}
		int length = sb.length();
		sb.delete(0, length);
		sb.append("APP_ID=").append(shared().appId);
		sb.append("&UUID=").append(shared().uuid);
		sb.append("&MCC=").append(shared().mcc);
		sb.append("&MNC=").append(shared().mnc);
		sb.append("&PLATFORM_TYPE=").append(shared().platform);
		sb.append("&PHONE_MODEL=").append(shared().model);		
		sb.append("&LANGUAGE=").append(shared().language);		
		sb.append("&RESOLUTION=").append(shared().resolution);
		sb.append("&P_NUMBER=").append(shared().phoneNumber);
		sb.append("&UDID=").append(shared().udid);
		sb.append("&TYPE=").append(2); // CLICK
		sb.append("&DEVICE_TYPE=").append(1);
		
		return sb.toString();
	}
}
