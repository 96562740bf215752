package com.tencent.a.util;

import com.unity3d.ads.UnityAds;

public class UnityAdsErrorMapper {
	private static UnityAdsErrorMapper instance = null;
	
	private UnityAdsErrorMapper(){
		
	}
	
	public static UnityAdsErrorMapper getInstance(){
		if(instance == null){
			instance = new UnityAdsErrorMapper();
		}
		return instance;
	}
	
	/**
	 * Matches by enum name. A name not listed maps to -1234, and a null err throws
	 * NullPointerException.
	 */
	public int toErrorCode(UnityAds.UnityAdsError err){
		int errCode = -1234;
		
		if(err.name().equals("NOT_INITIALIZED")){
			errCode = 0;
		}else if(err.name().equals("INITIALIZE_FAILED")){
			errCode = 1;
		}else if(err.name().equals("INVALID_ARGUMENT")){
			errCode = 2;
		}else if(err.name().equals("VIDEO_PLAYER_ERROR")){
			errCode = 3;
		}else if(err.name().equals("INIT_SANITY_CHECK_FAIL")){
			errCode = 4;
		}else if(err.name().equals("AD_BLOCKER_DETECTED")){
			errCode = 5;
		}else if(err.name().equals("FILE_IO_ERROR")){
			errCode = 6;
		}else if(err.name().equals("DEVICE_ID_ERROR")){
			errCode = 7;
		}else if(err.name().equals("SHOW_ERROR")){
			errCode = 8;
		}else if(err.name().equals("INTERNAL_ERROR")){
			errCode = 9;
		}
		
		return errCode;
	}
}
