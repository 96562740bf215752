/*
 * Checks whether a package is installed and derives an int game id from the manifest cgId. That id
 * seeds scramble, a per-game shift of letters in a string that always gives the same output for
 * the same input.
 */
package com.tencent.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.ads.AdController;

import java.util.Random;

/**
 * <ol>
 * <li>判断某个包名的APP是否已经安装，不启动()</li>
 * <li>scramble()返回加密或不加密的字符串</li>
 * </ol>
 * 
 */
public class SdkHelper {
	public static boolean scrambleEnabled = true;
	
	public static boolean isPackageInstalled(Context ctx, String pkg) {
		boolean installed = true;
		try {
			// Everything from the first "&" on is dropped, so "pkg.name&ref=1" checks "pkg.name".
			if (pkg.contains("&")) {
				pkg = pkg.substring(0, pkg.indexOf("&"));
			}
			if (ctx.getPackageManager().getPackageInfo(pkg, PackageManager.GET_ACTIVITIES) == null)
				installed = false;
		} catch (Exception e) {
			// A package that is not installed makes getPackageInfo throw NameNotFoundException,
			// which lands here as false.
			installed = false;
		}
		return installed;
	}
	
	
	private static int cachedGameId = 0;
	public static int getGameId() {
		int gameId;
		// The id is cached only when positive. A cgId without "_" leaves 0, so the lookup repeats
		// on every call. A non-numeric second part throws NumberFormatException out of the method.
		if (cachedGameId > 0) {
			gameId = cachedGameId;
		} else {
			String cgId = DeviceInfo.getCgId(AdController.getActivity());
			if (cgId != null && !cgId.equals("") && cgId.contains("_")) {
				cachedGameId = Integer.parseInt(cgId.split("_")[1]);
			}
			gameId = cachedGameId;
		}
		return gameId;
	}
	
	public static String scramble(String s) {
		if (!scrambleEnabled) {
			return s;
		}
		
		String rs = "";
		// Seeding with the game id makes the shifts restart on each call, so equal inputs give
		// equal outputs for a given game id.
		Random r = new Random(getGameId());
		
		char[] c = s.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// One number is drawn for every character, and each shift is 1 to 4. The shifted char
			// is kept only if it is an ASCII letter. For example, 'a'+2 gives 'c', which is kept,
			// while 'z'+1 gives '{', so 'z' stays.
			char cc = (char) (c[i] + (r.nextInt(4) + 1) );
			if (("" + cc).matches("[a-zA-Z]")) {
				rs += cc;
			} else {
				rs+=c[i];
			}
		}
		return rs;
	}
}
