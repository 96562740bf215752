/*
 * Keeps an ordered queue of ad channels per ad type and starts them one at a time, head first.
 * refreshChannelNames reads the AD and Video strategy lists from AdManager and picks, for each of
 * those two types, one platform name whose start is to be delayed. initNextChannel compares the
 * head channel's name with that pick and either starts it at once or posts a delayed start on a
 * Handler. The shared fullScreenReady flag is cleared while a delayed AD start is pending, and the
 * posted runnable sets it again.
 */
package com.tencent.ads.core;

import android.os.Handler;

import com.tencent.ads.Logger;
import com.tencent.ads.facebook.FacebookAds;
import com.tencent.ad.model.AdPlatformItem;
import com.tencent.ad.model.AdStrategy;
import com.tencent.ad.model.AdStrategy.AdType;
import com.tencent.ads.util.AdManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Per-type channel queues for ad initialisation. initNextChannel takes the head of a queue, removes it
 * and initialises it, so each call advances the rotation by one channel.
 */
public class AdScheduler {
	/** 渠道轮循列表*/
	public static HashMap<AdType,List<ChannelType>> channelsByType=new HashMap<>();

	/** 获取全屏展示的广告名称*/
	private static String fullScreenName="";
	/** 获取全屏展示的视频名称*/
	private static String videoName="";

	/** 渠道列表集合*/
	private static ArrayList<AdPlatformItem> adChannels=null;
	/** 获取视频渠道列表集合*/
	private static ArrayList<AdPlatformItem> videoChannels=null;

	public static boolean enabled=false;
	private static boolean initialized=false;

	/** 全屏锁*/
   private static boolean fullScreenReady=true;

	/**
	 * Null is ignored and a list is created the first time a type is seen. Duplicates are skipped
	 * and insertion order is kept, so the channel added first is started first. Example: adding
	 * admob, facebook, then admob again for AD leaves the queue as [admob, facebook].
	 */
	public static void addChannel(AdType type, ChannelType channel){
		if(channel==ChannelType.Null) return;
		if(!channelsByType.containsKey(type))
			channelsByType.put(type, new ArrayList<ChannelType>());
		if(!channelsByType.get(type).contains(channel))
			channelsByType.get(type).add(channel);
	}

	
	/**
	 * Only called with a channel that getFirstChannel just returned as non-Null, so the list for
	 * the type exists at that point.
	 */
	private static void removeChannel(AdType type,ChannelType channel){
		channelsByType.get(type).remove(channel);
	}
	
	/**
	 * Returns Null both when the type has no list and when its list is empty, and callers treat
	 * Null as "nothing to start".
	 */
	private static ChannelType getFirstChannel(AdType type){
		if(!channelsByType.containsKey(type)) return ChannelType.Null;
		if(channelsByType.get(type).size()==0) return ChannelType.Null;
		return channelsByType.get(type).get(0);
	}
	
	
	public static void onInit(){
	}
	
