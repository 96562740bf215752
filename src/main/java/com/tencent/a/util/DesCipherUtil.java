package com.tencent.a.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;

import com.tencent.ads.AdController;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesCipherUtil {

	public static String encrypt(String text) throws Exception {  
	    return desEncrypt(AdController.sdkVersion + ",abcd", text.getBytes());  
	}  
	
	/**
	 * The key's bytes serve as both the DES key and the CBC IV. DES needs an 8-byte IV, so the key
	 * must be exactly 8 bytes. For encrypt this means sdkVersion plus ",abcd" must come to 8
	 * bytes.
	 */
	public static String desEncrypt(String key, byte[] bt) throws Exception {  
	    try {  
	         DESKeySpec dks = new DESKeySpec(key.getBytes());  
	         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");  
	        
	         SecretKey secretKey = keyFactory.generateSecret(dks);  
	        
	         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");  
	         IvParameterSpec iv = new IvParameterSpec(key.getBytes());  
	         cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv); 
	         
	         byte[] encrypedData = cipher.doFinal(bt);  
	         // Flag 0 is Base64.DEFAULT, so the output contains line breaks.
	         String encryptedStr = new String(Base64.encode(encrypedData, 0));
	         return encryptedStr;  
	          
	    } catch (Exception e) {  
	        // Wraps any failure so callers only deal with one checked Exception.
	        throw new Exception(e);  
	    }
	}
	
	public static byte[] desDecrypt(String key, byte[] bt) throws Exception {  
	    try {  
	    	SecureRandom sr = new SecureRandom();  
	    	DESKeySpec dks = new DESKeySpec(key.getBytes());  
	         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");  
	         //key的长度不能够小于8位字节  
	         SecretKey secretKey = keyFactory.generateSecret(dks);  
	        
	         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");  
	         IvParameterSpec iv = new IvParameterSpec(key.getBytes());  
	         cipher.init(Cipher.DECRYPT_MODE, secretKey, iv); 
	         
	         byte[] decryptedData = cipher.doFinal(bt);  
	         
	         return decryptedData;  
	          
	    } catch (Exception e) {  
	        throw new Exception(e);  
	    }  
	}
	
	public static String getCgId(Context context){
		String cgId = "";
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);  
            Bundle bundle = appInfo.metaData;  
            cgId = bundle.getString("cgId");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cgId;
	}

	/**
	 * Takes the part of cgId after the first '_', cut or padded to 8 characters. Example:
	 * "x_12345" gives "12345abc", and "x_1234567890" gives "12345678". A cgId without '_' throws
	 * at results[1].
	 */
	public static String getKey(){
		String cgId = getCgId(AdController.getActivity());
		String suffix = "a,b,c,d,e,f";
		String[] sufArr = suffix.split(",");
		String[] results = cgId.split("_");
		String ret = results[1];
		if(ret.length() > 8){
			ret = ret.substring(0, 8);
		}
		if(ret.length() != 8){
			int len = ret.length();
			if(cgId != null && !cgId.equals("") && cgId.contains("_")){
				for(int i=0; i<8-len; i++){  
				    ret += sufArr[i];  
				} 
			}
		}
		return ret;
	}
	
	/**
	 * Returns "" on any failure, such as bad Base64, a wrong key or bad padding.
	 */
	public static String decrypt(String base64){
		String retStr = "";
		try{
			byte[] bytes = desDecrypt(getKey(), Base64.decode(base64.getBytes(), Base64.DEFAULT));
			retStr = new String(bytes);
		}catch(Exception e){
			e.printStackTrace();
		}
		return retStr;
	}
	
	/**
	 * Uses the same key and IV rule as decrypt, but returns null on failure.
	 */
	public static byte[] decryptBytes(byte[] data)
    {
        byte[] szMsg = null;  
        try {
    		// 读入密钥
    		String key = getKey();
            DESKeySpec desKey = new DESKeySpec(key.getBytes());
            // 创建一个密匙工厂，然后用它把DESKeySpec转换成一个SecretKey对象
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(desKey);
            // Cipher对象实际完成解密操作
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec(key.getBytes());  
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);

            szMsg = cipher.doFinal(data);
        } catch (Exception e) {
            System.out.println("exception:"+e.toString());
        }
        return szMsg;
    }

	  //Hex值字符串转byte数组
		public static byte[] hexToBytes(String hex) {
			     byte[] bts = null; 
			     if (hex.length() < 1) {
			          return null;
			         
			     }else{ 
			          bts = new byte[hex.length() / 2]; 
			          for (int i = 0; i < hex.length() / 2; i++) {
			             bts[i] = (byte) (16 * Integer.parseInt(hex.substring(i * 2, i * 2 + 1),16) + Integer.parseInt(hex.substring(i * 2 + 1, i * 2 + 2),16));
			         }
			      }
			      return bts;
   }
}
