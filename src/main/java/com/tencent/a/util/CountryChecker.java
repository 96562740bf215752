package com.tencent.a.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.ad.AdManager;
import com.tencent.ads.Logger;
import com.tencent.util.HttpUtil;

import org.json.JSONObject;

public class CountryChecker {
	private static CountryChecker instance = null;
	
	public String[] countryCodes = {"US", "JP", "KR", "TW", "HK", "SG", "AU", "CA", "GB", "FR", "DE"};
	
	private CountryChecker(){
		
	}
	
	public static CountryChecker getInstance(){
		if(instance == null){
			instance = new CountryChecker();
		}
		return instance;
	}
	
	/**
	 * Runs at most once per install. The flag is set as soon as a reply carries countryCode, even
	 * an empty one, so later calls never query again. A failed request, or a reply without
	 * countryCode, leaves the flag unset and the next call retries.
	 */
	public void checkCountry(final Context context){
		Logger.logDebug("sendCityMessage");
		if(!isCountryChecked(context)){
			new Thread(){
				@Override
				public void run() {
					super.run();
					try {
						String resp = HttpUtil.postEmpty("http://ip-api.com/json/");
						JSONObject json = new JSONObject(resp);
						
						if(json.has("countryCode")){
							String countryCode = json.getString("countryCode");
							Logger.logDebug("sendCityMessage countryCode=" + countryCode);
							
							markCountryChecked(context);
							
							if(countryCode == null || "".equals(countryCode)){
								return;
							}
							
							// Logs only when the code is in countryCodes. The match is exact and
							// case-sensitive.
							for(int i=0; i<countryCodes.length; i++){
								if(countryCodes[i].equals(countryCode)){
									AdManager.commonLog("country_t1", "country_code=" + countryCode);
									break;
								}
							}
							
						}
					} catch (Exception e) {
						Logger.logException(e);
					}
				}
			}.start();
		}
	}
	
	private boolean isCountryChecked(Context context){
		return context.getSharedPreferences("country_code_file", Context.MODE_PRIVATE).getBoolean("country_code_key", false);
	}
	
	private void markCountryChecked(Context context){
		SharedPreferences.Editor editor = context.getSharedPreferences("country_code_file", Context.MODE_PRIVATE).edit();
		editor.putBoolean("country_code_key", true);
		editor.commit();
	}
}
