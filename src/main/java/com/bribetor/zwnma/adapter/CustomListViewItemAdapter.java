/*
 * Builds one module's home-screen list, in which each row is a section with a clickable header
 * followed by its item rows. The constructor turns the data-type string into an integer type code,
 * from 1 (mail) to 9 (calendar), or -1 for any other string. For mail, collaborate and meeting it
 * also fills a position-to-title table. getView resolves the row's title, finds the section stored
 * under that title, and hands the section's items to drawView. drawView builds the header through
 * getTitleIcon and drawTitle, then drawContent or getCommonData add item rows whose click
 * listeners open per-type activities, with extras read from each item's id and vo map.
 */
package com.bribetor.zwnma.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.util.Constants;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.calendar.CalendarActivity;
import com.bribetor.zwnma.activity.calendar.CalendarViewActivity;
import com.bribetor.zwnma.activity.collaborate.CollborateDealActivity;
import com.bribetor.zwnma.activity.collaborate.CollborateListActivity;
import com.bribetor.zwnma.activity.collaborate.CollborateMainActivity;
import com.bribetor.zwnma.activity.doc.DocDealActivity;
import com.bribetor.zwnma.activity.doc.DocListActivity;
import com.bribetor.zwnma.activity.mail.MailAddActivity;
import com.bribetor.zwnma.activity.mail.MailListActivity;
import com.bribetor.zwnma.activity.mail.MailViewActivity;
import com.bribetor.zwnma.activity.meeting.MeetingListActivity;
import com.bribetor.zwnma.activity.meeting.MeetingViewActivity;
import com.bribetor.zwnma.activity.mission.MissionListActivity;
import com.bribetor.zwnma.activity.mission.MissionViewActivity;
import com.bribetor.zwnma.activity.ZwNoticeMainActivity;
import com.bribetor.zwnma.activity.notice.NoticeViewActivity;
import com.bribetor.zwnma.activity.report.ReportListActivity;
import com.bribetor.zwnma.activity.report.ReportViewActivity;
import com.bribetor.zwnma.activity.workplan.WorkplanListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomListViewItemAdapter extends BaseAdapter {
	/**
	 * Each element is one section: a map whose first key is the section title, mapped to that
	 * section's item rows. Each item row is a map with keys such as id, title, user, time, attach
	 * and vo. The constructor replaces this empty list with the caller's list reference, so the
	 * adapter reads the caller's list directly.
	 */
	private List<Map<String, List<Map<String, Object>>>> mList = new ArrayList<Map<String, List<Map<String, Object>>>>();
	private Context mContext;


	/**
	 * Module code set once in the constructor and read by every drawing and click method. It stays
	 * -1 when the data-type string matches none of the nine known names, and then drawView adds no
	 * item rows.
	 */
	private int    type = -1;
	/**
	 * Position-to-title tables for the three modules whose sections appear in a fixed order. Keys
	 * are row positions written as strings. Only the table for the matching type is filled, so the
	 * other two stay empty.
	 */
	private Map<String,String> mailMap = new HashMap<String, String>();
	private Map<String,String> collaborateMap = new HashMap<String, String>();
	private Map<String,String> meetingMap = new HashMap<String, String>();

	/**
	 * The comparisons are written as "name".equals(dataType), so a null dataType leaves type at -1
	 * instead of throwing. For example, dataType "meeting" gives type 3 and a meetingMap of "0" to
	 * 我的会议 and "1" to 所有会议.
	 */
	public CustomListViewItemAdapter(Context mContext,
			List<Map<String, List<Map<String, Object>>>> mList, String dataType) {
		this.mContext = mContext;
		this.mList = mList;
		if ("mail".equals(dataType)) {
			type = 1;
			mailMap.put("0", "收件箱");
			mailMap.put("1", "发件箱");
			mailMap.put("2", "草稿箱");

		}else if ("collaborate".equals(dataType)) {
			type = 2;
			collaborateMap.put("0", "待办审批");
			collaborateMap.put("1", "所有审批");

		}else if ("meeting".equals(dataType)) {
			type = 3;
			meetingMap.put("0", "我的会议");
			meetingMap.put("1", "所有会议");

		}else if ("doc".equals(dataType)) {
			type = 4;

		}else if ("mission".equals(dataType)) {
			type = 5;

		}else if ("plan".equals(dataType)) {
			type = 6;

		}else if ("report".equals(dataType)) {
			type = 7;

		}else if ("bulletin".equals(dataType)) {
			type = 8;

		}else if ("calendar".equals(dataType)) {
			type = 9;
		}
	}

	@Override
	public int getCount() {
		// There is one list row per section, so the count is the number of section maps, even for
		// types 1 to 3 where the title comes from a fixed table.
		return mList.size();
	}

	@Override
	public Map<String, List<Map<String, Object>>> getItem(int position) {
		// Returns the whole section map. getView uses it only for types outside 1 to 3, to take
		// the title from the section's own key.
		return mList.get(position);
	}

	@Override
	public long getItemId(int id) {
		// The row id is simply the position that was passed in.
		return id;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Map<String, List<Map<String, Object>>> map = null;
		// The position is turned into a string key, so position 1 looks up "1". getTitle() only
		// returns a map for types 1 to 3. Other types take the title from the section key at that position.
		Map<String,String> titles = getTitle();
		String title = titles != null ? titles.get(position+"") : getItem(position).keySet().toArray()[0].toString();
		// Searches every section for the one whose first key equals the title, so for types 1 to 3
		// the display order follows the title table rather than the order of mList. For example,
		// mail position 1 finds the section keyed 发件箱 wherever it sits in the list. Each section
		// map must have at least one key, or toArray()[0] throws.
		int j = mList.size();
		for (int i = 0; i<j; i++) {
			map =mList.get(i);
			Log.d("jjjjjjjjj", map.keySet().toArray()[0].toString());
			if (map.keySet().toArray()[0].toString().equals(title)) {
				break;
			}
		}
		// Reads the item rows stored under the title in the section found above.
		List<Map<String, Object>> list = map.get(title.toString());
		return drawView(list,title);
	}

	/**
	 * Only types 1 to 3 have a fixed title table. Every other type, including -1, yields null, so
	 * getView falls back to the section's own key.
	 */
	private Map<String,String> getTitle(){
		switch (type) {
		case 1:
			return mailMap;
		case 2:
			return collaborateMap;
		case 3:
			return meetingMap;
		case 4:
			return null;
		case 5:
			return null;
		case 6:
			return null;
		case 7:
			return null;
		case 8:
			return null;
		case 9:
			return null;
		}
		return null;
	}

	/**
	 *
	 * 函数介绍：加入内容
	 */
	private View drawView(List<Map<String, Object>> lists,String title){
		// Each call inflates a fresh container and header instead of reusing the recycled view
		// that getView receives, so every row is rebuilt each time it is shown.
		View view = View.inflate(mContext, R.layout.main_home_item_all, null);
		LinearLayout llAll = (LinearLayout) view.findViewById(R.id.nma_main_home_item_all_ll);




		View vTitle = View.inflate(mContext, R.layout.main_home_item_title, null);
		ImageView iv = (ImageView) vTitle.findViewById(R.id.nma_main_home_item_title_iv);
		// The icon from getTitleIcon is set first; drawTitle, called below, may set another
		// background on the same ImageView, and its choice then wins. For example, the mission
		// title 共享任务 gets img_main_mail_draft here and img_main_mail_out from drawTitle. A result
		// of 0 clears the background.
		iv.setBackgroundResource(getTitleIcon(title));

		TextView tv = (TextView) vTitle.findViewById(R.id.nma_main_home_item_title_tv);
		// The intent is built once per row and captured by the header's click listener, so tapping
		// the header opens the module's list screen with the extras chosen for this title.
		Intent i = drawTitle(title, iv);
		tv.setText(title);
		LinearLayout llTitle = (LinearLayout) vTitle.findViewById(R.id.nma_main_home_item_title_ll);
		llTitle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mContext.startActivity(i);
			}
		});
		llAll.addView(vTitle);


		// Item rows are added only for a recognised type; with type -1 the row shows just the
		// header.
		if(type!=-1) {
			drawContent(llAll, lists,title);
		}
		return view;
	}

	/**
	 * Picks an icon from the type and the exact title string, and falls through to 0 when the
	 * title matches none of the strings listed for that type. Calendar always gets the inbox icon,
	 * whatever the title.
	 */
	private int getTitleIcon(String title) {
		switch (type) {
		case 1://邮件
			if(title.equals("收件箱")){
				return R.drawable.img_main_mail_in;
			}else if(title.equals("发件箱")){
				return R.drawable.img_main_mail_out;
			}else if(title.equals("草稿箱")){
				return R.drawable.img_main_mail_draft;
			}
			break;

		case 2://电子协同
			if(title.equals("待办审批")){
				return R.drawable.img_main_mail_in;
			}else if(title.equals("审批分类")){
				return R.drawable.img_main_mail_out;
			}
			break;
		case 3://会议
			if(title.equals("我的会议")){
				return R.drawable.img_main_mail_in;
			}else if(title.equals("全部会议")){
				return R.drawable.img_main_mail_out;
			}
			break;
		case 4://发文
			if(title.equals("待办发文")){
				return R.drawable.img_main_mail_in;
			}else if(title.equals("待办收文")){
				return R.drawable.img_main_mail_out;
			}else if(title.equals("已办发文")){
				return R.drawable.img_main_mail_draft;
			}else if(title.equals("已办收文")){
				return R.drawable.img_main_mail_draft;
			}
			break;
		case 5://任务
			if(title.equals("我的任务")){
				return R.drawable.img_main_mail_in;
			}else if(title.equals("我分配的")){
				return R.drawable.img_main_mail_out;
			}else if(title.equals("我验收的")){
				return R.drawable.img_main_mail_draft;
			}else if(title.equals("共享任务")){
				return R.drawable.img_main_mail_draft;
			}else if(title.equals("暂存任务")){
				return R.drawable.img_main_mail_out;
			}else if(title.equals("已撤销的")){
				return R.drawable.img_main_mail_draft;
			}else if(title.equals("历史任务")){
				return R.drawable.img_main_mail_draft;
			}
			break;
		case 6://工作计划
			if(title.equals("已发送")){
				return R.drawable.img_main_mail_in;
			}else if(title.equals("草稿箱")){
				return R.drawable.img_main_mail_out;
			}else if(title.equals("未审计划")){
				return R.drawable.img_main_mail_draft;
			}else if(title.equals("已审计划")){
				return R.drawable.img_main_mail_draft;
			}else if(title.equals("未提交计划")){
				return R.drawable.img_main_mail_out;
			}
			break;
		case 7://工作汇报
			if(title.equals("已发送")){
				return R.drawable.img_main_mail_in;
			}else if(title.equals("草稿箱")){
				return R.drawable.img_main_mail_out;
			}else if(title.equals("未审汇报")){
				return R.drawable.img_main_mail_draft;
			}else if(title.equals("已审汇报")){
				return R.drawable.img_main_mail_draft;
			}else if(title.equals("未提交汇报")){
				return R.drawable.img_main_mail_out;
			}
			break;
		case 8://公告
			if(title.equals("公告分类")){
				return R.drawable.img_main_mail_out;
			}else if(title.equals("我的公告")){
				return R.drawable.img_main_mail_in;
			}
			break;
		case 9://日历
			return R.drawable.img_main_mail_in;
		}
		return 0;
	}

	/**
	 * Builds the header's target intent and sets the header icon again for titles it knows. The
	 * target class depends only on type, while the title chooses just the icon and the extras, so
	 * an unmatched title still gets an intent, only without extras. Returns null when type is -1.
	 */
	private Intent drawTitle(String title, ImageView iv) {

		Intent intent = null;

		if(type==1){//邮件
			intent = new Intent(mContext, MailListActivity.class);
			// The comeFrom codes AN, BN and CN match the mailBox codes that getCommonData sends
			// for items under the same titles.
			if(title.equals("收件箱")){
				iv.setBackgroundResource(R.drawable.img_main_mail_in);
				intent.putExtra("comeFrom", "AN");
			}else if(title.equals("发件箱")){
				iv.setBackgroundResource(R.drawable.img_main_mail_out);
				intent.putExtra("comeFrom", "BN");
			}else if(title.equals("草稿箱")){
				iv.setBackgroundResource(R.drawable.img_main_mail_draft);
				intent.putExtra("comeFrom", "CN");
			}

		} else if(type==2){//电子协同
			intent = new Intent(mContext, CollborateMainActivity.class);
			if(title.equals("最新审批")){
				iv.setBackgroundResource(R.drawable.img_main_mail_in);
			}else if(title.equals("所有审批")){
				iv.setBackgroundResource(R.drawable.img_main_mail_out);
			}

		} else if(type==3){//会议
			intent = new Intent(mContext, MeetingListActivity.class);
			// The 我的会议 header passes type 2 and the 所有会议 header passes type 1 to the meeting list.
			if(title.equals("我的会议")){
				iv.setBackgroundResource(R.drawable.img_main_mail_in);
				intent.putExtra("type", 2);
			}else if(title.equals("所有会议")){
				iv.setBackgroundResource(R.drawable.img_main_mail_out);
				intent.putExtra("type", 1);
			}

		} else if(type==4){//发文
			intent = new Intent(mContext, DocListActivity.class);
			// Pending lists send DOC_KIND alone, while both done lists add DOC_TYPE_SENDED to the
			// same DOC_KIND used by the pending list of that kind.
			if(title.equals("发文待办")){
				iv.setBackgroundResource(R.drawable.img_main_mail_in);
				intent.putExtra("DOC_KIND", Constants.DOC_KIND_OUT);
			}else if(title.equals("收文待办")){
				iv.setBackgroundResource(R.drawable.img_main_mail_out);
				intent.putExtra("DOC_KIND", Constants.DOC_KIND_IN);
			}else if(title.equals("发文已办")){
				iv.setBackgroundResource(R.drawable.img_main_mail_draft);
				intent.putExtra("DOC_KIND", Constants.DOC_KIND_OUT);
				intent.putExtra("DOC_TYPE", Constants.DOC_TYPE_SENDED);
			}else if(title.equals("收文已办")){
				iv.setBackgroundResource(R.drawable.img_main_mail_draft);
				intent.putExtra("DOC_KIND", Constants.DOC_KIND_IN);
				intent.putExtra("DOC_TYPE", Constants.DOC_TYPE_SENDED);
			}

		} else if(type==5){//任务
			intent = new Intent(mContext, MissionListActivity.class);
			// Each mission title maps to its own code: 00A to 00F in order, then 00H.
			if(title.equals("我的任务")){
				iv.setBackgroundResource(R.drawable.img_main_mail_in);
				intent.putExtra("type", "00A");
			}else if(title.equals("我分配的")){
				iv.setBackgroundResource(R.drawable.img_main_mail_out);
				intent.putExtra("type", "00B");
			}else if(title.equals("我验收的")){
				iv.setBackgroundResource(R.drawable.img_main_mail_draft);
				intent.putExtra("type", "00C");
			}else if(title.equals("共享任务")){
				iv.setBackgroundResource(R.drawable.img_main_mail_out);
				intent.putExtra("type", "00D");
			}else if(title.equals("暂存任务")){
				iv.setBackgroundResource(R.drawable.img_main_mail_draft);
				intent.putExtra("type", "00E");
			}else if(title.equals("已撤销的")){
				iv.setBackgroundResource(R.drawable.img_main_mail_out);
				intent.putExtra("type", "00F");
			}else if(title.equals("历史任务")){
				iv.setBackgroundResource(R.drawable.img_main_mail_draft);
				intent.putExtra("type", "00H");
			}

		} else if(type==6){//工作计划
			intent = new Intent(mContext, WorkplanListActivity.class);
			// Each plan title sends a listType (00A for the sent and draft lists, 00B for the
			// other three), its own subType from 00A to 00E, and a planType that is always 00A.
			if(title.equals("已发送")){
				iv.setBackgroundResource(R.drawable.img_main_mail_in);
				intent.putExtra("listType","00A");
				intent.putExtra("subType","00A");
				intent.putExtra("planType","00A");
			}else if(title.equals("草稿箱")){
				iv.setBackgroundResource(R.drawable.img_main_mail_out);
				intent.putExtra("listType","00A");
				intent.putExtra("subType","00B");
				intent.putExtra("planType","00A");
			}else if(title.equals("未审计划")){
				iv.setBackgroundResource(R.drawable.img_main_mail_draft);
				intent.putExtra("listType","00B");
				intent.putExtra("subType","00C");
				intent.putExtra("planType","00A");
			}else if(title.equals("已审计划")){
				iv.setBackgroundResource(R.drawable.img_main_mail_out);
				intent.putExtra("listType","00B");
				intent.putExtra("subType","00D");
				intent.putExtra("planType","00A");
			}else if(title.equals("未提交计划")){
				iv.setBackgroundResource(R.drawable.img_main_mail_draft);
				intent.putExtra("listType","00B");
				intent.putExtra("subType","00E");
				intent.putExtra("planType","00A");
			}

		} else if(type==7){//工作汇报
			intent = new Intent(mContext, ReportListActivity.class);
			// Uses the same three codes as the plan branch, keyed by the matching report titles,
			// but opens the report list instead.
			if(title.equals("已发送")){
				iv.setBackgroundResource(R.drawable.img_main_mail_in);
				intent.putExtra("listType","00A");
				intent.putExtra("subType","00A");
				intent.putExtra("planType","00A");
			}else if(title.equals("草稿箱")){
				iv.setBackgroundResource(R.drawable.img_main_mail_out);
				intent.putExtra("listType","00A");
				intent.putExtra("subType","00B");
				intent.putExtra("planType","00A");
			}else if(title.equals("未审汇报")){
				iv.setBackgroundResource(R.drawable.img_main_mail_draft);
				intent.putExtra("listType","00B");
				intent.putExtra("subType","00C");
				intent.putExtra("planType","00A");
			}else if(title.equals("已审汇报")){
				iv.setBackgroundResource(R.drawable.img_main_mail_out);
				intent.putExtra("listType","00B");
				intent.putExtra("subType","00D");
				intent.putExtra("planType","00A");
			}else if(title.equals("未提交汇报")){
				iv.setBackgroundResource(R.drawable.img_main_mail_draft);
				intent.putExtra("listType","00B");
				intent.putExtra("subType","00E");
				intent.putExtra("planType","00A");
			}

		} else if(type==8){//公告
			// Bulletin and calendar headers use one fixed icon and one target, regardless of the
			// title.
			intent = new Intent(mContext, ZwNoticeMainActivity.class);
			iv.setBackgroundResource(R.drawable.img_main_mail_in);

		} else if(type==9){//日历
			intent = new Intent(mContext, CalendarActivity.class);
			iv.setBackgroundResource(R.drawable.img_main_mail_in);
		}


		return intent;
	}

	/**
	 *
	 * 函数介绍：整理填充数据
	 */
	private void drawContent(LinearLayout llAll,List<Map<String, Object>> lists,String title) {
		// Only a section titled exactly 审批分类 is drawn as category rows, using the second item
		// layout with a count badge and a click to the filtered approval list. Every other title
		// goes to getCommonData instead.
		if(title.equals("审批分类")){
			int j = lists.size();
			for (int i = 0; i<j; i++) {
				View view = View.inflate(mContext, R.layout.main_home_item_content2, null);
				LinearLayout ll = (LinearLayout) view.findViewById(R.id.nma_main_home_item_content2_ll);
				// When clicked, the row's id is sent as DOCUMENT_TEM_TYPE and the section title as
				// TEM_TYPE_NAME.
				final String typeId = (String) lists.get(i).get("id");
				ll.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, CollborateListActivity.class);
						intent.putExtra("DOCUMENT_TEM_TYPE", typeId);
						intent.putExtra("TEM_TYPE_NAME", title);
						mContext.startActivity(intent);
					}
				});

				TextView tv_title = (TextView) view.findViewById(R.id.nma_main_home_item_content2_title);
				tv_title.setText(lists.get(i).get("title").toString());

				// Here attach must be present and must parse as an integer. The badge is shown
				// only for a positive count: "3" shows 3, while "0" leaves the badge at its
				// layout's default visibility.
				if (Integer.parseInt(lists.get(i).get("attach").toString())>0) {
					TextView tv_tips = (TextView) view.findViewById(R.id.nma_main_home_item_content2_tips);
					tv_tips.setVisibility(View.VISIBLE);
					tv_tips.setText(lists.get(i).get("attach").toString());
				}

				llAll.addView(view);
			}
			return;
		}
		getCommonData(llAll,lists,title);
	}


	/**
	 * Adds one standard row per item, showing title, user, time and an attachment icon, and gives
	 * each row a listener that opens that item's detail screen. The listener picks the activity
	 * from type and, for mail, also from the section title. Types 2 to 8 read extras from the
	 * item's vo map, while types 1 and 9 use only its id.
	 */
	private void getCommonData(LinearLayout llAll, List<Map<String, Object>> lists,final String title){

		int j = lists.size();
		for (int i = 0; i<j; i++) {
			View view = View.inflate(mContext, R.layout.main_home_item_content1, null);
			LinearLayout ll = (LinearLayout) view.findViewById(R.id.nma_main_home_item_content1_ll);
			// id must be a String or null, and vo a Map or null, or these casts fail while the row
			// is being built rather than on click.
			String s = (String) lists.get(i).get("id");
			@SuppressWarnings("unchecked")
			Map<String, String> m = (Map<String, String>) lists.get(i).get("vo");
			// Copied into final locals so the anonymous listener can capture them.
			final String id = s;
			final Map<String, String> vo = m;
			ll.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = null;
					if (type == 1) {
						// Inbox items open the read-only view, while sent and draft items open the
						// compose screen with opt 4. All three carry the mail id and the box code.
						String mailBox = "";
						if(title.equals("收件箱")){
							mailBox = "AN";
							intent = new Intent(mContext, MailViewActivity.class);
						}else if(title.equals("发件箱")){
							mailBox = "BN";
							intent = new Intent(mContext, MailAddActivity.class);
							intent.putExtra("opt", 4);
						}else if(title.equals("草稿箱")){
							mailBox = "CN";
							intent = new Intent(mContext, MailAddActivity.class);
							intent.putExtra("opt", 4);
						}
						intent.putExtra("mailId", id);
						intent.putExtra("mailBox", mailBox);
					} else if (type == 2) {
						intent = new Intent(mContext, CollborateDealActivity.class);
						intent.putExtra("taskId", vo.get("taskId"));
						intent.putExtra("docId", vo.get("docId"));
						intent.putExtra("docTitle", vo.get("docTitle"));
						intent.putExtra("docKind", vo.get("docKind"));
						intent.putExtra("docType", vo.get("docType"));
						intent.putExtra("TEM_TYPE_NAME", title);
						
					} else if (type == 3) {
						intent = new Intent(mContext, MeetingViewActivity.class);
						intent.putExtra("meetingId", id);
						intent.putExtra("isWeek", vo.get("isWeek"));
						intent.putExtra("isDate", vo.get("isDate"));
						intent.putExtra("isTaday", vo.get("isTaday"));
					} else if (type == 4) {
						intent = new Intent(mContext, DocDealActivity.class);
						intent.putExtra("taskId", vo.get("taskId"));
						intent.putExtra("docId", vo.get("docId"));
						intent.putExtra("docTitle", vo.get("docTitle"));
						intent.putExtra("docKind", vo.get("docKind"));
						intent.putExtra("docType", vo.get("docType"));
					} else if (type == 5) {
						intent = new Intent(mContext, MissionViewActivity.class);
						intent.putExtra("id", id);
						intent.putExtra("type", vo.get("type"));
						intent.putExtra("missionState", vo.get("missionState"));
					} else if (type == 6) {
						intent = new Intent(mContext, WorkplanListActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("workplanId", id);
						// reportType is sent twice, under both reportType and orignalType. The
						// report branch below does the same.
						bundle.putString("listType",vo.get("listType"));
						bundle.putString("subType",vo.get("subType"));
						bundle.putString("reportType",vo.get("reportType"));
						bundle.putString("orignalType",vo.get("reportType"));
						intent.putExtras(bundle);
					} else if (type == 7) {
						intent = new Intent(mContext, ReportViewActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("reportId", id);
						bundle.putString("listType",vo.get("listType"));
						bundle.putString("subType",vo.get("subType"));
						bundle.putString("reportType",vo.get("reportType"));
						bundle.putString("orignalType",vo.get("reportType"));
						intent.putExtras(bundle);
					} else if (type == 8) {
						intent = new Intent(mContext, NoticeViewActivity.class);
						intent.putExtra("NOTICEID", id);
						intent.putExtra("titleName", vo.get("titleName"));
						// Bulletins also pass bIfBackToMain as false.
						intent.putExtra("bIfBackToMain", false);
					} else if (type == 9) {
						intent = new Intent(mContext, CalendarViewActivity.class);
						intent.putExtra("ID", id);
						// Calendar items pass pos -2 along with the id.
						intent.putExtra("pos", -2);
					}
					// Every type adds bIfFromHome = true just before the activity is started.
					intent.putExtra("bIfFromHome", true);
					mContext.startActivity(intent);
				}
			});

			TextView tv_title = (TextView) view.findViewById(R.id.nma_main_home_item_content1_title);
			// A missing title, user or time shows as empty text instead of throwing on toString.
			tv_title.setText(lists.get(i).get("title")==null?"":lists.get(i).get("title").toString());

			TextView tv_user = (TextView) view.findViewById(R.id.nma_main_home_item_content1_user);
			tv_user.setText(lists.get(i).get("user")==null?"":lists.get(i).get("user").toString());

			TextView tv_time = (TextView) view.findViewById(R.id.nma_main_home_item_content1_time);
			tv_time.setText(lists.get(i).get("time") == null ? "" : lists.get(i).get("time").toString());

			// The attachment icon is shown only when attach equals the String "0". Because attach
			// is compared with equals, an Integer 0 or a "1" leaves the icon at its layout's
			// default state.
			if (lists.get(i).get("attach")!=null && lists.get(i).get("attach").equals("0")) {
				ImageView iv = (ImageView) view.findViewById(R.id.nma_main_home_item_content1_img);
				iv.setVisibility(View.VISIBLE);
			}

			llAll.addView(view);
		}

	}

}
