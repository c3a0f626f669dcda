/*
 * Holds one banner's settings from the server and keeps its display counters and image in step
 * with what was stored earlier. The constructor reads the JSON fields, then loads the saved target
 * volume, remaining volume and impression count through GvNewsDataManager. It resets the remaining
 * volume when the target changed, and for NEWS_TYPE_NORMAL re-downloads the image when its url
 * changed or its png is gone. Stored keys are the banner id plus a suffix, for example
 * B7VolumeCount, while the bare id holds the image url. decreaseVolumeCount and increaseImpression
 * change a counter and write it back at once.
 */
package com.rentevo.lib.news;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.rentevo.lib.utils.GvUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class GvBannerId {
	public int type;
	public String bannerId;
	
	/**
	 * compared with the news param; a match puts the banner first
	 */
	public String pushResponseCode;
	public String logUrl;
	/**
	 * event url
	 */
	public String url;
	public int priority;
	/**
	 * Remaining displays; 0 means exhausted, and GvBannerAddress then adds 100 to the sort key.
	 */
	public int volumeCount;
	public int displayVolume;
	public int impressionCount;
	private String imageUrl;
	private String imageName;
	/**
	 * Set true only when this object downloaded and saved the image; it stays false when an
	 * existing png is reused.
	 */
	public boolean isImageLoaded;
	
	public static final String VOLUME_COUNT = "VolumeCount"; 
	public static final String TARGET_VOLUME = "TargetVolume";
	public static final String IMPRESSION_COUNT = "ImpressionCount";
	
	public GvBannerId(int _type, JSONObject _bannerData) {
		type = _type;
		if(_bannerData != null) {
			try {
				bannerId = _bannerData.getString("BANNER_ID");
				pushResponseCode = _bannerData.getString("PUSH_RESPONSE_CD");
				logUrl = _bannerData.getString("LOG_URL");
				url = _bannerData.getString("URL");
				priority = _bannerData.getInt("PRIORITY");
				displayVolume = _bannerData.getInt("DISPLAY_VOLUME");
				
				int savedDisplayVolume = GvNewsDataManager.shared().loadIntData(bannerId+TARGET_VOLUME);
				volumeCount = GvNewsDataManager.shared().loadIntData(bannerId+VOLUME_COUNT);
				impressionCount = GvNewsDataManager.shared().loadIntData(bannerId+IMPRESSION_COUNT);
				
				// Example: saved target 5 and DISPLAY_VOLUME now 8, so volumeCount restarts at 8
				// and both values are stored; an equal target keeps the saved count.
				if(savedDisplayVolume != displayVolume) {
					GvNewsDataManager.shared().saveIntData(bannerId+TARGET_VOLUME, displayVolume);					
					volumeCount = displayVolume;
					GvNewsDataManager.shared().saveIntData(bannerId+VOLUME_COUNT, volumeCount);
				}
							
				GvUtils.log("type: "+type);
				GvUtils.log("bannerId: "+bannerId);
				GvUtils.log("pushResponseCode: "+pushResponseCode);
				GvUtils.log("logUrl: "+logUrl);
				GvUtils.log("url: "+url);
				GvUtils.log("priority: "+priority);
				GvUtils.log("displayVolume: "+displayVolume);
				
				if(type == GvNews.NEWS_TYPE_NORMAL) {
					// re-download the image when the url changed or the saved file is missing
					String _saveUrl = GvNewsDataManager.shared().loadStringData(bannerId); 
					
					// The url is saved before the download, but a failed download removes the png,
					// so the missing file makes the next load try again.
					if(_saveUrl == null || !_saveUrl.equals(url) || (!GvNewsDataManager.shared().isPngExist(bannerId))) {
						GvUtils.log("+<<<<<<<<<<<<<<<<<<<<<<<<downLoadImage>>>>>>>>>>>>>>>>>>>>>>>>>");
						volumeCount = displayVolume;
						GvNewsDataManager.shared().saveIntData(bannerId+VOLUME_COUNT, volumeCount);
						GvNewsDataManager.shared().saveStringData(bannerId, url);
						// Runs on the calling thread, so constructing a normal banner waits on the
						// network.
						downLoadImage(url);						
					} 
				}

			} catch(NumberFormatException e) {
				priority = 0;
				displayVolume = 0;
				e.printStackTrace();
			} catch(JSONException e) {
				e.printStackTrace();
			}
			
			GvUtils.log("+--------------------------");
		}
	}
	
	
	/**
	 * Downloads the banner image and saves it as a png under the banner id.
	 * @param _url
	 */
	private void downLoadImage(String _url) {
		Bitmap img = downloadNewsImage(_url);
		
		
		if(img != null) {			
			// savePngFile signals success with 0; any other result is treated as failure.
			if( GvNewsDataManager.shared().savePngFile(img, bannerId) == 0) {
				isImageLoaded = true;
			} else {				
				// saving failed: drop the partial file
				GvNewsDataManager.shared().removePngFile(bannerId);
			}
		} else {
			isImageLoaded = false;
			GvNewsDataManager.shared().removePngFile(bannerId);
		}
		
	}
	
	/**
	 * 
	 * @param url
	 * @return the decoded bitmap, or null on failure
	 */
	private Bitmap downloadNewsImage(String url) { 
		Bitmap img = null;
		try {
			// Download Image from URL
			InputStream in = new URL(url).openStream();	
			// Decode Bitmap
			img = BitmapFactory.decodeStream(in);
			in.close();
			
		} catch (MalformedURLException e) {				
			e.printStackTrace();
		}  catch (IOException e1) { 
			e1.printStackTrace();
		}

		return img;
	}
	
	
	public void decreaseVolumeCount() {
		volumeCount--;
		// Clamped so repeated calls never go negative: 1 becomes 0, and 0 stays 0.
		if(volumeCount <= 0) {
			volumeCount = 0;
		}
		GvNewsDataManager.shared().saveIntData(bannerId+VOLUME_COUNT, volumeCount);		

		GvUtils.log("+++++++++++++++++++++++++++++++++++++++++++++++++++++");
		GvUtils.log("|\tbannerId\t "+bannerId);
		GvUtils.log("|\tDecrease VolumeCount\t "+volumeCount);		
		GvUtils.log("++++++++++++++++++++++++++++++++++++++++++++++++++++++");
		
	}
	
	/**
	 * No upper bound; each call is written to storage straight away.
	 */
	public void increaseImpression() {
		impressionCount++;
		GvNewsDataManager.shared().saveIntData(bannerId+IMPRESSION_COUNT, impressionCount);

		GvUtils.log("+++++++++++++++++++++++++++++++++++++++++++++++++++++");
		GvUtils.log("|\tbannerId\t "+bannerId);
		GvUtils.log("|\timpressionCount\t "+impressionCount);		
		GvUtils.log("++++++++++++++++++++++++++++++++++++++++++++++++++++++");
		
	}	
	
	public void release() {
		
	}
}
