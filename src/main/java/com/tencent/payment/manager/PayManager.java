/*
 * Lazily created singleton that routes payments to a PayChannel chosen by PayConfig's channel
 * name. Call init before pay or consumePurchase. Until init has created a channel, pay reports
 * status 2 and consumePurchase does nothing. resultListener formats results and delivers them to
 * Unity or to AdManager's HTML callback.
 */
package com.tencent.payment.manager;

import android.app.Activity;
import android.util.Log;

import com.tencent.ad.AdManager;
import com.tencent.payment.PayResultListener;
import com.tencent.payment.channel.PayChannel;
import com.tencent.billing.config.PayConfig;
import com.tencent.billing.util.ConfigLoader;
import com.unity3d.player.UnityPlayer;

public class PayManager {

    private static PayManager instance = null;
    public static String unityCallback = "PayCallback";
    
    /**
     * Builds one result string that starts with the status. If AdManager.lastPayName is empty,
     * each desc entry is appended after a comma; otherwise "_" plus lastPayName is appended and
     * desc is dropped. Example: status 0 with desc {"5","x"} gives "0,5,x".
     */
    public static PayResultListener resultListener = new PayResultListener() {
        
        @Override
        public void onResult(int status, String[] desc) {
            android.util.Log.e("PaymentGpPay"," unity payresult");
            String result = status + "";

            if("".equals(AdManager.lastPayName)) {
                if (desc != null && desc.length > 0) {
                    for (int i = 0; i < desc.length; i++) {
                        result = result + "," + desc[i];
                    }
                }
            }else{
                result = result + "_" + AdManager.lastPayName;
            }

            Log.i("PaymentGpPay", "result is " + result);

            // With no HTML callback, the result goes to the Unity object named by unityCallback
            // and to JavaInterface, both on handleResult. If unityCallback is null or empty, the
            // result is not delivered.
            if(AdManager.htmlCallback == null){
                if(unityCallback != null && unityCallback.equals("") == false)
                {
                    UnityPlayer.UnitySendMessage(unityCallback, "handleResult", result);
                    UnityPlayer.UnitySendMessage("JavaInterface","handleResult",result);
                }
            }else {
                AdManager.htmlCallback.onPayStatus(result);
            }

        }
    };
    private PayChannel channel = null;
    private PayManager(){

    }

    public static PayManager getInstance(){
        if(instance == null){
            instance = new PayManager();
        }
        return instance;
    }

    public void init(Activity activity){
        android.util.Log.d("PaymentGpPay", "\u6e38\u620f\u754c\u9762\u521d\u59cb\u5316\u8ba1\u8d39");
        try {
            // Only the name GP maps to a channel; any other non-empty name leaves channel null.
            // The boolean returned by isReady is not used.
            String channelName = PayConfig.getInstance(activity).getChannel();
            if (channelName == null || "".equals(channelName)) {
                ConfigLoader.getInstance().showAlert(activity, "请确认配置文件Channel值");
            } else {

                if (channelName.equals("GP")) {
                    channel = new com.tencent.payment.gp.GpPayManager();
                }

                if (channel != null) {
                    channel.isReady(activity);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * The listener is called only on the failure path. Arguments reach the channel as varargs in
     * this order: charge point, AdManager.payExtra, isProductId.
     */
    public void pay(Activity activity, PayResultListener listener,int chargePoint,boolean isProductId){

        try {
            if (channel != null) {
                channel.pay(activity, chargePoint, AdManager.payExtra, isProductId);

                return;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        // no channel available or payment failed: report status 2 with the charge point and extra data
        listener.onResult(2, new String[]{String.valueOf(chargePoint), AdManager.payExtra});
    }

    /**
     * Exceptions thrown by the channel are printed and swallowed.
     */
    public void consumePurchase(String token){
        try {
            if (channel != null) {
                channel.consumeOrder(token);

            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }
}
