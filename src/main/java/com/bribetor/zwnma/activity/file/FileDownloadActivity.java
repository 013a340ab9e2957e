/*
 * Downloads a file described by intent extras. By default it hands the file to NmaDownloadService
 * for background download; when isOpen is set, it fetches the file here with DownloadTask and then
 * opens it in a viewer app. onCreate validates the extras, converts the size label to bytes and
 * builds the URL from the download type before choosing one of the two paths. The screen finishes
 * in every outcome.
 */
package com.bribetor.zwnma.activity.file;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.http.HttpClient;
import com.bribetor.util.AndroidHelper;
import com.bribetor.util.Cache;
import com.bribetor.util.FileHelper;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.domain.DownloadInfo;
import com.bribetor.zwnma.service.NmaDownloadService;

import java.io.File;
import java.io.InputStream;

/**
 * 公共文件下载界面
 *
 */
public class FileDownloadActivity extends BaseActivity {

	public static final String DOWNLOAD_FILE_ID = "fileId";
	public static final String DOWNLOAD_FILE_NAME = "fileName";
	public static final String DOWNLOAD_FILE_TYPE = "fileType";
	public static final String DOWNLOAD_TYPE = "downloadType";
	public static final String DOWNLOAD_URL = "downURL";
	public static final String DOWNLOAD_OPT = "isOpen";
	
	//附件下载类型分类
	public static final int DOWNLOAD_TYPE_COMMON = 1;//普通附件
	public static final int DOWNLOAD_TYPE_DOCUMENT = 2;
	public static final int DOWNLOAD_TYPE_CONTACT = 3;//通讯录
	public static final int DOWNLOAD_TYPE_FILEDOC = 4;
	public static final int DOWNLOAD_TYPE_URL = 5;//通过直接的url下载的
	
	private String fileId;
	private String fileName = "";
	private String fileType;
	private String size;
	
	private String url;
	private int downloadType;
	private boolean isOpen;
	private int fileSize ;
	
