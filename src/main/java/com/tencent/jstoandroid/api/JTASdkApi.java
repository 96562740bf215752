/*
 * JavaScript-to-native bridge: each @JavascriptInterface method can be called from the page, and
 * most forward to Increase for ad display, readiness checks, logging and toasts. The constructor
 * also hands the same WebView to the ATJSdkApi instance so that close callbacks reach this page.
 * The other methods open the Play Store page, build the icon list URL and test whether a package
 * is installed.
 */
package com.tencent.jstoandroid.api;

import aim.Increase;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.tencent.ads.Logger;
import com.tencent.util.DeviceInfo;
import com.tencent.server.ServerConfig;

public class JTASdkApi {
	private Activity mActivity = null;
	private WebView webView = null;
	public JTASdkApi(Activity activity, WebView webView){
		this.mActivity = activity;
		this.webView = webView;
		// Without this step, ATJSdkApi callbacks would hit a null WebView.
		ATJSdkApi.getInstance(activity).initWebView(webView);
	}
	
	/**
	 * 初始化
	 */
	@JavascriptInterface
	public void init(){
	}
	
	/**
	 * 显示Banner广告
	 */
	@JavascriptInterface
	public void showBannerAd(int flag){
		Increase.showAd(flag);
	}
	/**
	 * 关闭Banner
	 */
	@JavascriptInterface
	public void closeBannerAd(){
		Increase.closeBannerAd();
	}
	
	/**
	 * 显示插屏
	 */
	@JavascriptInterface
	public void showInterstitialAd(){
		// Uses the same showAd entry as showBannerAd with a fixed code: 10 here, and 20 for video.
		Increase.showAd(10);
	}
	
	/**
	 * 显示视频
	 */
	@JavascriptInterface
	public void showRewardedVideoAd(){
		Increase.showAd(20);
	}
	
	/**
	 * 广告检查：Bannner
	 * @return
	 */
	@JavascriptInterface
	public boolean isBannerCanPlay(){
		return Increase.checkBannerIsReadyToPlay();
	}
	/**
	 * 广告检查：视频
	 * @return
	 */
	@JavascriptInterface
	public boolean isVideoCanPlay(){
		return Increase.checkVideoIsReadyToPlay();
	}
	/**
	 * 广告检查：插屏
	 * @return
	 */
	@JavascriptInterface
	public boolean isFullCanPlay(){
		return Increase.checkFullIsReadyToPlay();
	}
	
	/**
	 * JS跳转商店
	 * @param packageName
	 */
	@JavascriptInterface
	public void gotoMarket(final String packageName){
		// Bridge calls arrive off the UI thread, so starting the activity is posted to it.
		mActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// An empty or null package name does nothing; the intent is pinned to the Play
				// Store app, and a device without that app opens nothing.
				if (packageName == null || "".equals(packageName)) return;
				Uri uri = Uri.parse("market://details?id="+packageName);
				Intent goToMarket = new Intent(Intent.ACTION_VIEW,uri);
				goToMarket.setPackage("com.android.vending");
				try {
					mActivity.startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					Logger.logException(e);
				}
			}
		});
	}
	
	/**
	 * 自己的统计调用
	 * @param data
	 */
	@JavascriptInterface
	public void commonLog(String[] data){
		// Needs at least two elements; a shorter array throws, and any extra elements are ignored.
		Increase.commonLog(data[0], data[1]);
	}
	
	@JavascriptInterface
	public String getIconListUrl(){
		String baseUrl = ServerConfig.getInstance().getListUrl();
		// Adds '?' only when it is absent, so a base that already holds a query gets the device
		// parameters appended right after it.
		if (!baseUrl.contains("?")) baseUrl = baseUrl + "?";
		return baseUrl+DeviceInfo.buildQueryString(mActivity);
	}
	
	@JavascriptInterface
	public boolean isApkInstall(String packageName){//是否安装了应用
		try{
			// A missing package makes getPackageInfo throw, and the catch maps that to false, as
			// it does any other exception.
			if (mActivity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)!=null){
				return true;
			}else{
				return false;
			}
		}catch (Exception e){
			return false;
		}
	}
	
	@JavascriptInterface
	public void showToast(String str){
		Increase.showToast(str);
	}
	
	@JavascriptInterface
	public void showLog(String str) {
		Logger.logDebug("JSLog <--> "+str);
	}
}
