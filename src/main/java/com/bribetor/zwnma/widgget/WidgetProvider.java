/*
 * Drives a home-screen widget that lists today's to-do rows four per page, read through
 * AppwidgetDbHelper using today's date as the key. When the widget is updated or first enabled, it
 * shows a loading view and starts AppWidgetService with active=refresh. TAKE_NEED_THINGS
 * broadcasts carry an active extra that chooses one of four actions: reload page one, show an
 * error, show loading then reload, or move one page back or forward. Each such broadcast recounts
 * today's rows and fills the shared static RemoteViews through getCurrentPage and updateUi. It
 * then rebinds every click target and pushes the view to all instances of this provider. Paging
 * state is held in the static fields here and in Cache.currentPage, which is the one-based page on
 * screen.
 */
package com.bribetor.zwnma.widgget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.bribetor.util.Cache;
import com.bribetor.util.NetworkHelper;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.LoginActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.WidgetInterActivity;
import com.bribetor.zwnma.db.AppwidgetDbHelper;
import com.bribetor.zwnma.service.AppWidgetService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class WidgetProvider extends AppWidgetProvider{
	private static final String ACTION_WIDGET_UPDATE="com.bribetor.zwnma.appwidget.APPWIDGET_UPDATE";
	/**
	 * Static, so the layout built in one callback is reused by later broadcasts. Every display
	 * helper, updateUi and getCurrentPage write into it, so it must be non-null before any of them
	 * runs.
	 */
	private static RemoteViews mView;
	/**
	 * Holds the last value returned by getCurrentPage.
	 */
	private static int currentPageNum=1;
	/**
	 * Total page count set by getCountPage. It is used in the "page/total" label and as the upper
	 * clamp for next.
	 */
	private static int countPageNum=1;
	// 点击广播标签
	public static final String TAKE_NEED_THINGS = "com.bribetor.zwnma.TAKE_NEED_THINGS";
	// 记数器
	private int countNum = 0;
	private int appWidgetId;
	
	/**
	 * Today's date in this pattern is the key passed to both getCount and getData.
	 */
	private SimpleDateFormat dateFormat= new SimpleDateFormat ("yyyy/MM/dd");
	private SimpleDateFormat timeFormat = new SimpleDateFormat ("HH:mm:ss");
	/**
	 * Rows of the current page. updateUi reads the keys model, title, send, time, extfield and id
	 * from each map. getData replaces this reference rather than filling it.
	 */
	private List<Map<String,String>> list = new ArrayList<Map<String,String>>();
	/**
	 * Created in onUpdate and again on every TAKE_NEED_THINGS broadcast before use. getCurrentPage
	 * depends on it being set.
	 */
	private AppwidgetDbHelper dbHelper;
	private RemoteViews loadingRemoteViews;
	private RemoteViews loadFailRemoteViews;
	@Override
	public void onUpdate(Context context,AppWidgetManager appWidgetManager,int[] appWidgetIds){
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		dbHelper = new AppwidgetDbHelper(context,"appwidget.db",null);
		// Each id gets a fresh layout and its own service start, so n widget ids start
		// AppWidgetService n times.
		final int N = appWidgetIds.length;
		for(int i=0;i<N;i++){
			appWidgetId = appWidgetIds[i];
			updateAppWidget(context,appWidgetManager,appWidgetId);
		}
	}
	
	@Override
	public void onDisabled(Context context){
		// Stops the service that onEnabled and updateAppWidget start. The platform calls
		// onDisabled once the last instance of this widget is removed.
		Intent intent = new Intent(context, AppWidgetService.class);
		context.stopService(intent);
		super.onDisabled(context);
	}
	
	@Override
	public void onEnabled(Context context){
		// The platform calls onEnabled when the first instance is placed; the refresh extra starts
		// the first data load.
		Intent intent = new Intent(context, AppWidgetService.class).putExtra("active", "refresh");
		context.startService(intent);
		super.onEnabled(context);
	}
	
	// 四个待办条目及通讯录入口点击时打开的 Intent
	Intent intent1 = new Intent();
	/**
	 * Instance fields: updateUi sets each slot's target class and extras here, and the end of
	 * onReceive wraps them into PendingIntents.
	 */
	Intent intent2 = new Intent();
	Intent intent3 = new Intent();
	Intent intent4 = new Intent();
	Intent intent5 = new Intent();
	@Override	 
	public void onReceive(Context context,Intent intent){
		// The superclass routes the standard widget broadcasts to onUpdate, onEnabled and
		// onDisabled. Only the two custom actions are handled below.
		super.onReceive(context, intent);
		String action = intent.getAction();
        // Replaces the content with the tap-to-refresh prompt and pushes it to every instance
        // through the ComponentName. Click targets are not rebound on this path.
        if (action.equals(ACTION_WIDGET_UPDATE)) {
        	if(mView==null){
				mView = new RemoteViews(context.getPackageName(),R.layout.app_widget_shortcut);
			}
        	displayRefresh();
			AppWidgetManager mWm = AppWidgetManager.getInstance(context);
			ComponentName cn = new ComponentName(context,WidgetProvider.class);
			mWm.updateAppWidget(cn, mView);
        } else if (action.equals(TAKE_NEED_THINGS)) {
        	 dbHelper = new AppwidgetDbHelper(context, "appwidget.db", null);
        	 if(mView==null){
 				mView = new RemoteViews(context.getPackageName(),R.layout.app_widget_shortcut);
 			 }
        	 AppWidgetManager mWm = AppWidgetManager.getInstance(context);
        	 ComponentName cn = new ComponentName(context,WidgetProvider.class);
        	
        	 String active = intent.getStringExtra("active");
        	 String date = dateFormat.format(new Date());
        	 // Today's row count sets countPageNum before any branch runs, e.g. 10 rows give 3
        	 // pages. Labels and the next-page clamp therefore use a fresh total.
        	 int count = (int)dbHelper.getCount(date);
        	 
        	 countPageNum = getCountPage(count);
        	 
        	 // A blank or unrecognised active value reloads page one. With no network, anything
        	 // other than pre or next also reloads page one, after a toast. Exceptions are printed
        	 // and swallowed so the click targets below are still bound.
        	 try {
	        	 if(StringHelper.isNotBlank(active)){
	        		Log.e("widget", active);
	        		if(NetworkHelper.isConnected(context)){
		        		if(active.equals("error")){
		        			 displayfail();
		        			 mWm.updateAppWidget(cn, mView);
		        		 }else if(active.equals("refresh")){
		        	    	 Cache.currentPage=1;
		        	    	 
		        	    	 displayLoading();
		        	    	 // Pushes the loading view at once so it shows while getData runs; the
		        	    	 // final push at the end replaces it.
		        	    	 mWm.updateAppWidget(cn, mView);
		        	    	 list.clear();
		        	    	 // Start value "0" selects the first page of today's rows.
		        	    	 list = dbHelper.getData(String.valueOf(0)	,date);
	        	    		 if(list.size()>0){
	        	    			 hideInfo();
		        	    		 updateUi(context, list);
	        	    		 }else{
	        	    			 hideInfo();
	        	    			 displayNoData();
		        	    	 }
		        	     }else if(active.equals("pre")||active.equals("next")){//只刷新界面，不调用服务请求数据
		        	    	 // Pushes the view as it stands before the page change; the new page
		        	    	 // goes out with the final push.
		        	    	 mWm.updateAppWidget(cn, mView);
		        	    	 hideInfo();
		        	    	 // getCurrentPage reassigns list and Cache.currentPage, so the size
		        	    	 // check below sees the new page.
		        	    	 currentPageNum = getCurrentPage(active, date, context);
		        	    	 if(list.size()>0){
		        	    		 hideInfo();
		        	    		 updateUi(context, list);
		        	    	 }else{
		        	    		 hideInfo();
		        	    		 displayNoData();
		        	    	 }
		        	    	 
		        	    	 
		                 }else{
		        	    	 // Any other active value falls back to reloading page one.
		        	    	 Cache.currentPage=1;
		        	    	 list.clear();
		        	    	 list = dbHelper.getData(String.valueOf(0)	,date);
	        	    		 if(list.size()>0){
	        	    			 hideInfo();
		        	    		 updateUi(context, list);
	        	    		 }else{
	        	    			 hideInfo();
	        	    			 displayNoData();
		        	    	 }
		        	     }
	        		}else{
	        			// Paging still works offline because it reads only local rows.
	        			if(active.equals("pre")||active.equals("next")){
	        				mWm.updateAppWidget(cn, mView);
	        				hideInfo(); 
	        				currentPageNum = getCurrentPage(active, date, context);
		        	    	if(list.size()>0){
		        	    		hideInfo();
		        	    		updateUi(context, list);
		        	    	}else{
		        	    		hideInfo();
		        	    		displayNoData();
		        	    	}//只刷新界面，不调用服务请求数据
	        			}else{
	        				Toast.makeText(context, "网络已断开,请连网后刷新！", Toast.LENGTH_LONG).show();
	        				 Cache.currentPage=1;
			        	     list.clear();
			        	     list = dbHelper.getData(String.valueOf(0)	,date);
		        	    	 if(list.size()>0){
		        	    		 hideInfo();
			        	    	 updateUi(context, list);
		        	    	 }else{
		        	    		 hideInfo();
		        	    		 displayNoData();
			        	    }
	        			}
	        		}
	        	 }else{
	        		 Cache.currentPage=1;
	        	     list.clear();
	        	     list = dbHelper.getData(String.valueOf(0)	,date);
        	    	 if(list.size()>0){
        	    		 hideInfo();
	        	    	 updateUi(context, list);
        	    	 }else{
        	    		 hideInfo();
        	    		 displayNoData();
	        	    }
	        	 }
        	 }catch(Exception e){
        		 e.printStackTrace();
        	 }
        	 Intent intentll = new Intent(context,LoginActivity.class);
        	 PendingIntent pi = PendingIntent.getActivity(context, UUID.randomUUID().hashCode(), intentll,  PendingIntent.FLAG_UPDATE_CURRENT);
        	 // Each PendingIntent gets a random request code, and slot intents get a random
        	 // action. This keeps it distinct from earlier ones, so FLAG_UPDATE_CURRENT does not
        	 // rewrite the extras of another slot's PendingIntent.
        	 PendingIntent pi1 = PendingIntent.getActivity(context, UUID.randomUUID().hashCode(), intent1.setAction(String.valueOf(new Random().nextFloat()*100)),PendingIntent.FLAG_UPDATE_CURRENT);
        	 PendingIntent pi2 = PendingIntent.getActivity(context, UUID.randomUUID().hashCode(), intent2.setAction(String.valueOf(new Random().nextFloat()*100)),PendingIntent.FLAG_UPDATE_CURRENT);
        	 PendingIntent pi3 = PendingIntent.getActivity(context, UUID.randomUUID().hashCode(), intent3.setAction(String.valueOf(new Random().nextFloat()*100)),PendingIntent.FLAG_UPDATE_CURRENT);
        	 PendingIntent pi4 = PendingIntent.getActivity(context, UUID.randomUUID().hashCode(), intent4.setAction(String.valueOf(new Random().nextFloat()*100)),PendingIntent.FLAG_UPDATE_CURRENT);
        	 // The contact entry opens WidgetInterActivity with type "2" and from=widget,
        	 // independent of the rows shown.
        	 intent5.setClass(context,WidgetInterActivity.class);
        	 intent5.setAction(String.valueOf(new Random().nextFloat()*100));
        	 intent5.putExtra("from", "widget");
        	 intent5.putExtra("type","2");
        	 PendingIntent pi5 = PendingIntent.getActivity(context, UUID.randomUUID().hashCode(), intent5,  PendingIntent.FLAG_UPDATE_CURRENT);
        	 mView.setOnClickPendingIntent(R.id.widget_body_1,pi1);
        	 mView.setOnClickPendingIntent(R.id.widget_body_2,pi2);
        	 mView.setOnClickPendingIntent(R.id.widget_body_3,pi3);
        	 mView.setOnClickPendingIntent(R.id.widget_body_4,pi4);
        	 mView.setOnClickPendingIntent(R.id.widget_contact, pi5);
        	 // Refresh starts AppWidgetService directly, while pre and next send TAKE_NEED_THINGS
        	 // back to this receiver with their own active value.
        	 mView.setOnClickPendingIntent(R.id.widget_refresh,PendingIntent.getService(context, UUID.randomUUID().hashCode(), new Intent(context,AppWidgetService.class).putExtra("active", "refresh"),PendingIntent.FLAG_UPDATE_CURRENT));
     		 mView.setOnClickPendingIntent(R.id.pre_btn,PendingIntent.getBroadcast(context, UUID.randomUUID().hashCode(), new Intent(TAKE_NEED_THINGS).putExtra("active", "pre"), PendingIntent.FLAG_UPDATE_CURRENT));
     		 mView.setOnClickPendingIntent(R.id.next_btn,PendingIntent.getBroadcast(context, UUID.randomUUID().hashCode(), new Intent(TAKE_NEED_THINGS).putExtra("active", "next"), PendingIntent.FLAG_UPDATE_CURRENT));
			 // Pushes the fully bound view to every instance of this provider.
			 mWm.updateAppWidget(cn, mView);
        }
	}
	
	/**
	 * 更新onwidget界面
	 * @param context
	 * @param appWidgeManger
	 * @param appWidgetId
	 */
	private void updateAppWidget(Context context,AppWidgetManager appWidgeManger,int appWidgetId){
		 // Replaces the static view with a fresh one, so earlier page content and click targets
		 // are dropped. They return only after the next TAKE_NEED_THINGS broadcast rebinds them.
		 mView = new RemoteViews(context.getPackageName(), R.layout.app_widget_shortcut);
		// 初始化界面
		 initLayout(mView);
		 
		 // 启动服务
		 Intent intent = new Intent(context, AppWidgetService.class).putExtra("active", "refresh");
		 context.startService(intent);
		 
		 appWidgeManger.updateAppWidget(appWidgetId, mView);
	}
	
		/**
		 * For pre it moves Cache.currentPage back one page, and for next forward one, clamped to 1
		 * and countPageNum. It writes the page/total label and reloads list at start value
		 * (page-1)*4. Example: next from page 2 of 3 gives page 3, label 3/3, start 8, and returns
		 * 2. Pre from page 3 gives page 2, label 2/3, start 4, and returns 1. Pre on page 1 stays
		 * at 1 with start 0. Any other active leaves list and Cache untouched and returns the
		 * static currentPageNum.
		 */
		public int getCurrentPage(String active,String date,Context context){
			 
			if(StringHelper.isNotBlank(active)&&active.equals("pre")){
				currentPageNum = Cache.currentPage;
				currentPageNum = currentPageNum==1?currentPageNum:currentPageNum-1;
				
				Log.i("widget", currentPageNum+"/"+countPageNum);
				Cache.currentPage = currentPageNum;
				mView.setTextViewText(R.id.news_num_tag, Cache.currentPage+"/"+countPageNum);
    	    	 
				if(currentPageNum==1){
	    	    	 list = dbHelper.getData(String.valueOf((currentPageNum*4)-4),date);
				}else{
					list = dbHelper.getData(String.valueOf((--currentPageNum)*4),date);
				}
    		}else if(StringHelper.isNotBlank(active)&&active.equals("next")){
    			currentPageNum = Cache.currentPage;
    			currentPageNum = currentPageNum>=countPageNum?currentPageNum:currentPageNum+1;
    			Log.i("widget", currentPageNum+"/"+countPageNum);
	        	Cache.currentPage = currentPageNum;
	        	mView.setTextViewText(R.id.news_num_tag,Cache.currentPage+"/"+countPageNum );
 	 
    			// Converts to a zero-based index for the start value, while Cache.currentPage
    			// keeps the one-based page.
    			currentPageNum--;
    		    list = dbHelper.getData(String.valueOf(currentPageNum*4),date);
    		}
			return currentPageNum;
		 }
		 
		 /**
		  * 更新桌面
		  * @param context
		  * @param list 
		  */
		 public void updateUi(Context context,List<Map<String,String>> list){
			 
			 // Fills the four slots from list positions 0 to 3, each in its own try so one bad row
			 // hides only its slot. A missing position throws IndexOutOfBoundsException and hides
			 // that slot. A row without a model key hides it too, since judgeModel fails before
			 // the slot is made visible. A null or empty map leaves the slot as it was.
			 String model ="";
			try{
				mView.setTextViewText(R.id.news_num_tag,Cache.currentPage+"/"+countPageNum);
			 
				Map<String,String> map1 = list.get(0);
				if(map1!=null&&map1.size()>0){
					model = judgeModel(map1.get("model"));
					mView.setViewVisibility(R.id.widget_body_1, View.VISIBLE);
					mView.setTextViewText(R.id.widget_model_1, model);
					mView.setTextViewText(R.id.widget_title_1, map1.get("title"));
					mView.setTextViewText(R.id.widget_user_1, map1.get("send"));
					mView.setTextViewText(R.id.widget_date_1, map1.get("time"));
					
					intent1.setClass(context, WidgetInterActivity.class);
					// The type extra carries the raw model key, not the label produced by
					// judgeModel.
					intent1.putExtra("type",map1.get("model"));
					intent1.putExtra("extfield", map1.get("extfield"));
					intent1.putExtra("Id", map1.get("id"));
					intent1.putExtra("from", "widget");
				}
			}catch(Exception e){
				mView.setViewVisibility(R.id.widget_body_1, View.INVISIBLE);
			}
			
			try{
				Map<String,String> map2 = list.get(1);
				if(map2!=null&&map2.size()>0){
					model = judgeModel(map2.get("model"));
					mView.setViewVisibility(R.id.widget_body_2, View.VISIBLE);
					mView.setTextViewText(R.id.widget_model_2, model);
					mView.setTextViewText(R.id.widget_title_2, map2.get("title"));
					mView.setTextViewText(R.id.widget_user_2, map2.get("send"));
					mView.setTextViewText(R.id.widget_date_2, map2.get("time"));
					
					intent2.setClass(context, WidgetInterActivity.class);
					intent2.putExtra("type",map2.get("model"));
					intent2.putExtra("extfield", map2.get("extfield"));
					intent2.putExtra("Id", map2.get("id"));
					intent2.putExtra("from", "widget");
				}
			}catch(Exception e){
				mView.setViewVisibility(R.id.widget_body_2, View.INVISIBLE);
			}
			
			try{
				Map<String,String> map3 = list.get(2);
				if(map3!=null&&map3.size()>0){
					model = judgeModel(map3.get("model"));
					mView.setViewVisibility(R.id.widget_body_3, View.VISIBLE);
					mView.setTextViewText(R.id.widget_model_3, model);
					mView.setTextViewText(R.id.widget_title_3, map3.get("title"));
					mView.setTextViewText(R.id.widget_user_3, map3.get("send"));
					mView.setTextViewText(R.id.widget_date_3, map3.get("time"));
					intent3.setClass(context, WidgetInterActivity.class);
					intent3.putExtra("extfield", map3.get("extfield"));
					intent3.putExtra("type",map3.get("model"));
					intent3.putExtra("Id", map3.get("id"));
					intent3.putExtra("from", "widget");
				}
			}catch(Exception e){
				mView.setViewVisibility(R.id.widget_body_3, View.INVISIBLE);
			}
			
			try{
				Map<String,String> map4 = list.get(3);
				if(map4!=null&&map4.size()>0){
					model = judgeModel(map4.get("model"));
					mView.setViewVisibility(R.id.widget_body_4, View.VISIBLE);
					mView.setTextViewText(R.id.widget_model_4, model);
					mView.setTextViewText(R.id.widget_title_4, map4.get("title"));
					mView.setTextViewText(R.id.widget_user_4, map4.get("send"));
					mView.setTextViewText(R.id.widget_date_4, map4.get("time"));
					intent4.setClass(context, WidgetInterActivity.class);
					intent4.putExtra("extfield", map4.get("extfield"));
					intent4.putExtra("type",map4.get("model"));
					intent4.putExtra("Id", map4.get("id"));
					intent4.putExtra("from", "widget");
				}
			}catch(Exception e){
				mView.setViewVisibility(R.id.widget_body_4, View.INVISIBLE);
			}
		 }
		 
		 /**
		  * 获取总共的页数
		  * @param count
		  * @return
		  */
		
		public int getCountPage(int count){
			// Rounds up to whole pages of four and stores the result in countPageNum: 8 rows give
			// 2, 9 rows give 3, and 0 rows give 0.
			if(count%4==0){
				countPageNum = count/4;
				Log.i("widget", count+"/"+countPageNum);
			}else{
				countPageNum = count/4;
				countPageNum=countPageNum+1;
				Log.i("widget", count+"/"+countPageNum);
			}
			return countPageNum;
		}
		 
		 
		/**
		 * Maps a row's model key to the label shown in the slot. Unknown keys give an empty
		 * string, and a null key throws, which updateUi catches by hiding that slot.
		 */
		public String judgeModel(String model){
			String modelName="";
			if(model.equals("mail")){//邮件
				modelName="邮件";
			}else if(model.equals("eBulletin")){//公告
				modelName="公告";
			}else if(model.equals("docIn")){//收文
				modelName="收文";
			}else if(model.equals("docOut")){//发文
				modelName="发文";
			}else if(model.equals("meeting")){//会议
				modelName="会议";
			}else{
				modelName="";
			}
			return modelName;
		}

		
		/**
		 * 初始化界面
		 */
		public void initLayout(RemoteViews mView){
			// Hides the body on the view passed in, but displayLoading writes to the static mView.
			// The two match only when the caller passes mView, as updateAppWidget does.
			mView.setViewVisibility(R.id.widget_body_layout,View.INVISIBLE);
			displayLoading();
		}
		
		/**
		 * Each display helper resets the label to 1/1; updateUi or getCurrentPage writes the real
		 * page/total afterwards.
		 */
		public void displayLoading(){
			mView.setViewVisibility(R.id.widget_body_layout,View.INVISIBLE);
			mView.setViewVisibility(R.id.widget_loadding,View.VISIBLE);
			mView.setTextViewText(R.id.widget_error_or_loadding, "正在加载待办数据...");
			mView.setTextViewText(R.id.news_num_tag, 1+"/"+1);
		}
		
		/**
		 * Used when today's page has no rows.
		 */
		public void displayNoData(){
			mView.setViewVisibility(R.id.widget_body_layout,View.INVISIBLE);
			mView.setViewVisibility(R.id.widget_loadding,View.VISIBLE);
			mView.setTextViewText(R.id.widget_error_or_loadding, "暂时没有待办数据！");
			mView.setTextViewText(R.id.news_num_tag, 1+"/"+1);
		}
		
		/**
		 * Shown for active=error; it reveals loadding_widget with a failure message.
		 */
		public void  displayfail(){
			mView.setViewVisibility(R.id.widget_body_layout,View.INVISIBLE);
			mView.setViewVisibility(R.id.loadding_widget, View.VISIBLE);
			mView.setTextViewText(R.id.widget_error_or_loadding, "加载数据失败！");
			mView.setTextViewText(R.id.news_num_tag, 1+"/"+1);
		}
		
		/**
		 * Shown for ACTION_WIDGET_UPDATE to prompt a manual refresh.
		 */
		public void displayRefresh(){
			mView.setViewVisibility(R.id.widget_body_layout,View.INVISIBLE);
			mView.setViewVisibility(R.id.loadding_widget, View.VISIBLE);
			mView.setTextViewText(R.id.widget_error_or_loadding, "点击刷新，查看最新待办！");
			mView.setTextViewText(R.id.news_num_tag, 1+"/"+1);
		}
		
		/**
		 * Called before both updateUi and displayNoData. For the no-data case, displayNoData then
		 * hides the body again.
		 */
		public void hideInfo(){
			mView.setViewVisibility(R.id.widget_body_layout,View.VISIBLE);
			mView.setViewVisibility(R.id.widget_loadding,View.INVISIBLE);
		}
		
		/**
		 * Shows the disconnected message with the same views as displayfail.
		 */
		public void netWork(){
			mView.setViewVisibility(R.id.widget_body_layout,View.INVISIBLE);
			mView.setViewVisibility(R.id.loadding_widget, View.VISIBLE);
			mView.setTextViewText(R.id.widget_error_or_loadding, "网络已断开,请连网后刷新！");
			mView.setTextViewText(R.id.news_num_tag, 1+"/"+1);
			
		}
}
