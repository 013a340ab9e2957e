/*
 * Shares content to Yixin. share shows a two-option alert, and the button chosen decides whether
 * sendMessage sends with scene 0 or scene 1. sendMessage then routes by message type to one
 * builder, which wraps the payload in a YXMessage, attaches a thumbnail, tags a
 * SendMessageToYX.Req with a timestamped transaction and sends it through the shared
 * NmaApplication.api. Each builder catches every exception and only prints it, so a failure sends
 * no request and nothing reaches the caller.
 */
package com.bribetor.components.yxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bribetor.util.NetworkHelper;
import com.bribetor.zwnma.activity.NmaApplication;
import com.bribetor.zwnma.activity.R;

import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXImageMessageData;
import im.yixin.sdk.api.YXMessage;
import im.yixin.sdk.api.YXMusicMessageData;
import im.yixin.sdk.api.YXTextMessageData;
import im.yixin.sdk.api.YXVideoMessageData;
import im.yixin.sdk.api.YXWebPageMessageData;
import im.yixin.sdk.util.BitmapUtil;

import java.net.URL;

public class YixinUtils {

	/**
	 * Type codes for share; sendMessage matches the raw numbers 0, 1 and 4 rather than these
	 * names.
	 */
	public static final int MESSAGE_TYPE_TEXT = 0;
	public static final int MESSAGE_TYPE_IMAGE = 1;
	public static final int MESSAGE_TYPE_MUSIC = 2;
	public static final int MESSAGE_TYPE_VIDIO = 3;
	public static final int MESSAGE_TYPE_PAGE = 4;
	
	public static void share(final Context context,final int msgType,final String title,final String desc,final String url){
		// Button index 0 (share to friends) sends with timeline false, index 1 (share to moments)
		// with timeline true; any other index does nothing.
		YXAlert.showAlert(context, "", new String[]{"分享到易信好友","分享到易信朋友圈"}, null, new YXAlert.OnAlertSelectId(){
			@Override
			public void onClick(int whichButton){
				switch(whichButton){
				case 0:
					sendMessage(context,msgType,false,title,desc,url);
					break;
				case 1:
					sendMessage(context,msgType,true,title,desc,url);
					break;
				}
			}
		});
	}
	
	private static void sendMessage(Context context,int msgType,boolean timeline,String title,String desc,String url){
		// Only types 0, 1 and 4 are routed; any other value, including 2 and 3, falls out of the
		// switch and sends nothing.
		switch(msgType){
		case 0:
			// For text messages the title becomes the text sent, and desc and url are dropped.
			sendTextMessage(context,timeline,title);
			break;
		case 1:
			// Image messages carry only the URL; title and desc are not passed on.
			sendImageMessage(context,timeline,url);
			break;
		case 4:
			sendPageMessage(context,timeline,title,desc,url);
			break;
		}
	}
	
	private static void sendTextMessage(Context context,boolean timeline,String text){
		try{
			YXTextMessageData textObj = new YXTextMessageData();
			textObj.text = text;

			YXMessage msg = new YXMessage();
			msg.messageData = textObj;
			msg.description = text;

			SendMessageToYX.Req req = new SendMessageToYX.Req();
			req.transaction = buildTransaction("text");
			req.message = msg;
			// Timeline maps to scene 1 and friends to scene 0, the same mapping every builder
			// uses.
			req.scene = timeline ? 1 : 0;
			NmaApplication.api.sendRequest(req);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private static void sendImageMessage(Context context,boolean timeline,String url){
		try{
			YXImageMessageData imgObj = new YXImageMessageData();
			imgObj.imageUrl = url;

			YXMessage msg = new YXMessage();
			msg.messageData = imgObj;

			// Downloads and decodes the full image from url on the calling thread; if decoding
			// fails bmp is null, so the scaling throws and the catch drops the share.
			Bitmap bmp = BitmapFactory.decodeStream(NetworkHelper.read(new URL(url).openConnection()));
			// The thumbnail is forced to 200x200 whatever the aspect ratio, with filtering; the
			// original is recycled right after because only the thumbnail is kept.
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 200, 200, true);
			bmp.recycle();
			msg.thumbData = BitmapUtil.bmpToByteArray(thumbBmp, true);

			SendMessageToYX.Req req = new SendMessageToYX.Req();
			req.transaction = buildTransaction("img");
			req.message = msg;
			req.scene = timeline ? 1 : 0;
			NmaApplication.api.sendRequest(req);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private static void sendMusicMessage(Context context,boolean timeline,String title,String desc,String url){
		try{
			YXMusicMessageData music = new YXMusicMessageData();
			// The low-band URL is left empty, so only the normal data URL carries the link.
			music.musicLowBandUrl = "";
			music.musicDataUrl = url;

			YXMessage msg = new YXMessage();
			msg.messageData = music;
			msg.title = title;
			msg.description = desc;
			// Music, video and page messages use the bundled logo_white drawable as their
			// thumbnail instead of fetching anything from url.
			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_white);
			msg.thumbData = BitmapUtil.bmpToByteArray(bmp, true);
			
			SendMessageToYX.Req req = new SendMessageToYX.Req();
			req.transaction = buildTransaction("music");
			req.message = msg;
			req.scene = timeline ? 1 : 0;
			NmaApplication.api.sendRequest(req);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private static void sendVideoMessage(Context context,boolean timeline,String title,String desc,String url){
		try{
			YXVideoMessageData video = new YXVideoMessageData();
			video.videoUrl = url;

			YXMessage msg = new YXMessage();
			msg.messageData = video;
			msg.title = title;
			msg.description = desc;
			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_white);
			msg.thumbData = BitmapUtil.bmpToByteArray(bmp, true);
			
			SendMessageToYX.Req req = new SendMessageToYX.Req();
			req.transaction = buildTransaction("video");
			req.message = msg;
			req.scene = timeline ? 1 : 0;
			NmaApplication.api.sendRequest(req);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private static void sendPageMessage(Context context,boolean timeline,String title,String desc,String url){
		try{
			YXWebPageMessageData webpage = new YXWebPageMessageData();
			webpage.webPageUrl = url;

			// Unlike the other builders, the message data is set through the YXMessage
			// constructor.
			YXMessage msg = new YXMessage(webpage);
			msg.title = title;
			msg.description = desc;
			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_white);
			msg.thumbData = BitmapUtil.bmpToByteArray(bmp, true);
			
			SendMessageToYX.Req req = new SendMessageToYX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = timeline ? 1 : 0;
			NmaApplication.api.sendRequest(req);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private static String buildTransaction(final String type) {
		// Appends the current time in milliseconds to the type, so at 12345 ms "img" gives
		// "img12345"; a null type yields the digits alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
}
