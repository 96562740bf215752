/*
 * Reads a promoted app's package name, icon and banner URLs and display name from JSON. Absent
 * keys leave fields null, and a read error keeps only the fields set before it.
 */
package com.tencent.ad.model;

import org.json.JSONObject;

public class AppAdInfo {
	public String packageName;
	public String iconUrl;
	public String bannerUrl;
	public String appName;
	
	public AppAdInfo(JSONObject config){
		try {
			if(config.has("package_name"))
				this.packageName = config.getString("package_name");
			if(config.has("icon_url"))
				this.iconUrl = config.getString("icon_url");
			if(config.has("banner_url"))
				this.bannerUrl = config.getString("banner_url");
			if(config.has("app_name"))
				this.appName = config.getString("app_name");
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
