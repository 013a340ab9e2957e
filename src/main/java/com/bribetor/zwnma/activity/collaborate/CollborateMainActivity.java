/*
 * Builds the approval-category screen. onCreate stores this instance in the static MAIN_ACTIVITY
 * and clears CollborateListActivity.B_IF_FRESH, then starts GainCollborateListAsync. That task
 * fetches the template tree through CollborateClient off the UI thread. In onPostExecute it
 * inflates one section per first-level category, each holding a grid of its second-level
 * templates. The top back button and the hardware back key both go through back(). The background
 * step writes resInfo and msg, and only onPostExecute reads them.
 */
package com.bribetor.zwnma.activity.collaborate;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.components.MyGridView;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.MainFragment;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.adapter.CollborateAdapter;
import com.bribetor.zwnma.client.CollborateClient;
import com.bribetor.zwnma.domain.CollborateModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 协办主页面处理类
 *
 */
public class CollborateMainActivity extends BaseActivity {

	/**网络协议工具类**/
	private CollborateClient client = new CollborateClient();
	/**返回消息容器**/
	private String msg ="";
	/**视图容器**/
	private View view;
	/**视图容器外层**/
	private LinearLayout outLL;
	/**列表容器**/
	private List<Map<String, String>> list;
	/**通用布局解释器**/
	private LayoutInflater inflater;
	/**主Activity容器**/
	public static Activity MAIN_ACTIVITY;
	/**返回按钮**/
	private Button backBtn;
	/**
	 * Holds the "from" intent extra. Only the value "widget" changes what back() does; a null or
	 * blank value just finishes.
	 */
	private String from = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws when the
		// feature is requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.collborate_main_new);
		activity = this;
		outLL = (LinearLayout) findViewById(R.id.collborate_main_ll);
		MAIN_ACTIVITY = this;
		// Resets the refresh flag shared with CollborateListActivity every time this screen is
		// created.
		CollborateListActivity.B_IF_FRESH = false;
		initGrid();
		this.initTopBar("审批");
		this.from = getIntent().getStringExtra("from");
		backBtn = (Button) findViewById(R.id.top_btn_back);
		/**返回事件**/
		backBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				back();
			}
		});
		/**异步加载主页面列表类**/
		new GainCollborateListAsync().execute("");
    }

	private void back() {
		// The navigation is posted to handler rather than run inline in the click or key callback.
		handler.post(new Runnable(){
			@Override
			public void run() {
				// Only when from is "widget" is MainFragment started before this screen finishes;
				// any other or missing value skips straight to finish().
				if(StringHelper.isNotBlank(from) && from.equals("widget")){
					startActivity(new Intent(CollborateMainActivity.this,MainFragment.class));
				}
				CollborateMainActivity.this.finish();
			}});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
        // Only the first back press is handled, when the repeat count is 0. Returning true
        // consumes it so the default back handling does not also run; repeats from a held key fall
        // through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        	back();
            return true; 
        } else { 
            return super.onKeyDown(keyCode, event); 
        } 
    } 

	/** 异步加载主页面列表类**/
	private class GainCollborateListAsync extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			// The dialog opened here is dismissed in the finally block of onPostExecute, so it
			// closes whatever path the result takes.
			progressDialog = CustomProgressDialog.show(activity, "", "数据获取中,请稍候...", true);
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Only a non-null response with success code 0 counts as success. Any other
				// outcome returns false with msg unchanged, so the generic failure text is shown.
				resInfo = client.getCollborateTemListNew();
				if(resInfo!=null && resInfo.getSuccess()==0)
					return true;
			} catch (Exception e) {
				e.printStackTrace();
				// Only a thrown exception sets msg here.
				msg = "获取数据失败!";
			}
			return false;
		}
		
		
		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if(result){
					list = resInfo.getList("COLL_TEMTYPE_LIST");
					if(list != null && list.size() != 0){
						//遍历一级分类
						inflater = LayoutInflater.from(activity);
						int j = list.size();
						for(int i = 0; i < j; i++){
							// Each category row is inflated without a parent and appended to outLL
							// at the end of its iteration, in the order the server returned.
							view = inflater.inflate(R.layout.collborate_main_item, null);
							TextView tv = (TextView) view.findViewById(R.id.collborate_main_item_txt);
							tv.setText(list.get(i).get("COLL_TEMTYPE_NAME"));
							List<CollborateModule> tmpList = new ArrayList<CollborateModule>();
							//当前二级分类的list
							Object obj = list.get(i).get("COLL_TEMTYPE_ITEMLIST");
							// The map is typed String to String, but this entry is read as a
							// nested list of template maps. A missing list throws inside the try,
							// which shows the failure toast; any categories already added stay on
							// screen.
							List<Map<String, String>> listli = (List<Map<String, String>>) obj;
							// An empty template list still adds the category title, just with no
							// grid adapter.
							if(listli.size()>0){
								//遍历二级分类封装模块
								for(Map<String, String> map : listli){
									tmpList.add(new CollborateModule(map.get("DOCUMENT_TEM_TYPE"), map.get("DOCUMENT_TEM_NAME"), map.get("MOA_ICON")));
								}
								MyGridView myGridView = (MyGridView) view.findViewById(R.id.collborate_main_item_mygridview);
								// The adapter receives the inherited height and width fields along
								// with the templates for this category.
								CollborateAdapter adapter = new CollborateAdapter(activity, tmpList,height,width);
								myGridView.setAdapter(adapter);
							}
							outLL.addView(view);
						}
					}else{
						// Reached when the call succeeded but returned no categories, or a null
						// list.
						showToast("暂无审批分类!", 2000);
					}
				}else{
					if(StringHelper.isNotBlank(msg)){
						showToast(msg, 2000);
					}else{
						showToast("获取数据失败!", 2000);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("获取数据失败!", 2000);
			}finally{
				if (progressDialog != null)progressDialog.dismiss();
			}
		}
	}
}
