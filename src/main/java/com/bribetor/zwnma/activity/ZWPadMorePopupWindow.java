/*
 * Builds the pad-sized settings popup, which drops down from an anchor view. The constructor sizes
 * a transparent, focusable window from both screen dimensions, and initLayout fills in the user
 * name and wires six rows to clickListener. The avatar is fetched on a worker thread and applied
 * through handler and r. A picked avatar returns through the static setPicToView, which displays
 * it, saves it as a PNG under fileBasePath and opens FileUploadActivity. The static fields are
 * shared across instances and overwritten by each constructor call, so that static path works only
 * after a popup has been built.
 */
package com.bribetor.zwnma.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.Cache;
import com.bribetor.util.FileHelper;
import com.bribetor.zwnma.activity.file.FileUploadActivity;
import com.bribetor.zwnma.activity.sys.AboutActivity;
import com.bribetor.zwnma.activity.sys.CustomServiceActivity;
import com.bribetor.zwnma.activity.sys.HelpActivity;
import com.bribetor.zwnma.activity.sys.ModifyPasswordActivity;
import com.bribetor.zwnma.activity.sys.SwitchUserActivity;
import com.bribetor.zwnma.service.NmaService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/** 
 * 系统设置，Pad尺寸
 * 
 */
public class ZWPadMorePopupWindow extends PopupWindow {
	private View conentView;
	private TextView userName;
	/**
	 * Static so setPicToView, which has no instance, can update the view of the latest popup.
	 */
	private static ImageView userPhoto;
	private TextView password;
	private TextView change;
	private TextView onlineserver;
	private TextView help;
	private Button info;
	private Button exit;
	
	private static String fileName;
	/**
	 * Holds the Activity passed to the constructor; quit casts it back to finish that Activity.
	 */
	private static Context contextinfo;
	private static String fileBasePath;

	private HeadPhotoDataInterface mDataInterface;//头像接口

	protected CustomProgressDialog progressDialog;

	// 用于子线程中的获取头像
	private Handler handler = null;
	/**
	 * Filled by the download thread; r checks for null because a failed fetch leaves it unset.
	 */
	private Bitmap bitmap = null;
	Runnable r = new Runnable() {
		@Override
		public void run() {
			if (bitmap != null) {
				userPhoto.setImageBitmap(bitmap);
			}
		}
	};

