/*
 * Holds one ad network entry of a strategy: its name, weight and priority, with the channel type
 * resolved from the name. Setting the name is the only place platform gets assigned, so it stays
 * null until then.
 */
package com.tencent.ad.model;

import com.tencent.ads.core.ChannelType;

public class AdPlatformItem {
	
	private ChannelType platform;
	private String platformName;
	private int weight;
	private int priority;
	
	public int score = 0;
	
	public void setPlatformName(String platformName) {
		this.platformName = platformName;
		platform = ChannelType.parseType(platformName);
	}
	public ChannelType getPlatform() {
		return platform;
	}
	public int getWeight() {
		return weight;
	}
	public void setWeight(int weight) {
		this.weight = weight;
	}
	public int getPriority() {
		return priority;
	}
	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	

}
