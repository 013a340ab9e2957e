/*
 * Shows the handling opinions recorded on one document. onCreate reads the docId, docType and
 * handWriteWeb extras; without a docId it shows a toast and finishes before any layout is set up.
 * Otherwise initLayout wires the back, home and hand-sign buttons, and LoadDataTask fetches the
 * SIGNS list through CollborateClient.getOpinionList. On the UI thread, getOption then inflates
 * one row per opinion into docLayout. The hand-sign button passes handWriteWeb on to
 * DocIdeaDialogActivity.
 */
package com.bribetor.zwnma.activity.collaborate;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.components.CustomProgressDialog;
import com.bribetor.zwnma.activity.BaseActivity;
import com.bribetor.zwnma.activity.MainFragment;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.doc.DocIdeaDialogActivity;
import com.bribetor.zwnma.client.CollborateClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 协办意见处理类
 * 
 * 
 */
public class CollborateOptionActivity extends BaseActivity {

	/** 手写签批 **/
	private Button handSignButton;

	/**
	 * This value is passed on to DocIdeaDialogActivity; an empty value means there is no
	 * hand-written sign-off to show.
	 */
	private String handWriteWeb;

	private LinearLayout docLayout;

	private ImageView backImgView;

	private ImageView homeImgView;

	private TextView titleNameView;

	private String docId;

	/**
	 * Starts empty, so if the fetch fails and never replaces it, onPostExecute finds no items and
	 * shows the "暂无意见" toast.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();

	private String docType;

	private String title;

	private CollborateClient client;

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zw_collborate_option);

		// 获取参数
		docId = this.getIntent().getStringExtra("docId");
		docType = this.getIntent().getStringExtra("docType");
		handWriteWeb = this.getIntent().getStringExtra("handWriteWeb");

		// Only docId is required; a missing docType is passed on to the server call as null.
		if (docId == null) {
			showToast("参数传递错误！", 2000);
			finish();
			// Returning here stops initLayout and the load task from running on a screen that is
			// already finishing.
			return;
		}
		// 设置布局
		initLayout();
		new LoadDataTask().execute("");

	}

	/**
	 * 界面初始化
	 * 
	 */
	private void initLayout() {

		titleNameView = (TextView) findViewById(R.id.approval_titlename);
		titleNameView.setText(getResources().getString(
				R.string.top_title_doc_view_options));
		backImgView = (ImageView) findViewById(R.id.ivback);
		homeImgView = (ImageView) findViewById(R.id.ivhome);
		docLayout = (LinearLayout) findViewById(R.id.layout_doc);
		// 手写签批可用
		handSignButton = (Button) findViewById(R.id.ivhand_sign);
		handSignButton.setVisibility(View.VISIBLE);
		handSignButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// A non-empty value opens the sign-off dialog; an empty one only shows a toast.
				if(handWriteWeb.equals("")){
					showToast("暂无手写签批信息", 2000);
				}else{
					handWriteIdea();
				}
			}
			
		});
		// 设置监听器
		backImgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Opens MainFragment on top without finishing this screen.
		homeImgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				startActivity(new Intent(CollborateOptionActivity.this,
						MainFragment.class));
			}
		});

	}

	/** 设置标题 **/
	private void initTitle() {
		this.initTopBar("办理意见");
	}

	/**
	 * 从服务器获取意见并显示
	 * 
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, Boolean> {

		private String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The client is created on the UI thread before doInBackground uses it.
			client = new CollborateClient();
			progressDialog = CustomProgressDialog.show(
					CollborateOptionActivity.this, "", "数据加载中,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// The opinions are requested for the document identified by docId and docType.
				resInfo = client.getOpinionList(docId, docType);
				if (resInfo != null && resInfo.getSuccess() == 0) {
					// The list field is replaced only on success code 0; otherwise it keeps its
					// earlier value.
					list = resInfo.getList("SIGNS");
					return true;
				} else {
					msg = resInfo.getMsg();
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = e.getMessage();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				// What is shown depends on the list contents rather than on result. One row is
				// built per opinion map, in server order.
				if (list != null && list.size() > 0) {
					for (Map m : list) {
						getOption(m);
					}
				} else {
					showToast("暂无意见", 2000);
				}

			} catch (Exception e) {
				e.printStackTrace();
				showToast(e.getMessage(), Toast.LENGTH_SHORT);
				// An exception while building the rows shows its message and closes the screen;
				// the finally block still dismisses the dialog.
				finish();
			} finally {
				if (progressDialog != null)
					progressDialog.dismiss();
			}
		}

	}

	/**
	 * 构建一条意见
	 * 
	 * @param m
	 */
	private void getOption(Map m) {

		// The row is inflated without a parent; its layout parameters come from LP_FW when it is
		// added to docLayout.
		LinearLayout view = (LinearLayout) LayoutInflater.from(
				CollborateOptionActivity.this).inflate(
				R.layout.doc_options_item, null);

		// The holder only groups the row's TextViews while they are filled in; it is not attached
		// to the view.
		ViewHolder holder = new ViewHolder();
		holder.name = (TextView) view.findViewById(R.id.tv_name);
		holder.user = (TextView) view.findViewById(R.id.tv_user);
		holder.time = (TextView) view.findViewById(R.id.tv_time);
		holder.type = (TextView) view.findViewById(R.id.tv_type);
		holder.option = (TextView) view.findViewById(R.id.tv_option);
		// Each value is cast to String. A non-String value throws ClassCastException, which
		// onPostExecute catches by showing a toast and finishing.
		holder.name.setText((String) m.get("SIGN_TASK_NAME"));
		holder.user.setText((String) m.get("SIGN_USER_NAME"));
		holder.time.setText((String) m.get("SIGN_TIME"));
		holder.type.setText((String) m.get("SIGN_TYPE"));
		holder.option.setText((String) m.get("SIGN_OPIONION"));

		docLayout.addView(view, LP_FW);

	}

	private class ViewHolder {

		public TextView name, user, time, type, option;
	}

	private void handWriteIdea() {
		// Reuses the inherited intent field to carry handWriteWeb to DocIdeaDialogActivity.
		intent = new Intent(CollborateOptionActivity.this,
				DocIdeaDialogActivity.class);
		intent.putExtra("handWriteWeb", handWriteWeb);
		startActivity(intent);
	}
}
