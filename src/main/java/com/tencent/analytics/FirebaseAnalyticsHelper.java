/*
 * Sends app usage and ad-display events to Firebase Analytics and keeps the per-install counters
 * and once-only flags that decide which events are due, in several SharedPreferences files. One
 * instance is shared via getInstance; the constructor records the start time, decides the new-user
 * flag and checks that the Firebase classes exist. init must then run on an Activity: it creates
 * the analytics client and, 500 ms later, the main-looper handler runs the daily retention checks
 * and the launch counter. The ad-show methods add the new/old user type, elapsed-time bucket and
 * AdManager.adTag level to each event, and emit a first-show event once per process.
 */
package com.tencent.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tencent.ad.AdManager;
import com.tencent.ads.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FirebaseAnalyticsHelper {

    /**
     * Lazily created by getInstance and kept for the life of the process, so the once-per-process
     * flags below live as long as the process.
     */
    private static FirebaseAnalyticsHelper instance = null;

    /**
     * Assigned only inside init's runnable; until then it is null and every logging method skips
     * the Firebase call, so events sent before init are dropped, not queued.
     */
    private FirebaseAnalytics analytics;

    private Context context = null;

    /**
     * True when no first-use date was stored yet or the stored date equals today's yyyy-MM-dd
     * string, so a user counts as "new" for the whole first calendar day.
     */
    private boolean isNewUser = false;

    /**
     * Construction time in milliseconds; getTimeBucket measures elapsed seconds from here.
     */
    private long startTime = 0;

    private HashMap<String, Long> timestampMap = null;

    private HashMap<String, Boolean> flagMap = null;

    private boolean loginContinueSent = false;

    /**
     * Stays false unless the class probe in the constructor succeeds; every public logging method
     * checks it first.
     */
    private boolean firebaseAvailable;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message 10001 is posted only by init; it runs the active-user, login-day,
            // launch-count and consecutive-login checks in that order on the main thread.
            switch (msg.what) {
                case 10001:
                    Logger.logDebug("firebase统计初始化");
                    logActiveUser();
                    logLoginTimes();
                    // 启动次数统计
                    logStartInit();
                    logContinuousLogin();
                    break;
            }
        }
    };

    private FirebaseAnalyticsHelper(Context context) {
        try {
            this.context = context;
            this.timestampMap = new HashMap<String, Long>();
            this.flagMap = new HashMap<String, Boolean>();
            startTime = System.currentTimeMillis();

            // 判断是否为新用户
            SharedPreferences sharedPreferences = this.context.getSharedPreferences("firebase_first_login_file", Activity.MODE_PRIVATE);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String currentData = sdf.format(new Date());
            String preDate = sharedPreferences.getString("first_login_time", "");
            // An empty stored date means first use: today's date is written with commit so later
            // launches on other days see a differing string.
            if ("".equals(preDate)) {
                isNewUser = true;
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("first_login_time", currentData);
                editor.commit();
            } else {
                if (currentData.equals(preDate)) {
                    isNewUser = true;
                }
            }
            try {
                // Loading the class by name lets the helper run without the Firebase library: a
                // missing class throws, is caught, and leaves firebaseAvailable false.
                Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
                firebaseAvailable = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any earlier failure, e.g. a null context when reading preferences, also disables all
            // logging.
            firebaseAvailable = false;
        }

    }

    /**
     * The context of the first call is kept; contexts passed on later calls are ignored.
     */
    public static FirebaseAnalyticsHelper getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalyticsHelper(context);
        }

        return instance;
    }

    /**
     * The argument must be an Activity; any other Context fails the cast, the exception is
     * printed, and analytics stays null, so no events are sent.
     */
    public void init(Context context){
        try {
            Logger.logDebug("firebase init");
            if(firebaseAvailable) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the context stored by the constructor, not the one passed to init.
                        analytics = FirebaseAnalytics.getInstance(FirebaseAnalyticsHelper.this.context);
                        // The 500 ms delay defers the retention checks until after the client is
                        // created on this same main thread.
                        handler.sendEmptyMessageDelayed(10001, 500);
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The three click methods log one event each with the given strings as parameters and do
     * nothing until init has created the client.
     */
    public void logClickVideoButton(String position) {
        Logger.logDebug("click_video_button --> position=" + position);
        if(firebaseAvailable) {
            if(analytics != null) {
                Bundle params = new Bundle();
                params.putString("position", position);
                this.analytics.logEvent("click_video_button", params);
            }
        }
    }

    public void logClickVideoAd(String position, String adName) {
        Logger.logDebug("click_video_ad --> position=" + position + ",adName=" + adName);
        if(firebaseAvailable) {
            if(analytics != null) {
                Bundle params = new Bundle();
                params.putString("ad_name", adName);
                params.putString("position", position);
                this.analytics.logEvent("click_video_ad", params);
            }
        }
    }

    public void logClickFullAd(String position, String adName) {
        Logger.logDebug("click_full_ad --> position=" + position + ",adName=" + adName);
        if(firebaseAvailable) {
            if(analytics != null) {
                Bundle params = new Bundle();
                params.putString("ad_name", adName);
                params.putString("position", position);
                this.analytics.logEvent("click_full_ad", params);
            }
        }

    }

    /**
     * Tracks distinct calendar days with a launch during days 1 to 6 after the first recorded
     * launch, logging login_N_day once for each N.
     */
    public void logLoginTimes(){
        Logger.logDebug("firebase_loginTimes");
        if(firebaseAvailable) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("firebase_user_login_files", Activity.MODE_PRIVATE);
            long firstLoginTime = sharedPreferences.getLong("user_first_login_time", 0);
            long curTime = System.currentTimeMillis();
            if (firstLoginTime == 0) {
                sharedPreferences.edit().putLong("user_first_login_time", curTime).commit();
                sharedPreferences.edit().putLong("user_last_login_time", curTime).commit();
            } else {
                long user_first_login_time = sharedPreferences.getLong("user_first_login_time", 0);
                int days = daysBetween(new Date(user_first_login_time), new Date());
                // Day 0 is the first-launch day itself; from day 7 on nothing is counted or
                // updated.
                if (days > 0 && days <= 6) {
                    long user_last_login_time = sharedPreferences.getLong("user_last_login_time", 0);
                    int days2 = daysBetween(new Date(user_last_login_time), new Date());
                    if (days2 > 0) {
                        // Example: first launch on day 0, launches on days 2 and 5; the counter
                        // goes 0 to 1 and 1 to 2, sending login_1_day and then login_2_day.
                        // Several launches on one day count once because days2 is 0 after the
                        // first.
                        int key = sharedPreferences.getInt("login_day_key", 0);
                        sharedPreferences.edit().putLong("user_last_login_time", System.currentTimeMillis()).commit();
                        sharedPreferences.edit().putInt("login_day_key", key + 1).commit();

                        String day = "login_" + (key + 1) + "_day";
                        boolean isSend = sharedPreferences.getBoolean(day, false);
                        if (!isSend) {
                            if (this.analytics != null) {
                                Bundle params = new Bundle();
                                this.analytics.logEvent(day, params);
                                Logger.logDebug(day + "天loginTimes");
                            }
                            // The flag is written even when analytics is null, so an event skipped
                            // before init is not retried.
                            sharedPreferences.edit().putBoolean(day, true).commit();
                        }
                    }
                }

            }
        }
    }

    /**
     * Counts launches on consecutive calendar days and logs logincontinue_3day once when three
     * days in a row are reached.
     */
    public void logContinuousLogin(){
        Logger.logDebug("loginThreeTimesfirebase");
        if(firebaseAvailable){
            SharedPreferences sharedPreferences = context.getSharedPreferences("firebase_user_logincontinue_files", Activity.MODE_PRIVATE);
            long lastLoginTime = sharedPreferences.getLong("user_last_logincontinue_time", 0);
            long curTime = System.currentTimeMillis();
            if (lastLoginTime == 0) {
                Logger.logDebug("1天firebase");
                sharedPreferences.edit().putLong("user_last_logincontinue_time", curTime).commit();
            } else {
                long lastTime = sharedPreferences.getLong("user_last_logincontinue_time", 0);
                int days2 = daysBetween(new Date(lastTime), new Date());
                // Exactly one calendar day since the last stored launch extends the streak; 0 days
                // leaves everything unchanged.
                if (days2 == 1) {
                    int key = sharedPreferences.getInt("logincontinue_day_key", 0);
                    sharedPreferences.edit().putLong("user_last_logincontinue_time", System.currentTimeMillis()).commit();
                    sharedPreferences.edit().putInt("logincontinue_day_key", key + 1).commit();
                    // Example: first launch on day 0 stores the time; day 1 moves the counter 0 to
                    // 1; day 2 moves it 1 to 2, so the name becomes logincontinue_3day.
                    if ((key + 1) == 2) {
                        String day = "logincontinue_" + (key + 1 + 1) + "day";
                        loginContinueSent = sharedPreferences.getBoolean(day, false);
                        if (!loginContinueSent) {
                            if (this.analytics != null) {
                                Bundle params = new Bundle();
                                this.analytics.logEvent(day, params);
                                Logger.logDebug((key + 1 + 1) + "天isloginThreeTimes");
                            }
                            sharedPreferences.edit().putBoolean(day, true).commit();
                            sharedPreferences.edit().putBoolean("sendsuc", true).commit();
                        }
                    }
                } else if (daysBetween(new Date(lastTime), new Date()) == 0) {
                } else {
                    // A gap of two or more days (or a clock moved back) restarts the streak with
                    // the counter at 0 and today as the last day; once sendsuc is set, this reset
                    // no longer runs and the stored time is left unchanged.
                    boolean sendsuc = sharedPreferences.getBoolean("sendsuc", false);
                    if (!sendsuc) {
                        Logger.logDebug("1天firebase");
                        sharedPreferences.edit().putInt("logincontinue_day_key", 0).commit();
                        sharedPreferences.edit().putLong("user_last_logincontinue_time", System.currentTimeMillis()).commit();

                    }
                }
            }
        }
    }

    /**
     * Logs day-N retention events from the first recorded launch, each at most once per install.
     */
    public void logActiveUser(){
        Logger.logDebug("activeUserfirebase");
        if(firebaseAvailable) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("firebase_file", Activity.MODE_PRIVATE);
            long firstLoginTime = sharedPreferences.getLong("firebase_login_time", 0);
            // 第一次登录记录首次登录时间
            if (firstLoginTime == 0) {
                sharedPreferences.edit().putLong("firebase_login_time", System.currentTimeMillis()).commit();
            } else {
                Bundle bundle = new Bundle();
                int days = daysBetween(new Date(firstLoginTime), new Date());
                if (days > 0 && days <= 6) {
                    // days counts calendar days since first launch, so days = 2 sends "day3"; the
                    // range 1 to 6 yields day2 to day7.
                    String day = "day" + (days + 1);
                    boolean isSend = sharedPreferences.getBoolean(day, false);
                    if (!isSend) {
                        if (this.analytics != null) {
                            this.analytics.logEvent(day, bundle);
                            Logger.logDebug(day + "天activeUser");
                        }

                        sharedPreferences.edit().putBoolean(day, true).commit();
                    }
                } else if (days > 6) {
                    // All launches after day 6 share one flag, "day7+", and send the event "day8"
                    // once.
                    boolean isSend = sharedPreferences.getBoolean("day7+", false);
                    if (!isSend) {
                        if (this.analytics != null) {
                            this.analytics.logEvent("day8", bundle);
                        }
                        sharedPreferences.edit().putBoolean("day7+", true).commit();
                    }
                }
            }
        }
    }

    /**
     * Returns the signed number of calendar-day boundaries between the two dates in the default
     * time zone, ignoring time of day; the result is negative when bdate is earlier.
     */
    public int daysBetween(Date smdate, Date bdate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(smdate);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(bdate);
        int day1 = cal.get(Calendar.DAY_OF_YEAR);
        int day2 = cal2.get(Calendar.DAY_OF_YEAR);

        int year1 = cal.get(Calendar.YEAR);
        int year2 = cal2.get(Calendar.YEAR);
        if(year1 != year2) {
            int timeDistance = 0 ;
            // Adds the full length of each year from year1 up to year2 (subtracts it when year2 is
            // earlier) using the Gregorian leap rule. 2000 counts as 366 days and 1900 as 365.
            for(int i = year1 ; i < year2 ; i ++){
                if(i%4==0 && i%100!=0 || i%400==0){
                    timeDistance += 366;
                }else {
                    timeDistance += 365;
                }
            }
            for(int i = year2 ; i < year1 ; i ++){
                timeDistance -= (i%4==0 && i%100!=0 || i%400==0) ? 366 : 365;
            }
            // Example: last day of a non-leap year to the first day of the next gives day1 365,
            // day2 1, a year length of 365, and 365 + (1 - 365) = 1.
            return timeDistance + (day2-day1) ;
        }else {
            return day2-day1;
        }
    }

    /**
     * Counts calls per calendar day and logs VideoLike on the third call of one day; nothing here
     * clears video_like_times_send, so after that the event and counting stop for good.
     */
    public void logVideoLike() {
        try {
            Logger.logDebug("VideoLike");
            if (firebaseAvailable) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("firebase_video_like_file", Activity.MODE_PRIVATE);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String currentData = sdf.format(new Date());
                String preData = sharedPreferences.getString("video_like_time", "");
                // A call on a new day resets the stored date and counts itself as call 1.
                if (!currentData.equals(preData)) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("video_like_time", currentData);
                    editor.putInt("video_like_times", 1);
                    editor.commit();
                } else {
                    if (preData.equals(currentData)) {
                        //video_like打点
                        boolean isSend = sharedPreferences.getBoolean("video_like_times_send", false);
                        if (!isSend) {
                            int video_like_times = sharedPreferences.getInt("video_like_times", 0);
                            video_like_times++;
                            // Example: calls 2 and 3 on the same day store 2 and then reach 3,
                            // which sets the flag and logs the event.
                            if (video_like_times < 3) {
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putInt("video_like_times", video_like_times);
                                editor.commit();
                            } else {
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putBoolean("video_like_times_send", true);
                                editor.commit();

                                Bundle params = new Bundle();
                                if (this.analytics != null) {
                                    this.analytics.logEvent("VideoLike", params);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same parameters as logShowFullLog and is sent under first_show_full_log.
     */
    public void logFirstShowFullLog(String adName, String position) {
        try {
            Logger.logDebug("firstShowFullLog  adName = " + adName + " position = " + position);
            if(firebaseAvailable) {
                Bundle bundle = new Bundle();
                // String.valueOf turns a null position into the text "null" instead of failing.
                bundle.putString("position", String.valueOf(position));
                if (isNewUser) {
                    bundle.putString("user_type", "new");
                } else {
                    bundle.putString("user_type", "old");
                }
                bundle.putString("ad_name", adName);
                bundle.putString("time", getTimeBucket());
                // Level is added only when AdManager.adTag is not -1.
                if (AdManager.adTag != -1) {
                    bundle.putString("level", String.valueOf(AdManager.adTag));
                }
                if (this.analytics != null) {
                    this.analytics.logEvent("first_show_full_log", bundle);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In-memory only, so the first-show events repeat after each process restart.
     */
    boolean fullLogSent = false;

    boolean videoLogSent = false;

    /**
     * Sends first_show_full_log on the first call per process, then show_full_log and a
     * position-specific copy on every call.
     */
    public void logShowFullLog(String adName, String position) {
        try {
            Logger.logDebug("showFullLog  adName = " + adName + " position = " + position);
            if(firebaseAvailable){
                if (!fullLogSent) {
                    logFirstShowFullLog(adName, position);
                    fullLogSent = true;
                }
                Bundle bundle = new Bundle();
                bundle.putString("position", String.valueOf(position));
                if (isNewUser) {
                    bundle.putString("user_type", "new");
                } else {
                    bundle.putString("user_type", "old");
                }
                if (AdManager.adTag != -1) {
                    bundle.putString("level", String.valueOf(AdManager.adTag));
                }
                bundle.putString("ad_name", adName);
                bundle.putString("time", getTimeBucket());
                if (this.analytics != null) {
                    this.analytics.logEvent("show_full_log", bundle);
                    // The same bundle goes to both events; a position "home" produces
                    // show_full_log_home.
                    this.analytics.logEvent("show_full_log_" + position, bundle);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same parameter set as the full-screen first-show event, sent as first_show_video_log.
     */
    public void logFirstShowVideoLog(String adName, String position) {
        try {
            Logger.logDebug("firstShowVideoLog  adName = " + adName + " position = " + position);
            if(firebaseAvailable) {
                Bundle bundle = new Bundle();
                bundle.putString("position", String.valueOf(position));
                if (isNewUser) {
                    bundle.putString("user_type", "new");
                } else {
                    bundle.putString("user_type", "old");
                }
                bundle.putString("ad_name", adName);
                bundle.putString("time", getTimeBucket());
                if (AdManager.adTag != -1) {
                    bundle.putString("level", String.valueOf(AdManager.adTag));
                }

                if (this.analytics != null) {
                    this.analytics.logEvent("first_show_video_log", bundle);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends first_show_video_log on the first call per process, then show_video_log and its
     * position-specific copy on every call.
     */
    public void logShowVideoLog(String adName, String position) {
        try {

            Logger.logDebug("showVideoLog adName = " + adName + " position = " + position);
            if(firebaseAvailable){
                // Each video show also feeds the daily VideoLike counter.
                logVideoLike();

                if (!videoLogSent) {
                    logFirstShowVideoLog(adName, position);
                    videoLogSent = true;
                }
                Bundle bundle = new Bundle();
                bundle.putString("position", String.valueOf(position));
                if (isNewUser) {
                    bundle.putString("user_type", "new");
                } else {
                    bundle.putString("user_type", "old");
                }
                bundle.putString("ad_name", adName);
                bundle.putString("time", getTimeBucket());
                if (AdManager.adTag != -1) {
                    bundle.putString("level", String.valueOf(AdManager.adTag));
                }
                if (this.analytics != null) {
                    this.analytics.logEvent("show_video_log", bundle);
                    this.analytics.logEvent("show_video_log_" + position, bundle);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //启动次数
    public void logStartInit() {
        Logger.logInfo("startInit");
        if(firebaseAvailable) {
            Bundle params = new Bundle();
            SharedPreferences sharedPreferences = context.getSharedPreferences("firebase_user_start_times_file", Activity.MODE_PRIVATE);
            // The stored launch count is incremented before logging, e.g. the third run logs
            // start_init_3_times; it increases even when analytics is still null.
            int user_start_times = sharedPreferences.getInt("user_start_times", 0);
            user_start_times++;
            sharedPreferences.edit().putInt("user_start_times", user_start_times).commit();
            if (this.analytics != null) {
                this.analytics.logEvent("start_init", params);
                this.analytics.logEvent("start_init_" + user_start_times + "_times", params);
            }
        }
    }

    // 自启动以来经过的秒数，向上取整到30秒，300秒以上记为"300+"
    private String getTimeBucket(){
        // Example: 29 s becomes 30, 30 s becomes 60 and 0 s becomes 30, because a full remainder
        // of 30 is added to an exact multiple; 270 s or more gives "300+".
        long passedSeconds = (System.currentTimeMillis() - startTime)/1000;
        int temp = (int)passedSeconds;
        temp += 30 - temp%30;

        if(temp >= 300){
            return "300+";
        }
        return String.valueOf(temp);
    }

    //动态打点
    public void logEvent(String eventName,Map<String,String> parameters){
        if(firebaseAvailable){
            if(parameters == null){
                Bundle params = new Bundle();
                if (this.analytics != null) {
                    this.analytics.logEvent(eventName, params);
                }
            }else {
                Bundle params = new Bundle();
                // Each map entry becomes a string parameter of the Bundle; a null map sends the
                // event with no parameters.
                for(String key : parameters.keySet()){
                    params.putString(key,parameters.get(key));
                }

                if (this.analytics != null) {
                    this.analytics.logEvent(eventName, params);
                }
            }
        }
    }
}
