/*
 * Parses extra placement settings from one JSON object into one AdExtConfig per site id, and keeps
 * per-network ad config strings in two shared static maps. parseExtList reads the site list and
 * fills each config from the same JSON fields. It then hands the ext_ad_config string to
 * parseAdConfig, which files it under the primary or secondary map by the raw ext_type code. The
 * maps are created lazily and outlive any single parse.
 */
package com.tencent.ad.model;

import com.tencent.ads.core.ChannelType;
import com.tencent.ad.model.AdStrategy.AdType;
import com.tencent.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdExtConfig {

	public int extId;
	public int extProp = 0;

	public ChannelType extPlatform = ChannelType.Null;
	public boolean extCdEnabled = false;
	public int extLimit;
	public AdType extType;

	/**
	 * Every config gets the same type, prop, limit, platform and cd values; only extId differs.
	 * For ext_site "3,7" the loop builds two configs with ids 3 and 7. A value with no comma,
	 * including "", gives one site to try.
	 */
	public static List<AdExtConfig> parseExtList(JSONObject jobj) {
		List<AdExtConfig> extList = new ArrayList<AdExtConfig>();
		try {
			String ext_site = JsonUtil.optString(jobj, "ext_site", "");
			List<String> extSites = new ArrayList<String>();
			if (ext_site.contains(",")) {
				for (String one : ext_site.split(",")) {
					extSites.add(one);
				}
			} else {
				extSites.add(ext_site);
			}
			for (int i = 0; i < extSites.size(); i++) {
				AdExtConfig config = new AdExtConfig();
				try {
					// A site that is not an integer, such as "" or "x", throws here, and the inner
					// catch drops just that site with nothing logged.
					config.extId = Integer.parseInt(extSites.get(i));
					int type = JsonUtil.optIntParsed(jobj, "ext_type", 0);
					// Parse shifts the code (raw 1 gives AD, 2 gives Video), while parseAdConfig
					// receives the raw int.
					config.extType = AdType.Parse(type);
					config.extProp = JsonUtil.optIntParsed(jobj, "ext_prop", 0);
					config.extLimit = JsonUtil.optIntParsed(jobj, "ext_limit", 0);
					String ext_plat = JsonUtil.optString(jobj, "ext_plat", "");
					// An empty or missing ext_plat leaves the platform at ChannelType.Null.
					if(!"".equalsIgnoreCase(ext_plat)){
						config.extPlatform = ChannelType.parseType(ext_plat);
					}
					// Only exactly 1 enables cooldown; 0, 2 or a missing key leave it off.
					config.extCdEnabled = (JsonUtil.optIntParsed(jobj, "ext_cd", 0)==1)?true:false;

					extList.add(config);

					String configStr  = JsonUtil.optString(jobj, "ext_ad_config", "");
					// The key is the whole ext_site string, not this site's id, so "3,7" is stored
					// under "3,7" once per site, each call replacing the last with the same
					// content.
					parseAdConfig(configStr,ext_site,type);

				} catch (Exception e) {

				}
			}
		} catch (Exception e) {
			// Any failure outside the per-site block returns null instead of a list, so callers
			// must check for null.
			extList = null;
		}
		return extList;
	}
	/**
	 * Shared by all callers: site string to a map from network name to its config string.
	 */
	public static HashMap<String, HashMap<String, String>> primaryAdConfigs = null, secondaryAdConfigs= null;

	
	// type 1 goes to primaryAdConfigs, type 2 to secondaryAdConfigs, both keyed by site
	public static void parseAdConfig(String jsonString,String key,int type){
		
		// Both maps are created on first use whatever the type, so once any parse has run, readers
		// see an empty map instead of null.
		if(primaryAdConfigs==null) {
			primaryAdConfigs = new HashMap<String, HashMap<String, String>>();
        }
        if(secondaryAdConfigs == null) {
        	secondaryAdConfigs = new HashMap<String, HashMap<String, String>>();
        }
			
		
		// Types other than 1 and 2 store nothing.
		switch(type){
		case 1:
			try {
		        HashMap<String, String> config = new HashMap<String, String>();
		        // An empty string stores nothing; non-empty JSON without any of the four network
		        // keys stores an empty map.
		        if(!"".equals(jsonString)) {
		            JSONObject json = new JSONObject(jsonString);
		            if(json.length()>0 && json!=null) {
		                if(json.has("unity"))
		                    config.put("unity", json.getString("unity"));
		                if(json.has("admob"))
		                    config.put("admob", json.getString("admob"));
		                if(json.has("vungle"))
		                    config.put("vungle", json.getString("vungle"));
		                if(json.has("facebook"))
		                    config.put("facebook", json.getString("facebook"));
		            }
		            // A repeated key replaces the earlier map. Malformed JSON throws before this
		            // put, so nothing is stored and the trace is printed.
		            primaryAdConfigs.put(key,config);
		        }
		    } catch (JSONException e) {
		        e.printStackTrace();
		    }
			break;
		case 2:
			try {
	            HashMap<String, String> config = new HashMap<String, String>();
	            if(!"".equals(jsonString)) {
	                JSONObject json = new JSONObject(jsonString);
	                if(json.length()>0 && json!=null) {
	                    if(json.has("unity"))
	                        config.put("unity", json.getString("unity"));
	                    if(json.has("admob"))
	                        config.put("admob", json.getString("admob"));
	                    if(json.has("vungle"))
	                        config.put("vungle", json.getString("vungle"));
	                    if(json.has("facebook"))
	                        config.put("facebook", json.getString("facebook"));
	                }
	                // Same rules as the type 1 branch, applied to the secondary map.
	                secondaryAdConfigs.put(key,config);
	            }
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
			break;
		}
	}

}
