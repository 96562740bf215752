/*
 * Callback contract for ad lifecycle events, each naming the channel and ad type; shown, failed
 * and clicked events also carry the placement position.
 */
package com.tencent.ad.callback;

import com.tencent.ads.core.ChannelType;
import com.tencent.ad.model.AdStrategy.AdType;

public interface AdCallback {

	public void onAdLoaded(ChannelType type, AdType adType);

	public void onAdShown(ChannelType type, AdType adType , int position);

	public void onAdFailed(ChannelType type, AdType adType, String msg , int position);

	public void onAdClosed(ChannelType type, AdType adType);

	public void onAdClicked(ChannelType type, AdType adType , int position);

}
