/*
 * Records app analytics events through one AppEventsLogger kept in static fields, so every method
 * is static and all of them share one Context, one logger and a few in-memory counters and flags.
 * init stores the Context; 500 ms later the main-looper handler runs the start-up sequence: start
 * count, active-user day, login day and consecutive-login streak. The last three keep their
 * progress in SharedPreferences so that each of their day events fires at most once per install.
 * The ad show, click, init, charge and custom methods build a Bundle of string parameters and log
 * one or two events, and most of them do nothing when enabled is false. Any call that reaches the
 * context needs init to have run first.
 */
package com.tencent.stats.facebook;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.tencent.ad.AdManager;
import com.tencent.ads.Logger;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class FacebookStats {
    /**
     * Set only by init; logger creation, preference access and the memory lookup all go through
     * it, so those paths find null if init has not run.
     */
    private static Context context = null;
    /**
     * Master switch read by most log methods; it starts true and nothing in this class assigns it.
     */
    private static Boolean enabled = Boolean.valueOf(true);
    /**
     * Created on first use by whichever method needs it. logFirstFullShow and logFirstVideoShow
     * never create it and rely on their callers having done so.
     */
    private static AppEventsLogger logger = null;
    /**
     * In-memory only, so the first-show events fire once per process start, not once per install.
     */
    private static boolean firstFullShown = false;
    private static boolean firstVideoShown = false;

    /**
     * Per-process show tallies under the keys "full" and "video". logNativeAdShow also counts
     * under "full", so native and interstitial shows share one numbering.
     */
    private static HashMap<String, Integer> showCounts = new HashMap<>();

    /**
     * Holds the last value read for the persisted continuous-login flag; only logContinuousLogin
     * reads or writes it.
     */
    private static boolean loginContinueDone = false;

    /**
     * Bound to the main looper, so the start-up events run on the UI thread whichever thread posts
     * the message.
     */
    private static Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 10001 is the only message handled. The four calls are independent: each one uses
                // its own preferences file.
                case 10001:
                    Logger.logDebug("fb\u7edf\u8ba1\u521d\u59cb\u5316");
                    FacebookStats.logStartInit();
                    FacebookStats.logActiveUser();
                    FacebookStats.logLogin();
                    FacebookStats.logContinuousLogin();
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Ad names whose first init success has already been logged in this process; only the presence
     * of a key is checked.
     */
    private static HashMap<String, Boolean> fullInitDone = new HashMap<>();
    private static HashMap<String, Boolean> videoInitDone = new HashMap<>();
    /**
     * Last encrypted device ID sent with charge_type events; a failed encryption leaves the
     * previous value in place.
     */
    private static String userId = "";
    /**
     * These two flags make each init-memory event fire at most once per process.
     */
    private static boolean fullMemoryLogged = false;
    private static boolean videoMemoryLogged = false;
    /**
     * Counters reported together by logButtonAndVideoTimes; they are never persisted and restart
     * at zero with the process.
     */
    private static int videoPositionTimes = 0;
    private static int videoShowTimes = 0;

    /**
     * The argument is cast to Activity, so a non-Activity Context throws ClassCastException. The
     * background thread only posts a delayed message, and the start-up work comes back to the main
     * thread through handler after 500 ms.
     */
    public static void init(Context activity) {
        context = activity;
        ((Activity) activity).runOnUiThread(new Runnable() {
            public void run() {
                new Thread() {
                    public void run() {
                        FacebookStats.handler.sendEmptyMessageDelayed(10001, 500);
                    }
                }.start();
            }
        });
    }

    /**
     * Uses the shared event name click_log and tells itself apart through the type parameter, like
     * the charge methods do with charge_log.
     */
    public static void logVideoButtonClick(String position) {
        if (enabled.booleanValue()) {
            Logger.logInfo("click_video_button --> position=" + position);
            if (logger == null) {
                logger = AppEventsLogger.newLogger(context);
            }
            Bundle m = new Bundle();
            m.putString("position", position);
            m.putString("type", "click_video_button");
            logger.logEvent("click_log", m);
        }
    }

    /**
     * type appears only in the debug line and is not sent with the event.
     */
    public static void logVideoAdClick(String position, String type, String ad_name) {
        if (enabled.booleanValue()) {
            Logger.logInfo("click_video_ad --> position=" + position + ",adType=" + type + ",adName=" + ad_name);
            if (logger == null) {
                logger = AppEventsLogger.newLogger(context);
            }
            Bundle m = new Bundle();
            m.putString("ad_name", ad_name);
            m.putString("position", position);
            logger.logEvent("click_video_ad", m);
        }
    }

    /**
     * As with the video ad click, type goes only to the debug line.
     */
    public static void logFullAdClick(String position, String type, String ad_name) {
        if (enabled.booleanValue()) {
            Logger.logInfo("click_full_ad --> position=" + position + ",adType=" + type + ",adName=" + ad_name);
            if (logger == null) {
                logger = AppEventsLogger.newLogger(context);
            }
            Bundle m = new Bundle();
            m.putString("ad_name", ad_name);
            m.putString("position", position);
            logger.logEvent("click_full_ad", m);
        }
    }

    public static void logNativeAdClick(String position, String ad_name) {
        if (enabled.booleanValue()) {
            Logger.logInfo("click_native_ad --> position=" + position + ",adName=" + ad_name);
            if (logger == null) {
                logger = AppEventsLogger.newLogger(context);
            }
            Bundle m = new Bundle();
            m.putString("ad_name", ad_name);
            m.putString("position", position);
            logger.logEvent("click_native_ad", m);
        }
    }

    /**
     * Shares the event name charge_log with logChargeSuccess and logChargeType; type separates the
     * attempt from the success.
     */
    public static void logCharge(int chargePoint, String price, String position) {
        if (enabled.booleanValue()) {
            Logger.logInfo("do_charge --> chargePoint=" + chargePoint + ",price=" + price + ",position=" + position);
            if (logger == null) {
                logger = AppEventsLogger.newLogger(context);
            }
            Bundle m = new Bundle();
            m.putString("charge_point", String.valueOf(chargePoint));
            m.putString("charge_price", price);
            m.putString("position", position);
            m.putString("type", "do_charge");
            logger.logEvent("charge_log", m);
        }
    }

    /**
     * Same parameters as logCharge, with type charge_success.
     */
    public static void logChargeSuccess(int chargePoint, String price, String position) {
        if (enabled.booleanValue()) {
            Logger.logInfo("charge_success --> chargePoint=" + chargePoint + ",price=" + price + ",position=" + position);
            if (logger == null) {
                logger = AppEventsLogger.newLogger(context);
            }
            Bundle m = new Bundle();
            m.putString("charge_point", String.valueOf(chargePoint));
            m.putString("charge_price", price);
            m.putString("position", position);
            m.putString("type", "charge_success");
            logger.logEvent("charge_log", m);
        }
    }

    /**
     * On the first call in a process it also logs the first-show and memory events, so that call
     * sends four events and later calls send two. The same bundle goes to a general event and a
     * position-specific one: position 3 yields show_full_ad and show_full_ad_3.
     */
    public static void logFullAdShow(String adName, int position) {
        if (enabled.booleanValue()) {
            Logger.logDebug("FbSdk\u5c55\u793a\u63d2\u5c4f");
            if (logger == null) {
                logger = AppEventsLogger.newLogger(context);
            }
            // Both callees catch their own exceptions, so the flag is always set once this branch
            // runs.
            if (!firstFullShown) {
                logFirstFullShow(adName, position);
                logFirstFullMemory();
                firstFullShown = true;
            }
            Bundle m = new Bundle();
            m.putString("ad_name", adName);
            m.putString("position", String.valueOf(position));
            // incrementShowCount returns the count before the increment, so adding 1 makes times
            // 1-based: the first show sends 1 and the second sends 2.
            m.putString("times", String.valueOf(incrementShowCount("full") + 1));
            // level is added only when AdManager.adTag is not -1.
            if (AdManager.adTag != -1) {
                m.putString("level", String.valueOf(AdManager.adTag));
            }
            logger.logEvent("show_full_ad", m);
            logger.logEvent("show_full_ad_" + position, m);
        }
    }

    /**
     * Counts under the "full" key, so a native show after two interstitial shows reports times=3.
     */
    public static void logNativeAdShow(String adName, int position) {
        if (enabled.booleanValue()) {
            Logger.logDebug("show native");
            if (logger == null) {
                logger = AppEventsLogger.newLogger(context);
            }
            Bundle m = new Bundle();
            m.putString("ad_name", adName);
            m.putString("position", String.valueOf(position));
            m.putString("times", String.valueOf(incrementShowCount("full") + 1));
            if (AdManager.adTag != -1) {
                m.putString("level", String.valueOf(AdManager.adTag));
            }
            logger.logEvent("show_native_ad", m);
        }
    }

    /**
     * Uses logger without creating it. A null logger raises NullPointerException, the catch prints
     * it and no event is sent; logFullAdShow creates the logger before calling here.
     */
    public static void logFirstFullShow(String adName, int position) {
        try {
            Logger.logDebug("firstShowFullLog  adName = " + adName + " position = " + position);
            if (enabled.booleanValue()) {
                Bundle bl = new Bundle();
                bl.putString("position", String.valueOf(position));
                bl.putString("ad_name", adName);
                if (AdManager.adTag != -1) {
                    bl.putString("level", String.valueOf(AdManager.adTag));
                }
                logger.logEvent("first_show_full_log", bl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same null-logger behaviour as logFirstFullShow. The event name has a capital V, so reports
     * must match that case.
     */
    public static void logFirstVideoShow(String adName, int position) {
        try {
            Logger.logDebug("firstShowVideoLog  adName = " + adName + " position = " + position);
            if (enabled.booleanValue()) {
                Bundle bl = new Bundle();
                bl.putString("position", String.valueOf(position));
                bl.putString("ad_name", adName);
                if (AdManager.adTag != -1) {
                    bl.putString("level", String.valueOf(AdManager.adTag));
                }
                logger.logEvent("first_show_Video_log", bl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The debug line is written before the enabled check. Each call also calls
     * incrementVideoShowTimes, which logs button_and_video_times. A normal show therefore sends
     * three events and the first show in a process sends five.
     */
    public static void logVideoAdShow(String adName, int position) {
        Logger.logDebug("FbSdk\u5c55\u793a\u89c6\u9891");
        if (enabled.booleanValue()) {
            if (logger == null) {
                logger = AppEventsLogger.newLogger(context);
            }
            if (!firstVideoShown) {
                logFirstVideoShow(adName, position);
                logFirstVideoMemory();
                firstVideoShown = true;
            }
            Bundle m = new Bundle();
            m.putString("ad_name", adName);
            m.putString("position", String.valueOf(position));
            m.putString("times", String.valueOf(incrementShowCount("video") + 1));
            if (AdManager.adTag != -1) {
                m.putString("level", String.valueOf(AdManager.adTag));
            }
            logger.logEvent("show_video_ad", m);
            logger.logEvent("show_video_ad_" + position, m);
            incrementVideoShowTimes();
        }
    }

    /**
     * A missing key starts at 0. The first call for a key stores 1 and returns 0, and the second
     * stores 2 and returns 1.
     */
    private static int incrementShowCount(String key) {
        int count = 0;
        if (showCounts.containsKey(key)) {
            count = showCounts.get(key).intValue();
        }
        showCounts.put(key, Integer.valueOf(count + 1));
        return count;
    }

    /**
     * Unlike the full and video shows, banner shows carry no times counter and no first-show
     * event.
     */
    public static void logBannerShow(String adName, int position) {
        Logger.logDebug("FbSdk\u5c55\u793aBanner");
        if (enabled.booleanValue()) {
            if (logger == null) {
                logger = AppEventsLogger.newLogger(context);
            }
            Bundle m = new Bundle();
            m.putString("ad_name", adName);
            m.putString("position", String.valueOf(position));
            if (AdManager.adTag != -1) {
                m.putString("level", String.valueOf(AdManager.adTag));
            }
            logger.logEvent("show_banner_ad", m);
        }
    }

    /**
     * The very first call only records first and last login time and logs nothing. After that it
     * acts only from 1 to 6 calendar days after the first login, and at most once per calendar
     * day. Each qualifying day raises login_day_key and logs login_Nday, so N counts the days on
     * which the app was opened, not days since the first launch. Example: first launch on day D,
     * opened again on D+1 gives login_1day; skipping to D+3 gives login_2day. From the seventh day
     * on, nothing is logged.
     */
    public static void logLogin() {
        if (enabled.booleanValue()) {
            Logger.logInfo("loginTimes");
            if (logger == null) {
                logger = AppEventsLogger.newLogger(context);
            }
            SharedPreferences user_mgr = context.getSharedPreferences("user_login_files", Context.MODE_PRIVATE);
            long user_first_login_time = user_mgr.getLong("user_first_login_time", 0);
            long now = System.currentTimeMillis();
            if (user_first_login_time == 0) {
                user_mgr.edit().putLong("user_first_login_time", now).commit();
                user_mgr.edit().putLong("user_last_login_time", now).commit();
                return;
            }
            long user_first_login_time2 = user_mgr.getLong("user_first_login_time", 0);
            int userLoginScaleDay = daysBetween(new Date(user_first_login_time2), new Date());
            Date d = new Date();
            // The last-login time is updated only inside this window, so starts after day 6 leave
            // all stored values unchanged.
            if (userLoginScaleDay > 0 && userLoginScaleDay <= 6) {
                long user_last_login_time = user_mgr.getLong("user_last_login_time", 0);
                // Requiring at least one calendar day since the last counted login stops a second
                // start on the same day from raising the counter.
                if (daysBetween(new Date(user_last_login_time), d) > 0) {
                    int user_login_day_key = user_mgr.getInt("login_day_key", 0);
                    user_mgr.edit().putLong("user_last_login_time", System.currentTimeMillis()).commit();
                    int user_login_day_key2 = user_login_day_key + 1;
                    user_mgr.edit().putInt("login_day_key", user_login_day_key2).commit();
                    String key_times = "login_" + user_login_day_key2 + "day";
                    // The stored flag keeps a given login_Nday event from being sent twice.
                    if (!user_mgr.getBoolean(key_times, false)) {
                        Bundle m = new Bundle();
                        m.putString("type", key_times);
                        logger.logEvent("login_log", m);
                        user_mgr.edit().putBoolean(key_times, true).commit();
                    }
                }
            }
        }
    }

    /**
     * Tracks a run of consecutive calendar days. The first call stores the time and returns. A gap
     * of exactly one day raises the streak and moves the stored time. When the streak reaches 2,
     * which is the third day in a row, it logs logincontinue_3day once and sets sendsuc. Example:
     * opens on days 1, 2, 3 give streak 0, 1, 2 and the event on day 3; opens on days 1, 2, 4
     * reset the streak to 0 on day 4.
     */
    public static void logContinuousLogin() {
        if (enabled.booleanValue()) {
            Logger.logInfo("loginThreeTimes");
            if (logger == null) {
                logger = AppEventsLogger.newLogger(context);
            }
            SharedPreferences user_mgr = context.getSharedPreferences("user_logincontinue_files", Context.MODE_PRIVATE);
            long lastLoginTime = user_mgr.getLong("user_last_logincontinue_time", 0);
            long now = System.currentTimeMillis();
            if (lastLoginTime == 0) {
                Logger.logDebug("1\u5929facebook");
                user_mgr.edit().putLong("user_last_logincontinue_time", now).commit();
                return;
            }
            Date d = new Date();
            // Both checks use the same d, so they compare the same pair of dates.
            if (daysBetween(new Date(lastLoginTime), d) != 1) {
                // Same-day calls change nothing. Other gaps, including a date earlier than the
                // stored one, reset the streak only while sendsuc is false. After sendsuc is set,
                // a gap leaves both the streak and the stored time as they are.
                if (daysBetween(new Date(lastLoginTime), d) != 0 && !user_mgr.getBoolean("sendsuc", false)) {
                    Logger.logDebug("1\u5929facebook");
                    user_mgr.edit().putInt("logincontinue_day_key", 0).commit();
                    user_mgr.edit().putLong("user_last_logincontinue_time", System.currentTimeMillis()).commit();
                    return;
                }
                return;
            }
            int user_login_day_key = user_mgr.getInt("logincontinue_day_key", 0);
            user_mgr.edit().putLong("user_last_logincontinue_time", System.currentTimeMillis()).commit();
            int user_login_day_key2 = user_login_day_key + 1;
            user_mgr.edit().putInt("logincontinue_day_key", user_login_day_key2).commit();
            // The two ints are added before the string is joined, so a streak of 2 prints 3.
            Logger.logDebug(user_login_day_key2 + 1 + "\u5929facebook");
            if (user_login_day_key2 == 2) {
                String key_times = "logincontinue_" + (user_login_day_key2 + 1) + "day";
                loginContinueDone = user_mgr.getBoolean(key_times, false);
                if (!loginContinueDone) {
                    Bundle m = new Bundle();
                    m.putString("type", key_times);
                    logger.logEvent("logincontinue_log", m);
                    user_mgr.edit().putBoolean(key_times, true).commit();
                    user_mgr.edit().putBoolean("sendsuc", true).commit();
                    // This increment only changes the number in the next debug line; the stored
                    // streak stays at 2.
                    user_login_day_key2++;
                    Logger.logDebug(user_login_day_key2 + "\u5929isloginThreeTimesfacebook");
                }
            }
        }
    }

    /**
     * The first call stores the first-seen time and logs nothing. Later calls 1 to 6 calendar days
     * after it log dayN+1 once each: two days after gives day3. Any call after more than 6 days
     * logs day7+ once. Calls on the first day log nothing.
     */
    public static void logActiveUser() {
        if (enabled.booleanValue()) {
            Logger.logInfo("activeUserfacebook");
            if (logger == null) {
                logger = AppEventsLogger.newLogger(context);
            }
            SharedPreferences user_mgr = context.getSharedPreferences("facebook_file", Context.MODE_PRIVATE);
            long user_first_login_time = user_mgr.getLong("facebook_login_time", 0);
            if (user_first_login_time == 0) {
                user_mgr.edit().putLong("facebook_login_time", System.currentTimeMillis()).commit();
                return;
            }
            Bundle m = new Bundle();
            int userLoginScaleDay = daysBetween(new Date(user_first_login_time), new Date());
            if (userLoginScaleDay > 0 && userLoginScaleDay <= 6) {
                String key_times = "day" + (userLoginScaleDay + 1);
                if (!user_mgr.getBoolean(key_times, false)) {
                    m.putString("type", key_times);
                    logger.logEvent("active_user", m);
                    user_mgr.edit().putBoolean(key_times, true).commit();
                }
            } else if (userLoginScaleDay > 6 && !user_mgr.getBoolean("day7+", false)) {
                m.putString("type", "day7+");
                logger.logEvent("active_user", m);
                user_mgr.edit().putBoolean("day7+", true).commit();
            }
        }
    }

    // Calendar days from the first date to the second, adding (or, back in time, subtracting) whole years (leap years counted) when the years differ
    public static int daysBetween(Date from, Date to) {
        // Calendar.getInstance uses the default time zone and locale, so days split at local
        // midnight and the time of day is ignored: 23:59 to 00:01 the next morning counts as 1.
        Calendar cal = Calendar.getInstance();
        cal.setTime(from);
        Calendar cals = Calendar.getInstance();
        cals.setTime(to);
        int sday = cal.get(Calendar.DAY_OF_YEAR);
        int eday = cals.get(Calendar.DAY_OF_YEAR);
        int syear = cal.get(Calendar.YEAR);
        int eyear = cals.get(Calendar.YEAR);
        if (syear != eyear) {
            int day = 0;
            for (int i = syear; i < eyear; i++) {
                // This condition is true for common years. A year divisible by 4 but not by 100,
                // or any year divisible by 400, adds 366. Only one of the two loops runs,
                // depending on which year is larger. Example: day 365 of a common year N to day 1
                // of N+1 gives 1 - 365 + 365 = 1.
                if ((i % 4 != 0 || i % 100 == 0) && i % 400 != 0) {
                    day = day + 365;
                } else {
                    day += 366;
                }
            }
            for (int i = eyear; i < syear; i++) {
                day -= ((i % 4 != 0 || i % 100 == 0) && i % 400 != 0) ? 365 : 366;
            }
            return (eday - sday) + day;
        }
        return eday - sday;
    }

    /**
     * Runs whether or not enabled is set. The persisted start count is raised before logging, so
     * the first launch sends start_init_1_times, with no parameters, next to start_init carrying
     * the memory bucket.
     */
    public static void logStartInit() {
        Logger.logInfo("startInit");
        if (logger == null) {
            logger = AppEventsLogger.newLogger(context);
        }
        Bundle m = new Bundle();
        m.putString("avail_memory", getAvailMemory());
        SharedPreferences sp = context.getSharedPreferences("facebook_user_start_times_file", Context.MODE_PRIVATE);
        int startCount = sp.getInt("user_start_times", 0) + 1;
        sp.edit().putInt("user_start_times", startCount).commit();
        logger.logEvent("start_init", m);
        logger.logEvent("start_init_" + startCount + "_times");
    }

    /**
     * The first success for each ad name in a process also sends <adName>_init_full_ad_success.
     * Every call sends init_full_ad_success with the caller's attempt count in times.
     */
    public static void logFullAdInitSuccess(String adName, int times) {
        Logger.logDebug("init_full_ad_success");
        if (enabled.booleanValue()) {
            if (logger == null) {
                logger = AppEventsLogger.newLogger(context);
            }
            logFullAdInitOnce(adName);
            Bundle m = new Bundle();
            m.putString("ad_name", adName);
            m.putString("times", String.valueOf(times));
            logger.logEvent("init_full_ad_success", m);
        }
    }

    /**
     * Needs a non-null logger, which its only caller creates first.
     */
    private static void logFullAdInitOnce(String adName) {
        if (!fullInitDone.containsKey(adName)) {
            Logger.logDebug(adName + "_init_full_ad_success");
            fullInitDone.put(adName, true);
            Bundle m = new Bundle();
            logger.logEvent(adName + "_init_full_ad_success", m);
        }
    }

    /**
     * Same pattern as logFullAdInitOnce, with its own map; it is only called from
     * logVideoInitSuccess after the logger exists.
     */
    private static void logVideoAdInitOnce(String adName) {
        if (!videoInitDone.containsKey(adName)) {
            Logger.logDebug(adName + "_init_video_ad_success");
            videoInitDone.put(adName, true);
            Bundle m = new Bundle();
            logger.logEvent(adName + "_init_video_ad_success", m);
        }
    }

    /**
     * Only the ad-name-prefixed event is logged; unlike success, there is no shared init-failed
     * event.
     */
    public static void logFullAdInitFailed(String adName, String error_code, int times) {
        Logger.logDebug("init_full_failed");
        if (enabled.booleanValue()) {
            Logger.logDebug("\u63d2\u5c4f\u521d\u59cb\u5316\u5931\u8d25");
            if (logger == null) {
                logger = AppEventsLogger.newLogger(context);
            }
            Bundle m = new Bundle();
            m.putString("error_code", error_code);
            m.putString("times", String.valueOf(times));
            logger.logEvent(adName + "_init_full_ad_failed", m);
        }
    }

    /**
     * Same shape as logFullAdInitFailed, with the native event suffix.
     */
    public static void logNativeAdInitFailed(String adName, String error_code, int times) {
        Logger.logDebug("init_native_failed");
        if (enabled.booleanValue()) {
            Logger.logDebug("\u63d2\u5c4f\u521d\u59cb\u5316\u5931\u8d25");
            if (logger == null) {
                logger = AppEventsLogger.newLogger(context);
            }
            Bundle m = new Bundle();
            m.putString("error_code", error_code);
            m.putString("times", String.valueOf(times));
            logger.logEvent(adName + "_init_native_ad_failed", m);
        }
    }

    /**
     * Reads the device's ANDROID_ID and sends its encrypted form as u_id. Any exception from
     * encryption, including a null ID failing in getBytes, is printed and the previous userId is
     * sent.
     */
    public static void logChargeType(String charge_type, String charge_id, int position, int level) {
        if (enabled.booleanValue()) {
            Log.i("Logger", "chargetype");
            if (logger == null) {
                logger = AppEventsLogger.newLogger(context);
            }
            Bundle m = new Bundle();
            m.putString("charge_type", charge_type);
            m.putString("charge_id", charge_id);
            m.putString("position", String.valueOf(position));
            m.putString("level", String.valueOf(level));
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            try {
                userId = encryptUserId(androidId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            m.putString("u_id", userId);
            logger.logEvent("charge_log", m);
        }
    }

    /**
     * getBytes uses the platform default charset.
     */
    public static String encryptUserId(String encryptString) throws Exception {
        return desEncrypt("CHANGEME", encryptString.getBytes());
    }

    /**
     * The key's bytes serve as both the DES key and the CBC IV. DESKeySpec needs at least 8 bytes
     * and the CBC IV must be exactly 8, so the key must encode to exactly 8 bytes or init throws.
     * Mode 1 is Cipher.ENCRYPT_MODE. Base64 flag 0 is DEFAULT, which wraps long output and ends
     * the text with a line break. Any failure is rethrown wrapped in a plain Exception.
     */
    public static String desEncrypt(String key, byte[] encryptBytes) throws Exception {
        try {
            DESKeySpec deskey = new DESKeySpec(key.getBytes());
            SecretKey generateSecret = SecretKeyFactory.getInstance("DES").generateSecret(deskey);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(1, generateSecret, new IvParameterSpec(key.getBytes()));
            return new String(Base64.encode(cipher.doFinal(encryptBytes), 0));
        } catch (Exception ex) {
            throw new Exception(ex);
        }
    }

    /**
     * Mirrors logFullAdInitSuccess with the video map and event names.
     */
    public static void logVideoInitSuccess(String adName, int times) {
        Logger.logDebug("init_video_success " + adName);
        if (enabled.booleanValue()) {
            if (logger == null) {
                logger = AppEventsLogger.newLogger(context);
            }
            logVideoAdInitOnce(adName);
            Bundle m = new Bundle();
            m.putString("ad_name", adName);
            m.putString("times", String.valueOf(times));
            logger.logEvent("init_video_ad_success", m);
        }
    }

    /**
     * A null map logs the event with no parameters; otherwise each entry is copied as a string
     * parameter.
     */
    public static void logCustomEvent(String eventName, Map<String, String> map) {
        if (enabled.booleanValue()) {
            if (logger == null) {
                logger = AppEventsLogger.newLogger(context);
            }
            if (map == null) {
                Bundle bl = new Bundle();
                logger.logEvent(eventName, bl);
                return;
            }
            Bundle bl2 = new Bundle();
            for (String key : map.keySet()) {
                bl2.putString(key, map.get(key));
            }
            logger.logEvent(eventName, bl2);
        }
    }

    public static void logVideoInitFailed(String adName, String error_code, int times) {
        Logger.logDebug("init_video_failed");
        if (enabled.booleanValue()) {
            Logger.logDebug("initVideo");
            if (logger == null) {
                logger = AppEventsLogger.newLogger(context);
            }
            Bundle m = new Bundle();
            m.putString("error_code", error_code);
            m.putString("times", String.valueOf(times));
            logger.logEvent(adName + "_init_video_ad_failed", m);
        }
    }

    /**
     * Parameterless event; any exception, such as a null context, is printed rather than thrown.
     */
    public static void logAdConfigSuccess() {
        try {
            Logger.logDebug("AdConfig_Success");
            if (enabled.booleanValue()) {
                if (logger == null) {
                    logger = AppEventsLogger.newLogger(context);
                }
                Bundle m = new Bundle();
                logger.logEvent("AdConfig_Success", m);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as logAdConfigSuccess, with the failure event name.
     */
    public static void logAdConfigFail() {
        try {
            Logger.logDebug("AdConfig_Fail");
            if (enabled.booleanValue()) {
                if (logger == null) {
                    logger = AppEventsLogger.newLogger(context);
                }
                Bundle m = new Bundle();
                logger.logEvent("AdConfig_Fail", m);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The boolean is sent as YES or NO in is_install.
     */
    public static void logInstallFacebook(boolean isinstall) {
        try {
            Logger.logDebug("isInstallFacebook " + isinstall);
            if (enabled.booleanValue()) {
                if (logger == null) {
                    logger = AppEventsLogger.newLogger(context);
                }
                Bundle m = new Bundle();
                if (isinstall) {
                    m.putString("is_install", "YES");
                } else {
                    m.putString("is_install", "NO");
                }
                logger.logEvent("is_install_facebook", m);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag is set before the enabled check and the try, so a disabled or failing attempt still
     * uses up the one send allowed per process.
     */
    public static void logFullMemory() {
        if (!fullMemoryLogged) {
            fullMemoryLogged = true;
            try {
                Logger.logDebug("init_full_memory");
                if (enabled.booleanValue()) {
                    if (logger == null) {
                        logger = AppEventsLogger.newLogger(context);
                    }
                    Bundle m = new Bundle();
                    m.putString("avail_memory", getAvailMemory());
                    logger.logEvent("init_full_memory", m);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same once-per-process rule as logFullMemory, with its own flag.
     */
    public static void logVideoMemory() {
        if (!videoMemoryLogged) {
            videoMemoryLogged = true;
            try {
                Logger.logDebug("init_video_memory");
                if (enabled.booleanValue()) {
                    if (logger == null) {
                        logger = AppEventsLogger.newLogger(context);
                    }
                    Bundle m = new Bundle();
                    m.putString("avail_memory", getAvailMemory());
                    logger.logEvent("init_video_memory", m);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Has no guard of its own; it fires once per process only because logFullAdShow calls it
     * behind firstFullShown.
     */
    public static void logFirstFullMemory() {
        try {
            Logger.logDebug("first_show_full_memory");
            if (enabled.booleanValue()) {
                if (logger == null) {
                    logger = AppEventsLogger.newLogger(context);
                }
                Bundle m = new Bundle();
                m.putString("avail_memory", getAvailMemory());
                logger.logEvent("first_show_full_memory", m);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Once per process only through firstVideoShown in logVideoAdShow.
     */
    public static void logFirstVideoMemory() {
        try {
            Logger.logDebug("first_show_video_memory");
            if (enabled.booleanValue()) {
                if (logger == null) {
                    logger = AppEventsLogger.newLogger(context);
                }
                Bundle m = new Bundle();
                m.putString("avail_memory", getAvailMemory());
                logger.logEvent("first_show_video_memory", m);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a bucket, not the exact figure, or "unknown" if anything throws, for example when
     * init has not set the context.
     */
    public static String getAvailMemory() {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            // availMem / 1048576 is long division, so the value is already whole megabytes before
            // it becomes a double.
            double availableMegs = mi.availMem / 1048576;
            Logger.logDebug("availMemory-->" + availableMegs);
            // Rounds up to the next 250 MB step below 1000 MB and to the next 500 MB step above.
            // An exact step still moves up: 600 gives 750, 750 gives 1000, 999 gives 1000, and
            // 1200 gives 1500.
            return availableMegs < 1000.0d ? String.valueOf((((int) (availableMegs / 250.0d)) + 1) * 250) : String.valueOf((((int) (availableMegs / 500.0d)) + 1) * 500);
        } catch (Exception e) {
            e.printStackTrace();
            return "unknown";
        }
    }

    /**
     * Sends both in-process counters together; every video show triggers it through
     * incrementVideoShowTimes.
     */
    public static void logButtonAndVideoTimes() {
        try {
            Logger.logDebug("sendButonAndVideoTimes<-->(video_position_times=" + videoPositionTimes + ") (video_show_times=" + videoShowTimes + ")");
            if (enabled.booleanValue()) {
                if (logger == null) {
                    logger = AppEventsLogger.newLogger(context);
                }
                Bundle m = new Bundle();
                m.putString("video_position_times", String.valueOf(videoPositionTimes));
                m.putString("video_show_times", String.valueOf(videoShowTimes));
                logger.logEvent("button_and_video_times", m);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only counts; the value goes out the next time a video show calls logButtonAndVideoTimes.
     */
    public static void increaseVideoPositionTimes() {
        videoPositionTimes++;
    }

    /**
     * Counts first so that the event just sent already includes this show.
     */
    public static void incrementVideoShowTimes() {
        videoShowTimes++;
        logButtonAndVideoTimes();
    }

    /**
     * One parameter, position, sent as text; any exception is printed.
     */
    public static void logGamePosition(int position) {
        try {
            Logger.logDebug("\u8def\u8fc7\u4f4d\u7f6e\u70b9\uff1a" + position);
            if (enabled.booleanValue()) {
                if (logger == null) {
                    logger = AppEventsLogger.newLogger(context);
                }
                Bundle m = new Bundle();
                m.putString("position", String.valueOf(position));
                logger.logEvent("game_position_log", m);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
