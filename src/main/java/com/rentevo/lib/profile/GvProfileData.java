package com.rentevo.lib.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.rentevo.lib.manager.GvDataManager;
import com.rentevo.lib.utils.GvUtils;

/**
 * Holds the game profile in static fields shared across the whole process; every getter and setter
 * reads or writes that one copy without synchronization.
 */
public class GvProfileData {
	static private boolean isTestServer;
	static private String componentName;
	static private int gid;
	static private byte company;
	static private byte sale_cd;
	/**
	 * Stored as a byte flag (0 by default) and compared with the int saved under "isRooting" in
	 * isProfileSaved.
	 */
	static private byte is_rooting = 0;
	static private String app_ver;
	static private String flurryApiKey;
	static private String sktAID;
	static private String ktCID;
	static private String ktAID;
	static private String lguARMID;
	static private String lguAppID;
	static private boolean isUsingBase64;
	static private boolean isProfileSent;
	static private String gvNewsParam;
	static private String gvEventParam;
	static private String c2dmCallbackUrl;
	static private String gvEmbers;
	
	static private boolean needToCheckSIM;
	
	static private Bundle profileBundle;
	
	/**
	 * Carrier IDs stored in company and sent under the "carrierId" bundle key.
	 */
	public static final byte CARRIER_SKT = 1;
	public static final byte CARRIER_KT = 2;
	public static final byte CARRIER_LGU = 3;
	public static final byte CARRIER_IOS = 4;
	public static final byte CARRIER_ANDROID = 5;
	public static final byte CARRIER_AMAZON = 6;
	public static final byte CARRIER_QIIP = 7;
	

	/**
	 * Sale codes stored in sale_cd and sent under the "saleCode" bundle key.
	 */
	public static final byte SALE_CODE_ANDROID_PLUS = 10;
	public static final byte SALE_CODE_ANDROID_FREE = 14;

	
	/**
	 * Builds a new Bundle from the current static fields each call, so it must be called again
	 * after any setter for getProfileBundle to reflect the change. needToCheckSIM is not included.
	 */
	public static void makeProfileBundleData() {
		// The old bundle is cleared before being replaced, so any caller still holding it from
		// getProfileBundle sees it emptied.
		if (profileBundle != null) {
			profileBundle.clear();
			profileBundle = null;
		}
		profileBundle = new Bundle();
		profileBundle.putBoolean("isTestServer", isTestServer);
		profileBundle.putString("activityUri", componentName);
		profileBundle.putInt("gameID", gid);
		profileBundle.putByte("carrierId", company);
		profileBundle.putByte("saleCode", sale_cd);
		profileBundle.putString("appVersion", app_ver);
		profileBundle.putByte("isRooted", is_rooting);
		profileBundle.putString("flurryApiKey", flurryApiKey);
		profileBundle.putString("sktAID", sktAID);
		profileBundle.putString("ktCID", ktCID);
		profileBundle.putString("ktAID", ktAID);
		profileBundle.putString("lguARMID", lguARMID);
		profileBundle.putString("lguAppID", lguAppID);
		profileBundle.putBoolean("isUsingBase64", isUsingBase64);
		profileBundle.putBoolean("isProfileSent", isProfileSent);
		// Key spelling "gvEmvers" is shared with setProfileWithBundle; renaming it on one side
		// only drops the value.
		profileBundle.putString("gvEmvers", gvEmbers);
		profileBundle.putString("gvNewsParam", gvNewsParam);
		profileBundle.putString("gvEventParam", gvEventParam);
		profileBundle.putString("c2dmCallbackUrl", c2dmCallbackUrl);
	}

	/**
	 * Returns null until makeProfileBundleData has run once.
	 */
	public static Bundle getProfileBundle() {
		return profileBundle;
	}

