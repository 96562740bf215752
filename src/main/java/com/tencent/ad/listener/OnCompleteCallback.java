/*
 * Single-method callback invoked when some operation finishes, with no result.
 */
package com.tencent.ad.listener;

public interface OnCompleteCallback {
	public void onComplete();
}
