/*
 * Mutable state of one ad slot: its channel, whether it is loaded, ad type, position and event
 * listener.
 */
package com.tencent.ad.model;

import com.tencent.ad.callback.AdEventListener;
import com.tencent.ads.core.ChannelType;
import com.tencent.ad.model.AdStrategy.AdType;

public class AdSlotState {
	public ChannelType platform = ChannelType.Null;
	public boolean loaded = false;
	public AdType adType;
	public int position;
	public AdEventListener listener;
}
