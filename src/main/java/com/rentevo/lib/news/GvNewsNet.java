/*
 * Runs the two news HTTP requests on a background thread and hands each response body to
 * GvNewsDataManager.setNewsData on the UI thread. The argument chooses the URL and the matching
 * parameter builder. A connect reply can start a NEWS_DATA_REQUEST run through setNewsData, and
 * its reply returns to setNewsData to be saved.
 */
package com.rentevo.lib.news;

import android.os.AsyncTask;

import com.rentevo.lib.utils.GvUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @desc News Net
 */
public class GvNewsNet extends AsyncTask<String, String, String>{
	
	private static final String NEWS_CONNECT_URL = "http://news.example/connect.html";
	private static final String NEWS_DATA_REQUEST_URL = "http://news.example/index.html";
	
	public final static String NEWS_CONNECT			  = "NEWS_CONNECT";
	public final static String NEWS_DATA_REQUEST	  = "NEWS_DATA_REQUEST";
	
	/**
	 * Expects args[0] to be NEWS_CONNECT or NEWS_DATA_REQUEST; any other value returns null, which
	 * setNewsData treats as no reply.
	 */
	@Override
	protected String doInBackground(String... args)
	{
		String rtn = null;
		if(args[0].equals(NEWS_CONNECT))
		{
			GvUtils.log("+-------------------------------");
			GvUtils.log("|GvNewsNet: Connect ");
			GvUtils.log("+-------------------------------");
			rtn = excuteCmd(NEWS_CONNECT_URL, GvNewsDataManager.shared().makeConnectParam());
			
			if(rtn != null)
			{
				// A non-null connect reply means the impression count was sent, so the stored
				// total is removed.
				GvNewsDataManager.shared().removeStringData(GvNewsDataManager.GV_TOTAL_IMPRESSION);
			}
		}
		else if(args[0].equals(NEWS_DATA_REQUEST))
		{
			GvUtils.log("+-------------------------------");
			GvUtils.log("|GvNewsNet: Request Data ");
			GvUtils.log("+-------------------------------");
			rtn = excuteCmd(NEWS_DATA_REQUEST_URL, GvNewsDataManager.shared().makeRequestParam());
		}
		return rtn;
	}
	
	/**
	 * @desc url로 접속을 시도한다(post)
	 * @param targetURL
	 * @param _params
	 */
	public String excuteCmd(String targetURL, String _params)
	{
		InputStream responseStream = null;
		HttpURLConnection urlConnection = null; 
		
		try
		{
			URL url = new URL(targetURL);
			
			urlConnection = (HttpURLConnection)url.openConnection();

            urlConnection.setDoInput(true); 
            urlConnection.setDoOutput(true);
            
            // Connect and read each give up after 30 seconds, and excuteCmd then returns null.
            urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(30000);
            
            urlConnection.setRequestMethod("POST");
            
            // ==== Request Connection ==== //
            OutputStream os = new BufferedOutputStream(urlConnection.getOutputStream());
            // The parameters go in the POST body as UTF-8 form text, the same name=value&...
            // string the param builders make.
            os.write(_params.getBytes("UTF-8"));
            os.flush();
            
            GvUtils.log("+-------------------------------");
 			GvUtils.log("|GvNewsNet: _params : "+_params );
 			GvUtils.log("+-------------------------------");
            
            os.close();
            
            // ==== Get Response ==== //
            int responseCode = urlConnection.getResponseCode();
            GvUtils.log("+-------------------------------");
 			GvUtils.log("|GvNewsNet:HttpURLConnection : " + responseCode);
 			GvUtils.log("+-------------------------------");
            
            // HttpURLConnection throws here for error status codes, so a 4xx or 5xx reply ends in
            // the catch and returns null.
            responseStream = new BufferedInputStream(urlConnection.getInputStream()); 
            BufferedReader inf = new BufferedReader(new InputStreamReader(responseStream), 8192);
			
			StringBuffer buff = new StringBuffer();

		      while (true) 
		      {
		        String str = inf.readLine();

		        if (str == null) 
		        {
		          break;
		        }
		        // Lines are joined with "\n" and the result is trimmed, so an empty body gives ""
		        // rather than null.
		        buff.append(str + "\n");
		      }

		      String rtnVal = buff.toString().trim();
		      
		      inf.close();
		      responseStream.close(); 
		      
		      return rtnVal; 
		}
		catch(Exception e)
		{
			// Any failure, from a malformed URL to a read error, is logged and turns into a null
			// return.
			GvUtils.log("+-------------------------------");
 			GvUtils.log("|GvNewsNet:excutePost Exception\t " + e.toString() );
 			GvUtils.log("+-------------------------------");
			e.printStackTrace();
		}
		finally
		{
			if(responseStream != null)
			{
				try
				{
					responseStream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			// == close connection == //
			if(urlConnection != null)
			{
				urlConnection.disconnect();
			}
		}
		
		return null;
	}
	
	/**
	 * Runs on the UI thread; a null result is passed on too, and setNewsData then falls back to
	 * the saved news.
	 */
	@Override
	protected void onPostExecute(String result) 
	{
		GvUtils.log("+-------------------------------");
		GvUtils.log("|GvNewsNet:onPostExecute result: " + result );
		GvUtils.log("+-------------------------------");
		
		GvNewsDataManager.shared().setNewsData(result);
	}
}
