package com.tencent.ads.core;

import com.tencent.ads.core.admob.AdmobAdProvider;
import com.tencent.ads.manager.applovin.AppLovinChannel;
import com.tencent.ads.facebook.FacebookAds;
import com.tencent.ads.core.ironsource.IronSourceProvider;
import com.tencent.ads.core.adapter.UnityAdsNetwork;
import com.tencent.vungle.VungleAdapter;

import java.util.Locale;

/**
 * The constant names double as the lowercase keys that parseType looks up, so the string passed in
 * and the constant name must match.
 */
public enum ChannelType {
  /** 空渠道*/
  Null(""),
  /** vungle*/
  vungle("vungle"),
  /** unity*/
  unity("unity"),
  sprinkle("sprinkle"),
  /** Facebook渠道*/
  facebook("facebook"),
  /** admob渠道*/
  admob("admob"),
  /** applovin渠道*/
  applovin("applovin"),
  /** mintegral渠道*/
  mintegral("mintegral"),
  ironsource("ironsource"),
  adcolony("adcolony"),
  mopub("mopub");


/**
 * 设置渠道名称
 * @param _name
 */
ChannelType(String _name) {this._name=_name; }
  private String _name="";

  /**
   * 返回广告渠道实例
   * @return
   */
  public BaseAdPlatform Manager(){
    // Channels without an adapter here fall back to the shared DefaultChannel, which supports
    // nothing.
    switch (this) {
      case Null:{
        return DefaultChannel.getHandler();
      }
      case facebook:{
        return FacebookAds.getHandler();
      }
      case admob:{
        return AdmobAdProvider.getHandler();
      }
      case vungle:{
        return VungleAdapter.getHandler();
      }
      case unity:{
        return UnityAdsNetwork.getHandler();
      }
      case applovin:{
        return AppLovinChannel.getHandler();
      }
      case ironsource:{
        return IronSourceProvider.getHandler();
      }
      case adcolony:
      case mopub:
      case mintegral:
      default:{
        return DefaultChannel.getHandler();
      }
    }
  }

  /**
   * 获取渠道名称
   * @return
   */
  public String GetName(){
    return _name;
  }

  /**
   * 根据渠道名称获取渠道类型
   * @param _name
   * @return
   */
  public static ChannelType parseType(String _name) {
    ChannelType  res=ChannelType.Null;
    try {
      // A null or unknown name throws inside valueOf. The exception is caught and Null is
      // returned. The lowercasing uses the root locale, whatever the device's.
      res=ChannelType.valueOf(_name.toLowerCase(Locale.ROOT));
    }catch (Exception e){
      e.printStackTrace();
    }
    return res;
  }
}
