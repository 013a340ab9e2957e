/*
 * Refreshes a local widget list from the server. Each start command launches a getAppwidgetAsy
 * task. The task loads sid and ORG_ID from the "NMA_SETTING" preferences on the main thread and
 * fetches "WIDGETLIST" through AppWidgetClient in the background. It then replaces the rows in
 * appwidget.db and broadcasts TAKE_NEED_THINGS so listeners redraw. onStartCommand also sends one
 * TAKE_NEED_THINGS broadcast directly, with an "active" extra of "refresh" when the intent carried
 * a non-blank "active" extra.
 */
package com.bribetor.zwnma.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.bribetor.util.Cache;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.client.AppWidgetClient;
import com.bribetor.zwnma.db.AppwidgetDbHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * @see AppWidgetService
 * @see 收取消息flag的service
 */
@SuppressWarnings("deprecation")
public class AppWidgetService extends Service{

	/**
	 * Action used for every broadcast this service sends.
	 */
	public static String TAKE_NEED_THINGS = "com.bribetor.zwnma.TAKE_NEED_THINGS";
 
	/**
	 * Written by a task's doInBackground and read by its onPostExecute.
	 */
	protected ResponseObject resInfo = null;             			               //响应包装信息
	private Intent intent = new Intent();                                          //发送广播所需的Intent实例
	private AppwidgetDbHelper appwidgetDbHelper;			                       //数据索引消息实例
	private AppWidgetClient appWidgetClient;                             		   //获取数据客户端实例
	
	private Timer timer;                            				               //定时器对象
	private TimerTask timerTask;                                                   //任务实例
	/**
	 * Stamps each inserted row with the day of the refresh.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");      //获取当前时间并定义格式
	private String sid = "";                            				           //sid
	private String orgId = "";                                                     //机构ID
	Map<String,String> map;                                                        //获取配置文件的值
	private String active="";	
	private getAppwidgetAsy dataAsy = new getAppwidgetAsy();                       //获取消息线程
	
	@Override
	public void onCreate() {
		super.onCreate();
			 
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@SuppressWarnings("static-access")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
			try{
				// A null intent makes this throw; the exception is logged and active keeps its
				// previous value.
				active=intent.getStringExtra("active");
			}catch(Exception e){
				Log.e("appwidget", "参数为空");
			}
			if (StringHelper.isNotBlank(active)){
				sendBroadcast(new Intent(TAKE_NEED_THINGS).putExtra("active", "refresh"));//直接刷新列表
				// A fresh task is built each time because an AsyncTask instance can be executed
				// only once.
				new getAppwidgetAsy().execute("");
			}else{
				new getAppwidgetAsy().execute("");
				sendBroadcast(new Intent(TAKE_NEED_THINGS));//再次刷新未读状态
			}
			return super.onStartCommand(intent, flags, startId);
	}
	
	
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	

	/**
	 * 
	 * @see AppWidgetService
	 * @see 获取信息异步线程
	 */
	private class getAppwidgetAsy extends AsyncTask<String, Integer, Boolean>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try{
				// Runs on the main thread before the fetch, so sid and orgId are set when
				// doInBackground reads them.
				map = getMenu("NMA_SETTING");
			}catch(Exception e){
				Toast.makeText(getApplicationContext(),"您是首次使用，请先登录客户端！",Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
			//定义具体的数值
			if(map != null && map.size() != 0){
				sid = map.get("sid");
				orgId = map.get("ORG_ID");
				//判断是否为空
				if (StringHelper.isNotBlank(sid)){
					// Blank values leave the existing Cache entries as they were.
					Cache.SID = sid;
				}				
				if (StringHelper.isNotBlank(orgId)){
					Cache.ORG_ID = orgId;
				}	
			}
		}
		@Override
		protected Boolean doInBackground(String... params) {
			Boolean success = true;
			try {
				//获取service通信实例
				appWidgetClient = new AppWidgetClient();
				//获取服务端对象
				resInfo = appWidgetClient.getAppWidgetList(sid,orgId);
			} catch (Exception e) {
				e.printStackTrace();
				// A false result makes onPostExecute skip the database step, so the old rows
				// remain.
				success = false;
			} 
			return success;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try{
				// Only a success code of 0 replaces the stored list; a failed call or any other
				// code leaves the database untouched.
				if (result && resInfo != null && resInfo.getSuccess() == 0) {
				    if(appwidgetDbHelper == null){
				    	appwidgetDbHelper = new AppwidgetDbHelper(getApplicationContext(), "appwidget.db", null);
				    }
					List<Map<String,String>> resultList = (List<Map<String,String>>) resInfo.getList("WIDGETLIST");
					//删除以前的信息
					appwidgetDbHelper.delete();
					//插入数据
					for (int i = 0; i < resultList.size(); i++) {
							Map<String,String> map = resultList.get(i);
							String title = map.get("title");
							try {
								// Rows with a blank title are skipped, and single quotes become
								// spaces, e.g. "it's done" is stored as "it s done".
								if (StringHelper.isBlank(title)) {
									continue;
								}else{
									if (title.contains("'")) {
										title= title.replace("'", " ");
									}
							 }
							} catch (Exception e) {
							 }
							// The final "t" marks the row as unread.
							appwidgetDbHelper.insert(map.get("id"),map.get("type"),title,map.get("issuer"),map.get("time"),dateFormat.format(new Date()),map.get("taskId"),"t");//插入未读标识
					}
					appwidgetDbHelper.close();
					// Sent after the database is closed, so listeners read the new rows.
					sendBroadcast(new Intent(TAKE_NEED_THINGS));//发送广播刷新
				}
		}catch (Exception e){
				e.printStackTrace();
		}
		}
	}
	
	/**
	 * 根据文件名获取记录文件中的所有键值对
	 * @param filename   ： 文件名
	 * @return      ：键值对
	 */
	private HashMap<String,String> getMenu(String filename) {
		SharedPreferences settings = getApplicationContext().getSharedPreferences(filename, 0);
		// Returns every key in the named preferences file; a file with no entries gives an empty
		// map.
		return (HashMap<String,String>) settings.getAll();
	}
}
