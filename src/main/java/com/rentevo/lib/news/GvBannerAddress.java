/*
 * Builds one banner slot from its server JSON, creating a GvBannerId per banner and ordering the
 * ids for display. The constructor compares the slot's LAST_UPDATE with the value stored through
 * GvNewsDataManager and raises the new-news flag on any change. It then fills bannerIdString and
 * bannerIdObjMap and finally calls sortBannerIdByPriority, which reorders only the array. Because
 * each GvBannerId constructor may download an image, building this object can block on the
 * network.
 */
package com.rentevo.lib.news;

import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.lib.utils.GvUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * banner address 
 *
 */
public class GvBannerAddress {
		
	private String bannerAddressId;
	private int bannerType;
	
	public int autoRollingPeriod;
	public int redisplayPeriod;
	public int isNewNews;
	private int numberOfBanner;	
	/**
	 * banner ids, ordered by priority after sorting
	 */	
	public String[] bannerIdString;
	
	/**
	 * key=bannerId , value=GvBannerId object
	 */
	public HashMap<String, GvBannerId> bannerIdObjMap;
	
		
	public GvBannerAddress(String _id, JSONObject _bannerAddressData) {
		bannerAddressId = _id;
		try {			
			autoRollingPeriod = _bannerAddressData.getInt("AUTO_ROLLING");
			redisplayPeriod = _bannerAddressData.getInt("REDISPLAY_RATE");
			bannerType = _bannerAddressData.getInt("BANNER_TYPE");
			
			// Stored under the slot id followed by LAST_UPDATE, e.g. id 3 uses key 3LAST_UPDATE;
			// any difference, up or down, counts as an update.
			int savedLastUpdate = GvNewsDataManager.shared().loadIntData(bannerAddressId+"LAST_UPDATE");
			int newLastUpdate = _bannerAddressData.getInt("LAST_UPDATE");
						
			if(savedLastUpdate != newLastUpdate) {
				// lastUpdate changed: mark as new banner
				GvNewsDataManager.shared().saveIntData(bannerAddressId+GvNewsDataManager.GV_IS_NEW_NEWS, 1);
				// Saving the new value means the same LAST_UPDATE on the next load leaves the flag
				// alone; this constructor only ever sets it to 1.
				GvNewsDataManager.shared().saveIntData(bannerAddressId+"LAST_UPDATE", newLastUpdate);				
			}
			
			GvUtils.log("+----------------------------------");
			GvUtils.log("|GvBannerAddress id : "+bannerAddressId);
			GvUtils.log("|GvBannerAddress savedLastUpdate : "+savedLastUpdate);
			GvUtils.log("|GvBannerAddress newLastUpdate : "+newLastUpdate);
			GvUtils.log("|GvBannerAddress bannerType : "+bannerType);
			GvUtils.log("+----------------------------------");
			
			JSONArray _banners = _bannerAddressData.getJSONArray("BANNERS");
			numberOfBanner = _banners.length();			
			bannerIdString = new String[numberOfBanner];
			bannerIdObjMap = new HashMap<String, GvBannerId>();
			
			JSONObject banner;
			for(int i=0; i<numberOfBanner; i++) {
				
				banner =_banners.getJSONObject(i);
				bannerIdString[i] = banner.getString("BANNER_ID");
				// A repeated BANNER_ID overwrites the map entry, so both array slots then point to
				// the later banner.
				bannerIdObjMap.put(bannerIdString[i], new GvBannerId(bannerType, banner));
			}	
			// Must follow the loop, because the sort looks up every id in the filled map.
			sortBannerIdByPriority(); 
		} catch(NumberFormatException e) {
			autoRollingPeriod = 0;
			e.printStackTrace();
		} catch(JSONException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Bubble-sorts bannerIdString by priority; banners matching the news param go first,
	 * exhausted banners are pushed back.
	 */
	public void sortBannerIdByPriority()  {

		// Read once per sort; when null, no banner gets the match override.
		String pushResponseStr = GvProfileData.getGvNewsParam();
		// Bubble sort: pass i carries the largest key to position idx - i, so with fewer than two
		// banners the loop never runs.
		int idx = numberOfBanner - 1;
		int i=0;
		while(i<idx) {
			for(int j=0; j<idx-i; j++) {
				GvBannerId idObj = bannerIdObjMap.get(bannerIdString[j]);
				GvBannerId idObj2 = bannerIdObjMap.get(bannerIdString[j+1]);
								
				int item1 = idObj.priority;
				int item2 = idObj2.priority;							
				
				// The penalty counts only in this comparison, so every exhausted banner gets the
				// same single +100.
				if(idObj.volumeCount == 0) {
					// volume used up: lower the priority by 100
					item1 += 100;
				}
				
				if(idObj2.volumeCount == 0) {
					// volume used up: lower the priority by 100
					item2 += 100;
				}
				
				// Checked after the +100, so a matching banner keys as 0 even when exhausted, and
				// its stored priority stays 0 for every later sort.
				if(pushResponseStr != null) {
					if((idObj.pushResponseCode).equals(pushResponseStr)){
						idObj.priority = 0;					
						item1 = 0;
					}
					if((idObj2.pushResponseCode).equals(pushResponseStr)){
						idObj2.priority = 0;
						item2 = 0;
					}					
				}
				
				GvUtils.log("+-----------------------------");
				GvUtils.log("| sortBannerIdByPriority");				
				GvUtils.log("| bannerIdString[j]="+bannerIdString[j]);
				GvUtils.log("| idObj.priority :"+idObj.priority);
				GvUtils.log("| bannerIdString[j+1]="+bannerIdString[j+1]);
				GvUtils.log("| idObj2.priority :"+idObj2.priority);					
				GvUtils.log("+-----------------------------");				
				
				// Example: A with priority 2 and no volume left keys as 102, B with priority 5
				// keys as 5, so they swap and B comes first.
				if(item1 > item2) {					
					String temp = bannerIdString[j]; 
					bannerIdString[j] = bannerIdString[j+1];
					bannerIdString[j+1] = temp;	
				} else if(item1 == item2){
					if((bannerIdString[j].compareTo(bannerIdString[j+1]))<0) {
						String temp = bannerIdString[j]; 
						bannerIdString[j] = bannerIdString[j+1];
						bannerIdString[j+1] = temp;							
					}					
				}
			}
			i++;
		}
				
		GvUtils.log("+----------------------------------");
		GvUtils.log("sortBannerIdByPriority");
		for (int idx2=0;idx2<numberOfBanner;idx2++){	
			GvUtils.log("priorityList[idx]: "+bannerIdString[idx2]);
		}		
		GvUtils.log("+----------------------------------");
	}
	
	/**
	 * Releases each banner through the array, then empties the map; the map is null afterwards.
	 */
	public void release() {
	
		for (int i=0; i<numberOfBanner;i++){	
			bannerIdObjMap.get(bannerIdString[i]).release();
		}
		
		bannerIdObjMap.clear();
		bannerIdObjMap = null;		
	}
	
}
