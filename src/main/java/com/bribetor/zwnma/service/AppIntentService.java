/*
 * Downloads an APK from the URL given in the start intent and saves it under
 * FileHelper.FILE_DIR/download. Every outcome is reported through an "AppResponseReceiver"
 * broadcast that carries downloadResult, url and appId. onHandleIntent copies the extras into
 * fields and hands the work to downLoadAsyTask. Its doInBackground picks one outcome (already
 * present, no data, no SD card, no space, progress, OK or error) and, after a complete download,
 * opens the package installer. Through savemenu, the "APP_DOWNLOADING" preference key "-1" is set
 * to "1" when work starts and back to "0" in onPostExecute.
 */
package com.bribetor.zwnma.service;

import android.R;
import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;

import com.bribetor.util.FileHelper;
import com.bribetor.util.MD5Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 下载APP服务
 */
public class AppIntentService extends IntentService {			
	/**
	 * Set from the response's Content-Length; -1 or 0 means the server gave no usable length,
	 * which ends in the "NONE" result.
	 */
	int fileSize  = 0;                 //文件大小
	/**
	 * Bytes written so far; compared with fileSize to choose between "OK" and "ERROR".
	 */
	int downloadSize = 0;              //下载的文件大小
	/**
	 * Holds either a status word (ISHAVE, NONE, NOSDCRID, NOSPACE, OK, ERROR) or a progress
	 * percentage as a decimal string.
	 */
	String downloadResult = "";        //下载结果
	String url = "";                   //地址
	/**
	 * Static, so it is shared across instances; it is reassigned on each handled intent before the
	 * task reads it.
	 */
	static String pathSaveFile;        //存储路径
	String appId = "";                 //appId
	
	
	public AppIntentService() {
		super("");
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		return super.onStartCommand(intent, flags, startId);
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		// The fields are filled before the task is built because downLoadAsyTask copies url and
		// appId at construction; a later intent changes the service fields but not a running
		// task's copies.
		pathSaveFile = FileHelper.FILE_DIR + "/download";
		url = intent.getStringExtra("downloadUrl");
		appId = intent.getStringExtra("appId");
		// onHandleIntent returns right after execute, so the download itself runs on the AsyncTask
		// worker, not on the IntentService thread.
		new downLoadAsyTask().execute("");
	}
	/**
	 * 判断SD卡是否存在
	 * @return
	 */
	private boolean ExistSDCard() {  
	    // Only the MEDIA_MOUNTED state counts; read-only or absent storage gives false.
	    if (Environment.getExternalStorageState().equals(  
	        android.os.Environment.MEDIA_MOUNTED)) {  
	        return true;  
	    } else  
	        return false;   
	}
	/**
	 * 获取SD卡的可用空间
	 * @return
	 */
	public long getSDFreeSize(){    
	    //取得sdcard文件路径    
	    File path = Environment.getExternalStorageDirectory();
	    StatFs sf = new StatFs(path.getPath());    
	    //获取单个数据块的大小(Byte)    
	    long blockSize = sf.getBlockSize();
	    //空闲的数据块的数量    
	    long freeBlocks = sf.getAvailableBlocks();
	    // Free bytes available to the app, e.g. 1000 free blocks of 4096 bytes gives 4096000.
	    return (freeBlocks * blockSize);    
	}	
	
