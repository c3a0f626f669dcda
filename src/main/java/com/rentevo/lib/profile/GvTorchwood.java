/*
 * Decides, in the background, whether the hosting Activity may keep running, and records the
 * outcome in state. It checks the SIM, then the network, then asks a time endpoint whether the
 * server list changed. If it changed, it downloads an XML list of package names with a hash and
 * stores both Base64 encoded in preferences. loadSavedData verifies the saved list by MD5 and
 * splits it into dataList, and checkTasks matches it against running processes and top activities.
 * onPostExecute then shows a non-cancelable dialog for any state other than NONE; every dialog
 * ends the Activity unless retry is pressed.
 */
package com.rentevo.lib.profile;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.rentevo.lib.manager.GvDataManager;
import com.rentevo.lib.utils.Base64Nexus2;
import com.rentevo.lib.utils.GvUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GvTorchwood extends AsyncTask<Object, Object, Object>{
	
	/**
	 * Used for preferences, system services and dialogs; the dialog handlers cast it to Activity,
	 * so it must be one whenever onPostExecute shows a dialog.
	 */
	private Context mContext;
	
	/**
	 * Package names from the verified saved list, split on ';'; stays null until loadSavedData
	 * succeeds.
	 */
	private String[] dataList;
	
	/**
	 * Written in doInBackground and read in onPostExecute; NONE means no dialog is shown.
	 */
	private static final int NONE = 0;
	private static final int NO_SIM = 1;
	private static final int NET_UNAVAILABE = 2;
	private static final int NOT_FOUND_FILE = 3;
	private static final int CHECKED = 4;
	
	/**
	 * Indices into both message arrays, so ko_message and en_message must keep the same order and
	 * ten entries each.
	 */
	private static final byte txt_label_net = 0;
	private static final byte txt_info_net = 1;
	private static final byte txt_label_error = 2;
	private static final byte txt_info_error = 3;
	private static final byte txt_label = 4;
	private static final byte txt_info = 5;
	private static final byte txt_confirm = 6;
	private static final byte txt_retry = 7;
	private static final byte txt_sim_error_label = 8;
	private static final byte txt_sim_error = 9;
	
	private static final String[] ko_message = 
		new String[] {"Network Not Available",
					  "네트워크 접속이 원활하지 못하여 실행 정보를 찾지 못하였습니다.\n네트워크 연결 상태를 확인 하시고 다시 실행해 주세요.",
					  "Network Error",
					  "실행 정보를 찾지 못하였습니다.\n네트워크 연결 상태를 확인 하시고 다시 실행해 주세요.",
					  "경고 : 법적 책임 안내",
					  "데이터변경 프로그램 실행은 민형사상 책임이 부과될 수 있으니 삭제 후 게임을 이용하세요.",
					  "종료",
					  "재시도",
					  "안내",
					  "게임정보를 정상적으로 호출하지 못하였습니다.\n종료 후 다시 실행 하세요.\n*정상적인 게임실행을 위한 확인사항\n  1.USIM 카드가 정상적으로 끼워져 있는지 확인\n  2.[비행모드]설정이 되어 있는 경우는 해당 모드를 해제\n  3.[해외로밍]상태에서는 게임을 구동할 수 없습니다.\n 어플 재실행 후에도 현재 페이지의 오류가 해결되지 않을 경우 ACMEPLAY 홈페이지 고객센터 문의하기를 이용해 주시기 바랍니다."};
	
	private static final String[] en_message = 
		new String[] {"Network Not Available",
					  "Cannot run the program due to bad network connection.\nPlease try again after checking your network settings.",
					  "Network Error",
					  "Cannot run the program.\nPlease try again after checking your network settings.",
					  "Warning: Unlawful activity",
					  "Modifying program information will result in legal prosecution. Please delete the program and try again.",
					  "End",
					  "Retry",
					  "Notice",
					  "Game did not load properly.\nPlease terminate the application and load again.\n*Please check the following:\n  1. Properly inserted USIM card\n  2. Turned OFF [Airplane Mode]\n  3. The game will not load in [Roaming] status.\n Please contact ACMEPLAY customer contact center if none of the above resolves the problem."};
	
	private int state;
	
	/**
	 * Set by the retry button so the dismiss listener, which also fires when the button closes the
	 * dialog, leaves the Activity open.
	 */
	private boolean isRetried;
	
	private static final String URL_TIME = "http://check.vendor.example/getTime.php";
	private static final String URL_XML = "http://check.vendor.example/?key=";
	
	/**
	 * Leaves mContext null, so preference, network and dialog work needs the other constructor.
	 */
	public GvTorchwood(){}
	
	public GvTorchwood(Context context) {
		mContext = context;
		
		state = NONE;
	}
	
	public void releaseAll(){
		releaseDataList();
	}
	
	/**
	 * Clears each element before dropping the array; calling it with no list loaded just leaves
	 * dataList null.
	 */
	private void releaseDataList(){
		
		if(dataList != null){
			int length = dataList.length;
			for(int i = 0; i<length; i++){
				dataList[i] = null;
			}
		}
		
		dataList = null;
	}
	
	/**
	 * Text directly after an <item> start tag is one list entry; text directly after a jhs start
	 * tag is the hash.
	 */
	private static final String ITEM = "item";
	private static final String HASH = "jhs";
	
	@Override
	protected Object doInBackground(Object... params) {
		
		// The SIM test runs first, so with the SIM check on and serial "0" neither the network nor
		// the list is consulted.
		if(GvProfileData.isNeedToCheckSIM() && 
				GvUtils.getSimSerialNumber(mContext).equals("0")){
			state = NO_SIM;
		} else if(GvUtils.isNetAvailable(mContext) < 0){
			state = NET_UNAVAILABE;
		} else {
			
			// Refetch the list only when the server time differs from the saved one
			if(isXmlModified(URL_TIME)){
				
			// Items a, b and c build "a;b;c"; the hash stays "0" if no jhs tag is found.
			StringBuffer taskDataStr = new StringBuffer();
			String strHash = "0";
			
			boolean isItem = false;
			boolean isHash = false;
			
			int eventType;
			int dataIdx = 0;

			// Same preferences file that loadSavedData, isXmlModified and resetSaveTime use.
			SharedPreferences.Editor dataEditor
					= GvDataManager.shared().getSharedPreferenceEditor(
							mContext, GvDataManager.PREFS_TORCHWOOD
					);
			
			try {
				URL xmlUrl = new URL(URL_XML + GvProfileData.getGvEmbers());
				
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();
				
				InputStream xmlStream = xmlUrl.openConnection().getInputStream();
				xpp.setInput(xmlStream, "utf-8");
				
				// Collect the <item> texts joined by ';' and the hash from the HASH tag
				eventType = xpp.getEventType();
				while(eventType != XmlPullParser.END_DOCUMENT){
					if(eventType != XmlPullParser.START_DOCUMENT){
						if(eventType == XmlPullParser.START_TAG){
							xpp.getAttributeCount();
							
							if(xpp.getName().equals(ITEM)){
								isItem = true;
							}else if(xpp.getName().equals(HASH)){
								isHash = true;
							}
							
						} else if(eventType == XmlPullParser.END_TAG){
							
						} else if(eventType == XmlPullParser.TEXT){
							// Each flag is cleared at the first TEXT event after its tag, so only
							// that one text event is taken per tag.
							if(isItem){
								isItem = false;
								
								if(dataIdx == 0){
									taskDataStr.append(xpp.getText());
								} else {
									taskDataStr.append(";").append(xpp.getText());
								}
								dataIdx++;
								
							} else if(isHash){
								isHash = false;
								strHash = xpp.getText();
							}
						}
					}
					eventType = xpp.next();
				}	
				xmlStream.close();
				
				// Only a list that was read whole replaces the saved one
				dataEditor.putString("taskData", Base64Nexus2.encode(taskDataStr.toString().getBytes()));
				dataEditor.putString("task", Base64Nexus2.encode(strHash.getBytes()));
				dataEditor.commit();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				resetSaveTime();
			}catch (Exception  e) {
				e.printStackTrace();
				resetSaveTime();
			}
			}

			// Runs whether or not a download happened, using whatever list is saved.
			checkTasks();
		}
		
		return "Data";
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// Only the dialog shown here acts on the task's outcome; the returned result is not read.
		if(state == NET_UNAVAILABE){
			Dialog alert = new AlertDialog.Builder(mContext)
			.setTitle(getString(txt_label_net))
			.setMessage(getString(txt_info_net))
			.setPositiveButton(getString(txt_confirm), new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int whichButton) {
					((Activity)mContext).finish();
					return ;
				}
			}).create();
			
			alert.setCancelable(false);
			alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					((Activity)mContext).finish();
				}
			});
			
			alert.show();
		} else if(state == NOT_FOUND_FILE){
			// Reset before showing so the dismiss listener finishes the Activity unless retry is
			// chosen.
			isRetried = false;
			Dialog alert = new AlertDialog.Builder(mContext)
			.setTitle(getString(txt_label_error))
			.setMessage(getString(txt_info_error))
			.setPositiveButton(getString(txt_retry), new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int whichButton) {	
					isRetried = true;
					// An AsyncTask instance runs only once, so retry needs a new task that repeats
					// every check.
					GvTorchwood torchwood = new GvTorchwood(mContext);
					torchwood.execute();
					return ;
				}
			}).setNegativeButton(getString(txt_confirm), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					((Activity)mContext).finish();
				}
			}).create();
			
			alert.setCancelable(false);
			alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					// The negative button and a dismiss without retry both end the Activity.
					if(!isRetried){
						((Activity)mContext).finish();						
					}
				}
			});
			
			alert.show();
			
		} else if(state == NO_SIM){
			Dialog alert = new AlertDialog.Builder(mContext)
			.setTitle(getString(txt_sim_error_label))
			.setMessage(getString(txt_sim_error))
			.setPositiveButton(getString(txt_confirm), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					((Activity)mContext).finish();
					return ;
				}
			}).create();
			
			alert.setCancelable(false);
			alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					((Activity)mContext).finish();
				}
			});
			
			alert.show();
		} else if(state == CHECKED){
			Dialog alert = new AlertDialog.Builder(mContext)
			.setTitle(getString(txt_label))
			.setMessage(getString(txt_info))
			.setPositiveButton(getString(txt_confirm), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					((Activity)mContext).finish();
					return ;
				}
			}).create();
			
			alert.setCancelable(false);
			alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					((Activity)mContext).finish();
				}
			});
			
			alert.show();
		}
	}
	
	/**
	 * Sets NOT_FOUND_FILE when either entry is missing, and CHECKED when decoding fails or the
	 * hash does not match. Every failure clears the saved time so the next run downloads the list
	 * again.
	 */
	public void loadSavedData(){
		SharedPreferences updateCheckData = GvDataManager.shared().getSharedPreference(mContext, GvDataManager.PREFS_TORCHWOOD);
			
		String data = updateCheckData.getString("taskData", null);
		String hashData = updateCheckData.getString("task", null);

		if(data == null || hashData == null){
			resetSaveTime();
			state = NOT_FOUND_FILE;
			return;
		}
		
		// Saved list is Base64 encoded and checked against its MD5 hash
		String taskData = null;
		String hash = null;
		String md5 = null;

		try {
			taskData = new String(Base64Nexus2.decode(data));
			hash = new String(Base64Nexus2.decode(hashData));
			// If decoding throws, hash stays null and the check below sets CHECKED again.
			md5 = Base64Nexus2.calcMD5(taskData);
		} catch (Exception e) {
			resetSaveTime();
			state = CHECKED;
		}

		if(hash == null || !hash.equals(md5)){
			resetSaveTime();
			state = CHECKED;
		} else {
			releaseDataList();
			// Only a verified list replaces dataList.
			dataList = taskData.split(";");
		}
	}

	/**
	 * First scans each package of every running process, then the top activity package of up to 20
	 * running tasks. The first match sets CHECKED and returns, and with no match state stays as
	 * loadSavedData left it. If verification failed and no earlier list is loaded, dataList is
	 * null and the else branch sets NOT_FOUND_FILE in place of CHECKED.
	 */
	public void checkTasks(){
		loadSavedData();
		
		if(dataList != null){
		
			ActivityManager actManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
			
			List<ActivityManager.RunningAppProcessInfo> processes = 
					actManager.getRunningAppProcesses();
			
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				int pkgListLength = process.pkgList.length;
				for(int j = 0; j<pkgListLength; j++){
					if(process.pkgList[j] != null){
						for(int i = 0, length = dataList.length; i<length; i++){
							if(process.pkgList[j].equals(dataList[i])){
								state = CHECKED;
								return;
							}
						}	
					}
				}
			}
			
			// At most 20 tasks are returned, so packages only in older tasks are not checked here.
			List<ActivityManager.RunningTaskInfo> info = actManager.getRunningTasks(20);
			Iterator<ActivityManager.RunningTaskInfo> iterator = info.iterator();
			while(iterator.hasNext()){
				ActivityManager.RunningTaskInfo runningTaskInfo = iterator.next();
			    String taskName = runningTaskInfo.topActivity.getPackageName();
			    if(dataList != null){
					for(int i = 0, length = dataList.length; i<length; i++){
						if(taskName.equals(dataList[i])){
							state = CHECKED;
							return;
						}
					}    	
			    }
			}
		} else {
			state = NOT_FOUND_FILE;
		}
	}

	/**
	 * Makes one read into a 64-byte buffer, so only the first chunk of the response counts. trim
	 * removes the zero bytes left unfilled: "1700" read into the buffer becomes "1700". A new or
	 * different value is saved before returning true, so a later download failure must call
	 * resetSaveTime. Network or URL errors return false and skip the download.
	 */
	public boolean isXmlModified(String url){
		SharedPreferences checkerData = GvDataManager.shared().getSharedPreference(mContext, GvDataManager.PREFS_TORCHWOOD);
		URL timeUrl;
		try {
			timeUrl = new URL(url);
			InputStream stream = timeUrl.openStream();
			byte[] buffer = new byte[64];
			stream.read(buffer);
			stream.close();
			
			String response = new String(buffer);
			
			if(response != null){
				String xmlSaveTime = response.trim();
				String savedTime = checkerData.getString("xmlDataModifed", null);	
				
				if(savedTime == null || !xmlSaveTime.equals(savedTime)){
					//	Remember the new server time
					SharedPreferences.Editor prefEditor = checkerData.edit();
					prefEditor.putString("xmlDataModifed", xmlSaveTime);
					prefEditor.commit();

					return true;
				} 
			}
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}
	
	/**
	 * Putting null removes the key, so isXmlModified sees no saved time and forces a download next
	 * run.
	 */
	private void resetSaveTime(){
		SharedPreferences.Editor prefEditor
				= GvDataManager.shared().getSharedPreferenceEditor(
				mContext, GvDataManager.PREFS_TORCHWOOD
		);
		prefEditor.putString("xmlDataModifed", null);
		prefEditor.commit();
	}
	
	/**
	 * Korean text only when the language code equals Locale.KOREA's string; any other language
	 * gets English.
	 */
	private String getString(byte idx){
		return (GvUtils.getLanguageCode().equals(Locale.KOREA.toString())) ? ko_message[idx] : en_message[idx];
	}
}
