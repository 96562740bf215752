package com.tencent.ad.callback;

/**
 * Per-placement ad events, each carrying the value of the placement's ad type.
 */
public interface AdEventListener {
	public void onPlaySuccess(int adType);
	public void onPlayFail(int adType);
	public void onNoAd(int adType);
	public void onPlaying(int adType);
	public void onLimit(int adType);
}
