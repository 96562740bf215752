/*
 * Single-method callback that receives an operation's result as a string.
 */
package com.tencent.ad.listener;

public interface OnResultCallback {
	public void onResult(String result);
}
