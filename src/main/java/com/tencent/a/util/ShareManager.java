package com.tencent.a.util;

import android.app.ProgressDialog;
import android.graphics.Bitmap;

import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.tencent.ads.AdController;
import com.tencent.ads.Logger;

public class ShareManager {
	private static ShareManager instance = null;
	private static boolean isSharing = false;
	
	private ShareDialog shareDialog;
	private static ProgressDialog progressDialog = null;
	private static String loadingMessage = "Loading...";
	
	private ShareManager(){
		
	}
	
	public static ShareManager getInstance(){
		if(instance == null){
			instance = new ShareManager();
		}
		return instance;
	}
	
	/**
	 * isSharing blocks further calls for 2 seconds, whatever happens to this share. A bad or
	 * undecodable image returns quietly within that window.
	 */
	public void sharePhotoWithHashtag(String hashtag, String imageBase64){
		if(!isSharing){
			isSharing = true;
			new Thread(){
				public void run() {
					try {
						sleep(2000);
						isSharing = false;
					} catch (Exception e) {
						Logger.logException(e);
					}
				}
			}.start();
			

	        if (ShareDialog.canShow(ShareLinkContent.class)) {
	        	Bitmap bitmap = null;
	        	try{
	        		bitmap = DeviceInfo.decodeBase64Bitmap(imageBase64);
	        	}catch(Exception e){
	        		e.printStackTrace();
	        	}
	        	if(bitmap == null) return;
	        	showProgressDialog();
	        	
	        	SharePhoto photo = new SharePhoto.Builder()
	        	        .setBitmap(bitmap)
	        	        .build();
	        	
	        	SharePhotoContent content = new SharePhotoContent.Builder()
	        	        .addPhoto(photo)
	        	        .setShareHashtag(new ShareHashtag.Builder()
	        	                .setHashtag(hashtag)
	        	                .build())
	        	        .build();
	        	
	        	// The progress dialog is closed after about two seconds, independent of the share
	        	// dialog.
	        	new Thread(){
	    			public void run() {
	    				try {
							sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (progressDialog != null) {
	    					progressDialog.dismiss();
	    					progressDialog = null;
	    				}
	    			}
	    		}.start();
	            // Created once and bound to the activity current at that moment.
	            if(shareDialog == null) shareDialog = new ShareDialog(AdController.getActivity());
	            shareDialog.show(content);
	        }
		}
    }
	
	public void showProgressDialog() {
		progressDialog = new ProgressDialog(AdController.getActivity());
		progressDialog.setCancelable(false);
		progressDialog.setMessage(loadingMessage);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}
}
