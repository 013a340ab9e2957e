/*
 * Phone-layout variant of the document page adapter. It keeps a two-item slice of the document
 * maps and binds title, sender, date, department and pending or done state into
 * zw_doc_main_phone_item rows. A tap builds an intent with the row's document id, task id, title,
 * sender and date, plus the adapter's kind and type. It then starts the deal screen for a result
 * when the type is pending, and the view screen otherwise.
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

public class ZW_Phone_DocMainAdapter extends BaseAdapter {
	public static final int APP_PAGE_SIZE = 2;
	private Context mContext;
	private List<Map<String, String>> mList;
	private PackageManager pm;
	private String docKind;
	private String docType;
	
	public ZW_Phone_DocMainAdapter(Context context,List<Map<String,String>> pList,int page, String docKind, String docType) {
		mContext = context;
		mList = new ArrayList<Map<String,String>>();
		// Page 0 takes indices 0 and 1. Page 2 of a five-item list takes only index 4, because the
		// loop also stops at the list size.
		int start = APP_PAGE_SIZE * page;
		int end = start + APP_PAGE_SIZE;
		
		for (int i = start; i < pList.size() && i < end; i++) {
			mList.add(pList.get(i));
		}
		this.docKind = docKind;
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
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			// Only a null convertView is inflated. Reused rows keep their views, and the texts and
			// click listener set below overwrite all of their content.
			convertView = inflater.inflate(R.layout.zw_doc_main_phone_item,parent,false);
		}
		// Final so that the click listener can capture the map of this row.
		final Map<String,String> appInfo = mList.get(position);
		
		final TextView tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);
		final TextView tvUserName = (TextView)convertView.findViewById(R.id.tvUserName);
		final TextView tvTime = (TextView)convertView.findViewById(R.id.tvTime);
		final TextView tvdept = (TextView)convertView.findViewById(R.id.tvdept);
		final TextView tvstate = (TextView)convertView.findViewById(R.id.tvstate);
		tvTitle.setText(appInfo.get("DOC_TITLE"));
		tvUserName.setText(appInfo.get("DOC_SENDER"));
		tvTime.setText(appInfo.get("DOC_DATE"));
		// The department comes from the cache, not from the document, so every row shows the same
		// name.
		tvdept.setText(Cache.ORG_DISPLAY_NAME);
		String docstate = ((docType.equals(Constants.DOC_TYPE_PADDING))?"待办":"已办");
		tvstate.setText(docstate);
		LinearLayout laydoc= (LinearLayout) convertView.findViewById(R.id.laydoc);
		// A key missing from the map puts a null extra into the intent, since Map.get returns null
		// for absent keys.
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
