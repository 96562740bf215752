package com.tencent.a.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.Display;
import android.view.WindowManager;

import com.tencent.ads.AdController;

import java.util.regex.Pattern;

public class DeviceInfo {
	private static DeviceInfo instance = null;
	private DeviceInfo(){
		
	}
	public static DeviceInfo getInstance(){
		if(instance == null){
			instance = new DeviceInfo();
		}
		return instance;
	}
	/**
	 * Returns "" when there is no activity or the lookup throws.
	 */
	public String getAndroidId(){
		String androidId = "";
		try{
			if(AdController.getActivity() == null){
				androidId = "";
			}else{
				androidId = Settings.Secure.getString(AdController.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return androidId;
	}
	/**
	 * Returns "" when there is no SIM operator, or when the activity or service is missing (the
	 * exception is caught).
	 */
	public String getSimOperator(){
		String result = "";
		try{
			TelephonyManager telephonyManager = (TelephonyManager)AdController.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			result = telephonyManager.getSimOperator();
			if(result == null || "".equals(result)){
				result = "";
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * The pattern is [0-9]*, so "" also counts as numeric.
	 */
	public boolean isNumeric(String s){
		return Pattern.compile("[0-9]*").matcher(s).matches();
	}
	
	/**
	 * Bad Base64 throws IllegalArgumentException. Bytes that are not an image give null.
	 */
	public static Bitmap decodeBase64Bitmap(String base64){
		byte[] bitmapArray = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
	}
	
	static public long lastCheckTime = 0;
	public Point getScreenSize(){
		WindowManager windowmanager = (WindowManager)AdController.getActivity().getApplication().getSystemService(Context.WINDOW_SERVICE);
		Display dm = windowmanager.getDefaultDisplay();
		Point point = new Point();
		// From KitKat on, this returns the full display size including system decorations. Earlier
		// versions return the app area from getSize.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			dm.getRealSize(point);
		}else{
			dm.getSize(point);
		}
		return point;
	}
}