	/**
	 * Both sides scale with the screen: on 1280×800, width is 800/2+50 = 450 px and height is
	 * 1280/2+100 = 740 px.
	 */
	@SuppressWarnings("deprecation")
	public ZWPadMorePopupWindow(final Activity context , HeadPhotoDataInterface refreshDataInterface) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.zw_more_popup_dialog, null);

		int h = context.getWindowManager().getDefaultDisplay().getHeight();   
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        contextinfo = context;
        this.mDataInterface = refreshDataInterface;
		// 设置SelectPicPopupWindow的View
		this.setContentView(conentView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(w / 2 + 50);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(h / 2 + 100);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// Together with focusable, a touch outside the window dismisses it.
		this.setOutsideTouchable(true);

		this.update();

		// 透明背景
		ColorDrawable dw = new ColorDrawable(0);

		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// 设置SelectPicPopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimationFade);
		// Created on the constructing thread's looper before initLayout starts the download
		// thread, which posts r through it.
		handler = new Handler();
		initLayout();
	}
	
	private void initLayout() {
		/***************************用户属性*****************************/
		userName = (TextView) conentView.findViewById(R.id.left_user_name);
		userName.setText(Cache.userName);
		userPhoto = (ImageView)conentView.findViewById(R.id.left_user_photos);
        fileBasePath = FileHelper.FILE_DIR + File.separator +"header"+File.separator;
        // The cleanup runs before mkdirs, so a folder removed for holding another account's files
        // is recreated right away.
        ifDeleteHeaderfile(fileBasePath);
        fileName = Cache.SID + ".png";
        File destDir = new File(fileBasePath);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
		// The download uses Cache.PHOTO_DOWNLOAD_ADDRESS with fileId set to the SID; any exception
		// is printed and the thread goes on to post r.
		new Thread() {
			public void run() {
				try {
					URL url = new URL(Cache.PHOTO_DOWNLOAD_ADDRESS+"?fileId="+ Cache.SID);
					if (url != null) {
						InputStream in = url.openStream();
						try {
							bitmap = BitmapFactory.decodeStream(in);
						} finally {
							in.close();
						}
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Posted whether or not the download worked; r does nothing while bitmap is null.
				handler.post(r);
			}
		}.start();

		userPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) 
			{
                // The 500 ms disable below keeps a quick double tap from opening two pick dialogs.
                mDataInterface.showPickDialog(fileBasePath,fileName);  
				// 防止连续点击
				v.setEnabled(false);
				v.postDelayed(new Runnable() {  
                   public void run() {  
                		v.setEnabled(true);
                   }  
                }, 500);
			}
		});
		
		/***************************界面逻辑*****************************/
		password = (TextView) conentView.findViewById(R.id.left_password);
		password.setOnClickListener(clickListener);
		
		change = (TextView) conentView.findViewById(R.id.change_user);
		change.setOnClickListener(clickListener);
		
		onlineserver = (TextView) conentView.findViewById(R.id.online_server);
		onlineserver.setOnClickListener(clickListener);
		
		help = (TextView) conentView.findViewById(R.id.system_help);
		help.setOnClickListener(clickListener);
		
		info = (Button) conentView.findViewById(R.id.left_info);
		info.setOnClickListener(clickListener);
		
		exit = (Button) conentView.findViewById(R.id.btn_cancel);
		exit.setOnClickListener(clickListener);
	}

	public void exitApp(final Context mContext) {  
        //退出确认  
        new AlertDialog.Builder(mContext).setTitle("提示")   
            .setIcon(android.R.drawable.ic_menu_revert)  
            .setMessage("您确定要退出吗?")   
            .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
	            public void onClick(DialogInterface dialog, int whichButton){  
	                quit(mContext);
	            }  
            })  
            .setNegativeButton("取消", null).show();  
        }
	
	/**
	 * Sends sid, sessionId and code -1 to NmaService, then finishes the stored Activity; failures
	 * are printed, not rethrown.
	 */
	protected void quit(final Context mContext){
		try {  
	        //向服务发送退出消息  
	        Intent service = new Intent(mContext, com.bribetor.zwnma.service.NmaService.class);  
	        service.putExtra("sid", Cache.SID);   
	        service.putExtra("sessionId", Cache.SESSION_ID);   
	        service.putExtra("code", -1);   
	        mContext.startService(service); 
	        ((Activity)contextinfo).finish();
		}catch (Exception e) {  
		        e.printStackTrace();  
		}             
	} 
	
	/**
	 * After any branch runs, dismiss closes the popup, so opening a screen or the exit dialog also
	 * hides this window.
	 */
	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.left_password:
					Intent intent0 = new Intent(contextinfo, ModifyPasswordActivity.class);
					contextinfo.startActivity(intent0);
					break;
				case R.id.change_user:
					Intent intent1 = new Intent(contextinfo, SwitchUserActivity.class);
					contextinfo.startActivity(intent1);
					break;
				case R.id.online_server:
					Intent intent2 = new Intent(contextinfo, CustomServiceActivity.class);
					contextinfo.startActivity(intent2);
					break;
				case R.id.system_help:
					Intent intent3 = new Intent(contextinfo, HelpActivity.class);
					contextinfo.startActivity(intent3);
					break;
				case R.id.left_info:
					Intent intent4 = new Intent(contextinfo, AboutActivity.class);
					contextinfo.startActivity(intent4);
					break;
				case R.id.btn_cancel:
					exitApp(contextinfo);
					break;
				default:
					break;
			}
			dismiss();
		}
	};
	
	/**
	 * 显示popupWindow
	 *
	 * @param parent
	 */
	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			// Toggles visibility; the x offset is half the anchor's layout width minus 30, e.g.
			// 200 px gives 70 px.
			this.showAsDropDown(parent, parent.getLayoutParams().width / 2 -30, 0);
		} else {
			this.dismiss();
		}
	}
	
	// 保存图片到sdcard上
	static void setPicToView(Intent picdata) {
		// The picked bitmap is read from the "data" extra; a null bundle skips display, save and
		// upload.
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			Bitmap photo = bundle.getParcelable("data");
			Drawable drawable = new BitmapDrawable(photo); 
			userPhoto.setImageDrawable(drawable);
			userPhoto.setBackgroundColor(Color.WHITE);
			
			// 保存头像到SD卡
	        File file = new File(fileBasePath, fileName);
	        FileOutputStream fop=null;
	        try {
	        	fop = new FileOutputStream(file);
	        	if (fop!=null && photo != null) {  
	        		Matrix matrix = new Matrix();  
	        		matrix.postScale(1f, 1f);  
	        		// The unit scale keeps the original width and height before the PNG is written
	        		// at quality 100.
	        		photo =  Bitmap.createBitmap(photo,0,0,photo.getWidth(),photo.getHeight(),matrix,true);  
	        		photo.compress(Bitmap.CompressFormat.PNG, 100, fop); 
	        		fop.flush();
	                fop.close();
	                // Only runs once the file is flushed and closed, so the upload screen opens
	                // with the saved avatar on disk.
	                upload();
	        	}
	        } catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fop != null) {
					try {
						fop.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	private static void upload(){
		// uploadType 2 and appCode "9004" go with img_path, the full path of fileBasePath plus
		// fileName.
		Intent it = new Intent(contextinfo, FileUploadActivity.class);
		it.putExtra("uploadType", 2);
		it.putExtra("img_path", fileBasePath+fileName);
		it.putExtra("appCode", "9004");
		contextinfo.startActivity(it); 
	}
	
	//头像目录为空或含有其他账号的文件时删除该目录
    public void ifDeleteHeaderfile(final String filePath) {
        // The folder is deleted when it is missing or empty, or when any file name lacks the SID
        // as a substring; it is kept only if every entry contains it.
        try {
            File file = new File(filePath);
            File[] files = file.listFiles();
            if(files!=null && files.length > 0){
                for(int i = 0 ;i < files.length ; i++){
                    if(!files[i].getName().contains(Cache.SID)){
                        FileHelper.deleteDir(new File(FileHelper.FILE_DIR + File.separator +"header"));
                        return;
                    }
                }
            }else{
            	FileHelper.deleteDir(new File(FileHelper.FILE_DIR + File.separator +"header"));
            }
        } catch (Exception e) {
            // A thrown exception triggers one more delete attempt, whose own failure is logged and
            // ignored.
            Log.i("com.bribetor.zwnma","文件存在！"); 
            try {
                    FileHelper.deleteDir(new File(FileHelper.FILE_DIR + File.separator +"header"));
            } catch (Exception e1) {
            	Log.i("com.bribetor.zwnma","文件夹存在！");
            }
        }
    }

}
