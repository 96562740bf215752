/*
 * Loads bitmaps by URL through ImageLoader and wraps them in BitmapDrawables, scaled or unscaled,
 * with a target density taken from the display. Bitmaps are cached through weak references, so a
 * bitmap still held elsewhere is reused and one the garbage collector has cleared is loaded again.
 * Each call returns a new drawable. The singleton keeps the Context passed to the first
 * getInstance call and ignores contexts passed later.
 */
package com.tencent.ads.core.util.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class DrawableCache {
	
	private Context context = null;
	
	private static DrawableCache instance = null;
	
	private final HashMap<String, WeakReference<Bitmap>> bitmapRefs = new HashMap<String, WeakReference<Bitmap>>();
	private final HashMap<String, WeakReference<Drawable>> drawableRefs = new HashMap<String, WeakReference<Drawable>>();
	
	private DrawableCache(Context ctx) {
		context = ctx;
	}
	
	public static DrawableCache getInstance(Context context) {
		if (null == instance) {
			instance = new DrawableCache(context);
		}
		
		return instance;
	}
	
	@SuppressWarnings("deprecation")
	public Drawable getDrawable(String url) {
		WeakReference<Bitmap> reference = bitmapRefs.get(url);
		// Read the reference into a local before the null check, and keep a fresh load in it, so the
		// bitmap cannot be collected between the check and its use.
		Bitmap b = null == reference ? null : reference.get();
		if (null == b) {
			// A failed load stores a reference to null, so the next call for that URL tries the
			// load again.
			b = ImageLoader.loadBitmap(context, url);

			reference = new WeakReference<Bitmap>(b);
			bitmapRefs.put(url, reference);
		}
		if (null == b) {
			return null;
		} else {
			BitmapDrawable drawable = new BitmapDrawable(b);
			drawable.setTargetDensity(getTargetDensity(context));
			return drawable;
		}
	}
	
	@SuppressWarnings("deprecation")
	public Drawable getScaledDrawable(String url,float scale) {
		WeakReference<Bitmap> reference = bitmapRefs.get(url);
		Bitmap b = null == reference ? null : reference.get();
		if (null == b) {
			b = ImageLoader.loadBitmap(context, url);

			reference = new WeakReference<Bitmap>(b);
			bitmapRefs.put(url, reference);
		}
		if (null == b) {
			return null;
		} else {
			Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            // The scaled copy is made on every call and is not cached; for example, scale 0.5 on a
            // 200x100 bitmap gives 100x50, with bilinear filtering on.
            Bitmap scaledBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);  
			BitmapDrawable drawable = new BitmapDrawable(scaledBitmap);
			drawable.setTargetDensity(getTargetDensity(context));
			return drawable;
		}
	}
	
	private static int getTargetDensity(Context context) {
		int density = getDensityDpi(context);
		// Medium-density screens are drawn at low density
		switch (density) {
			// DENSITY_DEFAULT is 160 dpi, so a 160 dpi screen gets a target density of 120 and
			// every other density passes through unchanged.
			case DisplayMetrics.DENSITY_DEFAULT:
				density = 120;
				break;
		}
		return density;

	}
	
	private static int getDensityDpi(Context context) {
		// Read from the application context's display metrics, not from the context passed in.
		int density = context.getApplicationContext().getResources().getDisplayMetrics().densityDpi;
      
		return density;
		
	}
}
