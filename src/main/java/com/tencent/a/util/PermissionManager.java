package com.tencent.a.util;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.ActivityCompat;

import com.tencent.ads.Logger;

public class PermissionManager {
	private static PermissionManager instance = null;
	public static final String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};

	
	private PermissionManager(){
		
	}
	
	public static PermissionManager getInstance(){
		if(instance == null){
			instance = new PermissionManager();
		}
		return instance;
	}
	
	/**
	 * Runs the request on the UI thread. Below API 23 nothing is asked, since permissions are
	 * granted at install. The result arrives in the activity with request code 100.
	 */
	public void requestStoragePermission(final Activity activity){
		try{
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
						ActivityCompat.requestPermissions(activity, storagePermissions, 100);
					}
				}
			});
		}catch(Exception e){
			Logger.logException(e);
		}
		
	}
}
