/*
 * Shared helpers for the billing config: reading the pay-config asset as one string, checking
 * connectivity, and showing a warning dialog on the UI thread. readConfigFile reports a missing or
 * unreadable asset through showAlert and returns null instead of throwing.
 */
package com.tencent.billing.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.ads.AdResources;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ConfigLoader {
	private static ConfigLoader instance = null;
	private ConfigLoader(){}
	public static ConfigLoader getInstance(){
		if (instance == null) instance = new ConfigLoader();
		return instance;
	}
	//读取本地计费点的配置文件
	public String readConfigFile(Context context) {
		String str = null;
		try {
			str = readStream(context.getAssets().open(AdResources.ResourcePaths.getPayConfig()));
		} catch (Exception e) {
			showAlert(context, "请检查"+AdResources.ResourcePaths.getPayConfig()+"文件是否存在");
		}  
		return str;
	}
	
	private String readStream(InputStream is) throws Exception {
		InputStreamReader reader = new InputStreamReader(is, "UTF-8");
		BufferedReader bufferedReader = new BufferedReader(reader);
		StringBuffer buffer = new StringBuffer("");
		String str;
		// readLine strips line terminators and nothing puts them back, so "ab\ncd" becomes "abcd";
		// the file's content must not depend on line breaks.
		while ((str = bufferedReader.readLine()) != null) {
			buffer.append(str);
		}
		return buffer.toString();
	}
	
	public static boolean isNetworkAvailable(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// True only when an active network exists and reports connected; any exception also
			// yields false.
			if (info != null && info.isConnected()) {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}
	
	private AlertDialog dialog;
	public void showAlert(final Context context, final String str){
		((Activity)context).runOnUiThread(new Runnable(){
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("警告");
				builder.setMessage(str);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Dismisses the dialog held in the field at click time, which is the one
						// created most recently.
						ConfigLoader.this.dialog.dismiss();
					}
				});
				dialog = builder.create();
				dialog.show();
			}
		});
	}
}
