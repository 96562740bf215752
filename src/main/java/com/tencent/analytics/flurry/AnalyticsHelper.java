/*
 * Static helper that records app analytics. init sets up the Flurry agent from the manifest's
 * flurryApiKey meta-data and keeps the context. The log methods copy their arguments into string
 * maps and send them to EventTracker under fixed event names. Every logging method except logEvent
 * does nothing until setEnabled(true), and all of them pass the context saved by init, so init
 * should run first. fetchMcc fills the shared mcc field from the SIM operator or, failing that,
 * from a server lookup started through a main-looper handler. logActiveUser keeps a last-login
 * timestamp in shared preferences and uses daysBetween to report returns after a gap of three or
 * more days.
 */
package com.tencent.analytics.flurry;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.tencent.analytics.flurry.tracker.EventTracker;
import com.tencent.server.ServerConfig;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsHelper{
    private static Context appContext = null;
    /**
     * Checked by fetchMcc and by the log wrappers. It is false by default, so nothing is logged or
     * fetched until setEnabled(true) is called.
     */
    private static Boolean enabled = false;
    public static boolean initialized = false;
    /**
     * Holds the operator code from the SIM, or the value returned by the server lookup. It stays
     * empty until one of them succeeds.
     */
    public static String mcc ="";
    /**
     * Set only when mcc came from the SIM operator; the server lookup path leaves it unchanged.
     */
    public static boolean mccReady = false;
    /**
     * Handler bound to the main looper. Message what=1 starts the server lookup of mcc, and other
     * message codes are ignored.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg){
            switch(msg.what){
                case 1:
                    // 获取目标网页
                    new Thread(){
                        @Override
                        public void run(){
                            // The request runs on its own thread so the network call does not
                            // block the main looper. The URL comes from ServerConfig and the
                            // second argument is an empty string.
                            String response= EventTracker.request(ServerConfig.getInstance().getMccUrl(),"");
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Only a response whose status field equals 1 replaces mcc with
                                // its data field. Any other status, or a JSON parse failure,
                                // leaves mcc as it was.
                                if(jsonObject.getInt("status") == 1){
                                    mcc = jsonObject.getString("data");
                                }
                                Log.i("Logger","ipmcc:"+mcc);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                    break;
            }
        }
    };
    public static void setEnabled(boolean enable){
        enabled = enable;
    }

    /**
     * Must run before the log methods, since they all pass the saved appContext to EventTracker.
     * GET_META_DATA is requested because the API key is read from the application's manifest
     * meta-data. If the package lookup fails, the exception is printed and the agent is not built.
     */
    public static void init(final Context context){
        try {
            appContext = context;
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String myApiKey = ai.metaData.getString("flurryApiKey");
            Log.i("FlurryHelper","flurryApiKey loaded");
            new FlurryAgent.Builder().withLogEnabled(true).withListener(new FlurryAgentListener() {
                @Override
                public void onSessionStarted() {
                    Log.i("FlurryHelper", "onSessionStarted");
                }
            }).build(context, myApiKey);
        }catch (PackageManager.NameNotFoundException e ){
            e.printStackTrace();
        }
    }

    /**
     * Prefers the SIM operator from TelephonyManager. When that is null or empty, it posts message
     * 1 to mainHandler, which resolves mcc asynchronously, so callers cannot rely on mcc being set
     * when this returns.
     */
    public static void fetchMcc(Context context){
        if(enabled){
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = tm.getSimOperator();
            if(operator != null && !"".equals(operator)){
                mcc = operator;
                Log.i("Logger","mcc:"+mcc);
                mccReady = true;
            }else{
                Message msg = new Message();
                msg.what = 1;
                mainHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Each wrapper from here on follows one pattern. When enabled, it copies its arguments into a
     * HashMap with fixed keys, converting ints with String.valueOf, and sends the map to the
     * EventTracker singleton under a fixed event name.
     */
    public static void logCharge(int goodsId,String price,String position){
        if(enabled) {
            HashMap<String, String> para = new HashMap<String, String>();
            para.put("charge_point", String.valueOf(goodsId));
            para.put("charge_price", price);
            para.put("position", position);
            EventTracker.getInstance().logEvent(appContext, "do_charge", para);
        }
    }

    public static void logChargeSuccess(int goodsId,String price,String position){
        if(enabled) {
            HashMap<String, String> para = new HashMap<String, String>();
            para.put("charge_point", String.valueOf(goodsId));
            para.put("charge_price", price);
            para.put("position", position);
            EventTracker.getInstance().logEvent(appContext, "charge_success", para);
        }
    }

    public static void logErrorAd(String adType,String adName){
        if(enabled) {
            HashMap<String, String> para = new HashMap<String, String>();
            para.put("ad_type", adType);
            para.put("ad_name", adName);
            EventTracker.getInstance().logEvent(appContext, "error_ad", para);
        }
    }

    /**
     * Also writes an error-level logcat line under the do_charge tag before sending, as the ad
     * wrappers below do under showAd.
     */
    public static void logChargeReport(String productId, int position, int level)
    {
        if(enabled) {
            HashMap<String, String> para = new HashMap<String, String>();
            para.put("product_id", productId);
            para.put("position", String.valueOf(position));
            para.put("level", String.valueOf(level));
            android.util.Log.e("do_charge", "charge_rep");
            EventTracker.getInstance().logEvent(appContext, "charge_rep_log", para);
        }
    }

    public static void logChargeSuccessDetail(String productId, int position, int level)
    {
        if(enabled) {
            HashMap<String, String> para = new HashMap<String, String>();
            para.put("product_id", productId);
            para.put("position", String.valueOf(position));
            para.put("level", String.valueOf(level));
            android.util.Log.e("do_charge", "charge_suc");
            EventTracker.getInstance().logEvent(appContext, "charge_success_log", para);
        }
    }

    public static void logShowAd(String adName, String adType, int position, int level)
    {
        if(enabled) {
            HashMap<String, String> para = new HashMap<String, String>();
            para.put("ad_name", adName);
            para.put("ad_type", adType);
            para.put("position", String.valueOf(position));
            para.put("level", String.valueOf(level));
            android.util.Log.e("showAd", "showAd");
            EventTracker.getInstance().logEvent(appContext, "show_ad_log", para);
        }
    }

    public static void logClickAd(String adName, String adType, int position, int level)
    {
        if(enabled) {
            HashMap<String, String> para = new HashMap<String, String>();
            para.put("ad_name", adName);
            para.put("ad_type", adType);
            para.put("position", String.valueOf(position));
            para.put("level", String.valueOf(level));
            android.util.Log.e("showAd", "clickAd");
            EventTracker.getInstance().logEvent(appContext, "click_ad_log", para);
        }
    }

    public static void logFailedAd(String adName, String adType)
    {
        if(enabled) {
            HashMap<String, String> para = new HashMap<String, String>();
            para.put("ad_name", adName);
            para.put("ad_type", adType);
            android.util.Log.e("showAd", "failAd");
            EventTracker.getInstance().logEvent(appContext, "failed_ad_log", para);
        }
    }

    public static void logLevel(String carName,int level,int container,int point)
    {
        if(enabled) {
            HashMap<String, String> para = new HashMap<String, String>();
            para.put("car", carName);
            para.put("point", String.valueOf(level));
            para.put("n2o", String.valueOf(container));
            para.put("level", String.valueOf(point));
            EventTracker.getInstance().logEvent(appContext, "level_log", para);
        }
    }

    public static void logGetGoods(String name,int price,int position,int level)
    {
        if(enabled) {
            HashMap<String, String> para = new HashMap<String, String>();
            para.put("name", name);
            para.put("amount", String.valueOf(price));
            para.put("position", String.valueOf(position));
            para.put("level", String.valueOf(level));
            EventTracker.getInstance().logEvent(appContext, "get_goods_log", para);
        }
    }

    public static void logConsumeGoods(String name,int price,int position,int level)
    {
        if(enabled) {
            HashMap<String, String> para = new HashMap<String, String>();
            para.put("name", name);
            para.put("amount", String.valueOf(price));
            para.put("position", String.valueOf(position));
            para.put("level", String.valueOf(level));
            EventTracker.getInstance().logEvent(appContext, "consume_goods_log", para);
        }
    }

    public static void logButton(String buttonName,int level)
    {
        if(enabled) {
            HashMap<String, String> para = new HashMap<String, String>();
            para.put("name", buttonName);
            para.put("position", String.valueOf(level));
            EventTracker.getInstance().logEvent(appContext, "button_log", para);
        }
    }

    /**
     * Called by logActiveUser with the gap in calendar days, and can also be called directly with
     * any count.
     */
    public static void logReflow(int days)
    {
        if(enabled) {
            HashMap<String, String> para = new HashMap<String, String>();
            para.put("day",String.valueOf(days));
            EventTracker.getInstance().logEvent(appContext, "reflow_log", para);
        }
    }

    public static void logUser(String car, int level)
    {
        if(enabled) {
            HashMap<String, String> para = new HashMap<String, String>();
            para.put("car",car);
            para.put("user_level",String.valueOf(level));
            EventTracker.getInstance().logEvent(appContext, "user_log", para);
        }
    }

    /**
     * Compares the stored timestamp with now in calendar days; a stored value of 0 means no
     * earlier visit and skips the check. Example: a last visit on day 10 and now day 14 of the
     * same year give 4, so logReflow(4) fires, while a gap of 2 logs nothing. The timestamp is
     * overwritten on every enabled call, so the gap is measured from the previous call.
     */
    public static void logActiveUser() {
        if (enabled) {
            Log.e("Logger", "activeUser");
            SharedPreferences flurrysp = appContext.getSharedPreferences("flurry_files", Context.MODE_PRIVATE);
            long lastLoginTime = flurrysp.getLong("flurry_login_time", 0);
            if (lastLoginTime > 0) {
                int days = daysBetween(new Date(lastLoginTime), new Date());
                if (days >= 3) {
                    logReflow(days);
                }
            }
            // commit writes synchronously, so the new time is stored before the method returns.
            flurrysp.edit().putLong("flurry_login_time", System.currentTimeMillis()).commit();
        }
    }
    /**
     * Shares the user_log event name with logUser but sends only a car_id key.
     */
    public static void logUserId(String id){
        if(enabled) {
            HashMap<String, String> para = new HashMap<String, String>();
            para.put("car_id",id);
            EventTracker.getInstance().logEvent(appContext, "user_log", para);
        }
    }

    public static void logConsume(String carId,int position,int level)
    {
        if(enabled) {
            HashMap<String, String> para = new HashMap<String, String>();
            para.put("car_id", carId);
            para.put("position", String.valueOf(position));
            para.put("level", String.valueOf(level));
            Log.e("Logger","consume_log");
            EventTracker.getInstance().logEvent(appContext, "consume_log", para);
        }
    }

    public static void logControl(int level,String proportionGravity,String proportionGesture)
    {
        if(enabled) {
            HashMap<String, String> para = new HashMap<String, String>();
            para.put("level", String.valueOf(level));
            para.put("gravite_percent", proportionGravity);
            para.put("gesture_percent", proportionGesture);
            EventTracker.getInstance().logEvent(appContext, "control_log", para);
        }
    }

    /**
     * Generic entry point that does not check enabled, unlike the other log methods. A null map is
     * replaced by an empty one, so EventTracker always receives a map.
     */
    public static void logEvent(String eventName, Map<String, String> para) {
        if (para == null) {
            para = new HashMap<String, String>();
        }
        EventTracker.getInstance().logEvent(appContext, eventName, para);
    }

    /**
     * Counts calendar-day boundaries between the two dates in the default time zone, ignoring time
     * of day. The result is negative when date2 falls before date1.
     */
    public static int daysBetween(Date date1, Date date2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(date1);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(date2);

        int count = 0;
        int day1 = c1.get(Calendar.DAY_OF_YEAR);
        int day2 = c2.get(Calendar.DAY_OF_YEAR);
        int year1 = c1.get(Calendar.YEAR);
        int year2 = c2.get(Calendar.YEAR);

        // Across years, add the length of each year from year1 up to year2 - 1, then correct by
        // the day-of-year difference. A year has 366 days when it is divisible by 4 but not 100,
        // or divisible by 400. Example: date1 on day 365 of a 365-day year and date2 on day 2 of
        // the next year give 365 + (2 - 365) = 2.
        if (year1 != year2) {//不同年
            int timeDistance = 0;
            // 闰年
            for (int i = year1; i < year2; i++) {
                if (i % 4 == 0 && i % 100 != 0 || i % 400 == 0)
                    timeDistance += 366;
                else {
                    timeDistance += 365;
                }
            }
            // Runs only when year2 is earlier and subtracts the year lengths instead. Swapping the
            // dates in the example above gives -365 + (365 - 2) = -2.
            for (int i = year2; i < year1; i++) {
                timeDistance -= (i % 4 == 0 && i % 100 != 0 || i % 400 == 0) ? 366 : 365;
            }
            count = timeDistance + (day2 - day1);
        } else {//同年
            count = day2 - day1;
        }
        return count;
    }
}
