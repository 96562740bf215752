/*
 * Computes MD5 and SHA-1 fingerprints of the app's first signing certificate and writes them into
 * the caller's JSON object as colon-separated uppercase hex under "md5" and "sha1".
 */
package com.tencent.billing.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import java.security.MessageDigest;

import org.json.JSONObject;

public class SignatureDigest {
	private static SignatureDigest instance = null;
	private SignatureDigest(){}
	public static SignatureDigest getInstance(){
		if (instance==null) instance = new SignatureDigest();
		return instance;
	}
	
	/**
	 * put md5 and sha1 of the signature into json
	 * @param context
	 * @param json
	 */
	public void putDigests(Context context,JSONObject json){
		try {
			PackageInfo pi = context
					.getPackageManager()
					.getPackageInfo(context.getPackageName(), 64);// GET_SIGNATURES
			Signature sig = pi.signatures[0];
			// MD5
			try {
				MessageDigest md5 = null;
				md5 = MessageDigest.getInstance("MD5");
				md5.update(sig.toByteArray());
				String cert_md5 = bytesToHex(md5.digest());
				if (cert_md5 == null || "".equals(cert_md5)) {
					json.put("md5", "");
				} else {
					json.put("md5", cert_md5);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// sha1
			try {
				MessageDigest sha1 = MessageDigest.getInstance("SHA1");
				sha1.update(sig.toByteArray());
				String sha_1 = bytesToHex(sha1.digest());
				if (sha_1 == null || "".equals(sha_1)) {
					json.put("sha1", "");
				} else {
					json.put("sha1", sha_1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void appendHex(byte b, StringBuffer sb) {
		char[] hexChar = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };
		// Masking before shifting keeps the index between 0 and 15 despite sign extension: byte
		// 0xFF (-1) gives 0xF0 >> 4 = 15, then 0x0F, so "FF".
		sb.append(hexChar[(b & 0xf0) >> 4]);
		sb.append(hexChar[b & 0x0f]);
	}

	public String bytesToHex(byte[] bytes) {
		StringBuffer md5str = new StringBuffer();
		int size = bytes.length;
		for (int i = 0; i < size; i++) {
			appendHex(bytes[i], md5str);
			// A colon goes only between bytes, so {0x0A, 0xFF} becomes "0A:FF" and an empty array
			// gives an empty string.
			if (i < size - 1) {
				md5str.append(":");
			}
		}
		return md5str.toString();
	}
}
