/*
 * Callback that receives a numeric payment status and optional description strings.
 */
package com.tencent.payment;

public interface PayResultListener {
    void onResult(int code, String[] description);
}
