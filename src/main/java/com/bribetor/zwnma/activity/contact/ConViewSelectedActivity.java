/*
 * Shows the contacts currently held in the shared selection caches as a grid of avatar and name
 * cells, and lets the user remove one person or clear the whole selection. A background task
 * expands the selected units and persons into user rows from the contact database and hands that
 * same list to the adapter, so removals there also change the count shown in the title. Avatars
 * load lazily: they load at once on the first pass or during a touch scroll, and are otherwise
 * queued by position until scrolling stops. Removing one person also drops any selected unit of
 * the same org whose key is contained in that person's codes.
 */
package com.bribetor.zwnma.activity.contact;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.util.AsyncImageLoader;
import com.bribetor.util.Cache;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.db.ContactDbHelperNew;
import com.bribetor.zwnma.domain.ContactNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 已选人员查看
 */
@SuppressWarnings("unchecked")
public class ConViewSelectedActivity extends BaseActivity {
	private static final String TITLE = "查看已选人员";
	private ConViewSelectedActivity.MyAdapter adapter;
	private ContactDbHelperNew dbHelper;
	/**
	 * Filled by getData on the worker thread and then passed by reference to MyAdapter, so the
	 * adapter's mList and this list are one object and list.size() tracks deletions.
	 */
	private List<Map<String,String>> list = new ArrayList<Map<String,String>>();
	private GridView gridView;
	/**
	 * Set only when getData throws; onPostExecute shows it in preference to resInfo's message.
	 */
	private String msg;
	private int width;
	/**
	 * Updated by onScroll on every scroll and read when the grid goes idle to pick the range of
	 * queued avatars to load.
	 */
	private int mFirstCount = 0;
	private int mVisibleCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.con_view_selected);
		//若选择的人员集合为空，则提示
		if(Cache.conUnitNewSel.isEmpty()&&Cache.conPersonNewSel.isEmpty()){
			showToast("还没有已选择人员!", 2000);
			finish();
		}else{
			activity = this;
			dbHelper = new ContactDbHelperNew(this);
			init();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reopens the database handle if it was closed while paused, creating the helper first if
		// onCreate never did.
		if (dbHelper == null) {
			dbHelper = new ContactDbHelperNew(this);
		}
		if (!dbHelper.bIfDBOpen()) {
			dbHelper.open();
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	

	private void init() {
		initTopBar(TITLE);
		// back button
		Button backBtn = (Button) findViewById(R.id.top_btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		
		//Initial GridView
		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth()-10;
		gridView = (GridView) findViewById(R.id.con_view_selected_gridview);
		// Columns are one per 100 px of width, capped at 4: a 480 px display gives 470/100 = 4,
		// 1080 gives 10 which is capped to 4, and 350 gives 3.
		gridView.setNumColumns(width/100>4?4:width/100);
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When scrolling stops, loads the avatars queued by getView for the visible
				// positions.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					adapter.onLazyLoad(mFirstCount, mFirstCount+mVisibleCount);
				}
				// The first touch scroll ends first-load mode, so later getView calls queue
				// avatars instead of loading them at once, unless a touch scroll is still in
				// progress.
				if(adapter.isFirstLoad() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
					adapter.setFirstLoad(false);
				}
				adapter.setScrollState(scrollState);
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mFirstCount = firstVisibleItem;
				mVisibleCount = visibleItemCount;
			}
		});
		// Loading runs off the UI thread; the adapter is only created in onPostExecute.
		new getDataAsync().execute("");
	}

	private void back() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onBackPressed() {
		back();
	}

	public void forClick(View view) {
		switch (view.getId()) {
		// [完成]
		case R.id.con_view_selected_finish:
			setResult(RESULT_OK);
			finish();
			break;
		// [清除]
		case R.id.con_view_selected_clear:
			// On confirm, empties both selection caches and the adapter's list (the same list as
			// this.list), then resets the title without a count.
			new AlertDialog.Builder(activity).setTitle("提示").setMessage("您确定要清除所有已选人员?").setPositiveButton("确定", new DialogInterface.OnClickListener(){
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                Cache.conUnitNewSel.clear();
					Cache.conPersonNewSel.clear();
					adapter.mList.clear();
					adapter.notifyDataSetChanged();
					initTopBar(TITLE);
	            }
	        }).setNegativeButton("取消", new DialogInterface.OnClickListener(){
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
	            }
	        }).show();
			break;

		default:
			break;
		}
	}

	/**
	 * Runs on the worker thread from getDataAsync and appends to list without clearing it first.
	 */
	private void getData() {
		//获取单位
		if(!Cache.conUnitNewSel.isEmpty()){
			for (Map.Entry<String, LinkedHashMap<String, ContactNew>> p : Cache.conUnitNewSel.entrySet()) {
				String orgId = p.getKey();
				for (Map.Entry<String, ContactNew> p1 : p.getValue().entrySet()) {
					// Each selected unit is passed with its org id and dept code to
					// getUserIdAndNameByDeptId before the person query is built.
					getUserIdAndNameByDeptId(orgId, p1.getValue().getDeptCode());
				}
			}
		}
		//获取人员
		StringBuilder sb = new StringBuilder("");
		if(!Cache.conPersonNewSel.isEmpty()){
			for (Map.Entry<String, LinkedHashMap<String, ContactNew>> p : Cache.conPersonNewSel.entrySet()) {
				for (Map.Entry<String, ContactNew> p1 : p.getValue().entrySet()) {
					// Builds a quoted, comma-separated id list: persons with dept ids 11 and 12
					// give "'11','12',", and the next lines strip the trailing comma to give
					// "'11','12'". With no persons an empty string is passed to the query.
					sb.append("'").append(p1.getValue().getDeptId()).append("'").append(",");
				}
			}
		}
		String dept_ids =sb.toString();
		if(dept_ids.length()>0)dept_ids = dept_ids.substring(0, dept_ids.length()-1);
		Cursor query = dbHelper.getSelectedUserInfoByIds(dept_ids);
		if(query!=null){
			while(query.moveToNext()){
				Map<String, String> map = new HashMap<String, String>();
				// Each row becomes a map keyed id, orgId, name, img, phone and code; MyAdapter and
				// the delete handler read these exact keys.
				map.put("id", query.getString(query.getColumnIndex("user_id")));
				map.put("orgId", query.getString(query.getColumnIndex("org_id")));
				map.put("name", query.getString(query.getColumnIndex("user_name")));
				map.put("img", query.getString(query.getColumnIndex("user_img")));
				map.put("phone", query.getString(query.getColumnIndex("user_phone")));
				map.put("code", query.getString(query.getColumnIndex("dept_code")));
				list.add(map);
			}
			query.close();
		}
	}

	
	
	private class getDataAsync extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			// The progress dialog shown here is dismissed in the finally block of onPostExecute,
			// whatever the outcome.
			progressDialog = CustomProgressDialog.show(activity, "", "正在读取数据,请稍候...", false);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean result = false;
			try {
				// Any exception from the database work is caught, sets msg, and yields false
				// instead of crashing the worker thread.
				getData();
				
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
				msg = "数据读取失败!";
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					adapter = new MyAdapter(activity, list,gridView);
					// Starts in first-load mode so the initially visible cells load their avatars
					// without waiting for a scroll to stop.
					adapter.setFirstLoad(true);
					gridView.setAdapter(adapter);
					initTopBar(TITLE+"("+list.size()+")");
				}  else {
					if (!TextUtils.isEmpty(msg)) {
						showToast(msg, 2000);
					} else {
						// When no local message was set, falls back to the inherited resInfo
						// message, then to a fixed text.
						if (resInfo != null&& !TextUtils.isEmpty(resInfo.getMsg())) {
							showToast(resInfo.getMsg(), 2000);
						}else{
							showToast("数据读取失败!", 2000);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("数据读取失败!", 2000);
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}

	

	
	private class MyAdapter extends BaseAdapter {
		private Context mContext;
		private List<Map<String, String>> mList;
		private GridView mGridView;
		private int DEFAULT_HEAD_RESOURCE = R.drawable.img_header;
		/**
		 * Pending avatar views keyed by adapter position; filled by getView while loading is
		 * deferred and emptied by onLazyLoad.
		 */
		private SparseArray<ImageView> mLazyImgs = new SparseArray<ImageView>();
		private boolean isFirstLoad;
		private int mCurrentScrollState;
		
		public MyAdapter(Context context,List<Map<String, String>> list, GridView gridView) {
			mContext = context;
			mList = list;
			mGridView = gridView;
		}
		
		/**
		 * Loads the queued views from first-2 up to last+1: with first=5 and 8 visible cells, last
		 * is 13 and positions 3 to 14 are tried. The whole queue is then cleared, so entries
		 * outside that range are dropped and not loaded later.
		 */
		public void onLazyLoad(int first, int last) {
			// 为了延迟加载效果，前向和后向多加载两个Item。
            for(int i = first - 2; i < last + 2; i++) {
                ImageView img = mLazyImgs.get(i);
                if(img != null) {
                	displayImage(img);
                }
            }
            mLazyImgs.clear();
		}

		public void displayImage(ImageView img) {
			// Loads the image whose local path is the view's tag. A drawable returned at once is
			// applied here; otherwise the callback applies it when it arrives.
			Drawable icon = AsyncImageLoader.getInstance().loadDrawableLocaleFile((String) img.getTag(), img, false, new AsyncImageLoader.ImageCallback() {
		            @Override
		            public void imageLoaded(Drawable imageDrawable, View imageView, String imageUrl) {
		            	String url = (String)imageView.getTag();
		                // Recycled cells may have been rebound to another path; the drawable is
		                // applied only if the view's tag still matches the loaded path.
		                if (imageDrawable != null && url.equals(imageUrl)) {
		                	imageView.setBackgroundDrawable(imageDrawable);
		                }
		            }
		    },1);
			if (icon != null) {
				img.setBackgroundDrawable(icon);
			}
		}
		
		public void setFirstLoad(boolean isFirstLoad) {
			this.isFirstLoad = isFirstLoad;
		}
		
		public boolean isFirstLoad() {
			return isFirstLoad;
		}
		
		public void resetFirstLoad() {
			isFirstLoad = true;
		}
		
		public void setScrollState(int state) {
			this.mCurrentScrollState = state;
		}
		
		public boolean isTouchScroll() {
			return mCurrentScrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
		}
		
		/**
		 * Any data change puts the adapter back into first-load mode so the cells laid out next
		 * load their avatars at once.
		 */
		@Override
	    public void notifyDataSetChanged() {
			resetFirstLoad();
	        super.notifyDataSetChanged();
	    }
		
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Map<String, String> getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			final Map<String,String> map = mList.get(position);
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(mContext, R.layout.con_view_selected_item, null);
				holder.headImageView = (ImageView)convertView.findViewById(R.id.con_view_selected_item_head);
				holder.imageView = (ImageView)convertView.findViewById(R.id.con_view_selected_item_image);
				holder.textView = (TextView)convertView.findViewById(R.id.con_view_selected_item_name);
				holder.view = convertView;
				convertView.setTag(holder);
			} else {
				holder = (Holder)convertView.getTag();
			}
			
			// The tag carries the image path to displayImage and the load callback. The default
			// head is set first so a recycled cell never shows the previous person's avatar while
			// loading.
			if (!TextUtils.isEmpty(map.get("img"))) {
				holder.headImageView.setTag(map.get("img"));
				holder.headImageView.setBackgroundResource(DEFAULT_HEAD_RESOURCE);
				if(isFirstLoad() || isTouchScroll()) {
					displayImage(holder.headImageView);
				}else {
					mLazyImgs.append(position, holder.headImageView);
				}
			} else {
				holder.headImageView.setTag("");
				holder.headImageView.setBackgroundResource(DEFAULT_HEAD_RESOURCE);
				int idx;
				// A recycled view may still be queued under earlier positions; removing every such
				// entry keeps a later lazy load from filling a cell that now has no image.
				while ((idx = mLazyImgs.indexOfValue(holder.headImageView)) >= 0) {
					mLazyImgs.removeAt(idx);
				}
			}
			holder.textView.setText(map.get("name"));
			// The position is stored on the delete icon and read back when it is clicked, since
			// the listener is rebuilt each time the cell is bound.
			holder.imageView.setTag(position);
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final int pos = Integer.parseInt(v.getTag().toString());
					new AlertDialog.Builder(mContext).setTitle("提示").setMessage("您确定要删除该人员?").setPositiveButton("确定", new DialogInterface.OnClickListener(){
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			            	
			            	String id = mList.get(pos).get("id");
			            	String org_id = mList.get(pos).get("orgId");
			            	String code = mList.get(pos).get("code");
			            	
			            	// Matching units are deselected before the person is removed, reading
			            	// org id, code and id from the row while it is still in mList.
			            	delAllByOrgIdAndDeptCode(org_id, code, id);
			            	
			                Cache.conPersonNewSel.get(org_id).remove(mList.get(pos).get("id"));
							mList.remove(pos);
							notifyDataSetChanged();
							// list is the adapter's mList, so this count already excludes the
							// removed row.
							initTopBar(TITLE+"("+list.size()+")");
			            }
			        }).setNegativeButton("取消", new DialogInterface.OnClickListener(){
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			                dialog.dismiss();
			            }
			        }).show();
				}
			});
			return convertView;
		}

		public class Holder {
			private View view;
			private ImageView headImageView;
			private ImageView imageView;
			private TextView textView;
		}
	}

	/**
	 * Collects every key of the org's selected units that is a substring of one of the user's
	 * codes from the database, or of deptCode when no codes are found. Either side may also match
	 * with "a" appended: for code "0102", keys "01", "0102" and "0102a" all match. The matched
	 * units are then removed from the cache.
	 */
	public void delAllByOrgIdAndDeptCode(String orgId,String deptCode,String userId){
		String codes = dbHelper.getCodesByUserIds(userId);
		String[] arrCode = null;
		if(!TextUtils.isEmpty(codes))arrCode = codes.split(",");
		Map<String, ContactNew> mapUnit = Cache.conUnitNewSel.get(orgId);
		// Matches are gathered into a string first so the removal can run after the key iteration;
		// a key may be appended more than once, and removing it again does nothing.
		String unitStr = "";
		if(mapUnit!=null){
			for (String p : mapUnit.keySet()) {
				if(arrCode==null){
					if(deptCode.contains(p) || (deptCode+"a").contains(p)) unitStr +=p+",";
				}else{
					for (String s : arrCode) {
						if(s.contains(p) || (s+"a").contains(p)) unitStr +=p+",";
					}
				}
			}
		}
		// Drops the trailing comma before splitting; this runs only when something matched, which
		// also means mapUnit was not null.
		if(!TextUtils.isEmpty(unitStr))for (String u : unitStr.substring(0,unitStr.length()-1).split(",")) {
			mapUnit.remove(u);
		}
	}
	
}
