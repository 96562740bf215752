package com.tencent.a.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.ads.AdController;
import com.tencent.ad.listener.OnResultCallback;
import com.tencent.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkCountryFilter {
	private static NetworkCountryFilter instance = null;
	public String unityId = "";
	public List allowedCountries = new ArrayList();	
	String currentCountry = "";
	
	
	private OnResultCallback listener = null;
	
	private NetworkCountryFilter(){
		
	}
	
	public static NetworkCountryFilter getInstance(){
		if(instance == null){
			instance = new NetworkCountryFilter();
		}
		return instance;
	}
	
	/**
	 * Answers unityId only when the device country is in allowedCountries, and "" otherwise. With
	 * an empty unityId or list it answers "" at once. A cached country answers on the calling
	 * thread; otherwise the answer comes later from the handler.
	 */
	public void checkCountry(OnResultCallback callback){
		// Kept so the handler can answer after the fetch. A later call replaces the earlier
		// listener.
		this.listener = callback;
		
		if(!"".equals(unityId) && allowedCountries != null && allowedCountries.size() > 0){
			SharedPreferences settings = AdController.getActivity().getSharedPreferences("net_data_file", Context.MODE_PRIVATE);
			currentCountry = settings.getString("net_data_country_key", "");
			if("".equals(currentCountry)){
				fetchCountry();
			}else{
				if(allowedCountries.contains(currentCountry)){
					if(callback != null){
						callback.onResult(unityId);
					}
				}else{
					if(callback != null){
						callback.onResult("");
					}
				}
			}
		}else{
			if(callback != null){
				callback.onResult("");
			}
		}
	}
	
	/**
	 * Bound to the main looper, so listeners are always called on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				String cc = (String)msg.obj;
				if(allowedCountries.contains(cc)){
					if(listener != null){
						listener.onResult(unityId);
					}
				}else{
					if(listener != null){
						listener.onResult("");
					}
				}
				break;
			}				
		}
	};
	
	public void fetchCountry(){
		new Thread(){
			@Override
			public void run() {
				boolean posted = false;
				try {
					// At most two tries, and only an empty response leads to the second one. Any
					// parsed reply or JSON error ends the loop.
					for(int i=0; i<2; i++){
						final String resp = HttpUtil.postEmpty("http://ip-api.com/json");
						if(!"".equals(resp)){
							try {
								JSONObject json = new JSONObject(resp);
								
								if(json.has("countryCode")){
									String countryCode = json.getString("countryCode");
									
									// This return still runs the finally block, so the listener
									// receives "".
									if("".equals(countryCode)){
										return;
									}

									Message msg = new Message();
									msg.what = 1;
									msg.obj = countryCode;
									// The answer is sent before the country is cached. commit
									// writes to storage synchronously on this worker thread.
									handler.sendMessage(msg);
									posted = true;
									
									SharedPreferences.Editor editor = AdController.getActivity().getSharedPreferences("net_data_file", Context.MODE_PRIVATE).edit();
									editor.putString("net_data_country_key", countryCode);
									editor.commit();
									
									break;
								}
								break;
							} catch (JSONException e) {
								e.printStackTrace();
								break;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// no country found: answer as for a country not listed
					if(!posted) handler.sendMessage(handler.obtainMessage(1, ""));
				}
			}
		}.start();
	}
}
