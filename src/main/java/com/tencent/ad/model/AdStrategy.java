/*
 * Describes one ad strategy read from JSON: its pop mode, ad type, price, channel list,
 * per-position display rates and weighted platform entries. parseFromJson fills these in order. As
 * side effects, it registers each platform with AdScheduler under the strategy's ad type and, for
 * raw ad_type 2, writes the show flags on the shared AdManager. isPositionShown then uses the
 * stored rates to make a random show decision on each call. Errors are logged, and a failing step
 * can leave later fields unset.
 */
package com.tencent.ad.model;

import com.tencent.ads.Logger;
import com.tencent.ads.core.AdScheduler;
import com.tencent.ads.util.AdManager;
import com.tencent.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdStrategy {

	/**
	 * Codes 1 to 4 from pop_type map to these constants in declared order; any other code leaves
	 * popType as it was, which is null on a fresh object.
	 */
	public enum PopType {
		概率, 顺序, 切换, 优先,
	}

	public enum AdType {
		Null(-1), AD(0), Video(1), Banner(2), Native(4);

		public int value = 0;

		AdType(int v) {
			this.value = v;
		}

		/**
		 * Parse takes the config code, not value: 1 gives AD, 2 Video, 3 Banner, 5 Native, and 4
		 * or anything else gives Null. So Parse(Video.value), which is Parse(1), returns AD.
		 */
		public static AdType Parse(int v) {
			if (v == 1) {
				return AD;
			} else if (v == 2) {
				return Video;
			} else if (v == 3) {
				return Banner;
			} else if (v == 5) {
				return Native;
			}
			return Null;
		}
	}

	private int id;
	private PopType popType;
	private AdType adType;
	private float price;
	private ArrayList<AdPlatformItem> adItems;
	public void setId(int id) {
		this.id = id;
	}

	public PopType getPopType() {
		return popType;
	}

	private void parsePopType(int type) {
		if (type == 1) {
			popType = PopType.概率;
		} else if (type == 2) {
			popType = PopType.顺序;
		} else if (type == 3) {
			popType = PopType.切换;
		} else if (type == 4) {
			popType = PopType.优先;
		}
	}

	public AdType getAdType() {
		return adType;
	}

	public void setAdType(int type) {
		adType = AdType.Parse(type);
	}

	/**
	 * Maps a position id to its display rate out of 1000; it is filled from position_detail and
	 * read by isPositionShown.
	 */
	private HashMap<Integer, Integer> positionMap = new HashMap<Integer, Integer>();
	private ArrayList<String> channels = null;
	
	public void setChannels(ArrayList<String> channels) {
		// Copies into a new list so later changes to the caller's list do not reach this strategy.
		this.channels = new ArrayList<String>();
		this.channels.addAll(channels);
	}
	private boolean display = true;
	public void setDisplay(int display) {
		this.display = display>0?true:false;
	}

	public ArrayList<AdPlatformItem> getAdItems() {
		return adItems;
	}

	public void setAdItems(ArrayList<AdPlatformItem> adItems) {
		this.adItems = adItems;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public void parseFromJson(JSONObject json) {
		try {
			this.setId(JsonUtil.optIntParsed(json, "id", 0));
			this.parsePopType(JsonUtil.optIntParsed(json, "pop_type", 0));
			this.setAdType(JsonUtil.optIntParsed(json, "ad_type", 0));
			this.setPrice(JsonUtil.optFloat(json, "ad_price", 0f));
			// Reads ad_type again as the raw code: 2 here is the Video strategy, whose show flags
			// go to the shared AdManager instance.
			if(JsonUtil.optIntParsed(json, "ad_type", 0) == 2){
				if(json.has("fb_is_show"))
					AdManager.getInstance().facebookEnabled = json.getInt("fb_is_show");
				if(json.has("admob_is_show"))
					AdManager.getInstance().admobEnabled = json.getInt("admob_is_show");
			}

			if (json.has("channel_id")) {
				String channel_id = json.getString("channel_id");
				if (!"".equals(channel_id)) {
					// The pipe is escaped because split takes a regex; "a|b" gives channels a and
					// b.
					String[] channels = channel_id.split("\\|");
					if (channels != null && channels.length != 0) {
						ArrayList<String> channelList = new ArrayList<String>();
						for (int index = 0; index < channels.length; index++) {
							channelList.add(channels[index]);
						}
						this.setChannels(channelList);
					}
				}
			}

			// A missing display key defaults to 1, so a strategy displays unless its value is 0 or
			// negative.
			this.setDisplay(JsonUtil.optIntParsed(json, "display", 1));

			// Has its own try so a malformed position_detail is logged without stopping ad_detail
			// parsing below.
			try {
				if (json.has("position_detail")) {
					JSONArray positions = json.getJSONArray("position_detail");
					if (positions != null && positions.length() != 0) {
						for (int i = 0; i < positions.length(); i++) {
							String position_str = positions.get(i).toString();
							if (!"".equals(position_str)) {
								// An entry "3_500" sets position 3 to rate 500. An entry without
								// "_" or with a non-integer part is skipped, and a repeated
								// position keeps its last rate.
								String position_arr[] = position_str.split("_");
								if(position_arr==null || position_arr.length<=1){
									continue;
								}
								int position,rate;
								try{
									position = Integer.parseInt(position_arr[0]);
									rate = Integer.parseInt(position_arr[1]);
								}catch(Exception e){
									Logger.logException(e);
									continue;
								}
								positionMap.put(position, rate);
							}
						}
					}
				}
			} catch (Exception e) {
				Logger.logException(e);
			}

			if (json.has("ad_detail")) {
				JSONArray ad_detail = json.getJSONArray("ad_detail");
				if (ad_detail != null && ad_detail.length() > 0) {
					ArrayList<AdPlatformItem> adItems = new ArrayList<AdPlatformItem>();
					for (int i = 0; i < ad_detail.length(); i++) {
						String item = ad_detail.getString(i);
						if(!item.contains("_")){
							continue;
						}
						AdPlatformItem adItem = new AdPlatformItem();
						// An entry with fewer than three parts is skipped, not kept with no platform set.
						String[] subItem = item.split("_");
						if(subItem.length<3){
							continue;
						}
						adItems.add(adItem);
						adItem.setPlatformName(subItem[0]);
						// Entry "p_60_1" gives platform p, weight 60, priority 1. A non-integer
						// weight or priority throws to the outer catch, so setAdItems is never
						// reached and the whole list is dropped.
						adItem.setWeight(Integer.parseInt(subItem[1]));
						adItem.setPriority(Integer.parseInt(subItem[2]));

						// Each platform is registered under this strategy's type; a Null type
						// registers nothing.
						if(getAdType() == AdType.Video){
							AdScheduler.addChannel(AdType.Video, adItem.getPlatform());
						}else if(getAdType() == AdType.AD){
							AdScheduler.addChannel(AdType.AD, adItem.getPlatform());
						}else if(getAdType() == AdType.Banner){
							AdScheduler.addChannel(AdType.Banner, adItem.getPlatform());
						}else if(getAdType() == AdType.Native){
							AdScheduler.addChannel(AdType.Native , adItem.getPlatform());
						}
					}
					setAdItems(adItems);
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	// display rate per position is out of 1000
	public boolean isPositionShown(int positionType) {
		// With rate 500, nextInt(1000) draws 0 to 999 and the position shows when the draw is
		// below 500, about half the time. A rate of 1000 or more always shows, 0 or less never
		// does, and an unknown position returns false.
		boolean need = false;
		if(positionMap.containsKey(positionType)){
			int displayRate = positionMap.get(positionType);
			Random random = new Random();
			int rand = random.nextInt(1000);
			need = displayRate>rand;
		}
		return need;
	}
}
