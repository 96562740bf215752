package com.tencent.ads.core.util.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.ads.Logger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads a bitmap from the app's assets ("assets/name.png") or from an icon URL; null when nothing
 * loads.
 */
public class ImageLoader {

	public static Bitmap loadBitmap(Context context, String path) {
		try {
			// Drops everything up to the first '/', so "assets/name.png" opens "name.png". A path
			// without '/' is opened as given.
			InputStream in = context.getAssets().open(path.substring(path.indexOf('/') + 1));
			try {
				// Data that does not decode gives null.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Logger.logException(e);
			return null;
		}
	}

	public static Bitmap loadBitmap(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and reading each get 10 s.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			Logger.logException(e);
			return null;
		}
	}
}
