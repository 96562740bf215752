/*
 * Builds asset paths and config keys by passing fixed base names through SdkHelper.scramble. Image
 * paths get an assets/ prefix and a .png suffix, while config keys are returned as the scrambled
 * name alone.
 */
package com.tencent.ads;

import com.tencent.util.SdkHelper;

public class AdResources {
	public static class ResourcePaths{
		public static String getIconPath(){ return "assets/" + SdkHelper.scramble("icon_native") + ".png";}
		public static String getBackPath(){
			return "assets/" + SdkHelper.scramble("back_native") + ".png";
		}
		public static String getAdBreakPath(){
			return "assets/" + SdkHelper.scramble("ad_break") + ".png";
		}
		public static String getAdBreakTranslatePath(){
			return "assets/" + SdkHelper.scramble("ad_breaktranslate") + ".png";
		}
		public static String getAdConfig(){
			return SdkHelper.scramble("ad_config");
		}
		public static String getDataConfig(){
			return SdkHelper.scramble("data_config");
		}
		private static String payConfigKey = "pay_config";
		public static String getPayConfig(){
			return SdkHelper.scramble(payConfigKey);
		}
	}
}
