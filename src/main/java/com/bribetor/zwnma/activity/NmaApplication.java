/*
 * Application subclass that sets up process-wide services when the app starts: a Baidu location
 * client with the inner listener, the exception handler, skin resources, file directories, a
 * connectivity receiver and the static Yixin API handle. Each location result is stored in
 * locationStr as "latitude,longitude" or as failure text. The result is also written as an address
 * into mTv when a screen has set it. When the shake-to-sign activity is on top, the result is
 * pushed to the ShakeLocationInterface that init stored.
 */
package com.bribetor.zwnma.activity;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.view.WindowManager;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.bribetor.util.Configuration;
import com.bribetor.util.FileHelper;
import com.bribetor.zwnma.activity.shake.ShakeLocationInterface;
import com.bribetor.zwnma.notification.NmaConnectivityReceiver;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.YXAPIFactory;
import im.yixin.sdk.util.SDKLogger;

public class NmaApplication extends Application {
	public TextView mTv;
	public LocationClient mLocationClient = null;
	/**
	 * Created at field initialisation so the instance already exists when onCreate registers it
	 * with the location client.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	private BroadcastReceiver connectivityReceiver;
    private WindowManager.LayoutParams params  = new WindowManager.LayoutParams();    
    public String locationStr;
    
    //易信
    public static IYXAPI api;
    
    public ShakeLocationInterface shakeLocationInterface;//用户摇一摇打卡，传递位置信息到打卡界面
	 //向外界提供窗口参数
    public android.view.WindowManager.LayoutParams getWindowParams(){    
        return params;    
    }    

	@Override
	public void onCreate() {
		// Only the client and its listener are set up here; location results arrive later through
		// MyLocationListenner.
		mLocationClient = new LocationClient(this);// 声明LocationClient类
		mLocationClient.registerLocationListener(myListener);// 注册监听函数

		super.onCreate();
		// Later steps depend on this order: NmaSkinManager fills its static skin fields here,
		// before any activity reads them.
		NmaExceptionHandler.getInstance().init(getApplicationContext());
		NmaSkinManager.initSkinResource(this);
		FileHelper.initDir();
		connectivityReceiver = new NmaConnectivityReceiver();
		registerConnectivityReceiver();//注册网络状态监听
		//易信注册
		SDKLogger.setOpenInfoLogger(true);//是否开启sdk日志
		//是否已在properties文件中针对自己的应用生成appId
		 api = YXAPIFactory.createYXAPI(this, Configuration.getPropertyByStr("yixin.appId"));
	     // The API handle is static, so other classes reach the registered instance through
	     // NmaApplication.api without holding the Application.
	     api.registerApp();
	}

	/**
	 * Pairs with unregisterConnectivityReceiver; Android throws IllegalArgumentException if that
	 * is called for a receiver that is not registered.
	 */
	public void registerConnectivityReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(connectivityReceiver, filter);
	}

	public void unregisterConnectivityReceiver() {
		unregisterReceiver(connectivityReceiver);
	}
	private String getRunningActivityName(){    
        // getRunningTasks(1) asks for only the foreground task, and topActivity is the activity at
        // the top of its stack; get(0) throws if the returned list is empty.
        String runningActivity = ((ActivityManager)getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity.getClassName();    
        return runningActivity;    
   }    
	/**
	 * 实现定位监听 位置一旦有所改变就会调用这个方法
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// Only these two result codes yield coordinates; any other code stores the failure
				// text instead.
				if (location.getLocType() == 61 || location.getLocType() == 161) {
					// For example, latitude 30.5 and longitude 114.3 give "30.5,114.3".
					locationStr = location.getLatitude()+","+location.getLongitude();
				} else {
					locationStr = "定位失败";
				}
				if(mTv!=null){
					// Address parts are joined with no separator, so missing parts simply drop out
					// of the text.
					mTv.setText(location.getProvince() + location.getCity()+location.getDistrict()+location.getStreet());
				}
				// Compares the fully qualified class name, so renaming or moving
				// ShakeToSignActivity stops this forwarding.
				if(getRunningActivityName().equals("com.bribetor.zwnma.activity.shake.ShakeToSignActivity")){
					shakeLocationInterface.submitData(locationStr);
				}
				
			}
		}
		public void onReceivePoi(BDLocation poiLocation) {}
	}
	/**
	 * 设置接收定位结果的摇一摇打卡界面
	 * 
	 * @param sli
	 */
	public void init(ShakeLocationInterface sli) {
		this.shakeLocationInterface=sli;
	}
}
