/*
 * Broadcast receiver that ignores the intent's content and, on each broadcast, just calls the
 * listener given at construction, if there is one.
 */
package com.tencent.ui.gputil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {
	// 广播信息回调接口
	public interface Listener {
		void onBroadcast();
	}

	// The listener registered on construction.
	private final Listener l;

	public IabBroadcastReceiver(Listener l) {
		this.l = l;
	}

	public void onReceive(Context context, Intent intent) {
		if (l != null){
			l.onBroadcast();
		}
	}
}
