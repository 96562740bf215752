package com.tencent.a.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Base64;

import com.tencent.ads.Logger;
import com.tencent.a.config.BackupConfigFetcher;
import com.tencent.ads.core.util.resource.ImageLoader;
import com.tencent.ad.model.AppAdInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PackageListCache{
	private static PackageListCache instance = null;
	private SharedPreferences prefs = null;
	public ArrayList<AppAdInfo> packages = null;
	
	private final HashMap<String, WeakReference<Bitmap>> bitmapCache = new HashMap<String, WeakReference<Bitmap>>();
	
	private PackageListCache(){
		
	}
	
	public static PackageListCache getInstance(){
		if(instance == null){
			instance = new PackageListCache();
		}
		return instance;
	}
	
	/**
	 * prefs is set before the thread starts because cachePackageIcon reads it.
	 */
	public void loadPackageList(final Context context){
		prefs = context.getSharedPreferences("package_list_file", Context.MODE_PRIVATE);
		new Thread(){
			public void run(){
				super.run();
				
				try {
					BackupConfigFetcher configFetcher = new BackupConfigFetcher(context);
					String resp = configFetcher.fetchConfig();
					Logger.logDebug(resp);
					String decryptedResp = DesCipherUtil.decrypt(resp);
					JSONObject json = new JSONObject(decryptedResp);
					Logger.logDebug(json.toString());
					
					if(json.has("status") && json.getInt("status")==1 && json.has("data")){
						JSONArray appList = json.getJSONArray("data");
						AppAdInfo appInfo = null;
						if(appList != null && appList.length() > 0){
							// packages is replaced only by a non-empty list. Otherwise the
							// previous value, possibly null, stays.
							packages = new ArrayList<AppAdInfo>(appList.length());
							for(int i=0; i<appList.length(); i++){
								appInfo = new AppAdInfo(appList.getJSONObject(i));
								packages.add(appInfo);
								cachePackageIcon(context, appInfo);
							}
						}
					}
				} catch (Exception e) {
					Logger.logException(e);
				}
				
			};
		}.start();
	}
	
	/**
	 * Fetches an icon only when nothing is stored under packageName, so a stored icon is never
	 * refreshed. A failed load encodes to null, which leaves no stored value, so a later call
	 * tries again.
	 */
	public void cachePackageIcon(Context context, AppAdInfo appInfo){
		String encodedIcon = prefs.getString(appInfo.packageName, "");
		if("".equals(encodedIcon)){
			Bitmap bitmap = ImageLoader.loadBitmap(appInfo.iconUrl);
			encodedIcon = encodeBitmap(bitmap);

			//put into preferences
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(appInfo.packageName, encodedIcon);
			editor.commit();
		}
	}
	
	
	public String encodeBitmap(Bitmap bitmap){
		String retStr = null;
		if(bitmap != null){
			ByteArrayOutputStream bao = null;
			try {
				 bao = new ByteArrayOutputStream();
				 // JPEG at quality 100. JPEG keeps no alpha channel.
				 bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bao);
				 bao.flush();
				 bao.close();
				 byte[] bArray = bao.toByteArray();
				 retStr = Base64.encodeToString(bArray, Base64.DEFAULT);
		    } catch (IOException e) {
		        e.printStackTrace();
		    }finally{
		    	if(bao != null){
		    		try {
		    			bao.flush();
		    			bao.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
		    	}
		    }
		}
		return retStr;
	}
}