	/**
	 * 初始化所有渠道
	 */
	public static void initAll(){
		try {

			// Must run before initNextChannel so that fullScreenName and videoName match the current
			// strategy when delays are decided.
			refreshChannelNames();

			// Each call advances its type by at most one channel, so initAll starts only the head
			// of each of the four queues.
			initNextChannel(AdType.AD);

			initNextChannel(AdType.Video);
			initNextChannel(AdType.Banner);
			initNextChannel(AdType.Native);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * 刷新广告渠道
	 */
	private static void refreshChannelNames(){

		try {

			AdStrategy as= AdManager.getInstance().getAdGroups().get(AdType.AD);
			AdStrategy asVideo= AdManager.getInstance().getAdGroups().get(AdType.Video);
			if(as!=null)
				adChannels=as.getAdItems();

			if(asVideo!=null)
				videoChannels=asVideo.getAdItems();
		// The channel at index rewardIntervalSeconds is the delay pick, moved one further when a
		// facebook entry sits before it and the Facebook handler reports facebookInstalled as
		// false. Example with value 2 and list [facebook, admob, unity, vungle]: not installed
		// gives vungle (index 3), installed gives unity (index 2).
		if(adChannels!=null&&com.tencent.ad.AdManager.rewardIntervalSeconds<adChannels.size())
		{
       int  i=0;
			try{
			    //在轮循渠道中寻找facebook渠道
   		  boolean   noFace=true;
			for(;i<com.tencent.ad.AdManager.rewardIntervalSeconds;i++){
  				if(adChannels.get(i).getPlatform().GetName().equals("facebook")){
  					noFace=false;
						//获取facebook插件中facebookInstalled标识变量
  					if(!FacebookAds.getHandler().facebookInstalled){
							if((adChannels.size()>com.tencent.ad.AdManager.rewardIntervalSeconds+1L)){

								fullScreenName=adChannels.get((int)(com.tencent.ad.AdManager.rewardIntervalSeconds+1))
									  .getPlatform()
									  .GetName();
									  Logger.logDebug("延时的全屏名称"+fullScreenName);
							}
							else{
								// No entry exists after the shifted index, so no AD channel is
								// delayed.
								fullScreenName="";
							}

						}else{
							fullScreenName=adChannels.get((int)(com.tencent.ad.AdManager.rewardIntervalSeconds))
									.getPlatform()
									.GetName();
							Logger.logDebug("延时的全屏名称"+fullScreenName);
						}

					

  				}
  			}

			// No facebook entry among the first rewardIntervalSeconds items, so the unshifted
			// index is used.
			if(noFace){
				fullScreenName=adChannels.get((int)(com.tencent.ad.AdManager.rewardIntervalSeconds))
						.getPlatform()
						.GetName();
			}
		}catch (Exception ex){
				Logger.logException(ex);
				fullScreenName="";
			}

		}else {
			fullScreenName="";
		}

		// The video pick follows the same index rule, using adIntervalSeconds and the video
		// strategy list. Any exception clears only videoName here; the outer catch clears both
		// names.
		if(videoChannels!=null&&com.tencent.ad.AdManager.adIntervalSeconds<videoChannels.size())
		{
			int  i=0;
			try{
				boolean  noFace=true;
				for(;i<com.tencent.ad.AdManager.adIntervalSeconds;i++){
					if(videoChannels.get(i).getPlatform().GetName().equals("facebook")){
						noFace=false;

						if(!FacebookAds.getHandler().facebookInstalled){
							if(videoChannels.size()>com.tencent.ad.AdManager.adIntervalSeconds+1L){
								videoName=videoChannels.get((int)(com.tencent.ad.AdManager.adIntervalSeconds+1))
										.getPlatform()
										.GetName();
								Logger.logDebug("延时的视频名称"+videoName);
							}else{
								videoName="";
							}

						}else {
							videoName=videoChannels.get((int)(com.tencent.ad.AdManager.adIntervalSeconds))
									.getPlatform()
									.GetName();
							Logger.logDebug("延时的视频名称"+videoName);
						}

						}
					}

				if(noFace){
					videoName=videoChannels.get((int)(com.tencent.ad.AdManager.adIntervalSeconds))
							.getPlatform()
							.GetName();
				}
			}catch (Exception ex){
					Logger.logException(ex);
					videoName="";
				}
		}else {
			videoName="";
		}

		}catch (Exception ex){
			Logger.logException(ex);
			videoName="";
			fullScreenName="";
		}
		
	}

	public static void initNextChannel(AdType type){
		final ChannelType channel=getFirstChannel(type);

		// An empty or missing queue leaves the scheduler unchanged.
		if(channel==ChannelType.Null){
			if(type==AdType.Video){
			}
		} else {
			Logger.logInfo("Begin : " + channel);
			// While fullScreenReady is false the AD head is not removed, and the AD case below
			// does nothing. The channel therefore stays first and is started on a later call. The
			// else binds only the removeChannel call, so the switch runs for every type.
			if(type==AdType.AD){
				if(fullScreenReady){
					removeChannel(type, channel);
				}
			}else
				removeChannel(type, channel);
				switch (type) {
				case AD:{
					if(fullScreenReady){

						/** 判断初始化的广告渠道是否进入全局轮循名次*/
							if(getManager(channel).getPlatform().GetName().equals(fullScreenName)){

								// Remaining time until loadCount seconds after sdkInitTime.
								// Example: loadCount 10 and 4000 ms elapsed give 6000 ms, which
								// clears fullScreenReady. When the window has already passed,
								// delay is zero or negative and the flag stays set.
								long delay=com.tencent.ad.AdManager.loadCount*1000L-(System.currentTimeMillis()-com.tencent.ad.AdManager.sdkInitTime);
								if(delay>0){
									fullScreenReady=false;
								}
								Logger.logDebug("全屏延时时间"+delay);
								/** 使用handler延时初始化广告资源*/
								Handler handler=new Handler();
								// The Handler binds to the calling thread's looper, so this path
								// needs a looper thread. A zero or negative delay runs the
								// runnable as soon as that looper reaches it.
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										fullScreenReady=true;
										Logger.logDebug("全屏延时初始化");
										getManager(channel).initAd();
									}
								},delay);

							}else {
								getManager(channel).initAd();
							}

					}

				}break;
				case Banner:{
					getManager(channel).initBanner();
				}break;
				case Native:{
					getManager(channel).initNative();
				}break;
					case Video:{
						if(getManager(channel).getPlatform().GetName().equals(videoName)){
							// Same timing rule using closeTime: closeTime 5 with 2000 ms elapsed
							// gives 3000 ms. Video delays do not touch fullScreenReady, so later
							// video channels are not held back.
							long delay=com.tencent.ad.AdManager.closeTime*1000L-(System.currentTimeMillis()-com.tencent.ad.AdManager.sdkInitTime);

							Logger.logDebug("视频延时时间"+delay);
							/** 使用handler延时初始化视频资源*/
							Handler handler=new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									Logger.logDebug("视频延时初始化");
									getManager(channel).initVideo();
								}
							},delay);
						}else {
							getManager(channel).initVideo();
						}
					}break;
			}

		}
	}

	/**
	 * 获取渠道管理者
	 * @param channel
	 * @return
	 */
	public static BaseAdPlatform getManager(ChannelType channel){
		// Null and channels without their own case in ChannelType.Manager resolve to the
		// DefaultChannel instance.
		return channel.Manager();
	}
}