	public static void setProfileWithBundle(Bundle _bundle) {
		// A null bundle leaves every field unchanged, but the current values are still logged
		// below.
		if (_bundle != null) {
			isTestServer = _bundle.getBoolean("isTestServer");
			componentName = _bundle.getString("activityUri");
			// Missing keys fall back to game ID 13464, carrier 1 (CARRIER_SKT), sale code 0 and
			// not rooted; missing strings become null and missing booleans false.
			gid = _bundle.getInt("gameID", 13464);
			company = _bundle.getByte("carrierId", (byte) 1);
			sale_cd = _bundle.getByte("saleCode", (byte) 0);
			app_ver = _bundle.getString("appVersion");
			is_rooting = _bundle.getByte("isRooted", (byte) 0);
			flurryApiKey = _bundle.getString("flurryApiKey");
			sktAID = _bundle.getString("sktAID");
			ktCID = _bundle.getString("ktCID");
			ktAID = _bundle.getString("ktAID");
			lguARMID = _bundle.getString("lguARMID");
			lguAppID = _bundle.getString("lguAppID");
			isUsingBase64 = _bundle.getBoolean("isUsingBase64");
			isProfileSent = _bundle.getBoolean("isProfileSent");
			// The bundle key is spelled "gvEmvers" and must stay identical to the key written in
			// makeProfileBundleData, or this value is lost on the round trip.
			gvEmbers = _bundle.getString("gvEmvers");
			gvNewsParam = _bundle.getString("gvNewsParam");
			gvEventParam = _bundle.getString("gvEventParam");
			c2dmCallbackUrl = _bundle.getString("c2dmCallbackUrl");
		}
		GvUtils.log("+-------------------------------");
		GvUtils.log("|\tsetProfileWithBundle\t ");
		GvUtils.log("|\tcomponentName\t " + componentName);
		GvUtils.log("|\tgameID\t " + gid);
		GvUtils.log("|\tsaleCode\t " + sale_cd);
		GvUtils.log("|\tcompany\t " + company);
		GvUtils.log("|\tapp_ver\t " + app_ver);
		GvUtils.log("|\tis_rooting\t " + is_rooting);
		GvUtils.log("|\tflurryApiKey\t " + flurryApiKey);
		GvUtils.log("|\tsktAID\t " + sktAID);
		GvUtils.log("|\tktCID\t " + ktCID);
		GvUtils.log("|\tktAID\t " + ktAID);
		GvUtils.log("|\tlguARMID\t " + lguARMID);
		GvUtils.log("|\tlguAppID\t " + lguAppID);
		GvUtils.log("|\tisUsingBase64\t " + isUsingBase64);
		GvUtils.log("|\tisProfileSent\t " + isProfileSent);
		GvUtils.log("|\tgvEmbers\t " + gvEmbers);
		GvUtils.log("|\tgvNewsParam\t " + gvNewsParam);
		GvUtils.log("|\tgvEventParam " + gvEventParam);
		GvUtils.log("|\tc2dmCallbackUrl " + c2dmCallbackUrl);
		GvUtils.log("+-------------------------------");
	}

	/**
	 * @return the c2dmCallbackUrl
	 */
	public static String getC2dmCallbackUrl() {
		return c2dmCallbackUrl;
	}

	/**
	 * @param _c2dmCallbackUrl
	 *            the c2dmCallbackUrl to set
	 */
	public static void setC2dmCallbackUrl(String _c2dmCallbackUrl) {
		c2dmCallbackUrl = _c2dmCallbackUrl;
	}

	public static String getGvEventParam() {
		return gvEventParam;
	}

	public static void setGvEventParam(String _gvEventParam) {
		gvEventParam = _gvEventParam;
	}

	public static String getGvNewsParam() {
		return gvNewsParam;
	}

	public static void setGvNewsParam(String _gvNewsParam) {
		gvNewsParam = _gvNewsParam;
	}

	/**
	 * @return the gvEmbers
	 */
	public static String getGvEmbers() {
		return gvEmbers;
	}

