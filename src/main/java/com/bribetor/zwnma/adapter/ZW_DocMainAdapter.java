/*
 * Shows one page of documents from a larger list of string maps, at most two per page. Each row
 * gives the title, sender, date, the org display name and a pending or done state. Tapping a row
 * opens a pending document in the deal screen for a result, or a done document in the view screen.
 * The intent carries the row's ids, title and sender plus the adapter's kind and type.
 */
package com.bribetor.zwnma.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.doc.ZW_DocDealActivity;
import com.bribetor.zwnma.activity.doc.ZW_DocViewActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ZW_DocMainAdapter extends BaseAdapter{
	public static final int APP_PAGE_SIZE = 2;
	private Context mContext;
	private List<Map<String, String>> mList;
	private PackageManager pm;
	private String docKind;
	private String docType;

	public ZW_DocMainAdapter(Context context, List<Map<String, String>> pList,
							 int page,String docKind,String docType) {
		mContext = context;
		mList = new ArrayList<Map<String, String>>();
		// Copies only the slice for this page. Page 1 gives start 2 and end 4, so indices 2 and 3;
		// with three items only index 2 is copied, and a page past the end gives an empty adapter.
		int start = APP_PAGE_SIZE * page;
		int end = start + APP_PAGE_SIZE;

		for (int i = start; i < pList.size() && i < end; i++) {
			mList.add(pList.get(i));
		}
		this.docKind =docKind;
		this.docType = docType;
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			LayoutInflater inflater = LayoutInflater.from(mContext);
			// Inflated against the parent without attaching it, so the layout's root params apply;
			// the child views are still looked up on every bind.
			convertView = inflater.inflate(R.layout.zw_doc_main_item, parent,false);
		}
		Map<String, String> appInfo = mList.get(position);

		TextView tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);
		TextView tvUserName = (TextView)convertView.findViewById(R.id.tvUserName);
		TextView tvTime = (TextView)convertView.findViewById(R.id.tvTime);
		TextView tvdept = (TextView)convertView.findViewById(R.id.tvdept);
		TextView tvstate = (TextView)convertView.findViewById(R.id.tvstate);
		tvTitle.setText(appInfo.get("DOC_TITLE"));
		tvUserName.setText(appInfo.get("DOC_SENDER"));
		tvTime.setText(appInfo.get("DOC_DATE"));
		// Every row shows the same department, taken from the cache rather than from the item.
		tvdept.setText(Cache.ORG_DISPLAY_NAME);
		// docType must be non-null here, because it decides both the state label and which screen
		// open starts.
		String docstate = ((docType.equals(Constants.DOC_TYPE_PADDING))?"待办":"已办");
		tvstate.setText(docstate);
		LinearLayout laydoc= (LinearLayout) convertView.findViewById(R.id.laydoc);
		// The listener is replaced on each bind so that it reads the map of the row now shown.
		laydoc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String docId = appInfo.get("DOC_ID");
				String taskId = appInfo.get("TASK_ID");
				String docTitle = appInfo.get("DOC_TITLE");
				String username = appInfo.get("DOC_SENDER");
				String time=appInfo.get("DOC_DATE");
				open(docId,docTitle,taskId,username,time);
			}
		});
		return convertView;
	}

	/**
	 * 打开公文：待办进入处理页，已办进入查看页
	 * @param docId
	 * @param taskId
	 */
	private void open(String docId,String docTitle,String taskId,String username,String time) {
		Intent intent = new Intent();
		intent.putExtra("taskId", taskId);
		intent.putExtra("docId", docId);
		intent.putExtra("docTitle", docTitle);
		intent.putExtra("docKind", docKind);
		intent.putExtra("docType", docType);
		intent.putExtra("username", username);
		intent.putExtra("time", time);
		if (docType.equals(Constants.DOC_TYPE_PADDING)) {// 待办
			intent.setClass(mContext, ZW_DocDealActivity.class);
			((Activity)mContext).startActivityForResult(intent, 1);
		} else {//已办
			intent.setClass(mContext, ZW_DocViewActivity.class);
			mContext.startActivity(intent);
		}

	}


}
