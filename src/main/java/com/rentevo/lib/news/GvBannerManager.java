/*
 * Holds, as a lazily created singleton, the banner address data parsed from a server JSON object,
 * and keeps it in step with the views and the stored files. initialize builds one GvBannerAddress
 * per id listed in BANNER_ADDR_ID. It collects the BANNER_ID of every banner in addresses whose
 * BANNER_TYPE is the string "2" and stores that id list. It then deletes the png of any earlier
 * stored id that no longer appears, and passes each address to the GvNewsAddressView registered
 * under that numeric id. getGvBannerAddress and makeImpressionLogData read the map and id names
 * that initialize fills, so they return null or do nothing before it runs.
 */
package com.rentevo.lib.news;

import com.rentevo.lib.utils.GvUtils;
import com.rentevo.lib.views.GvNewsAddressView;
import com.rentevo.lib.views.GvViewController;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GvBannerManager {

	private static GvBannerManager myInstance = null;
	private HashMap<String, GvBannerAddress> bannerAddressMap;

	private JSONObject bannerData;
	/**
	 * Address ids in BANNER_ADDR_ID order. GvNews iterates this array and each entry goes through
	 * Integer.parseInt, so every id must be a decimal integer string.
	 */
	public String[] bannerAddressIdNames;
	/**
	 * Ids of the banners in type "2" addresses from the latest initialize call, stored under the
	 * key imageBannerIds.
	 */
	private JSONArray currentImageBannerIds;
	/**
	 * Id list stored by an earlier run. It stays null when nothing was stored, which skips the png
	 * clean-up.
	 */
	private JSONArray savedImageBannerIds;
	
	public static GvBannerManager shared(){
		if(myInstance == null){
			myInstance = new GvBannerManager();
		}
		return myInstance;
	}
	
	/**
	 * Clears only the current id list and the singleton reference; the next shared() call builds a
	 * fresh instance with an empty map.
	 */
	public void release(){
		
		currentImageBannerIds = null;
		myInstance = null;
	}
	

	public void initialize(JSONObject _bannerData){

		try {
			currentImageBannerIds = new JSONArray();
			/*
			 * 저장된 Banner 배너리스트를 불러와서 확인한다.
			 * */
			
			String jsonData = GvNewsDataManager.shared().loadStringData("imageBannerIds");
			// Only reassigned when a stored list exists, so on a fresh instance a missing key
			// leaves it null.
			if(jsonData != null){
				savedImageBannerIds = new JSONArray(jsonData);
				GvUtils.log("|savedImageBannerIds \n" + savedImageBannerIds.toString(5));
			}

			bannerAddressMap = new HashMap<String, GvBannerAddress> ();

			// 0. get banner address id array.
			JSONArray _addresId = _bannerData.getJSONArray("BANNER_ADDR_ID");
			if(_addresId != null){
				
				// 1. create address object for each id.
				int _numberOfAddress = _addresId.length();
				bannerAddressIdNames = new String[_numberOfAddress];


				for(int i=0;i<_numberOfAddress;i++){

					bannerAddressIdNames[i] = _addresId.getString(i);
					// Each listed id must also be a key of _bannerData holding that address's
					// object. A missing key throws JSONException and ends initialize here, with
					// the earlier addresses already in the map.
					JSONObject _addressData = _bannerData.getJSONObject(bannerAddressIdNames[i]);
					bannerAddressMap.put(bannerAddressIdNames[i], new GvBannerAddress(bannerAddressIdNames[i], _addressData));

					// get returns the raw value, so only the string "2" matches; a numeric 2 would
					// not.
					if(_addressData.get("BANNER_TYPE").equals("2")){

						JSONArray _banners = _addressData.getJSONArray("BANNERS");
						int numberOfBanner = _banners.length();
						
						for(int j=0;j<numberOfBanner;j++){
							JSONObject banner = _banners.getJSONObject(j);
							currentImageBannerIds.put(banner.getString("BANNER_ID"));
						}
					}
				}
				
				/*
				 * 서버에서 받아온 이미지 배너의 아이디 목록과 이전에 저장된 목록을 비교하여
				 * 만약 이전에 저장된 파일이 서버에 없는것이라면 png 파일을 삭제한다.
				 * */
				GvNewsDataManager.shared().saveStringData("imageBannerIds", currentImageBannerIds.toString());
				// The new list is saved first, but the comparison uses savedImageBannerIds read
				// before the save. Example: saved [a, b] and current [b, c] delete only the png of
				// a.
				if(savedImageBannerIds !=null){
					/*
					 * savedImageBannerIds 가 없다면(최초 설치) 비교할 필요도 없다.
					 * */
					int _savedSize = savedImageBannerIds.length();
					int _currentSize = currentImageBannerIds.length();
					
					for(int i=0;i<_savedSize;i++){
						
						// The cast relies on stored entries being strings; they are, because only
						// getString results are put into the list that gets saved.
						String _savedId = (String)savedImageBannerIds.get(i);
						boolean checked = false;
						for(int j=0;j<_currentSize;j++){
							
							String _currentId = (String)currentImageBannerIds.get(j);
							GvUtils.log("+----------------------------------");
							GvUtils.log("|Check BannerImage");
							GvUtils.log("|_savedId : "+_savedId);
							GvUtils.log("|_currentId : "+_currentId);
							GvUtils.log("+----------------------------------");
							if(_savedId.equals(_currentId)){
								checked = true;
								break;
							}
						}
						if(!checked){
							//목록애서 찾을 수 없다면 파일도 지워준다.
							GvNewsDataManager.shared().removePngFile(_savedId);
						}
					}
				}
				
				
				for(int k=0;k<_numberOfAddress;k++){

					GvUtils.log("+----------------------------------");
					GvUtils.log("|Initialize Banner Address View with Banner Address Data ");
					GvUtils.log("|addressIds[k] : "+bannerAddressIdNames[k]);
					GvUtils.log("|bannerAddress.get(addressIds[k])  : "+bannerAddressMap.get(bannerAddressIdNames[k]));
					GvUtils.log("|bannerAddressIdNames[k]  : "+bannerAddressIdNames[k]);
					GvUtils.log("+----------------------------------");

					// Views are looked up by numeric id, and an address with no registered view
					// gets no data here.
					int addresId = Integer.parseInt(bannerAddressIdNames[k]);
					GvNewsAddressView addressView = (GvNewsAddressView) GvViewController.shared().getView(addresId);

					if(addressView != null){
						addressView.setBannerAddressData(bannerAddressMap.get(bannerAddressIdNames[k]));
					}
				}
			}

		} catch (JSONException e) {
			// JSON errors are only printed, and whatever state was filled before the failure is
			// kept.
			e.printStackTrace();
		}
	}

	public GvBannerAddress getGvBannerAddress(String _addressId){

		// Null before initialize has run, or for an id that is not in the map.
		GvBannerAddress rtn = null;
		if(bannerAddressMap != null)
			rtn = bannerAddressMap.get(_addressId);
		return rtn;
	}

	/**
	 * Builds the impression log string only when none is stored, and resets each banner's counter,
	 * stored and in memory, to 0 after reading it. For ids a and b with counts 3 and 0, the result
	 * is "a:3|b:0|".
	 */
	public void makeImpressionLogData(){
		
		/*
		 * 자신이 저장하고 있던 Impression Log 정보를 읽어서 
		 * 만약 없을 경우에는 새로 만들어서 저장한다.
		 * */

		String lastTotal = GvNewsDataManager.shared().loadStringData(GvNewsDataManager.GV_TOTAL_IMPRESSION);

		// A stored total stops the rebuild, so in that case no counter is read or reset.
		if(lastTotal == null){
			
			if(bannerAddressIdNames != null){
				
				StringBuffer strBuffer = new StringBuffer();
				
				int addreSize = bannerAddressIdNames.length;
				for(int i=0;i<addreSize;i++){

					GvBannerAddress address = getGvBannerAddress(bannerAddressIdNames[i]);

					// Needs a GvBannerAddress for every name. Each id in bannerIdString is looked
					// up in bannerIdObjMap to reset its count, so both must hold the same ids.
					int idSize = address.bannerIdString.length;
					for(int j=0;j<idSize;j++){
						String id = address.bannerIdString[j];
						int impression = GvNewsDataManager.shared().loadIntData(id+GvBannerId.IMPRESSION_COUNT);
						strBuffer.append(id).append(":"+ (impression));
						strBuffer.append("|");
						GvNewsDataManager.shared().saveIntData(id+GvBannerId.IMPRESSION_COUNT, 0);
						address.bannerIdObjMap.get(id).impressionCount = 0;
					}
					
				}
				GvUtils.log("===============================");
				GvUtils.log("| makeImpressionLogData "+strBuffer.toString());
				GvUtils.log("===============================");
				GvNewsDataManager.shared().saveStringData(GvNewsDataManager.GV_TOTAL_IMPRESSION, strBuffer.toString());
			}
		}
	}
	
}
