/*
 * Keeps the local contact database in step with the server. onStart asks isNendAsy whether a sync
 * is needed. If one is and a network is up, a worker thread imports the full unit list, then the
 * department tree, then the department staff, records the user and version, and stops the service.
 * The static unitlock and personlock flags stay true while that thread runs. Bound clients reach
 * the service through ConBinder and call unitAsyFinish or personAsyFinish, which poll those flags
 * on a Handler and answer through RefreshUi.
 */
package com.bribetor.zwnma.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.bribetor.util.Cache;
import com.bribetor.util.NetworkHelper;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.client.ContactClient;
import com.bribetor.zwnma.db.ContactDbHelperNew;
import com.bribetor.zwnma.domain.Contact;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * 通讯录同步后台服务类
 * @see ContactService
 */
public class ContactService extends Service{

	private final IBinder iBinder = new ConBinder();    //service绑定实例
	private Context context;                            //上下文实例
	private List<Map<String,String>> treeAllUnit;       //单位机构数据包装实例
	private ResponseObject unitAllResInfo;              //入库数据包装实例
	private ResponseObject treeDepResInfo;              //单位机构数据包装实例
	private ResponseObject depResInfo;                  //部分人员集合响应包装信息
	private ResponseObject groupResInfo;                //组集合响应包装信息
	private ResponseObject personResInfo;               //个人通信集合响应包装信息
	private List<Map<String,String>> depData;           //部分人员
	private List<Map<String,String>> groupData;         //组数据
	private List<Map<String,String>> treeDepData; 	    //机构树数据
	private List<Map<String,String>> treeGroupData;     //组树数据
	private List<Map<String,String>> treePersonData;    //个人通信分类数据
	private List<Map<String,String>> personData;        //个人通信数据
	private ContactDbHelperNew dbHelper;                //数据库帮助类
	private ContactClient client;                       //通讯服务端类

	/**
	 * Static so the polling runnables and other instances see the same state; set true at the
	 * start of the sync thread and cleared in its finally block.
	 */
	private static Boolean unitlock = false;            //部门树同步状态
	private static Boolean personlock = false;          //部门人员同步状态
	/**
	 * Starts true in each process; only the sync thread sets it false, and isNendAsy can set it
	 * true again.
	 */
	private static Boolean isUpdate = true;             //获取是否同步通讯录
	/**
	 * Set when any sync step throws; the polling runnables then call upError.
	 */
	private static Boolean isError = false;             //同步是否出错
	/**
	 * Read from the stored sync record, replaced by the server's VERSION when the check succeeds,
	 * and saved after a sync.
	 */
	private String version;                             //版本号
	
