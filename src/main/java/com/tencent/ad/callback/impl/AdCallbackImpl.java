/*
 * Routes ad lifecycle events from channels to the shared AdManager and AdController. Shows and
 * clicks are recorded per channel, type and position, and shows and failures notify playback
 * listeners. Every event then hides the loading indicator for that channel and type.
 */
package com.tencent.ad.callback.impl;

import com.tencent.ads.AdController;
import com.tencent.ads.Logger;
import com.tencent.ads.core.ChannelType;
import com.tencent.ad.callback.AdCallback;
import com.tencent.ad.model.AdStrategy.AdType;
import com.tencent.ads.util.AdManager;

public class AdCallbackImpl implements AdCallback{
	@Override
	public void onAdLoaded(ChannelType type, AdType adType) {
		AdController.hideLoading(type, adType);
	}

	@Override
	public void onAdShown(ChannelType type, AdType adType , int position) {
		AdManager.getInstance().recordShow(type, adType, position);
		AdManager.getInstance().notifyPlaySuccess(adType, position);
		AdController.hideLoading(type, adType);
	}

	@Override
	public void onAdClicked(ChannelType type, AdType adType , int position) {
		// A click goes through the same recordShow call as a show, but sends no play-success
		// notice.
		AdManager.getInstance().recordShow(type, adType, position);
		AdController.hideLoading(type, adType);
	}

	@Override
	public void onAdClosed(ChannelType type, AdType adType) {
		AdController.hideLoading(type, adType);
	}

	@Override
	public void onAdFailed(ChannelType type, AdType adType, String msg , int position) {
		Logger.logWarn(type+" , "+msg);
		AdManager.getInstance().notifyPlayFailed(adType, position);
		AdController.hideLoading(type, adType);
	}

}
