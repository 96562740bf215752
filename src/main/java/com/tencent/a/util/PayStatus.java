package com.tencent.a.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.ads.Logger;
import com.tencent.util.HttpUtil;
import com.tencent.util.DeviceInfo;
import com.tencent.server.ServerConfig;

import org.json.JSONObject;

public class PayStatus {
	private Context context = null;
	public boolean paid = false;
	private static PayStatus instance = null;
	
	/**
	 * Reads the stored status at once. An unknown status starts a server query.
	 */
	private PayStatus(Context context){
		this.context = context;
		loadPayStatus();
	}
	
	/**
	 * The context from the first call is kept; contexts passed later are ignored.
	 */
	public static PayStatus getInstance(Context context){
		if(instance == null){
			instance = new PayStatus(context);
		}
		return instance;
	}
	
	/**
	 * Marks the app paid locally right away, without waiting for the report. The report is sent up
	 * to 3 times until a reply has status 1.
	 */
	public void reportPay(){
		new Thread(){
			@Override
			public void run() {
				for(int i = 0; i < 3; i++){
					String url = ServerConfig.getInstance().getPayReportUrl();
					String resp = HttpUtil.postToUrl(url, DeviceInfo.fillJsonParams(new JSONObject(), context));
					
					try{
						JSONObject json = new JSONObject(resp);
						if(json.has("status") && json.getInt("status")==1){
							Logger.logDebug("上报支付结果成功");
							break;
						}
					}catch(Exception e){
						Logger.logException(e);
					}
				}
			}
		}.start();
		
		paid = true;
		savePayStatus("true");
	}
	
	public void requestPayInfo(){
		new Thread(){
			@Override
			public void run() {
				String url = ServerConfig.getInstance().getPayInfoUrl();
				String resp = HttpUtil.postToUrl(url, DeviceInfo.fillJsonParams(new JSONObject(), context));
				Logger.logDebug("reqPayInfo-->" + resp);
				try {
					JSONObject json = new JSONObject(resp);
					// Only a reply with status changes anything. A status other than 1 stores
					// "false" but does not clear paid in memory.
					if(json.has("status")){
						int paySuccess = json.getInt("status");
						if(paySuccess==1){
							paid = true;
							savePayStatus("true");
						}else{
							savePayStatus("false");
						}
					}
				} catch (Exception e) {
					Logger.logException(e);
				}
			}
		}.start();
	}
	
	private void savePayStatus(String status){
		SharedPreferences.Editor editor = context.getSharedPreferences("pay_status_file", 0).edit();
		editor.putString("pay_status_key", status);
		editor.commit();
	}
	
	public void loadPayStatus(){
		SharedPreferences settings = context.getSharedPreferences("pay_status_file", 0);
		String status = settings.getString("pay_status_key", "");
		if("true".equals(status)){
			paid = true;
		}else if("false".equals(status)){
			paid = false;
		}else{
			if(!paid){
				requestPayInfo();
			}
		}
	}
}
