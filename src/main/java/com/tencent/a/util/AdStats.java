package com.tencent.a.util;

import android.content.Context;
import android.graphics.Point;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.ads.Logger;
import com.tencent.ads.core.BaseAdPlatform;
import com.tencent.util.ConfigStore;

/**
 * Per-game ad state that the Unity side reads back (extra info of a reward, the status text, the
 * count of rewarded shows) and the promo icon shown on the ad overlay.
 */
public class AdStats {
	/**
	 * Only the first context is kept; contexts passed in later calls are ignored.
	 */
	private static AdStats instance = null;

	public static boolean enabled = false;
	public static int count = 0;

	public String extraInfo = "";
	public String statusText = "";

	private Context context = null;
	private ImageView icon = null;
	private String iconTag = null;

	private AdStats(Context context) {
		this.context = context;
	}

	public static AdStats getInstance(Context context) {
		if (instance == null) {
			instance = new AdStats(context);
		}
		return instance;
	}

	/**
	 * Shows the drawable res at x/y percent of the space left beside it, its w/h scaled from the
	 * configured screen_width/screen_height to this screen, as PositionedImageDialog does.
	 */
	public void showIcon(String res, String pkg, int x, int y, int w, int h, boolean flag) {
		// At most one icon is on the overlay, so any earlier icon is removed first.
		hideIcon();
		try {
			Point size = DeviceInfo.getInstance().getScreenSize();
			boolean portrait = size.x < size.y;
			// In portrait the configured keys swap roles. Example: a 1080x1920 screen with
			// screen_height=1280 and w=128 gives width 108. A missing value makes parseInt throw,
			// and then no icon is shown.
			int width = w * size.x / Integer.parseInt(ConfigStore.getString(portrait ? "screen_height" : "screen_width", ""));
			int height = h * size.y / Integer.parseInt(ConfigStore.getString(portrait ? "screen_width" : "screen_height", ""));
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
			// x is a percent of the free width. Example: x=50, a 1080 screen and width 108 give
			// leftMargin 486.
			params.leftMargin = (int) (x * (size.x - width) / 100.0);
			params.topMargin = (int) (y * (size.y - height) / 100.0);
			icon = new ImageView(context);
			icon.setImageResource(context.getResources().getIdentifier(res, "drawable", context.getPackageName()));
			iconTag = pkg;
			BaseAdPlatform.getOverlay().addView(icon, params);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	public void showPopIcon(String res, String pkg, int x, int y, int w, int h, boolean flag) {
		showIcon(res, pkg, x, y, w, h, flag);
	}

	public boolean isTouchInIcon(float x, float y) {
		if (icon == null) {
			return false;
		}
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) icon.getLayoutParams();
		// Coordinates are overlay pixels, and the right and bottom edges are exclusive.
		return x >= params.leftMargin && x < params.leftMargin + params.width
				&& y >= params.topMargin && y < params.topMargin + params.height;
	}

	public boolean isTouchInIconTag(float x, float y, String pkg) {
		// True only when the icon was shown with this same pkg.
		return isTouchInIcon(x, y) && pkg != null && pkg.equals(iconTag);
	}

	public void hideIcon() {
		if (icon != null) {
			BaseAdPlatform.getOverlay().removeView(icon);
			icon = null;
			iconTag = null;
		}
	}
}
