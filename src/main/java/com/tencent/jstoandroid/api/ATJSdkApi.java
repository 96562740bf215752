/*
 * Native-to-JavaScript callbacks: one shared instance keeps the WebView and reports ad closes by
 * loading javascript: URLs that call the wx handlers.
 */
package com.tencent.jstoandroid.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

public class ATJSdkApi {
	private static ATJSdkApi instance = null;
	private Context context = null;
	private WebView webView = null;

	public ATJSdkApi(Context context){
		this.context = context;
	}
	
	/**
	 * The first caller's context is kept; contexts passed later are ignored.
	 */
	public static ATJSdkApi getInstance(Context context){
		if (instance == null){
			instance = new ATJSdkApi(context);
		}
		return instance;
	}
	
	/**
	 * 必须调用的
	 * @param webView
	 */
	public void initWebView(WebView webView){
		// Must run before any callback; until then webView is null and loadUrl throws.
		this.webView = webView;
	}
	
	/*
	 * 对js提供的调用方法
	 * 视频广告关闭的回调
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void onVideoClose(boolean status){
		if (status){
			webView.loadUrl("javascript:wx.OnVideoClose(true)");
		}else{
			webView.loadUrl("javascript:wx.OnVideoClose(false)");
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public void onFullClose(){
		webView.loadUrl("javascript:wx.OnFullClose(true)");
	}
}
