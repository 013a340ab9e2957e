/*
 * Shows a store list of apps fetched from the server as inflated rows in a vertical layout, and a
 * drag-and-drop grid of up to eight favourite apps that can be reordered, removed, opened or
 * downloaded. On creation a background task loads both lists through AppClient, builds each row
 * with its add, open, download and update buttons, and hands the favourites to AppAdapter.
 * Favourites and queued downloads are carried as comma-joined strings of name, ID, package, URL,
 * download URL, mode, version and picture, parsed by index, and storeAppMap keys them by
 * contiguous positions "0", "1" and so on. Downloads run in AppIntentService behind the isDownload
 * flag, with waiting items in downLoadQueue, which is mirrored to Cache.APP_DOWNLOAD_QUEUE and the
 * APP_STORE_DOWNLOAD preferences. Codes sent through sendMessage drive the progress display and
 * start the next queued item, and on detach the queue is saved and the favourite order is posted
 * back to the server.
 */
package com.bribetor.zwnma.activity.app;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.components.MyProgress;
import com.bribetor.components.cooldraganddrop.CoolDragAndDropGridView;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.bribetor.util.AndroidHelper;
import com.bribetor.util.AsyncImageLoader;
import com.bribetor.util.Cache;
import com.bribetor.util.CompleteQuit;
import com.bribetor.util.FileHelper;
import com.bribetor.util.MD5Utils;
import com.bribetor.util.NetworkHelper;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.adapter.AppAdapter;
import com.bribetor.zwnma.client.AppClient;
import com.bribetor.zwnma.service.AppIntentService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class AppFragment extends Fragment implements CoolDragAndDropGridView.DragAndDropListener,AdapterView.OnItemLongClickListener {
	
	/**
	 * Message codes for handler, passed in through sendMessage: progress tick, download finished,
	 * download failed, file already on disk, no storage card, not enough space.
	 */
	private static final int DOWNLOAD_WORK =1;
	private static final int DOWNLOAD_OK =2;
	private static final int DOWNLOAD_ERROR =3;
	private static final int DOWNLOAD_HAVE =4;
	private static final int NOSDCRID =5;
	private static final int NOSPACE =6;
	private ScrollView scrollView;
	private ImageView noApp;
	private ImageView noAppStore;
	/**
	 * Stays null until ApkIntroduceAysc.onPostExecute builds it; the grid callbacks and
	 * appProgressInterface all dereference it.
	 */
	public AppAdapter appAdapter;
	private CoolDragAndDropGridView mGridView;
	private LinearLayout layout;
	private CustomProgressDialog ProgressDialog;
	/**
	 * Shared by both AsyncTasks; resInfo is overwritten by whichever request ran last, so
	 * SaveAppAysc replaces the loaded list response.
	 */
	private  AppClient client = new AppClient();
	private ResponseObject resInfo=null;
	private Map<String, Object> appMap;
	boolean isshow=false;
	/**
	 * Holds the last result of inStore; inStore resets it to false on each call.
	 */
	boolean isExist=false;
	private String appID="";
	private String appName="";
	private String appSize="";
	private String appPic="";
    private String appDesc="";
    private String appDownloadUrl="";
    /**
     * Together with downloadPackage and downloadVersionName, describes the download started most
     * recently; onResume uses them to find that row and check whether the package is now
     * installed.
     */
    private String downLoadAppId;
    /**
     * Percentage expected in 0..100, set through setDownloadSize before a DOWNLOAD_WORK message;
     * larger values are ignored by the handler.
     */
    int downloadSize=0;
    private String downloadPackage;
    private String appMode="";
    private String appUrl="";
    private String appVersion="";
    /**
     * Read through getUrl and getDownloadId when DOWNLOAD_HAVE arrives; displayProgress matches
     * rows against downloadId, and onResume builds the file path from downloadUrl.
     */
    private String downloadVersionName;
    private String downloadUrl;
    private String downloadId;
    private String fileBasePath;
    /**
     * Reassigned by several paths (row building, displayProgress, AddClick), so it points at
     * whichever row touched it last.
     */
    private TextView dLWait;
    private ImageView nmaAppIcon;
    private TextView nmaAppName;
    private TextView nmaAppSize;
    private TextView nmaAppIntroduce;
    Button nmaBtnAdd;
    Button nmaBtnDownload;
    Button nmaBtnOpen;
    Button nmaBtnUpdate;
	/** 获取我的应用开始页号. */
	protected String pageNum ="1";
	private MyProgress myProgress;
	/**
	 * Download gate: set when the service is started or a progress tick arrives, cleared on
	 * finish, error, no card, no space, the keep-existing-file choice, and in coveryProgress.
	 */
	private boolean isDownload=false;
	private boolean isAddApp=false;
	private String saveAppId ="";
    /**
     * Scratch queue used only inside resetMap to carry values while the map is re-keyed.
     */
    private Queue<String> appQueue = new LinkedList<String>();
    /**
     * Favourites keyed "0".."n-1" in grid order; AddClick caps it at eight entries and resetMap
     * keeps the keys contiguous, which hasMap and exits rely on.
     */
    private Map<String, String> storeAppMap= new HashMap<String, String>();
    /**
     * Same favourite strings as storeAppMap, in the same order; backs the grid adapter and is
     * indexed by grid position in the click listener.
     */
    private ArrayList<String> menuList;
    /**
     * Pending downloads in the favourite string format; index 1 is the app ID, 2 the package, 4
     * the download URL.
     */
    private Queue<String>  downLoadQueue= new LinkedList<String>();
    /**
     * Built by exits as one single-entry map of app ID to position per favourite, then serialized
     * by SaveAppAysc.
     */
    private List<Map<String, String>> submitList;
    /**
     * Set once any favourite is added; SaveAppAysc uses it to decide whether to warn when a save
     * fails while the network is connected.
     */
    private boolean isAdd =false;
    /**
     * Screen coordinates written by refreshProgress and read later by its delayed scroll runnable.
     */
    private int[] location;

	/**
	 * Created without a Looper, so it is bound to the thread that builds the fragment, and every
	 * case below runs there no matter which thread called sendMessage.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_WORK:
				// A progress tick marks a download active even if this fragment did not start it;
				// drawing is skipped while detached or before the row layout exists.
				if(getActivity()!=null){
					isDownload=true;
					if(layout!=null && downloadSize<=100){
						displayProgress(downloadSize);
					}
				}
				break;
			case DOWNLOAD_OK:
				// Finish and error take the same route: clear the gate, hide the bar, refill the
				// in-memory queue from the cache or preferences if it is empty, then start the
				// next queued item.
				isDownload=false;
				if(getActivity()!=null){
					Toast.makeText(getActivity(), "下载完成", Toast.LENGTH_SHORT).show();
					coveryProgress();
				}
				getDownloadInfo();
				pollQueueToDL();
				break;
			case DOWNLOAD_ERROR:
				isDownload=false;
				if(getActivity()!=null){
					Toast.makeText(getActivity(), "下载出错", Toast.LENGTH_SHORT).show();
					coveryProgress();
				}
				getDownloadInfo();
				pollQueueToDL();
				break;
			case DOWNLOAD_HAVE:
				// The existing file is download/<MD5 of the last URL segment>.apk under
				// FileHelper.FILE_DIR; for a URL ending in "/x.apk" the name is the MD5 of "x.apk"
				// plus ".apk". The same expression appears in both buttons and in onResume and
				// must stay identical.
				downloadUrl=getUrl();
				downloadId=getDownloadId();
				if(getActivity()!=null){
					new AlertDialog.Builder(getActivity())
					.setTitle("提示")
					.setCancelable(false)
					.setIcon(android.R.drawable.ic_menu_revert)
					.setMessage("文件已存在确定要重新下载吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// Confirm deletes the stored package, resets the row bar to zero and
							// downloads again; startDL repeats its network checks and may ask
							// again on 3G.
							FileHelper.deleteFile(new StringBuilder(String.valueOf(FileHelper.FILE_DIR)).append(File.separator).append("download").append(File.separator).append(new MD5Utils().getMD5ofStr(downloadUrl.substring(downloadUrl.lastIndexOf("/")+1))).append(".apk").toString());
							if(layout!=null){
								displayProgress(0);
							}
							startDL(downloadId, downloadUrl);
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								isDownload=false;
								// Cancel keeps the existing package and opens it with the system
								// installer through a file Uri, then continues the queue as a
								// finished download would.
								File mFile = new File(new StringBuilder(String.valueOf(FileHelper.FILE_DIR)).append(File.separator).append("download").append(File.separator).append(new MD5Utils().getMD5ofStr(downloadUrl.substring(downloadUrl.lastIndexOf("/")+1))).append(".apk").toString());
								Intent install = new Intent();
								install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								install.setAction(Intent.ACTION_VIEW);
								install.setDataAndType(Uri.fromFile(mFile), "application/vnd.android.package-archive");
								startActivity(install);
								coveryProgress();
								if(dLWait!=null){
									dLWait.setVisibility(View.GONE);
								}
								getDownloadInfo();
								pollQueueToDL();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).show();
				}
				break;
			case NOSDCRID:
				// Without storage nothing can be downloaded, so every pending entry is dropped
				// from memory, the shared cache and the saved preferences.
				isDownload=false;
				coveryProgress();
				Toast.makeText(getActivity(), "没有内存卡,无法下载！", Toast.LENGTH_SHORT).show();
				downLoadQueue.clear();
				Cache.APP_DOWNLOAD_QUEUE.clear();
				clearAllParams("APP_STORE_DOWNLOAD");
				break;
			case NOSPACE:
				isDownload=false;
				coveryProgress();
				Toast.makeText(getActivity(), "空间不足,无法下载！", Toast.LENGTH_SHORT).show();
				downLoadQueue.clear();
				Cache.APP_DOWNLOAD_QUEUE.clear();
				clearAllParams("APP_STORE_DOWNLOAD");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The rows and the grid adapter are filled in later by ApkIntroduceAysc; until it
		// completes, menuList and appAdapter remain null.
		View view = View.inflate(getActivity(), R.layout.app_fragment_layout,
				null);
		layout = (LinearLayout) view.findViewById(R.id.ll);
		mGridView = (CoolDragAndDropGridView)view.findViewById(R.id.gridview);
		mGridView.setDragAndDropListener(this);
		mGridView.setOnItemLongClickListener(this);
		mGridView.setOnItemClickListener(itemClickListente);
		scrollView=(ScrollView)view.findViewById(R.id.app_scrollview);
		noApp=(ImageView)view.findViewById(R.id.no_app);
		noAppStore=(ImageView)view.findViewById(R.id.no_app_store);
		// Icon directory path under FileHelper.FILE_DIR, ending with a separator.
		fileBasePath=new StringBuilder(String.valueOf(FileHelper.FILE_DIR)).append(File.separator).append("appicon").append(File.separator).toString();
		// The string argument is ignored by doInBackground.
		new ApkIntroduceAysc().execute("");
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// After returning from the installer, checks whether the package of the latest download is
		// now installed; if so, the matching row's buttons are switched and the downloaded file is
		// deleted.
		getDownloadInfo();
		try{
			LinearLayout ll=null;
			int count = layout.getChildCount();
			for(int i=0;i<count;i++){
				// Rows carry their app ID as tag, set when ApkIntroduceAysc inflates them.
				String appId =layout.getChildAt(i).getTag()!=null?(String)layout.getChildAt(i).getTag():"";
				if(!TextUtils.isEmpty(appId)&&appId.equals(downLoadAppId)){
					ll=(LinearLayout)layout.getChildAt(i);
					break;
				}
			}
			if(AndroidHelper.isInstalled(getActivity(),downloadPackage))//判断是否有安装
			{
				if(AndroidHelper.versionCode(getActivity(),downloadPackage).equals(downloadVersionName)){
					
					// Walks row → child 0 → child 0 → child 2 to reach the button bar, so this
					// depends on the nesting in app_item_layout. Whether or not the installed
					// version equals downloadVersionName, the bar ends with child 1 shown and
					// children 2 and 3 hidden.
					LinearLayout ll3=(LinearLayout)((LinearLayout)((LinearLayout)ll.getChildAt(0)).getChildAt(0)).getChildAt(2);
					ll3.getChildAt(3).setVisibility(View.GONE);
					ll3.getChildAt(2).setVisibility(View.GONE);
					ll3.getChildAt(1).setVisibility(View.VISIBLE);
				}else{
				    	LinearLayout ll3=(LinearLayout)((LinearLayout)((LinearLayout)ll.getChildAt(0)).getChildAt(0)).getChildAt(2);
					ll3.getChildAt(3).setVisibility(View.GONE);
					ll3.getChildAt(2).setVisibility(View.GONE);
					ll3.getChildAt(1).setVisibility(View.VISIBLE);
				}
				// Any exception in this lookup or deletion is printed and the rest of onResume is
				// skipped.
				FileHelper.deleteFile(new StringBuilder(String.valueOf(FileHelper.FILE_DIR)).append(File.separator).append("download").append(File.separator).append(new MD5Utils().getMD5ofStr(downloadUrl.substring(+downloadUrl.lastIndexOf("/")+1))).append(".apk").toString());//删除下载文件
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// The pending queue is saved before the favourite order is submitted; dLsaveFile empties
		// downLoadQueue into Cache.APP_DOWNLOAD_QUEUE and the preferences.
		dLsaveFile();
		exits();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	};
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	@Override
	public boolean isDragAndDropEnabled(int position) {
		return true;
	}

	@Override
	public void onDragItem(int from) {
		
	}

	@Override
	public void onDraggingItem(int from, int to) {
		
	}
	
	@Override
	public void onDropItem(int from, int to) {
		// Moves the favourite and rewrites storeAppMap and APP_MENU from the new order. Example:
		// menuList [A,B,C], from 0 to 2: removing A leaves [B,C], inserting at 2 gives [B,C,A], so
		// the map becomes {"0":B,"1":C,"2":A}.
		if(from==to) return;
		menuList.add(to, menuList.remove(from));	
		clearAllParams("APP_MENU");
		storeAppMap.clear();
		for(int i=0;i<menuList.size();i++){
			storeAppMap.put(String.valueOf(i),menuList.get(i) );
		}
		savemenu(storeAppMap,"APP_MENU");
		appAdapter.notifyDataSetChanged();	
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int positoin,
			long id) {
		// A long press starts dragging and puts the adapter into delete mode; returning false
		// reports the event as not consumed.
		mGridView.startDragAndDrop();
		appAdapter.isDelete=true;
		appAdapter.refreshUI();
		return false;
	}
	

	/**
	 * Returns every entry of the named preferences file; the unchecked cast relies on the file
	 * holding only string values, as savemenu writes them, including the "-1" entry.
	 */
	private HashMap<String,String> getMenu(String fileName){
		SharedPreferences settings = getActivity().getSharedPreferences(fileName, 0);
		@SuppressWarnings("unchecked")
		HashMap<String,String> map = (HashMap<String, String>) settings.getAll();
		return map;
	}
	
	/**
	 * Adds "-1" → Cache.SID to the caller's map before writing, so the passed map is changed.
	 * Entries are added to whatever the file already holds; callers clear the file first with
	 * clearAllParams. Readers remove "-1" before counting positional keys.
	 */
	private void savemenu(Map map,String fileName){
		map.put("-1",Cache.SID );
		if(map==null||map.isEmpty()) return;
		SharedPreferences settings = getActivity().getSharedPreferences(fileName, 0);
		SharedPreferences.Editor edit = settings.edit();
		Iterator it = map.entrySet().iterator();
		while(it.hasNext()){
			@SuppressWarnings("rawtypes")
			Map.Entry e = (Map.Entry) it.next();
			edit.putString(e.getKey().toString(), e.getValue().toString());
		}
		edit.commit();
	}
	/**
	 * Empties the named preferences file synchronously with commit.
	 */
	protected void clearAllParams(String fileName) {
		SharedPreferences settings = getActivity().getSharedPreferences(fileName, 0);
		SharedPreferences.Editor edit = settings.edit();
		edit.clear();
		edit.commit();
	}
	/**
	 * Delivers a code to handler, so its work runs on the handler's thread whatever thread calls
	 * this.
	 */
	public void sendMessage(int what) {
		Message m = new Message();
		m.what = what;
		handler.sendMessage(m);
	}
	/**
	 * Public accessors for the current download; the DOWNLOAD_HAVE case reads URL and ID through
	 * getUrl and getDownloadId.
	 */
	public String getUrl() {
		return downloadUrl;
	}
	
	public void setUrl(String url) {
		this.downloadUrl = url;
	}
	
	public String getDownloadId() {
		return downloadId;
	}
	
	public void setDownloadId(String downloadId) {
		this.downloadId = downloadId;
	}
	
	public int getDownloadSize() {
		return downloadSize;
	}

	public void setDownloadSize(int downloadSize) {
		this.downloadSize = downloadSize;
	}

	/**
	 * Refills the live queue from the cache or preferences when it is empty, then returns the
	 * queue itself rather than a copy.
	 */
	public Queue<String> getDownLoadQueue() {
		getDownloadInfo();
		return downLoadQueue;
	}
	
	public void setDownLoadQueue(Queue<String> downLoadQueue) {
		this.downLoadQueue = downLoadQueue;
	}
	
	/**
	 * Merges every key/value pair of all maps into one flat object, values written as-is between
	 * quotes. Example: [{"12":"0"},{"7":"1"}] becomes {"12":"0","7":"1"}; an empty list gives {},
	 * and a key present twice is written twice.
	 */
	public StringBuilder changeListToJson(List<Map<String,String>> list){
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		for(Map<String,String> map :list ){
			for(String key:map.keySet()){
				sb.append("\"").append(key).append("\":\"").append(map.get(key)).append("\"").append(",");
			}		
		}
		if(list.size()>0){
			sb.deleteCharAt(sb.lastIndexOf(","));
		}
		sb.append("}");
		return sb;
	}
    /**
     * Compacts the favourites, maps each app ID (field 1) to its position, and posts the result in
     * the background. Example: {"0":"Mail,12,…","1":"News,7,…"} yields [{"12":"0"},{"7":"1"}],
     * sent as {"12":"0","7":"1"}.
     */
    public void exits(){
    	submitList = new ArrayList<Map<String, String>>();
		storeAppMap = resetMap(storeAppMap);
		for(int i=0;i<storeAppMap.size();i++){
			String submitinfo=storeAppMap.get(String.valueOf(i));
			if(submitinfo!=null){
				Map<String, String> submitData = new HashMap<String, String>();
				submitData.put(submitinfo.split(",")[1],String.valueOf(i));
				submitList.add(submitData);
			}
		}
		new SaveAppAysc().execute("");
    }
    
    
    /**
     * The prompt warns about losing downloads when anything is queued or running. Confirming stops
     * the download service, clears the saved queue and exits via CompleteQuit; on API level 7
     * (ECLAIR_MR1) or lower it also restarts the package and finishes the activity.
     */
    public void appExit(){
    	getDownloadInfo();
    	String promptMsg;
    	if(downLoadQueue.size()<=0&&!isDownload){
    		promptMsg="您确定要退出吗？";
    	}else{
    		promptMsg="有正在下载的应用,退出将丢失下载信息,确定退出吗？";
    	}
		new AlertDialog.Builder(getActivity())
		.setTitle("提示")
		.setCancelable(false)
		.setIcon(android.R.drawable.ic_menu_revert)
		.setMessage(promptMsg)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent intent=new Intent();
				intent.setClass(getActivity(), AppIntentService.class);
				getActivity().stopService(intent);
				clearAllParams("APP_STORE_DOWNLOAD");
				// Build.VERSION.SDK is the API level as a string, hence the parse.
				if( Integer.parseInt(Build.VERSION.SDK) >  Build.VERSION_CODES.ECLAIR_MR1 ){
					CompleteQuit.getInstance().exitAll(true);
				}else{
					CompleteQuit.getInstance().exitAll(true);
					ActivityManager am = (ActivityManager)getActivity().getSystemService(Context.ACTIVITY_SERVICE);
					am.restartPackage(getActivity().getPackageName());
					getActivity().finish();
				}
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				 dialog.dismiss();
			}
		}).show();
    }
    
    /**
     * Scans keys "0".."size-1", so it only sees every entry when keys are contiguous, as resetMap
     * leaves them; it compares field 1, the app ID.
     */
    public boolean hasMap(Map<String,String> map,String appId){
    	boolean ishave=false;
    	for(int i=0;i<map.size();i++){
    		String infoString=map.get(String.valueOf(i));
    		if(infoString!=null && infoString.split(",")[1].equals(appId)){
    			ishave = true;
    			break;
    		};
    	}
    	return ishave;
    }
    /**
     * Converts dp to pixels rounded to nearest: with density 1.5, 10dp gives 15 + 0.5 = 15.5,
     * truncated to 15.
     */
    public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
    /**
     * Matches when any value of a favourite map equals appId, not only its APP_ID entry; an empty
     * ID or empty list returns false.
     */
    public boolean inStore(String appId,List<Map<String, String>> list){
    	isExist =false;
    	if(!TextUtils.isEmpty(appId) && list!=null && list.size()>0){
    		for(int i=0;i<list.size();i++){
    			if(list.get(i).containsValue(appId)){
    				isExist =true;
    				break;
    			}
    		}
    	}
    	return isExist;
    };
    /**
     * Re-keys the map to "0".."n-1" keeping order and returns the same instance. Example:
     * {"0":A,"2":C,"3":D} becomes {"0":A,"1":C,"2":D}. Only keys "0" to "7" are read, so other
     * entries, including "-1", are dropped.
     */
    public Map<String, String> resetMap(Map<String, String> map){
    	for(int i=0;i<=7;i++){
			if(map.get(String.valueOf(i))!=null)appQueue.offer(map.get(String.valueOf(i)));
		}
		map.clear();
		int i=0;
		while(appQueue.size()>0){
			String dataInfo=appQueue.poll();
			map.put(String.valueOf(i++), dataInfo);
		}
		return map;
	}
    
    /**
     * Drains downLoadQueue into both the shared cache queue and the APP_STORE_DOWNLOAD file under
     * keys "0".., leaving the in-memory queue empty; savemenu adds the "-1" entry.
     */
    public void dLsaveFile(){
    	int i=0;
    	Cache.APP_DOWNLOAD_QUEUE.clear();
    	Map<String, String> map = new HashMap<String, String>();
    	while(downLoadQueue.size()>0){
    		String dLInfo=downLoadQueue.poll();
			map.put(String.valueOf(i++), dLInfo);
			Cache.APP_DOWNLOAD_QUEUE.offer(dLInfo);
    	}
    	clearAllParams("APP_STORE_DOWNLOAD");
		savemenu(map,"APP_STORE_DOWNLOAD");
    }
    /**
     * Starts the service at once on a non-3G connection, asks first on 3G, and only shows a toast
     * when offline. It does not check isDownload or touch downLoadQueue; callers do that.
     */
    public void startDL(String AppId,final String url){
    	if(NetworkHelper.isConnected(getActivity()))//判断当前网络环境
    	{
    		if(NetworkHelper.is3GConnected(getActivity()))
			{
    			final String furl = url;
    			final String fappId =AppId;
				new AlertDialog.Builder(getActivity())
				.setTitle("提示")
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_menu_revert)
				.setMessage("当前是3G网络环境,下载会产生流量,确定下载吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent appDownloadIntent=new Intent();
						appDownloadIntent.setClass(getActivity(), AppIntentService.class);
						appDownloadIntent.putExtra("downloadUrl", furl);
						appDownloadIntent.putExtra("appId", fappId);
						getActivity().startService(appDownloadIntent);
						isDownload=true;
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						 dialog.dismiss();
					}
				}).show();
			}else{
				Intent appDownloadIntent=new Intent();
				appDownloadIntent.setClass(getActivity(), AppIntentService.class);
				appDownloadIntent.putExtra("downloadUrl", url);
				appDownloadIntent.putExtra("appId", AppId);
				getActivity().startService(appDownloadIntent);
				isDownload=true;
			}
		}else{
			Toast.makeText(getActivity(), "当前网络已断开,应用无法下载！", Toast.LENGTH_SHORT).show();
		}
    }
	/**
	 * Finds the row tagged with the current download ID, shows its progress bar at size and hides
	 * its waiting text. myProgress and dLWait then refer to that row, which coveryProgress relies
	 * on.
	 */
	public void displayProgress(int size){
		int count = layout.getChildCount();
		LinearLayout ll=null;
		for(int i=0;i<count;i++){
			String appId =layout.getChildAt(i).getTag()!=null?(String)layout.getChildAt(i).getTag():"";
			if(!TextUtils.isEmpty(appId)&&appId.equals(this.getDownloadId())){
				ll=(LinearLayout)layout.getChildAt(i);
				break;
			}
		}
		if(ll!=null){
			myProgress=(MyProgress) ll.findViewById(R.id.app_download_progressBar);
			dLWait = (TextView) ll.findViewById(R.id.app_download_info);
			myProgress.setVisibility(View.VISIBLE);
			dLWait.setVisibility(View.GONE);
			myProgress.setProgress(size);
		}
	}
	/**
	 * Hides the last bar shown; isDownload is cleared here only if a bar has been shown before.
	 */
	public void coveryProgress(){
		if(myProgress!=null){
			myProgress.setVisibility(View.GONE);
			isDownload=false;
		}
	}
    /**
     * Opens the URL with ACTION_VIEW; startActivity throws if no app handles it, and callers catch
     * that.
     */
    public void callBrowser(String url){
    	Intent intent= new Intent();        
        intent.setAction("android.intent.action.VIEW");    
        Uri content_url = Uri.parse(url);   
        intent.setData(content_url);  
        startActivity(intent);
	}
    
    /**
     * Refills only when the in-memory queue is empty: first by draining the shared cache queue,
     * otherwise from saved entries "0".."n-1" after removing the "-1" entry, keeping order.
     */
    public void getDownloadInfo(){
		if(downLoadQueue.size()<=0){
        	if(Cache.APP_DOWNLOAD_QUEUE!=null && Cache.APP_DOWNLOAD_QUEUE.size()>0){
        		while(Cache.APP_DOWNLOAD_QUEUE.size()>0){
        			downLoadQueue.offer(Cache.APP_DOWNLOAD_QUEUE.poll());
        		}
        	}else{
        		HashMap<String, String> dLmap =getMenu("APP_STORE_DOWNLOAD");
        		dLmap.remove("-1");
        		for(int j=0;j<dLmap.size();j++){
					downLoadQueue.offer(dLmap.get(String.valueOf(j)));
				}
        	}
        }
	}
    /**
     * Starts the next queued item directly, without the network checks in startDL, and records its
     * ID and package for onResume; does nothing while a download is active.
     */
    public void pollQueueToDL(){
    	if(!isDownload&&downLoadQueue.size()>0){
			String downloadInfo=downLoadQueue.poll();
			String dLAppId=downloadInfo.split(",")[1];
			String dLAppUrl =downloadInfo.split(",")[4];
			Intent appDownloadIntent=new Intent();
			appDownloadIntent.setClass(getActivity(), AppIntentService.class);
			appDownloadIntent.putExtra("downloadUrl",dLAppUrl);
			appDownloadIntent.putExtra("appId", dLAppId);
			getActivity().startService(appDownloadIntent);
			isDownload=true;
			downLoadAppId=downloadInfo.split(",")[1];
    		downloadPackage=downloadInfo.split(",")[2];
		}
	}
	/**
	 * The button's id was replaced with APP_MODE, and its tag is "url,package". Mode 2 launches
	 * the installed package (index 1); any other mode opens the URL (index 0) in a browser. Any
	 * failure shows a toast.
	 */
	class OpenClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			v.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.button_opene_pressed));
			if(v.getId()==2){
				try{
		            Intent i = getActivity().getPackageManager().getLaunchIntentForPackage(((String) v.getTag()).split(",")[1]);
		            startActivity(i);
		
		        }catch(Exception e){
		            Toast.makeText(getActivity(),"无法启动程序...",Toast.LENGTH_SHORT).show();
		        }
			}else{
				try{
					callBrowser(((String)v.getTag()).split(",")[0]);
				}catch(Exception e){
					Toast.makeText(getActivity(),"无法启动程序...",Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Tag is "downloadUrl,appId,package". The download starts only for a mode-2 button while
	 * nothing is downloading; every other case shows the busy toast.
	 */
	class downloadOnclick implements View.OnClickListener{
		
		@SuppressLint("ShowToast")
		@Override
		public void onClick(View v) {
			appDownloadUrl=(String) v.getTag();
			String[] downloadInfo =appDownloadUrl.split(",");
			if(v.getId()==2&& !isDownload){
				v.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.button_download_pressed));
				startDL(downloadInfo[1], downloadInfo[0]);
				downLoadAppId =downloadInfo[1];
				downloadPackage=downloadInfo[2];
			}else{
				Toast.makeText(getActivity(), "下载正在进行请稍后..." , Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * The plain tag holds the download URL, and the KEY_APP_DOWLOAD tag holds
	 * "appId,package,versionCode". Recording downloadVersionName lets onResume compare the
	 * installed version after the update.
	 */
	class updateOnclick implements View.OnClickListener{
		@SuppressLint("ShowToast")
		@Override
		public void onClick(View v) {
			v.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.button_update_pressed));
			v.setTag(R.id.app_btn_download,"");
			if(v.getId()==2&& !isDownload){
				startDL(((String)v.getTag(R.id.KEY_APP_DOWLOAD)).split(",")[0],(String)v.getTag());
				downLoadAppId =((String)v.getTag(R.id.KEY_APP_DOWLOAD)).split(",")[0];
				downloadPackage =((String)v.getTag(R.id.KEY_APP_DOWLOAD)).split(",")[1];
				downloadVersionName=((String)v.getTag(R.id.KEY_APP_DOWLOAD)).split(",")[2];
			}else{
				Toast.makeText(getActivity(), "下载正在进行请稍后..." , Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * The KEY_APP_ICON tag uses the favourite string format. A mode-2 app is launched when
	 * installed and downloaded otherwise if no download is running, while mode 1 opens its URL.
	 */
	class iconOnclic implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			String[] arrFavInfo =((String) v.getTag(R.id.KEY_APP_ICON)).split(",");
			String arrAppMode=arrFavInfo[5];  //{"应用名称+订阅号+应用包名+应用Url+应用下载路径+应用类型+版本号+应用图标}
			String arrAppPackageName="";
			String arrAppDownload="";
			String arrAppUrl="";
			String arrAppVersion="";
			String arrAppId="";
			if(arrAppMode.equals("2")){
				arrAppPackageName=arrFavInfo[2];
				arrAppDownload=arrFavInfo[4];
				arrAppVersion=arrFavInfo[6];
				arrAppId =arrFavInfo[1];
			}else if(arrAppMode.equals("1")){
				arrAppUrl=arrFavInfo[3];
			}
			if(arrAppMode.equals("2") && AndroidHelper.isInstalled(getActivity(),arrAppPackageName)){
				try{
		            Intent i = getActivity().getPackageManager().getLaunchIntentForPackage(arrAppPackageName);
		            getActivity().startActivity(i);
		
		        }catch(Exception e){
		            Toast.makeText(getActivity(),"无法启动程序...",Toast.LENGTH_SHORT).show();
		        }
			}else if(arrAppMode.equals("2") && (!AndroidHelper.isInstalled(getActivity(),arrAppPackageName)||!AndroidHelper.versionCode(getActivity(),arrAppPackageName).equals(arrAppVersion))){
				if(!isDownload){
					startDL(arrAppId, arrAppDownload);
					downloadPackage=arrAppPackageName;
					downLoadAppId =arrAppId;
				}else{
					Toast.makeText(getActivity(), "下载正在进行请稍后..." , Toast.LENGTH_SHORT).show();
				}
			}else if(arrAppMode.equals("1")){
				try{
					callBrowser(arrAppUrl);
				}catch(Exception e){
					Toast.makeText(getActivity(),"无法启动程序...",Toast.LENGTH_SHORT).show();
				}
			}
		}
		
	}
	/**
	 * A tap while in delete mode only leaves that mode. Otherwise the tapped favourite is
	 * launched, downloaded through appProgressInterface, or opened in a browser, in the same way
	 * as iconOnclic.
	 */
	private AdapterView.OnItemClickListener itemClickListente=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			if(appAdapter.isDelete){
				appAdapter.isDelete=false;
				appAdapter.refreshUI();
			}else{
				String[] arrFavInfo = menuList.get(position).split(",");
				String arrAppMode=arrFavInfo[5];
				String arrAppId=arrFavInfo[1];//{"应用名称+订阅号+应用包名+应用Url+应用下载路径+应用类型+版本号+应用图标}
				String arrAppPackageName="";
				String arrAppDownload="";
				String arrAppUrl="";
				String arrAppVersion="";
				if(arrAppMode.equals("2")){
					arrAppPackageName=arrFavInfo[2];
					arrAppDownload=arrFavInfo[4];
					arrAppVersion=arrFavInfo[6];
				}else if(arrAppMode.equals("1")){
					arrAppUrl=arrFavInfo[3];
				}
				if(arrAppMode.equals("2") && AndroidHelper.isInstalled(getActivity(),arrAppPackageName)){
					try{
			            Intent i = getActivity().getPackageManager().getLaunchIntentForPackage(arrAppPackageName);
			            getActivity().startActivity(i);
			
			        }catch(Exception e){
			            Toast.makeText(getActivity(),"无法启动程序...",Toast.LENGTH_SHORT).show();
			        }
				}else if(arrAppMode.equals("2") && (!AndroidHelper.isInstalled(getActivity(),arrAppPackageName)||!AndroidHelper.versionCode(getActivity(),arrAppPackageName).equals(arrAppVersion))){
					// modifyItem records the app as current download before refreshProgress
					// scrolls to its row and calls startDL.
					appProgressInterface.modifyItem(arrAppId, arrAppPackageName, arrAppVersion);
					appProgressInterface.refreshProgress(arrAppId,arrAppDownload);
				}else if(arrAppMode.equals("1")){
					try{
						Intent intent= new Intent();        
				        intent.setAction("android.intent.action.VIEW");    
				        Uri content_url = Uri.parse(arrAppUrl);   
				        intent.setData(content_url);  
						startActivity(intent);
					}catch(Exception e){
						Toast.makeText(getActivity(),"无法启动程序...",Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	};
	/**
	 * Adds the row's app to favourites when fewer than eight are stored and its ID is not already
	 * present. A mode-2 app that is not installed is also queued for download.
	 */
	class AddClick implements View.OnClickListener{
		@SuppressLint("NewApi") 
		@Override
		public void onClick(View v) {
			String favInfo=(String) v.getTag();
			if(storeAppMap.size()<8){
				if(!hasMap(storeAppMap,favInfo.split(",")[1])){
					// Next key is the current size, which stays contiguous because the map is kept
					// compacted.
					storeAppMap.put(String.valueOf(storeAppMap.size()),favInfo);
					isAdd=true;
					menuList.add(favInfo);
					if(menuList.size()>0){
		        		noAppStore.setVisibility(View.GONE);
		        		mGridView.setVisibility(View.VISIBLE);
		        	}
					v.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.button_add_1));
					appAdapter.notifyDataSetChanged();
					if(favInfo.split(",")[5].equals("2")&& !AndroidHelper.isInstalled(getActivity(),favInfo.split(",")[2])){//判断是否有安装
						if(NetworkHelper.isConnected(getActivity()))//判断当前网络环境
    					{
						if(NetworkHelper.is3GConnected(getActivity()))
						{
							// show() returns at once, so the code below runs before the user
							// answers; on 3G the item is only queued and started by the positive
							// button.
							new AlertDialog.Builder(getActivity())
							.setTitle("提示")
							.setCancelable(false)
							.setIcon(android.R.drawable.ic_menu_revert)
							.setMessage("当前是3G网络环境,下载会产生流量,确定下载吗？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									downLoadQueue.offer(favInfo);
									pollQueueToDL();
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									 dialog.dismiss();
								}
							}).show();
						}else{
							downLoadQueue.offer(favInfo);
						}
						}else{
							Toast.makeText(getActivity(), "当前网络已断开,应用无法下载！", Toast.LENGTH_SHORT).show();
						}
						// When idle, the head of the queue starts now; while busy, the row's
						// waiting text is shown instead.
						if(!isDownload){
							if(downLoadQueue.size()>0){
								String downLoadInfo=downLoadQueue.poll();
								Intent appDownloadIntent=new Intent();
								appDownloadIntent.setClass(getActivity(), AppIntentService.class);
								appDownloadIntent.putExtra("downloadUrl",downLoadInfo.split(",")[4]);
								appDownloadIntent.putExtra("appId", downLoadInfo.split(",")[1]);
								getActivity().startService(appDownloadIntent);
								isDownload=true;
								downLoadAppId =downLoadInfo.split(",")[1];
								downloadPackage=downLoadInfo.split(",")[2];
							}
						}else{
							// Three parents up from the add button is the row, whose child 2 is
							// the waiting text; this depends on the nesting in app_item_layout.
							LinearLayout lLayout=(LinearLayout) v.getParent().getParent().getParent();
							dLWait=(TextView) lLayout.getChildAt(2);
							dLWait.setVisibility(View.VISIBLE);
						}
					}
				}else{
					v.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.button_add_1));
					Toast.makeText(getActivity(), "此应用已收藏！", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(getActivity(), "收藏已满！", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	/**
	 * Fetches both app lists off the main thread and builds the whole screen in onPostExecute. A
	 * non-zero success code stores the server message; a null response ends in the catch, and both
	 * return false.
	 */
	class ApkIntroduceAysc extends AsyncTask<String, Integer, Boolean>
	{
		String msg="";
		@Override   
	    protected void onPreExecute() {
			ProgressDialog=CustomProgressDialog.show(getActivity(), "", "正在加载应用，请稍后...", true);
	    }  
		@Override
		protected Boolean doInBackground(String... params) {
				try {
					resInfo = client.getAppList();
					if (resInfo != null && resInfo.getSuccess()==0) {
						appMap=resInfo.getData();
						return true;
					} else {
						msg = resInfo.getMsg();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			return false;	
		}
		@Override
		protected void onPostExecute(Boolean result) {
		try{
			if (result){
				// APP_LIST feeds the store rows, MY_FAV_LIST the favourites grid.
				List<Map<String,String>> listResult = resInfo.getList("APP_LIST");
				List<Map<String,String>> menuMapsList = resInfo.getList("MY_FAV_LIST");
				if(listResult != null && listResult.size()>0){
					if(menuMapsList.size()==0){
						noAppStore.setVisibility(View.VISIBLE);
		        		mGridView.setVisibility(View.GONE);
					}
					// Pending downloads, used only to show the waiting text on matching rows;
					// draining the cache queue here leaves it empty.
					Map<String, String> dLmap = new HashMap<String, String>();
					int pos=0;
					if(Cache.APP_DOWNLOAD_QUEUE.size()>0){
						while(Cache.APP_DOWNLOAD_QUEUE.size()>0){
							dLmap.put(String.valueOf(pos++),Cache.APP_DOWNLOAD_QUEUE.poll());
						}
					}else{
						dLmap =getMenu("APP_STORE_DOWNLOAD");
					}
					
					// Builds each favourite string in the fixed order name, ID, package, URL,
					// download URL, mode, version, picture, which every parser indexes into.
					menuList=new ArrayList<String>();
					for(int i=0;i<menuMapsList.size();i++){
						Map<String,String> favAppMap=menuMapsList.get(i);
						String favAppId=favAppMap.get("APP_ID");
						String favAppName=favAppMap.get("CUSTOM_NAME");
						String favAppPackageName=favAppMap.get("CLIENT_PACKAGE_NAME");
						String favAppUrl=favAppMap.get("APP_URL");
						String favAppMode=favAppMap.get("APP_MODE");
						String favAppVersion =favAppMap.get("APP_VISON");
						String favAppPic=favAppMap.get("APP_PIC");
						menuList.add(new StringBuilder(String.valueOf(favAppName)).append(",").append(favAppId).append(",").append(favAppPackageName).append(",").append(favAppUrl).append(",").append(favAppMap.get("CLENT_DOWN_URL")).append(",").append(favAppMode).append(",").append(favAppVersion).append(",").append(favAppPic).toString());
						storeAppMap.put(String.valueOf(i),new StringBuilder(String.valueOf(favAppName)).append(",").append(favAppId).append(",").append(favAppPackageName).append(",").append(favAppUrl).append(",").append(favAppMap.get("CLENT_DOWN_URL")).append(",").append(favAppMode).append(",").append(favAppVersion).append(",").append(favAppPic).toString());
					}
					// Compaction also limits the favourites map to eight entries.
					storeAppMap = resetMap(storeAppMap);
					appAdapter = new AppAdapter(getActivity(),menuList,appProgressInterface);
					
					mGridView.setAdapter(appAdapter);
					for(Map<String,String> appMap :listResult){
					appID=appMap.get("APP_ID");
					appPic=appMap.get("APP_PIC");
					appName=appMap.get("CUSTOM_NAME");
					appSize=appMap.get("APP_SIZE");
                    appDesc=appMap.get("APP_DESCRIPTION");
                    appMode =appMap.get("APP_MODE");
                    appUrl =appMap.get("APP_URL");
                    appVersion =appMap.get("APP_VISON");
                    String appPackageName =appMap.get("CLIENT_PACKAGE_NAME");
					String appVersionCode =appMap.get("APP_VISON");
					LinearLayout viewApp = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.app_item_layout, null);
					viewApp.setTag(appID);
					nmaAppIcon=(ImageView)viewApp.findViewById(R.id.nma_app_icon);
					// "pic&appId=ID" is both the loader key and the tag the image callback
					// searches for.
					nmaAppIcon.setTag(new StringBuilder(String.valueOf(appPic)).append("&appId=").append(appID).toString());
					nmaAppIcon.setTag(R.id.KEY_APP_ICON,new StringBuilder(String.valueOf(appName)).append(",").append(appID).append(",").append(appPackageName).append(",").append(appUrl).append(",").append(appMap.get("CLENT_DOWN_URL")).append(",").append(appMode).append(",").append(appVersion).append(",").append(appPic).toString());
					nmaAppIcon.setOnClickListener(new iconOnclic());
					nmaAppName=(TextView)viewApp.findViewById(R.id.nma_app_name);
					nmaAppSize=(TextView)viewApp.findViewById(R.id.nma_app_size);
					nmaAppIntroduce=(TextView)viewApp.findViewById(R.id.nma_app_introduce);
					nmaBtnAdd=(Button)viewApp.findViewById(R.id.app_btn_add);
					dLWait = (TextView) viewApp.findViewById(R.id.app_download_info);
					// Drops the SID entry so the positional loop covers only queued downloads.
					dLmap.remove("-1");
					if(dLmap!=null && dLmap.size()>0){
						for(int k=0;k<dLmap.size();k++){
							if(!TextUtils.isEmpty(appID)&&appID.equals(dLmap.get(String.valueOf(k)).split(",")[1])){
								dLWait.setVisibility(View.VISIBLE);
								break;
							}
						}
					}
					nmaBtnAdd.setTag(new StringBuilder(String.valueOf(appName)).append(",").append(appID).append(",").append(appPackageName).append(",").append(appUrl).append(",").append(appMap.get("CLENT_DOWN_URL")).append(",").append(appMode).append(",").append(appVersion).append(",").append(appPic).toString());
					nmaBtnAdd.setOnClickListener(new  AddClick());
					nmaBtnOpen=(Button)viewApp.findViewById(R.id.app_btn_open);
					nmaBtnOpen.setTag(new StringBuilder(String.valueOf(appUrl)).append(",").append(appPackageName).toString());
					// From here on, click handlers test getId()==2 for mode 2, and the button can
					// no longer be found by its layout id.
					nmaBtnOpen.setId(Integer.parseInt(appMode));
					nmaBtnOpen.setOnClickListener(new OpenClick());
					nmaBtnDownload=(Button)viewApp.findViewById(R.id.app_btn_download);
					nmaBtnDownload.setOnClickListener(new downloadOnclick());
					nmaBtnUpdate=(Button)viewApp.findViewById(R.id.app_btn_update);
					nmaBtnUpdate.setTag(appMap.get("CLENT_DOWN_URL"));
					nmaBtnUpdate.setOnClickListener(new updateOnclick());
					if(!TextUtils.isEmpty(appPic)){
						new AsyncImageLoader().loadDrawableLocaleFile(new StringBuilder(String.valueOf(appPic)).append("&appId=").append(appID).toString(), nmaAppIcon, false, new AsyncImageLoader.ImageCallback(){  
							
						    @Override  
						    public void imageLoaded(Drawable imageDrawable, View imageView, String imageUrl) {  
						    	// The loaded image goes to whichever view still carries this tag;
						    	// if the row is gone nothing happens, and a null drawable falls
						    	// back to the default icon.
						    	View view = layout.findViewWithTag(imageUrl);
					                if (imageDrawable != null){
					                	if(view!=null)((ImageView) view).setBackgroundDrawable(imageDrawable);
					                }else{
					                	if(view!=null)((ImageView) view).setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.app_tacit));
					                }  
						    }
						    
						},2);  
					}
					nmaAppName.setText(appName);
					// A size ending in "nullM" is left unset.
					if(!appSize.endsWith("nullM")){nmaAppSize.setText(appSize);}
					nmaAppIntroduce.setText(appDesc);
					nmaBtnAdd.setVisibility(View.VISIBLE);
					if(inStore(appID,menuMapsList)){
						nmaBtnAdd.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.button_add_1));
					}else{
						nmaBtnAdd.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.button_add_normal));
					}
					// Mode 2 installed with a different version shows Update, same version shows
					// Open, not installed shows Download; every other mode shows Open, which then
					// browses the URL.
					if((appMap.get("APP_MODE")).equals("2")&& AndroidHelper.isInstalled(getActivity(),appPackageName)){//判断是否有安装
						if(!AndroidHelper.versionCode(getActivity(),appPackageName).equals(appVersionCode)){
							nmaBtnUpdate.setVisibility(View.VISIBLE);
							nmaBtnUpdate.setTag(R.id.KEY_APP_DOWLOAD,new StringBuilder(String.valueOf(appID)).append(",").append(appPackageName).append(",").append(appVersionCode).toString());
							nmaBtnUpdate.setId(Integer.parseInt(appMode));
						}else{
							nmaBtnOpen.setVisibility(View.VISIBLE);
						}
					}else if((appMap.get("APP_MODE")).equals("2")&& !AndroidHelper.isInstalled(getActivity(),appPackageName)){//判断是否有安装
						nmaBtnDownload.setVisibility(View.VISIBLE);
						nmaBtnDownload.setTag(appMap.get("CLENT_DOWN_URL")+","+appID+","+appPackageName);
						nmaBtnDownload.setId(Integer.parseInt(appMode));
					}else{
						nmaBtnOpen.setVisibility(View.VISIBLE);
					}
					layout.addView(viewApp);	
				}
				}else{
					if(getActivity() !=null){
						noApp.setVisibility(View.VISIBLE);
					}
					scrollView.setVisibility(View.GONE);
					noAppStore.setVisibility(View.VISIBLE);
					mGridView.setVisibility(View.GONE);
				}
			}else{
				if(getActivity() !=null){
					Toast.makeText(getActivity(), "数据加载失败", Toast.LENGTH_LONG).show();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			if(getActivity() !=null){
				Toast.makeText(getActivity(), "数据加载失败", Toast.LENGTH_LONG).show();
			}
		}finally{
			// The loading dialog is dismissed on success, failure and exception alike.
			if(ProgressDialog != null)ProgressDialog.dismiss();
		}
		}	
	}
	
	/**
	 * Posts the favourite order built by exits. On failure, a toast appears if the network is
	 * down, or if it is up but a favourite was added this session; the server message is logged.
	 */
	class SaveAppAysc extends AsyncTask<String, Integer, Boolean>
	{
		String msg="";
		@Override
		protected Boolean doInBackground(String... params) {
				try {
					resInfo = client.saveAppList(changeListToJson(submitList).toString());
					if (resInfo != null && resInfo.getSuccess()==0) {
						return true;
					} else {
						msg = resInfo.getMsg();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			return false;	
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if (!result){
				if(getActivity()!=null){
					if(NetworkHelper.isConnected(getActivity())){
						if(isAdd){
							Toast.makeText(getActivity(), "网络已断开...", Toast.LENGTH_SHORT).show();
						};
					}else{
						Toast.makeText(getActivity(), "网络已断开...", Toast.LENGTH_SHORT).show();
					}
				}
				Log.i("com.bribetor.zwnma.activity", msg);
			}
		}	
	}
	/**
	 * Callbacks handed to AppAdapter so grid actions can reach the store rows, the download state
	 * and storeAppMap.
	 */
	private AppProgressInterface appProgressInterface=new AppProgressInterface() {
		
		@Override
		public void refreshProgress(String id,String arrAppDownload) {
			// Ignored with a toast while a download runs. pos ends as the 1-based index of the
			// matching row.
			if(!isDownload){
				int count = layout.getChildCount();
				LinearLayout ll=null;
				int pos=0;
				for(int i=0;i<count;i++){
					pos++;
					String appId =layout.getChildAt(i).getTag()!=null?(String)layout.getChildAt(i).getTag():"";
					if(!TextUtils.isEmpty(appId)&&appId.equals(id)){
						ll=(LinearLayout)layout.getChildAt(i);
						break;
					}
				}
				if(ll!=null){
				  	location=new int[2];
				  	ll.getLocationOnScreen(location);
				  	// Example: density 2, third row at screen y 1200: dp(3*10+240) = 540 px, so
				  	// height is 660; negatives clamp to 0.
				  	int height=location[1]-dip2px(getActivity(),pos*10+240);
				  	if(height<0){
				  		height=0;
				  	}
					location[1]=height;
					// The view first jumps to 240; only targets above 300 get a second scroll,
					// posted 50 ms later, to the saved location.
					scrollView.scrollTo(0, 240);
					if(height>300){
						scrollView.postDelayed(new Runnable() {   
							public void run(){
								scrollView.scrollTo(location[0], location[1]);
							}
						}, 50);
					}
				}
			  	// The download starts even when no row carries this ID.
			  	startDL(id, arrAppDownload);
			}else{
				Toast.makeText(getActivity(), "已有下载正在进行请稍后再下载..." , Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void recoverAdd(String id) {
			// Resets the add button on every row with this ID; no break, so duplicates are all
			// reset.
			int count = layout.getChildCount();
			
			for(int i=0;i<count;i++){
				String appId =layout.getChildAt(i).getTag()!=null?(String)layout.getChildAt(i).getTag():"";
				Button addButton;
				if(!TextUtils.isEmpty(appId)&&appId.equals(id)){
					addButton=(Button) layout.getChildAt(i).findViewById(R.id.app_btn_add);
					addButton.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.button_add_normal));
				}
			}
		}

		@Override
		public void modifyItem(String downloadId, String pasckage,
				String version) {
			// Records the download that onResume checks for installation.
			downLoadAppId=downloadId;
			downloadPackage=pasckage;
			downloadVersionName=version;
			
		}

		@Override
		public void switchData(List<String> list) {
			// Rebuilds storeAppMap from the given order with keys "0".."n-1".
			storeAppMap.clear();
			for(int i=0;i<list.size();i++){
				storeAppMap.put(String.valueOf(i), list.get(i));
			}
		}
		
		@Override
		public void updateData(int opter,int postion) {
			// Only operation 2 (remove) is handled. Example: removing position 1 from
			// {"0":A,"1":B,"2":C} leaves {"0":A,"2":C}, compacted to {"0":A,"1":C}, and menuList
			// becomes [A,C].
			if(opter==2){
				storeAppMap.remove(String.valueOf(postion));
				storeAppMap=resetMap(storeAppMap);
				menuList.remove(postion);
				if(menuList.size()==0){
					noAppStore.setVisibility(View.VISIBLE);
	        		mGridView.setVisibility(View.GONE);
				}
				appAdapter.notifyDataSetChanged();
			}
			
		}
	};
}
