/*
 * Downloads files named in start intents into the app's file directory, showing progress in a
 * notification and a toast at the end. Each accepted start runs a DownloadTask on an AsyncTask
 * thread. The task checks the URL and the target path, then streams the response to disk while
 * publishing progress. Back on the main thread it either opens the file or marks the notification
 * complete. queenLength counts tasks in flight, and the service stops itself when the count
 * returns to zero.
 */
package com.bribetor.zwnma.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.bribetor.util.AndroidHelper;
import com.bribetor.util.FileHelper;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.domain.DownloadInfo;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

public class NmaDownloadService extends Service {	
	private Context mContext;
	private NotificationManager mNotificationManager;	
	/**
	 * 2 MiB, that is 2,097,152 bytes; files up to this size are read in twentieths so that
	 * progress moves in steps.
	 */
	private static final int LARGE_SIZE = 2*1024*1024;	
	/**
	 * Name of the most recently queued file. Only a repeat of this one name is refused; earlier
	 * names can be queued again.
	 */
	private String currentTask;
	private int queenLength = 0;
	private float middleSize = 0;
	/**
	 * Size passed in by the latest start intent, or -1 when none was given; each task copies it
	 * when it is created.
	 */
	private int fileSize = 0;


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mContext = getApplicationContext();
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (intent != null) {
			DownloadInfo task = (DownloadInfo)intent.getExtras().getSerializable("task");
			fileSize = intent.getIntExtra("fileSize", -1);
			if (task != null) {
				// Duplicate check before queuing: the toast names the file and no task starts.
				if (!TextUtils.isEmpty(currentTask) && currentTask.equals(task.fileName))
				    Toast.makeText(mContext, "文件"+task.fileName+"已在下载队列中！", Toast.LENGTH_LONG).show();
				else {
					currentTask = task.fileName;
					new DownloadTask().execute(task);
					// Counted right after execute. onStartCommand and onPostExecute both run on
					// the main thread, so the count needs no locking.
					queenLength ++;
				}				
			}
		}
		return super.onStartCommand(intent, flags, startId);	
	}	

	@Override
	public IBinder onBind(Intent intent) { return null; }

	private class DownloadTask extends AsyncTask<DownloadInfo, Integer, Boolean> {
        DownloadInfo d = null;
        /**
         * Copied when the task is constructed, so a later start intent that changes the service
         * field does not affect this task.
         */
        private int fileSize = NmaDownloadService.this.fileSize;
        
		@Override
		protected void onPreExecute() {
			d = null;
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(DownloadInfo... params) {
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				d = params[0];
				if  (URLUtil.isNetworkUrl(d.fileUrl)) {
				    String filePath = FileHelper.getFilePath(d.fileName);
				    // The path is checked before any connection, so a name that resolves outside
				    // the download directory fails without using the network.
				    if (!isInDownloadDir(filePath)) {
				    	d.message = "文件下载失败,文件名不正确！";
				        return false;
				    }
				    URL myUrl = new URL(d.fileUrl);
				    URLConnection connection = myUrl.openConnection();
				    // Read timeout 15 s, connect timeout 10 s.
				    connection.setReadTimeout(15000);
				    connection.setConnectTimeout(10000);
				    connection.connect();
				    is = connection.getInputStream();
				    if (is ==null) {
				    	d.message = "服务器连接失败，请重试！";
				        return false;
				    }
				    // A size from the intent takes priority. Otherwise the Content-Length header
				    // is used, and a missing or zero length fails the download because progress
				    // depends on it.
				    if(fileSize <= 0){
						fileSize = connection.getContentLength();
						if (fileSize <= 0) {
					    	d.message = "无法获知文件大小，请重试！";
					        return false;
						}
						d.fileSize = fileSize;
					}
			        d.notification = getNotification(d.taksId, d.fileName);
					
					fos = new FileOutputStream(filePath);
					int buffSize = 1024;
					int t = 0;
					// 小文件按文件大小的1/20读取，以便逐段更新进度
					if (fileSize <= LARGE_SIZE)
						buffSize = Math.max(fileSize / 20, 1);
					byte[] buff = new byte[buffSize];
					while(true) {
						int readedNumsOnce = is.read(buff);	
						if (readedNumsOnce == -1)
							break;
						fos.write(buff, 0, readedNumsOnce);
						d.downloadSize += readedNumsOnce;
						// With the 1,024-byte buffer, progress is published on the 513th read and
						// then every 512 reads, because t is checked before it is incremented.
						if (buffSize == 1024) {
							if (t==512) {
								publishProgress();
								t=0;
							}			
						} else
							publishProgress();		
						t ++;
					}
					// These closes cover success; the finally block still passes both streams to
					// closeQuietly.
					fos.flush();
					fos.close();
					is.close();
					return true;
			    } else
					d.message = "文件下载失败,下载地址不正确，！";
			} catch(UnknownHostException e) {
				e.printStackTrace();
				d.message = "远程地址无法解析，请检查网络后重试！";
			} catch(SocketException e) {
				e.printStackTrace();
				d.message = "网络连接超时，请检查网络后重试！";
			} catch (Exception e) {
				e.printStackTrace();
				d.message = "下载失败"+e.getMessage();
			} finally {
				closeQuietly(fos);
				closeQuietly(is);
			}
			return false;
		}


		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Runs on the main thread and redraws from d's own state, which is why publishProgress
			// passes no values.
			updNotification(d);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
			     // When isOpen is set, the file opens at once and its notification is dropped.
			     // Otherwise a completed notification is left that opens the file when tapped.
			     if (d.isOpen) {
			    	openFile(d.fileName);
			    	mNotificationManager.cancel(d.taksId);
			     } else {
			    	updNotification(d);
			     	Toast.makeText(mContext, "文件 "+d.fileName + " 已成功下载到 "+FileHelper.FILE_DIR + "目录", Toast.LENGTH_LONG).show();	
			     }
				  
			} else {
				Toast.makeText(mContext, d.message, Toast.LENGTH_LONG).show();
				mNotificationManager.cancel(d.taksId);
				
			}
			// Runs for success and failure alike, so every task started by onStartCommand is
			// counted out before stopSelf.
			queenLength--;
            if (queenLength == 0) 
            	stopSelf();
		}
	}

	private void openFile(String fileName) {
		try {
			Intent mIntent = new Intent();
			 mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mIntent.setAction(android.content.Intent.ACTION_VIEW);
			String type = AndroidHelper.getMIMEType(fileName);
			mIntent.setDataAndType(Uri.fromFile(new File(FileHelper.getFilePath(fileName))), type);
			startActivity(mIntent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(mContext, "没有打开该类型文件的软件，请在软件市场下载相应软件进行安装后执行该操作!", Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			Toast.makeText(mContext, "文件打开失败," + e.getMessage(), Toast.LENGTH_LONG).show();
		}
		
	}

	/**
	 * Builds the same view intent as openFile without starting it, for the tap action of the
	 * completed notification.
	 */
	private Intent getOpenIntent(String fileName) {
		Intent mIntent = new Intent();
		mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mIntent.setAction(android.content.Intent.ACTION_VIEW);
		String type = AndroidHelper.getMIMEType(fileName);
		mIntent.setDataAndType(Uri.fromFile(new File(FileHelper.getFilePath(fileName))), type);
		return mIntent;
	}
	private Notification getNotification(int id, String fileName) {
		Notification notification = new Notification(R.drawable.logo_small, "开始下载 " + fileName, System.currentTimeMillis());
		notification.icon = R.drawable.logo_small;
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		// While the download runs, the content intent has no target component; updNotification
		// replaces it once progress reaches 100.
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, new Intent(),  PendingIntent.FLAG_UPDATE_CURRENT);
	    notification.contentIntent = pendingIntent;
		notification.contentView = new RemoteViews(getPackageName(), R.layout.download_notification);
		// Posted at once, so the ongoing notification appears before the first byte is read.
		mNotificationManager.notify(id, notification);
		return notification;
	}
	
	private void updNotification(DownloadInfo d) {
		// Below 100 only the progress views change. At 100 the notification becomes auto-cancel,
		// with its tap action taken from getOpenIntent.
		if (d.getProgress() < 100) {
			d.notification.contentView.setProgressBar(R.id.ProgressBar01, 100, d.getProgress(), false);
			d.notification.contentView.setTextViewText(R.id.file_name, d.fileName);
			d.notification.contentView.setTextViewText(R.id.download_progress, d.getProgress()+ "%");
		} else {
			d.notification.icon = R.drawable.logo_small;
			d.notification.flags = Notification.FLAG_AUTO_CANCEL;
			d.notification.setLatestEventInfo(mContext, "下载完成", "点击打开文件 " + d.fileName, PendingIntent.getActivity(mContext, 0, getOpenIntent(d.fileName), 0));		
		}								
		mNotificationManager.notify(d.taksId, d.notification);
	
	}
	
	private void clearNotification(int id) {
		mNotificationManager.cancel(id);
	}

	/**
	 * Close helper that accepts null, used from finally; a close failure is only printed, so it
	 * cannot replace the download's result.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Canonical paths resolve .. and symbolic links before the comparison. Example with base
	 * /a/dl: /a/dl/x.pdf passes; /a/dl/../x.pdf becomes /a/x.pdf and fails; /a/dl2/x.pdf fails
	 * because the prefix ends with the separator. The base directory itself is never accepted as a
	 * target.
	 */
	private static boolean isInDownloadDir(String path) throws IOException {
		String base = new File(String.valueOf(FileHelper.FILE_DIR)).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}
}
