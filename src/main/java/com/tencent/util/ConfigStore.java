/*
 * Reads ad settings from a properties file in the assets, loaded lazily into group 1 of an
 * in-memory map. Lookups follow a fixed precedence: overrides first, then the active group, then
 * group 1, then any group that holds the key, then the caller's default. It also keeps int values
 * in a private SharedPreferences file, opened once through the current activity and then cached.
 * All state is static and shared by every caller.
 */
package com.tencent.util;

import android.app.Activity;
import android.content.SharedPreferences;

import com.tencent.ads.AdController;
import com.tencent.ads.AdResources;
import com.tencent.ads.Logger;
import com.tencent.ad.AdManager;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

public class ConfigStore {
	public static boolean enabled = false;
	private static SharedPreferences prefs = null;
	
	/**
	 * Group read first by getString. A value of 0 or below, or a group absent from groups, falls
	 * back to group 1.
	 */
	public static int activeGroup = -1;
	
	/** 分组设置 */
	private static HashMap<Integer, HashMap<String, String>> groups = new HashMap<Integer, HashMap<String, String>>();
	
	/** 强制配置 */
	public static HashMap<String, String> overrides = new HashMap<String, String>();
	
	/**
	 * 以字符串的形式获取广告配置项，同时支持强制配置和优先加载assets中的配置文件
	 * 
	 * @param key 配置项键名
	 * @param defaultString 默认值
	 * @return 配置项结果，如果没有则返回defaultString的值
	 */
	public static String getString(String key, String defaultString) {
		try {
			// Loads only while groups is empty, so the file is read once unless
			// loadProperties(true) is called.
			loadProperties(false);
			if (overrides!=null && overrides.containsKey(key)) {
				// An override wins over any value from the file and is trimmed. If its value is
				// null, the exception is caught and the caller's default comes back unchanged.
				defaultString = overrides.get(key).trim();
			} else {
				int gp = 1;
				if (activeGroup>0 && groups.containsKey(activeGroup)) {
					// 指定分组内取
					gp = activeGroup;
				} 
				if (!groups.containsKey(gp)) {
					// 默认分组内取
					gp = 1;
				}
				HashMap<String, String> m = groups.get(gp);
				String s = "";
				if (m!=null && m.containsKey(key)) {
					s = m.get(key);
				}
				Logger.logWarn(key + " 从 " + gp + " 获取到值为：" + s);
				// An empty value counts as missing. The scan then takes the first group, in
				// HashMap order, that holds the key at all. If that value is also empty, the
				// default is returned.
				if ("".equals(s)) {
					// 遍历找
					gp = -1;
					Set<Integer> keys = groups.keySet();
					Iterator<Integer> iter = keys.iterator();
					while (iter.hasNext()) {    
					    gp = iter.next();   
					    m = groups.get(gp);
					    if (m!=null && m.containsKey(key)) {
					    	s = m.get(key);  
					    	break;
					    }
					}
					Logger.logWarn(key + " 从 " + gp + " 从新获取到值为：" + s);
				}
				if ("".equals(s)) {
					s = defaultString;
				}
				Logger.logWarn(key + " 最终为 " + s);
				defaultString = s;
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		return defaultString;
	}

	/**
	 * 加载配置文件
	 */
	public static void loadProperties(boolean reload) {
		if (reload) {
			// Clearing groups here makes the size check below read the file again.
			if (groups != null && !groups.isEmpty()) {
				groups.clear();
			}
		}
		// Only group 1 is ever filled. A file with no properties leaves groups empty, so the asset
		// is reopened on every later call.
		if (groups == null || groups.size() <= 0) {
			try {
				InputStream in = AdController.getActivity().getAssets()
						.open(AdResources.ResourcePaths.getAdConfig());
				Properties props = new Properties();
				try {
					props.load(in);
				} finally {
					in.close();
				}
				Enumeration<?> keys = props.propertyNames();
				if (keys != null && keys.hasMoreElements()) {
					HashMap<String, String> m = new HashMap<String, String>();
					while (keys.hasMoreElements()) {
						try {
							String key = keys.nextElement().toString();
							String value = props.getProperty(key, "");
							// Keys and values are trimmed before storing, so lookups must use
							// trimmed keys.
							m.put(key.trim(), value.trim());
							Logger.logWarn("cha.chg:" + key + " = " + value);
						} catch (Exception e) {
							Logger.logException(e);
						}
					}
					groups.put(1, m);
				}
			} catch (Exception e) {
				Logger.logException(e);
				// When the asset cannot be opened or read, the error is logged and a tip naming
				// the file is shown. groups stays empty.
				AdManager.showTip(AdResources.ResourcePaths.getAdConfig() + " 文件不存在，请检查");
			}
		}
	}
	
	private static SharedPreferences getPrefs(){
		if(prefs == null){
			prefs = AdController.getActivity().getSharedPreferences("ad_info_file", Activity.MODE_PRIVATE);
		}
		return prefs;
	}
	
	/**
	 * 从广告Preference中取INT值
	 * @param key
	 * @param defaultInt
	 * @return
	 */
	public static int getPrefsInt(String key,int defaultInt){
		prefs = getPrefs();
		if(prefs != null){
			return prefs.getInt(key, defaultInt);
		}
		return defaultInt;
	}
	
	/**
	 * 向广告Preference中存INT值
	 * @param key
	 * @param value
	 */
	public static void setPrefsInt(String key,int value){
		prefs = getPrefs();
		if(prefs != null){
			// commit writes to storage synchronously on the calling thread before returning.
			prefs.edit().putInt(key, value).commit();
		}
	}
}
