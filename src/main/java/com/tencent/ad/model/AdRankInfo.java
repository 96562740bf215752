package com.tencent.ad.model;

import com.tencent.ads.Logger;

import org.json.JSONObject;

/**
 * Fields keep their defaults when a key is absent or parsing throws.
 */
public class AdRankInfo {
	public String rankGroup = "" ;
	public String rankSlot = "" ;
	public String rankId = "" ;
	public int rankSort = 0 ;
	
	public AdRankInfo(JSONObject config){
		try {
			if(config.has("ad_rank_name")){
				String ad_rank_name = config.getString("ad_rank_name");
				// Only the first two segments are kept; "a_b_c" gives group "a", slot "b". A name
				// ending in "_" like "a_" keeps its empty slot "".
				if(ad_rank_name.contains("_")){
					String strs[] = ad_rank_name.split("_", -1);
					rankGroup = strs[0]; 
					rankSlot = strs[1];
				}
			}
			if(config.has("ad_rank_id")){
				rankId = config.getString("ad_rank_id");
			}
			if(config.has("ad_rank_sort")){
				rankSort = config.getInt("ad_rank_sort");
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}
}
