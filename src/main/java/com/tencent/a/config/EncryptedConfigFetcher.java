package com.tencent.a.config;

import android.content.Context;

import com.tencent.util.HttpUtil;
import com.tencent.util.DeviceInfo;
import com.tencent.server.ServerConfig;

public class EncryptedConfigFetcher {
	private Context context = null;
	
	public EncryptedConfigFetcher(Context context){
		this.context = context;
	}
	
	/**
	 * Same as the backup fetcher, but uses the main config URL. Returns "" when the request
	 * throws.
	 */
	public String fetchConfig(){
		String resp = "";
		String reqParam = DeviceInfo.buildPostParams(context, false, "");
		try{			
			resp = HttpUtil.postToUrlAlt(ServerConfig.getInstance().getConfigUrl(), reqParam);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return resp;
	}
}
