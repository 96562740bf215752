/*
 * Gathers identifiers of the app and device: cgId from manifest metadata, version, SIM operator,
 * Android ID, model and hashes of the signing certificate. These are formatted either as a JSON
 * string (buildPostParams, fillJsonParams) or as a URL query string (buildQueryString). Each
 * builder first splits cgId at "_" into a channel id and a game id, and returns "" when cgId has
 * no "_". Exceptions are caught and printed rather than thrown. The hex hash helpers share
 * bytesToHex, which renders bytes as colon-separated upper-case hex pairs.
 */
package com.tencent.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.tencent.ads.AdController;
import com.tencent.a.util.DesCipherUtil;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class DeviceInfo {
	public static String cachedCgId = "";
	
	/**
	 * 获得CgId
	 * @param context
	 * @return
	 */
	public static String getCgId(Context context) {
		String cgId;
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// A manifest without meta-data makes metaData null; the resulting exception is caught
			// and gives "". A metadata bundle without a cgId entry makes getString return null.
			cgId = appInfo.metaData.getString("cgId");
		} catch (Exception e) {
			cgId = "";
			e.printStackTrace();
		}
		return cgId;
	}

	/**
	 * @Description: build post params
	 * @param context
	 * @param screenFlag 
	 * @param packageList 
	 * @return String
	 */
	public static String buildPostParams(Context context,boolean screenFlag,String packageList) {
		JSONObject jsonObj = new JSONObject();
		try {
			String cgId = getCgId(context);
			String channelId = "";
			String gameId = "";
			// For "12_345" the channel id is "12" and the game id is "345", and any parts beyond
			// the second are ignored. "12_" splits to just ["12"], so index 1 throws and the catch
			// returns "".
			if (cgId != null && !cgId.equals("") && cgId.contains("_")) {
				channelId = cgId.split("_")[0];
				gameId = cgId.split("_")[1];
			} else {
				return "";
			}

			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String mnc = tm.getSimOperator();
			// A null operator becomes "" so the mnc field is always filled with a string.
			if (mnc == null || "".equals(mnc)) {
				mnc = "";
			}

			// The version fields are read through AdController.getActivity() rather than the
			// passed context.
			jsonObj.put("version_code",getVersionCode(AdController.getActivity()));
			jsonObj.put("version_name", getVersionName(AdController.getActivity()));
			jsonObj.put("gameId", gameId);
			jsonObj.put("channel_id", channelId);
			jsonObj.put("adversion", AdController.sdkVersion);
			// A true screenFlag sends "0"; a false one sends "1".
			if(screenFlag){
				jsonObj.put("screen", "0");
			}else{
				jsonObj.put("screen", "1");
			}
			jsonObj.put("package_list",packageList);
			jsonObj.put("packageName", context.getPackageName());
			jsonObj.put("mnc", mnc);
			jsonObj.put("android_id", Settings.Secure.getString(context.getContentResolver(), "android_id"));
			String md5=getMd5Signature(context);
			String sha1=getSha1Signature(context);
			String fbhash=getSha1Fingerprint(context);
			jsonObj.put("md5", md5);
			jsonObj.put("sha1",sha1);
			jsonObj.put("fbhash",fbhash);
			// The value is whatever DesCipherUtil.getKey() returns, wrapped between the fixed
			// strings "call" and "back".
			jsonObj.put("unknowkey", "call" + DesCipherUtil.getKey() +"back");
			// Tab, carriage-return and newline characters are removed from the serialized text
			// before it is returned.
			return Pattern.compile("\t|\r|\n").matcher(jsonObj.toString()).replaceAll("");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * The device model and the Base64 fbhash are URL-encoded; the other values are appended as
	 * they are.
	 */
	public static String buildQueryString(Context context) {
		String queryString = "";
		try {
			String cgId = getCgId(context);
			String channelId = "";
			String gameId = "";
			if (cgId != null && !cgId.equals("") && cgId.contains("_")) {
				channelId = cgId.split("_")[0];
				gameId = cgId.split("_")[1];
			} else {
				return "";
			}

			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String mnc = tm.getSimOperator();
			if (mnc == null || "".equals(mnc)) {
				mnc = "";
			}

			queryString += "gameId=" + gameId;
			queryString += "&channel_id=" + channelId;
			queryString += "&adversion=" + AdController.sdkVersion;
			queryString += "&packageName=" + context.getPackageName();
			queryString += "&android_version=" + Build.VERSION.RELEASE;
			queryString += "&device=" + URLEncoder.encode(Build.MODEL, "UTF-8");
			queryString += "&mnc=" + mnc;
			queryString += "&android_id="
					+ Settings.Secure.getString(context.getContentResolver(),
							"android_id");

			String md5 = getMd5Signature(context);
			String sha1 = getSha1Signature(context);
			String fbhash = getSha1Fingerprint(context);
			queryString += "&md5=" + md5;
			queryString += "&sha1=" + sha1;
			queryString += "&fbhash=" + URLEncoder.encode(fbhash, "UTF-8");

		} catch (Exception e) {
			e.printStackTrace();
		}
		// If a step after the cgId check throws, the string built so far is returned. For example,
		// it can end just after "&packageName=..." if the model cannot be encoded.
		return queryString;
	}
	
	/**
	 * Returns "" when the package has no signatures or the lookup throws. The loop never reaches a
	 * second signature, because a 20-byte SHA-1 digest always encodes to 28 Base64 characters plus
	 * the newline.
	 */
	private static String getSha1Fingerprint(Context context)
	{
		try{
			PackageInfo info=context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_SIGNATURES);
			// Returns Base64 of the first signature's SHA-1 digest. Base64.DEFAULT adds a
			// trailing newline.
			for (Signature signature : info.signatures) {
				MessageDigest md=MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				String str=new String(Base64.encode(md.digest(), Base64.DEFAULT));
				if(str!=null && !"".equals(str))
				return str;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return "";
	}

	public static String getMd5Signature(Context context){
		String sign;
		try{
			Signature[] sigs = context .getPackageManager().getPackageInfo(context.getPackageName(),PackageManager.GET_SIGNATURES).signatures;
			// Only the first signature is hashed. An empty array throws and ends in "".
			Signature sig = sigs[0];
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(sig.toByteArray());
			// MD5 yields 16 bytes, giving 16 hex pairs joined by 15 colons, 47 characters in all.
			sign = bytesToHex(digest.digest());
			if(sign==null || "".equals(sign))sign="";
		}catch(Exception e){
			e.printStackTrace();
			sign="";
		}
		return sign;
	}
	
	public static String getSha1Signature(Context context){
		String sign;
		try{
			Signature[] sigs = context .getPackageManager().getPackageInfo(context.getPackageName(),PackageManager.GET_SIGNATURES).signatures;
			Signature sig = sigs[0];
			try {
				MessageDigest digest = MessageDigest.getInstance("SHA1");
				digest.update(sig.toByteArray());
				// SHA-1 yields 20 bytes, giving 20 pairs and 19 colons, 59 characters.
				sign = bytesToHex(digest.digest());
				if(sign==null || "".equals(sign))sign="";
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
		}catch(Exception e){
			e.printStackTrace();
			sign="";
		}
		return sign;
	}
	
	
	/**
	 * For example, {0x0A, (byte)0xFF} gives "0A:FF", and an empty array gives "".
	 */
	public static String bytesToHex(byte[] bytes){
		StringBuffer hex = new StringBuffer();
		for (int i = 0, len = bytes.length; i < len; i++)
		{
			appendHexByte(bytes[i], hex);
			if (i < len - 1)
			{
				hex.append(":");
			}
		}

		return hex.toString();
	
	
	}
	public static void appendHexByte(byte b, StringBuffer buf) {
        char[] hexStr = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
        // Masking with 0xF0 before the shift keeps a sign-extended negative byte within 0..15. For
        // (byte)0xFF this is 0xF0 >> 4 = 15, which gives 'F'.
        buf.append(hexStr[(b & 0xF0) >> 4]);
        buf.append(hexStr[b & 0xF]);
	}
	
	
	
	/**
	 * 填充Json字段
	 * @param jsonObj
	 * @param context
	 * @return
	 */
	public static String fillJsonParams(JSONObject jsonObj, Context context) {
		// Fills the caller's JSONObject in place with the same kind of data as buildQueryString,
		// plus version fields; the model is stored unencoded here. When cgId has no "_", jsonObj
		// is left untouched and "" is returned.
		String jsonString = "";
		try {
			String cgId = getCgId(context);
			String channelId = "";
			String gameId = "";
			if (cgId != null && !cgId.equals("")&& cgId.contains("_")) {
				channelId = cgId.split("_")[0];
				gameId = cgId.split("_")[1];
			} else {
				return "";
			}

			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String mnc = tm.getSimOperator();
			if (mnc == null || "".equals(mnc)) {
				mnc = "";
			}
			jsonObj.put("version_code",getVersionCode(AdController.getActivity()));
			jsonObj.put("version_name", getVersionName(AdController.getActivity()));
			jsonObj.put("gameId", gameId);
			jsonObj.put("channel_id", channelId);
			jsonObj.put("packageName", context.getPackageName());
			jsonObj.put("adversion", AdController.sdkVersion);
			jsonObj.put("android_version", Build.VERSION.RELEASE);
			jsonObj.put("device", Build.MODEL);
			jsonObj.put("mnc", mnc);
			jsonObj.put(	"android_id", Settings.Secure.getString(context.getContentResolver(), "android_id"));
			
			String md5=getMd5Signature(context);
			String sha1=getSha1Signature(context);
			String fbhash=getSha1Fingerprint(context);
			jsonObj.put("md5", md5);
			jsonObj.put("sha1",sha1);
			jsonObj.put("fbhash",fbhash);
			
			// jsonString stays "" until this point, so an earlier exception returns "" even though
			// jsonObj may already hold some fields.
			jsonString = jsonObj.toString();
			Pattern p = Pattern.compile("\t|\r|\n");
			Matcher m = p.matcher(jsonString);
			jsonString = m.replaceAll("");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonString;
	}
	

	public static int getVersionCode(Context context){
		int versionCode = 0;
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			// Stays 0 if the package cannot be found.
			versionCode = pi.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 获取客户端版本名
	 * @param context
	 * @return
	 */
	public static String getVersionName(Context context) {
		PackageManager pm = context.getPackageManager();
		String versionName = null;
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// Is null if the package cannot be found.
		return versionName;
	}

}