	/**
	 * @param _gvEmbers
	 *            the gvEmbers to set
	 */
	public static void setGvEmbers(String _gvEmbers) {
		gvEmbers = _gvEmbers;
	}

	/**
	 * 게임 테스트용 변수로 기본적인 게임콘텐츠 서버를 가리킨다.
	 * 
	 * @return true 테스트 서버 false 정식 서버
	 */
	public static boolean isTestServer() {
		return isTestServer;
	}

	/**
	 * 게임 환경을 기본값이 아닌 테스트서버 모드로 동작시킨다.
	 */
	public static void setUseTestServer(boolean _isTestServer) {
		isTestServer = _isTestServer;
	}
	/**
	 * 컨텐츠 다운로드시 단말 조회를 할지 말지 결정한다.
	 */
	public static boolean isNeedToCheckSIM() {
		return needToCheckSIM;
	}

	public static void setNeedToCheckSIM(boolean _needToCheckSIM) {
		needToCheckSIM = _needToCheckSIM;
	}
	/**
	 * 실행될 component 의 이름을 반환한다.
	 */
	public static String getComponentName() {
		return componentName;
	}

	public static void setComponentName(String _componentName) {
		componentName = _componentName;
	}

	/**
	 * 네트워크 구간에서 데이터를 Base64로 인코딩하여 송/수신 한다.
	 * 
	 * @param _useEncryption
	 */
	public static void setUsingNetworkEncryption(boolean _useEncryption) {
		isUsingBase64 = _useEncryption;
	}

	public static boolean isUsingNetworkEncryption() {
		return isUsingBase64;
	}

	public static void setAcceptTerms(Context _context, boolean _accepted) {
		// Uses the same "MyPrefsFile" preferences as isTermsAccepted and isProfileSaved; changing
		// the name here separates them.
		SharedPreferences.Editor editor = GvDataManager.shared().getSharedPreferenceEditor(
				_context, "MyPrefsFile");
		editor.putBoolean("accept_terms", _accepted);
		// commit writes synchronously, so isTermsAccepted reads the new value straight after this
		// returns.
		editor.commit();
	}

	/**
	 * Returns 1 when terms were accepted and 0 otherwise, including when nothing has been stored
	 * yet.
	 */
	public static int isTermsAccepted(Context _context) {
		return GvDataManager.shared().getSharedPreference(_context,
				"MyPrefsFile").getBoolean("accept_terms", false) ? 1 : 0;
	}

	public static boolean isProfileSaved(Context _context) {
		SharedPreferences settingsLicense = GvDataManager.shared()
				.getSharedPreference(_context, "MyPrefsFile");

		// The defaults "0.0.0", 0 and "0" apply when nothing has been stored yet; a first run
		// still fails because "profiled" defaults to false.
		String _savedAppVersion = settingsLicense.getString("profilVersion",
				"0.0.0");

		int savedIsRooted = settingsLicense.getInt("isRooting", 0);

		String _savedCarrier = settingsLicense.getString("carrier", "0");

		// A profile counts as saved only when the "profiled" flag is set, the saved version is not
		// older than app_ver, and the rooting flag and carrier name both match. Versions compare
		// part by part, so "1.10.0" is newer than "1.9.0".
		// app_ver must be set before this runs or the comparison throws.
		boolean isSaved = settingsLicense.getBoolean("profiled", false)
				&& compareVersion(app_ver, _savedAppVersion) < 1
				&& getIs_rooting() == savedIsRooted
				&& GvUtils.getCarrierName(_context).equals(_savedCarrier);

		GvUtils.log("+-------------------------------");
		GvUtils.log("|	isProfileSaved STR_PROFILED = "
				+ settingsLicense.getBoolean("profiled", false));
		GvUtils.log("|	version	 " + app_ver + " : " + _savedAppVersion);
		GvUtils.log("|	rooing	 " + getIs_rooting() + " : " + savedIsRooted);
		GvUtils.log("|	Carrier	 " + GvUtils.getCarrierName(_context) + " : "
				+ _savedCarrier);
		GvUtils.log("+-------------------------------");

		return isSaved;
	}

