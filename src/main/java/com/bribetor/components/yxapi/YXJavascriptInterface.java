/*
 * Holds a context and a description so openImage can hand an image URL to YixinUtils.share as an
 * image message titled with the app name.
 */
package com.bribetor.components.yxapi;

import android.content.Context;

import com.bribetor.zwnma.activity.R;

public class YXJavascriptInterface {
	
	private Context context;
	private String desc;
	
	public YXJavascriptInterface(Context context,String desc){
		this.context = context;
		this.desc = desc;
	}
	
	public void openImage(String img) {
		String appname = context.getResources().getString(R.string.app_name);
		YixinUtils.share(context,YixinUtils.MESSAGE_TYPE_IMAGE,appname+"-图片分享",desc,img);
	}
	
}
