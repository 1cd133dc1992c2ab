package com.fc.util.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fc.util.http.FCHttp;

import java.io.File;
import java.net.URLEncoder;

import org.json.JSONObject;

public class DataRequester{
	
	private static DataRequester mInstance;
	
	/**
	 * Lazily created process-wide instance; the instance holds no state.
	 */
	public synchronized static DataRequester from(){
		if(mInstance == null)
			mInstance = new DataRequester();
		return mInstance;
	}
	
	private static final String PREF_NAME = "data_requester_cache";
	private static final String KEY_PREFIX_TIMESTAMP = "timestamp_";
	private static final String KEY_PREFIX_DATA = "data_";
	
	private static final int MAX_FILE_CACHE = 512*1024;
	
	/**
	 * Returns "" for a blank URL and when there is neither cached nor fresh data. With
	 * localPriority, a cached entry is returned at once and refreshed on a background thread.
	 */
	public String request(final Context context, final String url, boolean localPriority) {
		if(url==null || url.trim().length()==0)
			return "";
		String localJson = "";
		String localTimestamp = "";
		
		SharedPreferences share = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// The cache counts only when both the timestamp and the data for this URL are present.
		if (share != null && !share.getAll().isEmpty()) {
			String prefTimestamp = share.getString(KEY_PREFIX_TIMESTAMP + url, "");
			String prefData = share.getString(KEY_PREFIX_DATA + url, "");
			
			if(!TextUtils.isEmpty(prefTimestamp) && !TextUtils.isEmpty(prefData)){
				localTimestamp = prefTimestamp;
				localJson = prefData;
				
				if(localPriority){
					// Serve the cached data now and refresh it in the background
					new Thread(new Runnable(){
						@Override
						public void run() {
							doGetServerData(context, url, prefTimestamp);
						}
					}).start();
					return localJson;
				}
			}
		} 
		
		return doGetServerData(context, url, localTimestamp);
	}
	
	private String doGetServerData(Context context, String url, String localTimestamp){
		// The URL is assumed to already have a query string, since "&timestamp=" is appended. An
		// empty value asks the server for fresh data.
		String serverJson = FCHttp.httpForGetMethod(url + "&timestamp=" + (TextUtils.isEmpty(localTimestamp)?"":URLEncoder.encode(localTimestamp)));
		if(serverJson!=null && serverJson.trim().length()>0){
			
			try {
				JSONObject jo = new JSONObject(serverJson);
				String ret = jo.optString("ret", "");
				
				// "1" means the cached copy is still current; on a failure ("-1") a cached copy is
				// served too
				if("1".equals(ret) || ("-1".equals(ret) && !TextUtils.isEmpty(localTimestamp))){
					SharedPreferences share = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
					if (share != null && !share.getAll().isEmpty()) {
						String prefTimestamp = share.getString(KEY_PREFIX_TIMESTAMP + url, "");
						String prefData = share.getString(KEY_PREFIX_DATA + url, "");
						
						if(!TextUtils.isEmpty(prefTimestamp) && !TextUtils.isEmpty(prefData)){
							return prefData;
						}
					} 
					return "";
				}else{
					// The reply is cached only when it carries a timestamp; without one it is
					// still returned but not stored.
					String newTimestamp = jo.optString("timestamp");
					if(newTimestamp!=null && newTimestamp.trim().length()>0){
						// The size check runs before the write, so the file may exceed the limit
						// by one entry.
						checkFileCacheSize(context);
						
						SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
						editor.putString(KEY_PREFIX_TIMESTAMP + url, newTimestamp);
						editor.putString(KEY_PREFIX_DATA + url, serverJson);
						editor.commit();
					}
					return serverJson;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}
	
	/**
	 * Once the preferences file passes 512 KB it is deleted and the preferences are cleared, which
	 * drops every cached URL.
	 */
	private void checkFileCacheSize(Context context){
		File f = context.getSharedPrefsFile(PREF_NAME);
		if(f.exists() && f.isFile() && f.length()>MAX_FILE_CACHE){
			f.delete();
			context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().clear().commit();
		}
	}
	
}