	/**
	 * Compares dotted versions part by part; of two different parts the longer number is the
	 * larger, so "10" comes after "9".
	 */
	private static int compareVersion(String _version, String _other) {
		String[] parts = _version.split("\\.");
		String[] others = _other.split("\\.");
		for (int i = 0; i < parts.length && i < others.length; i++) {
			if (!parts[i].equals(others[i])) {
				return parts[i].length() != others[i].length() ? parts[i].length() - others[i].length()
						: parts[i].compareTo(others[i]);
			}
		}
		return parts.length - others.length;
	}

	/**
	 * @return the gid
	 */
	public static int getGid() {
		return gid;
	}

	/**
	 * @param gid
	 *            the gid to set
	 */
	public static void setGid(int gid) {
		GvProfileData.gid = gid;
	}

	/**
	 * @return the company
	 */
	public static byte getCompany() {
		return company;
	}

	/**
	 * @param company
	 *            the company to set
	 */
	public static void setCompany(byte company) {
		GvProfileData.company = company;
	}

	/**
	 * @return the sale_cd
	 */
	public static byte getSale_cd() {
		return sale_cd;
	}

	/**
	 * @param sale_cd
	 *            the sale_cd to set
	 */
	public static void setSale_cd(byte sale_cd) {
		GvProfileData.sale_cd = sale_cd;
	}

	/**
	 * @return the app_ver
	 */
	public static String getApp_ver() {
		return app_ver;
	}

	/**
	 * @param app_ver
	 *            the app_ver to set
	 */
	public static void setApp_ver(String app_ver) {
		GvProfileData.app_ver = app_ver;
	}

	/**
	 * @return the is_rooting
	 */
	public static byte getIs_rooting() {
		return is_rooting;
	}

	/**
	 * @param is_rooting
	 *            the is_rooting to set
	 */
	public static void setIs_rooting(byte is_rooting) {
		GvProfileData.is_rooting = is_rooting;
	}

	/**
	 * @return the sktAID
	 */
	public static String getSktAID() {
		return sktAID;
	}

	/**
	 * @param _sktAID
	 *            the sktAID to set
	 */
	public static void setSktAID(String _sktAID) {
		sktAID = _sktAID;
	}

	/**
	 * @return the ktCID
	 */
	public static String getKtCID() {
		return ktCID;
	}

	/**
	 * @param _ktCID
	 *            the ktCID to set
	 */
	public static void setKtCID(String _ktCID) {
		ktCID = _ktCID;
	}

	/**
	 * @return the ktAID
	 */
	public static String getKtAID() {
		return ktAID;
	}

	/**
	 * @param _ktAID
	 *            the ktAID to set
	 */
	public static void setKtAID(String _ktAID) {
		ktAID = _ktAID;
	}

	/**
	 * @return the lguARMID
	 */
	public static String getLguARMID() {
		return lguARMID;
	}

	/**
	 * @param _lguARMID
	 *            the lguARMID to set
	 */
	public static void setLguARMID(String _lguARMID) {
		lguARMID = _lguARMID;
	}

	/**
	 * @return the lguAppID
	 */
	public static String getLguAppID() {
		return lguAppID;
	}

	/**
	 * @param _lguAppID
	 *            the lguAppID to set
	 */
	public static void setLguAppID(String _lguAppID) {
		lguAppID = _lguAppID;
	}

	/**
	 * 게임별로 Flurry API KEY를 등록해 준다.
	 * 
	 * @param _apiKey
	 */
	public static void setFlurryApiKey(String _apiKey) {
		flurryApiKey = _apiKey;
	}

	public static String getFlurryApiKey() {
		return flurryApiKey;
	}

}
