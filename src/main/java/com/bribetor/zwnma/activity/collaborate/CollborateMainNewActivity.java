/*
 * Loads the same approval-category tree as the main approval screen and builds one titled grid per
 * first-level category. This variant sets no top bar and no back handling, and does not touch any
 * shared static state. onCreate assigns activity before starting GainCollborateListAsync, because
 * onPostExecute inflates rows from it.
 */
package com.bribetor.zwnma.activity.collaborate;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.components.MyGridView;
import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.BaseActivity;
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
public class CollborateMainNewActivity extends BaseActivity {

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
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// This must precede setContentView, because Android rejects feature requests once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.collborate_main_new);
		activity = this;
		outLL = (LinearLayout) findViewById(R.id.collborate_main_ll);
		initGrid();
		/**异步加载主页面列表类**/
		new GainCollborateListAsync().execute("");
    }

	/** 异步加载主页面列表类**/
	private class GainCollborateListAsync extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			// The dialog is shown before the fetch starts; the finally block in onPostExecute
			// dismisses it on every path.
			progressDialog = CustomProgressDialog.show(CollborateMainNewActivity.this, "", "数据获取中,请稍候...", true);
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Success requires a non-null response with success code 0. Anything else returns
				// false, and onPostExecute then shows the generic failure toast, since msg stays
				// empty.
				resInfo = client.getCollborateTemListNew();
				if(resInfo!=null && resInfo.getSuccess()==0)
					return true;
			} catch (Exception e) {
				e.printStackTrace();
				msg = "获取数据失败!";
			}
			return false;
		}
		
		
		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if(result){
					// Each entry of COLL_TEMTYPE_LIST is one first-level category carrying its
					// name and a nested template list.
					list = resInfo.getList("COLL_TEMTYPE_LIST");
					if(list != null && list.size() != 0){
						//遍历一级分类
						inflater = LayoutInflater.from(activity);
						int j = list.size();
						for(int i = 0; i < j; i++){
							view = inflater.inflate(R.layout.collborate_main_item, null);
							TextView tv = (TextView) view.findViewById(R.id.collborate_main_item_txt);
							tv.setText(list.get(i).get("COLL_TEMTYPE_NAME"));
							List<CollborateModule> tmpList = new ArrayList<CollborateModule>();
							//当前二级分类的list
							Object obj = list.get(i).get("COLL_TEMTYPE_ITEMLIST");
							// This entry is used as a list of template maps despite the map's
							// String value type. A null here throws at size(), which is caught and
							// shown as the failure toast.
							List<Map<String, String>> listli = (List<Map<String, String>>) obj;
							// Categories with no templates keep their title row but get no grid.
							if(listli.size()>0){
								//遍历二级分类封装模块
								for(Map<String, String> map : listli){
									tmpList.add(new CollborateModule(map.get("DOCUMENT_TEM_TYPE"), map.get("DOCUMENT_TEM_NAME"), map.get("MOA_ICON")));
								}
								MyGridView myGridView = (MyGridView) view.findViewById(R.id.collborate_main_item_mygridview);
								CollborateAdapter adapter = new CollborateAdapter(activity, tmpList,height,width);
								myGridView.setAdapter(adapter);
							}
							// Rows are appended to outLL in the order received. A failure partway
							// leaves the earlier rows in place.
							outLL.addView(view);
						}
					}else{
						// Covers a successful call that returned no categories, or a null list.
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
				// The finally block dismisses the dialog even when building the rows throws.
				if (progressDialog != null)progressDialog.dismiss();
			}
		}
	}
}