	@Override
	public IBinder onBind(Intent arg0) {
		return iBinder;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();             //获取上下文
		dbHelper = new ContactDbHelperNew(context);    //获取数据库帮助类实例
		// Opened once here and used by both the sync thread and the public methods.
		dbHelper.open();                               //打开数据库
		client = new ContactClient();                  //获取Service客户端通讯实例
	}
	/**
	 * service启动方法
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		//判断是否更新
		isNendAsy();
		if(isUpdate && NetworkHelper.isConnected(this)){
			try{
				new Thread(){
					public void run(){
						try {
							isError=false;
							ContactService.unitlock = true;      //部门树同步状态改为同步中
							ContactService.personlock = true;    //部门人员同步状态改为同步中
							// The steps run in this order: whole unit list, department tree, then
							// staff; an exception in any step skips the rest.
							asyUnitAll();                        //部门树全量入库
							sleep(2);
							asyUnitDepTree();
							sleep(2);
							asyUnitDepStaff();                   //部门人员同步
							sleep(2);
							isUpdate = false;
							// The record is written 10 seconds after the imports; isUpdate is
							// already false, but the locks stay true until the finally block, so
							// pollers keep waiting.
							sleep(10000);
							dbHelper.upDateAsyRecord(Cache.userName,version);
							stopSelf();                         //停掉Service
						} catch (Exception e) {
							e.printStackTrace();
							isError=true;
						} finally {
							// Cleared on success or failure, which ends the polling in
							// unitAsyFinish and personAsyFinish.
							ContactService.unitlock = false;
							ContactService.personlock = false;
						}
				    }
				}.start();
			}catch(Exception e){
				e.printStackTrace();
				stopSelf();
			}
		}else{
			// With no sync needed or no network, the service stops at once.
			stopSelf();
		}
	}
	
	/**
	 * 删除单位机构树表
	 */
	public void delUnitTab(){
		dbHelper.delUnitTab();
	}
	/**
	 * 删除个人通讯录表，当前为空实现
	 */
	public void delPersonTab(){
	}
     /**
      * 单位机构全量入库
      */
	public void asyUnitAll() throws Exception{
		 unitAllResInfo = client.getUnitAll();
		 // A null response, a non-zero success code or an empty ORG_LIST leaves the table as it
		 // was.
		 if(unitAllResInfo != null && unitAllResInfo.getSuccess() == 0){
				treeAllUnit = (List<Map<String,String>>)unitAllResInfo.getList("ORG_LIST");
				if(treeAllUnit!=null && treeAllUnit.size()>0){
					dbHelper.asyUnitAll(treeAllUnit);
				}
		 }
	}
	/**
	 * 单位机构树同步
	 */
	public void asyUnitDepTree() throws Exception{
		 treeDepResInfo = client.getUnitDepTree();
		 if(treeDepResInfo != null && treeDepResInfo.getSuccess() == 0){
			    treeDepData = (List<Map<String,String>>)treeDepResInfo.getList("DEPT_LIST");
			    if(treeDepData!=null && treeDepData.size()>0){
			    	dbHelper.asyUnitDepTree(treeDepData);
			    }
	     }
	}
	/**
	 * 删除联系人
	 */
	public void delPersonUser(Set<String> userIds){
		try{
	    String ids="";
		   for (String temp:userIds){
			    // Joins ids with a trailing comma, e.g. {"a","b"} gives "a,b," in the set's
			    // iteration order; an empty set sends an empty string, and failures are only
			    // printed.
			    ids=ids+temp+",";
		   }
		   client.delPersonUser(ids);
		 }catch(Exception e){
			 e.printStackTrace();
		 }
	}
	/**
	 * 同步部门人员信息
	 */
	public void asyUnitDepStaff() throws Exception{
		 depResInfo = client.getUnitDepUser();
		 if(depResInfo != null && depResInfo.getSuccess() == 0){
			 depData = (List<Map<String,String>>)depResInfo.getList("USER_LIST");
			 if(depData!=null && depData.size()>0){
				 dbHelper.asyUnitDepStaff(depData);
			 }
		 }
	}
	/**
	 * 组同步
	 */
	public void asyUnitGroup() throws Exception{
		 groupResInfo = client.getUnitGroup();
		 if(groupResInfo != null && groupResInfo.getSuccess() == 0){
			 // One response carries both the group tree (GROUP_LIST) and the group members
			 // (GROUP_USER_LIST); each is written only when non-empty.
			 treeGroupData = (List<Map<String,String>>)groupResInfo.getList("GROUP_LIST");
			 groupData = (List<Map<String,String>>)groupResInfo.getList("GROUP_USER_LIST");
				if(treeGroupData!=null && treeGroupData.size()>0){
					 dbHelper.asyUnitGroupTree(treeGroupData);
				}
				if(groupData!=null && groupData.size()>0){
					dbHelper.asyUnitGroupStaff(groupData);
				}
		 }
	}
	/**
	 * 个人通讯录同步
	 */
	public void asyPersonal() throws Exception{
		 personResInfo = client.getPersonal();
		 if(personResInfo != null && personResInfo.getSuccess() == 0){
			 // The results are kept only in fields; nothing is written to the database here.
			 treePersonData = (List<Map<String,String>>)personResInfo.getList("GROUP_LIST");
			 personData = (List<Map<String,String>>)personResInfo.getList("GROUP_USER_LIST");
			 if(personData!=null){
				 personData.size();
			 }
			 if(treePersonData!=null){
				 treePersonData.size();
			 }
		 }
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	
	
	/**
	 * 通讯录绑定接口
	 * @see ConBinder
	 */
	public class ConBinder extends Binder{
		/**
		 * 获取Service接口
		 * @return
		 */
		public ContactService getContactService() {
			// Lets a bound client call the service's public methods directly.
			return ContactService.this;
		}
	}
	
	
	/**
	 * 判断是否要更新，结果写入isUpdate
	 */
	public void isNendAsy(){
		int  i=0;
		String  isSyn ="false";
		Cursor cursor=null;
		String timeStamp=null;	
		try{
			// The sync record's user_name column is read into timeStamp, and its asy_version
			// column into version.
			cursor=dbHelper.getAsyRecord();
			i=cursor.getCount();
			cursor.moveToFirst();
			 timeStamp =cursor.getString(cursor.getColumnIndex("user_name"));
			 version = cursor.getString(cursor.getColumnIndex("asy_version"));
			 //与服务器交互（后台线程）
			 ResponseObject resInfo = NetworkHelper.call(new Callable<ResponseObject>() {
				 public ResponseObject call() throws Exception {
					 return client.isSynccontact(StringHelper.convertToString(version));
				 }
			 });
			 if(resInfo != null && resInfo.getSuccess() == 0){
				 isSyn =resInfo.getString("IS_SYNC");
				 version =resInfo.getString("VERSION");
			 }
			
		}catch(Exception e){
			e.printStackTrace();
		}
			// A missing stored user or IS_SYNC of "true" forces a sync; if the lookup threw, isSyn
			// stays "false" and only the stored-user checks apply.
			if(timeStamp==null || timeStamp.equals("") || isSyn.equals("true")){
				isUpdate=true;
			}
		// When a different user is logged in, a sync is forced and the unit table is cleared
		// first, so it is rebuilt for that user.
		if(timeStamp!=null && !timeStamp.equals(Cache.userName)){
			isUpdate=true;
			//重建通信录
			delUnitTab();
			delPersonTab();
		}
		if(i!=0){
			cursor.close();	
		}
	}

	/**
	 * 判断同步是否完毕是否需要执行回调函数
	 * @param refreshUi
	 */
	public void unitAsyFinish(final RefreshUi refreshUi){
		// new Handler() binds to the calling thread's Looper, so this method must be called from a
		// thread that has one, such as the main thread.
		final Handler handler = new Handler();
        Runnable runnable = new Runnable() {  
              public void run() {
            	  // Re-checks every 1 ms until unitlock clears, then calls update; if isError is
            	  // set, upError is called as well.
            	  if(ContactService.getUnitlock()){
            		  //同步未完成，继续等待
            		  handler.postDelayed(this, 1);
            	  }else{
            		  refreshUi.update();
            		  handler.removeCallbacks(this);
            	  }
               if(isError){
            	   refreshUi.upError();
            	   handler.removeCallbacks(this);
               }
              }  
        };
        //如果没有更新不执行
		if(!isUpdate){
			// When no sync is pending, the callback runs at once without polling.
			refreshUi.update();
		}else{
			handler.postDelayed(runnable,1);
		}
	}
	
	/**
	 * 判断同步是否完毕是否需要执行回调函数
	 * @param refreshUi
	 */
	public void personAsyFinish(final RefreshUi refreshUi){
		final Handler handler = new Handler();
        Runnable runnable = new Runnable() {  
              public void run() {
            	  // Same polling as unitAsyFinish but on personlock; the sync thread raises and
            	  // clears both flags together.
            	  if(ContactService.getPersonlock()){
            		  //同步未完成，继续等待
            		  handler.postDelayed(this, 1);
            	  }else{
            		  refreshUi.update();
            		  handler.removeCallbacks(this);
            	  }
            	  if(isError){
            		  refreshUi.upError();
            		  handler.removeCallbacks(this);
                 }
              }  
        };
        //如果没有更新不执行
		if(!isUpdate){
			refreshUi.update();
		}else{
			handler.postDelayed(runnable,1);
		} 
	}
	/**
	 * 导出设置
	 * @param isAll  是否全选
	 */
	public void exportBook(final Map<String,Contact> map,final Boolean isAll,final String type){
		new Thread(){
			public void run() {
				super.run();
				// Runs on its own thread; the map's values are copied into a list before the
				// selection cache is cleared.
				List<Contact> data = new ArrayList<Contact>();
				Set<String> keySet = map.keySet();
				Iterator<String> it = keySet.iterator();
				while (it.hasNext()) {
					data.add(map.get(it.next()));
				}
			    // Any type other than "UNIT" clears the personal selection.
			    if(type.equals("UNIT")){
			    	Cache.conUnitSel.clear();
			    }else{
			    	Cache.conPersonSel.clear();
			    }
				client.exportBook(getApplicationContext(),data,isAll);
			}
		}.start();
	}

	/**
	 * 回调接口
	 * @see RefreshUi
	 */
	public interface RefreshUi{
		/**
		 * 更新UI
		 */
		public void update();
		/**
		 * 更新失败
		 */
		public void upFailure();
		/**
		 * 更新出错
		 */
		public void upError();
	}
	
	/**
	 * Static getters let the polling runnables read the flags without a service instance.
	 */
	public static Boolean getUnitlock() {
		return unitlock;
	}
	
	public static Boolean getPersonlock() {
		return personlock;
	}
	public static Boolean getIsUpdate() {
		return isUpdate;
	}
	
}
