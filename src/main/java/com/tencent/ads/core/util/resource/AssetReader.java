/*
 * Reads a whole asset file into memory 4096 bytes at a time and returns it decoded as UTF-8; on an
 * IOException it prints the stack trace and returns an empty string.
 */
package com.tencent.ads.core.util.resource;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetReader {
	
	private static int defaultIndex = -1;
	
	public static String readAsset(Context context, String fileName) {
		try {
			InputStream is = context.getAssets().open(fileName);
	        ByteArrayOutputStream out = new ByteArrayOutputStream();
	        byte[] buffer = new byte[4096];
	        for (int n; (n = is.read(buffer)) != -1; ) {
	            out.write(buffer, 0, n);
	        }
	        is.close();
	        return new String(out.toByteArray(), "utf-8");
	    } catch (IOException e1) {
	        e1.printStackTrace();
	    }
		
		return "";
	}
    
}
