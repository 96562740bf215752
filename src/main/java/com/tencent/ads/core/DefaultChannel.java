/*
 * Fallback platform returned for the Null channel and for channels with no provider of their own.
 * It reports every ad type as unsupported and never ready, so callers that check first skip it.
 * Its show and video overrides only run the base behaviour and log.
 */
package com.tencent.ads.core;

import com.tencent.ads.Logger;
import com.tencent.ad.model.AdStrategy.AdType;

/***
 * 默认渠道实例
 */
public class DefaultChannel extends BaseAdPlatform {
  private static DefaultChannel INSTANCE = new DefaultChannel();

  /**
   * 返回默认渠道实例
   * @return
   */
  public static DefaultChannel getHandler() {
    return INSTANCE;
  }

  @Override
  public void initVideo() {
    super.initVideo();
    Logger.logDebug("DefaultChannel InitVideo");
   
  }
  @Override
  public void showAd(int position) {
    super.showAd(position);
    Logger.logDebug("DefaultChannel ShowAd");

  }

  @Override
  public void showVideo(int position) {
    super.showVideo(position);
    Logger.logDebug("DefaultChannel ShowVideo");
  }

  @Override
  public ChannelType getPlatform(){
    return ChannelType.Null;
  }

  @Override
  public boolean isSupported(AdType type) {
    return false;
  }

  @Override
  public boolean checkReady(AdType type) {
    return false;
  }


}
