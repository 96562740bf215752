package com.tencent.billing.util;

import android.util.Base64;

import com.tencent.a.util.DesCipherUtil;

/**
 * Decrypts the pay config: Base64 text of DES data, decrypted as com.tencent.a.util.DesCipherUtil
 * does it (the key is also the IV, so it must be 8 bytes long).
 */
public class CipherUtil {

	public static byte[] decode(String str) {
		return Base64.decode(str, Base64.DEFAULT);
	}

	public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
		// The key bytes become a String in the platform default charset before DesCipherUtil sees
		// them.
		return DesCipherUtil.desDecrypt(new String(key), data);
	}
}
