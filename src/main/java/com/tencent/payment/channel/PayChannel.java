/*
 * Abstract payment backend: a readiness check, a varargs pay request, and order consumption by
 * token.
 */
package com.tencent.payment.channel;

import android.app.Activity;

public abstract class PayChannel {

    public abstract boolean isReady(Activity activity);
    public abstract void pay(Activity activity,Object ...args);
    public abstract void consumeOrder(String token);

	
}
