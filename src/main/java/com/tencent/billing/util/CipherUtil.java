package com.tencent.billing.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Decrypts the pay config: Base64 text of DES/CBC/PKCS5Padding data whose IV is the key itself,
 * the same scheme as com.tencent.a.util.DesCipherUtil.
 */
public class CipherUtil {

	public static byte[] decode(String str) {
		return Base64.decode(str, Base64.DEFAULT);
	}

	/**
	 * The key is the DES key and the IV, so it must be 8 bytes long.
	 */
	public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
		SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key));
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(key));
		return cipher.doFinal(data);
	}
}