	/**
	 * 异步任务类
	 *
	 */
	public class downLoadAsyTask extends AsyncTask<String, R.integer, Boolean>{
		/**
		 * Captured when the task object is created, so this task keeps the values of the intent
		 * that started it.
		 */
		String url = AppIntentService.this.url;
		String appId = AppIntentService.this.appId;
		/**
		 * 异步执行体
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			//开始下载时将下载标识置为1
			Map<String, String> map = new HashMap<String, String>();
			map.put("-1", "1");
			// Written before any network work, so the flag reads "1" for the whole download until
			// onPostExecute runs.
			savemenu(map,"APP_DOWNLOADING");
			//创建action数据
			Intent broadcastIntent = new Intent();
			//定义广播
	        broadcastIntent.setAction("AppResponseReceiver");
	        //定义一个Category
	        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	        //创建文件存储目录
			File dir = new File(pathSaveFile);
			// The directory is only created when external storage is mounted; without it the
			// NOSDCRID branch reports the problem before anything is written.
			if(!dir.exists() && ExistSDCard()){
				dir.mkdirs();
			}
			InputStream is = null;
			try {
					//获取下载地址
					URL u = new URL(url);
					//打开URL
					URLConnection conn = u.openConnection();
					//下载
					conn.connect();
					is = conn.getInputStream();
					//获取文件的大小
					fileSize = conn.getContentLength();
					// Reset because these fields belong to the service and outlive a single task.
					downloadSize = 0;
					//判断是否已经下载
					File haveFile = new File(FileHelper.FILE_DIR + File.separator + "download" + File.separator + new MD5Utils().getMD5ofStr(url.substring(url.lastIndexOf("/") + 1)) + ".apk");
					// The saved name depends only on the URL's last path segment, so two URLs
					// ending in the same segment map to one file, and the second reports "ISHAVE"
					// without downloading.
					if(haveFile != null && haveFile.exists()){
						downloadResult = "ISHAVE";
						broadcastIntent.putExtra("downloadResult", downloadResult);
						broadcastIntent.putExtra("url", url);
						broadcastIntent.putExtra("appId", appId);
						sendBroadcast(broadcastIntent);
					}else{
						//判断数据是否存在和是否存在SD卡
						if(fileSize < 1 || is ==null){
							// Reached when Content-Length is missing (-1) or zero; because this
							// test comes first, it is reported even when the card is also missing
							// or full.
							downloadResult = "NONE";
							broadcastIntent.putExtra("downloadResult", downloadResult);
							broadcastIntent.putExtra("url", url);
							broadcastIntent.putExtra("appId", appId);
							sendBroadcast(broadcastIntent);
						}else if(!ExistSDCard()){
							downloadResult = "NOSDCRID";
							broadcastIntent.putExtra("downloadResult", downloadResult);
							broadcastIntent.putExtra("url", url);
							broadcastIntent.putExtra("appId", appId);
							sendBroadcast(broadcastIntent);
						}else if(fileSize >=  getSDFreeSize()){
							// The int fileSize is compared with the long free size; a file exactly
							// equal to the free space is rejected too.
							downloadResult = "NOSPACE";
							broadcastIntent.putExtra("downloadResult", downloadResult);
							broadcastIntent.putExtra("url", url);
							broadcastIntent.putExtra("appId", appId);
							sendBroadcast(broadcastIntent);
						}else{
							//创建文件
							FileOutputStream fos = null;
							try {
								fos = new FileOutputStream(FileHelper.FILE_DIR + File.separator + "download" + File.separator + new MD5Utils().getMD5ofStr(url.substring(url.lastIndexOf("/")+1)) + ".apk");
								//创建缓冲区
								byte[] bytes = new byte[1024];
								int len = 0;
								// Reads 1024-byte chunks until end of stream; each chunk updates
								// downloadSize and the percentage.
								while ((len = is.read(bytes)) != -1){
									//写入文件
									fos.write(bytes, 0, len);
									//累计已下载大小
									downloadSize = downloadSize + len;
									//下载进度百分比
									downloadResult = String.valueOf((int)(downloadSize/((float)fileSize*1.1)*100));
									//进度为5的倍数时发送广播刷新进度条
									if(Integer.parseInt(downloadResult)%5 == 0){
										// The percentage divides by 1.1 times the size, so it tops
										// out near 90. With fileSize 1000, after 500 bytes it is
										// (int)(500/1100*100)=45, a multiple of 5, so this
										// broadcast fires; after all 1000 bytes it is 90. Several
										// chunks can land on the same multiple and repeat the
										// broadcast.
										broadcastIntent.putExtra("downloadResult", downloadResult);
										broadcastIntent.putExtra("url", url);
										broadcastIntent.putExtra("appId", appId);
										sendBroadcast(broadcastIntent);
									}
								}
								//验证是否下载是否有误
								if(fileSize == downloadSize){
									// Only an exact match between the bytes read and
									// Content-Length counts as success.
									downloadResult = "OK";
									broadcastIntent.putExtra("downloadResult", downloadResult);
									broadcastIntent.putExtra("url", url);
									broadcastIntent.putExtra("appId", appId);
									sendBroadcast(broadcastIntent);
									//文件下载完成将下载标识置为0
									Map<String, String> map1 = new HashMap<String, String>();
									map.put("-1", "0");
									savemenu(map1,"APP_DOWNLOADING");
									try{
										//对下载后的文件进行安装
										File mFile = new File(FileHelper.FILE_DIR + File.separator + "download" + File.separator + new MD5Utils().getMD5ofStr(url.substring(url.lastIndexOf("/")+1)) + ".apk");
										Intent intent = new Intent();
										// NEW_TASK is needed because startActivity is called from
										// a service context rather than an activity.
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intent.setAction(Intent.ACTION_VIEW);
										//安装的文件
										intent.setDataAndType(Uri.fromFile(mFile),	"application/vnd.android.package-archive");
										//开启安装
										startActivity(intent);
									}catch(Exception e){
										// Reported as "operError" when the installer can't be
										// launched; the downloaded file is kept.
										broadcastIntent.putExtra("downloadResult", "operError");
										broadcastIntent.putExtra("url", url);
										broadcastIntent.putExtra("appId", appId);
										sendBroadcast(broadcastIntent);
									}
								}else{
									// a short download is deleted and reported by the catch below
									throw new IOException("下载不完整");
								}
								is.close();
								fos.close();
							} catch (Exception e) {
								e.printStackTrace();
								try {
									if (fos != null) fos.close();
								} catch (Exception e1) {
								}
								// haveFile points to the same path as the output stream, so this
								// removes the partial or unverified file before "ERROR" is
								// reported.
								haveFile.delete();
								downloadResult = "ERROR";
								broadcastIntent.putExtra("downloadResult", downloadResult);
								broadcastIntent.putExtra("url", url);
								broadcastIntent.putExtra("appId", appId);
								sendBroadcast(broadcastIntent);
							}
						}
					}
			} catch (Exception e) {
				// Catches failures of the URL, connection or stream set-up and of the status
				// branches, where no file has been opened.
				downloadResult = "ERROR";
				broadcastIntent.putExtra("downloadResult", downloadResult);
				broadcastIntent.putExtra("url", url);
				broadcastIntent.putExtra("appId", appId);
				sendBroadcast(broadcastIntent);
			} finally {
				// The stream is closed here on every path, including the ISHAVE, NONE, NOSDCRID
				// and NOSPACE outcomes that never read from it.
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
					}
				}
			}
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			// doInBackground returns true on every normal exit, so the downloading flag is cleared
			// here whenever the task completes.
			if(result){
				Map<String, String> map = new HashMap<String, String>();
				map.put("-1", "0");
				savemenu(map,"APP_DOWNLOADING");
			}
		}		
	}
	
	
	/**
	 * 保存键值对到指定文件
	 * 
	 * @param map
	 *            ，要保存的键值对，key为键值，value为对应的值
	 * @param filename
	 *            ，要保存的文件名
	 */
	private void savemenu(Map map, String filename){
		// Nothing is written for a null or empty map.
		if (map == null || map.isEmpty()) {
			return;
		}
		// Mode 0 keeps the preferences file private to the app.
		SharedPreferences settings = getSharedPreferences(filename, 0);
		SharedPreferences.Editor edit = settings.edit();
		Iterator iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry e = (Map.Entry) iter.next();
			edit.putString(e.getKey().toString(), e.getValue().toString());

		}
		// commit writes synchronously, so the value is stored before the method returns.
		edit.commit();
	}
}
