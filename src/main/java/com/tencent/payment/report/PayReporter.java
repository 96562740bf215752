/*
 * Builds charge events as JSON on a background thread through a lazily created shared instance.
 * reportCharge fills type, charge point, result and price, adds game and channel IDs split from
 * the manifest's cgId meta-data, the package name and SDK version, then passes the object to
 * SignatureDigest.putDigests. The Context given to the first getInstance call serves every later
 * call.
 */
package com.tencent.payment.report;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.tencent.ad.AdManager;
import com.tencent.billing.util.SignatureDigest;

import org.json.JSONObject;

public class PayReporter {
	public static PayReporter instance = null;
	private Context context = null;

	private PayReporter(Context context) {
		this.context = context;
	}

	public static PayReporter getInstance(Context context) {
		if (instance == null) {
			instance = new PayReporter(context);
		}
		return instance;
	}

	// type 1-支付请求    2-充值结果上报
	// price	价格
	public synchronized void reportCharge(final int type, final int chargePoint, final String price, final int result) {
		new Thread() {
			public void run() {
				try {
					JSONObject jObj = new JSONObject();

					jObj.put("type", type);
					jObj.put("chargePoint", chargePoint);
					jObj.put("result", result);
					jObj.put("price", price);

					
					String cgId = PayReporter.getCgId(context);
					// For cgId "12_34", channelId is "12" and gameId "34"; segments after the
					// second are ignored, and a value without "_" adds neither field.
					if (cgId != null && !cgId.equals("") && cgId.contains("_")) {
						String channelId = cgId.split("_")[0];
						jObj.put("gameId", cgId.split("_")[1]);
						jObj.put("channelId", channelId);
					}

					jObj.put("packageName", context.getPackageName());
					
					jObj.put("payVersion", AdManager.sdkVersion);

					SignatureDigest.getInstance().putDigests(context, jObj);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.start();
	}
	
	
	/**
	 * Returns "" when the lookup throws, including when the application has no meta-data bundle;
	 * returns null when the bundle lacks the cgId key.
	 */
	public static String getCgId(Context context) {
		// 从AndroidManifest.xml获取cgId
		String cgId = "";
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			cgId = applicationInfo.metaData.getString("cgId");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cgId;
	}

}
