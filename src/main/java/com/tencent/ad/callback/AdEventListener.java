package com.tencent.ad.callback;

/**
 * Per-placement ad events, each carrying the placement position.
 */
public interface AdEventListener {
	public void onLoad(int position);
	public void onShow(int position);
	public void onClick(int position);
	public void onClose(int position);
	public void onError(int position);
}
