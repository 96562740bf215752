/*
 * Loads billing settings once per process: the pay-config asset text is decoded and decrypted,
 * kept as JSON, and parsed into a channel name, a whitespace-free gpKey and a list of goods items.
 * getInstance builds the single instance on its first call, and the constructor does all the work,
 * so the getters only return what parsing stored. Parse failures show an alert through
 * ConfigLoader instead of throwing, which leaves the affected fields null.
 */
package com.tencent.billing.config;

import android.content.Context;

import com.tencent.ad.AdManager;
import com.tencent.ads.Logger;
import com.tencent.util.HttpUtil;
import com.tencent.billing.util.CipherUtil;
import com.tencent.billing.util.ConfigLoader;
import com.tencent.server.ServerConfig;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayConfig {
	private static PayConfig instance = null;
	/**
	 * Non-static, so the catch can reach the enclosing instance's context for the alert. Fields
	 * are read in order, and a missing key stops there, leaving that field and every later one
	 * null.
	 */
	public class GoodsItem{//商品信息
		public String title;
		public String description;
		public String price;
		public String priceCurrencyCode;//货币代码
		public String pointId;
		public String productId;
		public GoodsItem(JSONObject node){
			try{
				this.pointId = node.getString("point_id").trim();
				this.productId = node.getString("productId").trim();
				this.price = node.getString("price").trim();
				this.priceCurrencyCode = node.getString("price_currency_code").trim();
				this.title = node.getString("title").trim();
				this.description = node.getString("description").trim();
			}catch(Exception e){
				e.printStackTrace();
				ConfigLoader.getInstance().showAlert(context, "配置文件错误，缺少数据，请检查");
			}
		}
	}
	private String channel;
	private String gpKey;
	private ArrayList<GoodsItem> goodsList = null;
	public String getChannel(){ return this.channel; }
	public String getGpKey(){ return this.gpKey; }
	public ArrayList<GoodsItem> getGoodsList(){ return this.goodsList; }
	/**
	 * Only the first call's context is used; later calls return the same instance whatever they
	 * pass.
	 */
	public static PayConfig getInstance(Context context){//单件
		if (instance==null){
			instance = new PayConfig(context);
		}
		return instance;
	}
	
	private Context context;
	private String configJson = "";
	private PayConfig(final Context context){//构造函数
		this.context = context;
		//打开配置文件，并解密
		String configStr = ConfigLoader.getInstance().readConfigFile(context);
		try {
			byte[] privatekey = "CHANGEME".getBytes();//密钥
			//进行解密其，各种转换
			String strAsyDec=new String(CipherUtil.decrypt(CipherUtil.decode(configStr), privatekey));
			configJson = strAsyDec;
			Logger.logDebug("计费信息："+strAsyDec);
			if (Logger.debugEnabled){
				// Only when Logger.debugEnabled: posts the decrypted JSON to the server config URL
				// on a background thread, and reports any status other than 1 with the server's
				// info text.
				new Thread() {
					public void run() {
						try {
							String str = HttpUtil.postWithGameId(context, ServerConfig.getInstance().getConfigValue(), configJson);
							JSONObject obj = new JSONObject(str);
							if (obj.has("status")){
								if (obj.getInt("status")==1){
									Logger.logDebug("计费文件正确");
								}else{
									AdManager.showTip("计费文件错误:" + obj.getString("info"));
								}
							}
						} catch (Exception e) {
							Logger.logException(e);
						}
					}
				}.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		JSONObject nodeJson;
		try {
			nodeJson = new JSONObject(configJson);
			if (nodeJson.has("Channel")) this.channel = nodeJson.getString("Channel").trim();
			if (nodeJson.has("gpKey")){
				this.gpKey = nodeJson.getString("gpKey");
				// Strips every whitespace character, so " AB C\n" becomes "ABC"; Channel, by
				// contrast, is only trimmed.
				Pattern p = Pattern.compile("\\s*|\t|\r|\n");
				this.gpKey = p.matcher(this.gpKey).replaceAll("");//去除所有的空格
			}
			if (nodeJson.has("gpGoodsData")){
				JSONArray gpGoodsData = nodeJson.getJSONArray("gpGoodsData");
				// goodsList stays null when the array is absent or empty, so callers must check
				// for null; an element that is not an object aborts the loop and leaves a partial
				// list.
				if (gpGoodsData != null && gpGoodsData.length() > 0){
					this.goodsList = new ArrayList<GoodsItem>();
					for (int j = 0; j<gpGoodsData.length(); j++){
						JSONObject jsonobj = gpGoodsData.getJSONObject(j);
						this.goodsList.add(new GoodsItem(jsonobj));
					}
				}
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
			ConfigLoader.getInstance().showAlert(context, "配置文件错误，格式不对，请检查");
		}
		
	}
	
}