	private double middleSize = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sys_switch_user);
		
		// Nothing is read or downloaded unless external storage is mounted.
		boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		if(sdCardExist)
		{
			fileId = getIntent().getStringExtra(DOWNLOAD_FILE_ID);
			fileName = getIntent().getStringExtra(DOWNLOAD_FILE_NAME);
			if(fileName != null){
				// Keeps only the last path segment, so "docs/a.pdf" becomes "a.pdf". The "." and
				// ".." check below then rejects names that would not name a file.
				fileName = new File(fileName).getName();
			}
			url = getIntent().getStringExtra("url");
			 
			size = getIntent().getStringExtra("fileSize");
			
			// MB and KB are tested before B because both contain "B". For example, if
			// StringHelper.switchSize yields 1.5 for "1.5MB", fileSize is 1.5*1024*1024 = 1572864.
			// A label with none of these units leaves fileSize at 0.
			if(!TextUtils.isEmpty(size)){
				if(size.contains("MB")){
					middleSize = Double.parseDouble(StringHelper.switchSize(size));
					fileSize = (int) ((middleSize)*1024*1024);
				}else 
				if(size.contains("KB")){
					middleSize = Double.parseDouble(StringHelper.switchSize(size));
					fileSize = (int) ((middleSize)*1024);
				} else 
					
				if(size.contains("B")){
					middleSize = Double.parseDouble(StringHelper.switchSize(size));
					fileSize = (int)(middleSize);
				}
			}
			
			if(fileId == null||fileId.equals("") ||fileName.equals("") ||fileName.equals(".") ||fileName.equals("..")){
				showToast("错误的参数!", Toast.LENGTH_SHORT);
				finish();
				return;
			}
			 
			isOpen = getIntent().getBooleanExtra(DOWNLOAD_OPT, false);
			downloadType = getIntent().getIntExtra(DOWNLOAD_TYPE, DOWNLOAD_TYPE_COMMON);
			fileType = getIntent().getStringExtra(DOWNLOAD_FILE_TYPE);
			
			// Types 2 to 4 append fileId and fileType as query parameters to a base address from
			// Cache. Types 1 and 5 take the URL from different extras, and any other value keeps
			// the "url" extra read above.
			switch(downloadType)
			{
				case DOWNLOAD_TYPE_COMMON: 
					url = getIntent().getStringExtra("url");
					break;
				case DOWNLOAD_TYPE_DOCUMENT: 
					url = Cache.OFFICE_DOWNLOAD_URL;
					url += "?fileId="+fileId+"&fileType="+fileType;
					break;
				case DOWNLOAD_TYPE_CONTACT: 
					url = Cache.PHOTO_DOWNLOAD_ADDRESS;
					url += "?fileId="+fileId+"&fileType="+fileType;
					break;
					
				case DOWNLOAD_TYPE_FILEDOC:
					url = Cache.DOCUMENT_DOWNLOAD_ADDRESS;
					url += "?fileId="+fileId+"&fileType="+fileType;
					break;
					
				case DOWNLOAD_TYPE_URL://直接根据url下载 不管他的类型
					url = getIntent().getStringExtra(DOWNLOAD_URL);
					break;
			}
		   
			if(isOpen)
			{
				new DownloadTask().execute("");
			}
			else
			{ 
			   // The service gets the URL, file name and byte size in a DownloadInfo, and this
			   // screen closes at once without waiting.
			   Intent intent = new Intent(this, NmaDownloadService.class);
			   intent.putExtra("task", new DownloadInfo(url, fileName, fileSize, false));
			   intent.putExtra("fileSize", fileSize);
			   startService(intent);
			   finish();
			}
		}
		else
		{
			showToast("下载失败,请检查您的SD卡是否正常!",Toast.LENGTH_SHORT); 
			finish();
		}
		
	}
	
	/**
	 * 打开文件
	 */
	private void openFile(File f) {
		try {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		    intent.setAction(android.content.Intent.ACTION_VIEW);
		    // The MIME type is derived from fileName, not from the path of f.
		    String type = AndroidHelper.getMIMEType(fileName);  
		    System.err.println("type="+type);
		    intent.setDataAndType(Uri.fromFile(f), type);
		    startActivity(intent);
	    } catch (ActivityNotFoundException e) { 
		    showToast("没有打开该类型文件的软件，请在软件市场下载相应软件进行安装后执行该操作!",3000); 
	    }
	}
	
	
	/**
	 * 文件下载任务（或打开任务）
	 * 如果isOpen为true:表示打开文件
	 * 如果isOpen为false:表示文件下载
	 * 
	 */
	private class DownloadTask extends AsyncTask<String, Integer, Boolean>{
		String msg = "";
		@Override
		protected void onPreExecute() { 
			progressDialog = CustomProgressDialog.show(FileDownloadActivity.this,"", 
					isOpen?"文件加载中，请稍后...":"文件下载中，请稍候...");  
		} 

		@Override
		protected Boolean doInBackground(String... params) { 
			Boolean flag = false;
			try {   
				 
				// A null stream is turned into an exception so that msg is set and the failure is
				// reported like any other error.
				InputStream is =HttpClient.loadResource(url); 
				if(is != null){
				   FileHelper.saveFile(is, fileName); 
				   flag = true;
				}else{
					throw new RuntimeException("stream is null");
				}  
			} catch (Exception e) {  
				e.printStackTrace();
				msg = e.getMessage();
			}   
			return flag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
			  // On success the file is either opened or its saved location from FileHelper is
			  // shown, and the result code tells the caller whether it worked.
			  if(result)
			  { 
				 if(isOpen)
				 {
					 openFile(new File(FileHelper.getFilePath(fileName))); 
				 }
				 else
				 {
					 showToast("文件已成功下载到 "+FileHelper.getFilePath(fileName)+"!",Toast.LENGTH_SHORT);   
				 }
				 setResult(Activity.RESULT_OK);
			  }
			  else
			  {
			  	 showToast((isOpen?"文件打开失败：":"文件下载失败：")+msg,Toast.LENGTH_SHORT); 
			  	 setResult(Activity.RESULT_CANCELED);
			  }
			}catch(Exception e)
			{
				showToast(e.getMessage(),Toast.LENGTH_SHORT); 
				setResult(Activity.RESULT_CANCELED);
			}finally
			{ 
			   // The finally block closes the progress dialog and the screen after success,
			   // failure or an exception while reporting.
			   if(progressDialog != null)progressDialog.dismiss();
			   finish();
			}
		}
	}
}
