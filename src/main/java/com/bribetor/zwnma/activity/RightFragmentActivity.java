/*
 * Builds the right-hand menu list from the cached right-menu entries and routes each tap either to
 * a screen in this app or to a separate app. onActivityCreated calls getDate, which copies each
 * cached entry's type and name into data. It then calls changeDate, which adds an icon resource
 * and a target Activity class for each known type. Only after both steps does it bind data to a
 * SimpleAdapter that shows "img" and "title". onListItemClick looks up the same row by position
 * and starts the attached Activity with type-specific extras. When a row has no class, the
 * "189mail" and "mcrm" types go to helpers that launch the other app or offer to download it.
 */
package com.bribetor.zwnma.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.bribetor.util.AndroidHelper;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
import com.bribetor.zwnma.R;
import com.bribetor.zwnma.activity.calendar.CalendarActivity;
import com.bribetor.zwnma.activity.collaborate.CollborateMainActivity;
import com.bribetor.zwnma.activity.contact.ConUnitActivity;
import com.bribetor.zwnma.activity.doc.DocListActivity;
import com.bribetor.zwnma.activity.docRead.DocReadListActivity;
import com.bribetor.zwnma.activity.doings.DoingsActivity;
import com.bribetor.zwnma.activity.ecp.ECPInstructionActivity;
import com.bribetor.zwnma.activity.ehr.EhrActivity;
import com.bribetor.zwnma.activity.experience.ExperienceListActivity;
import com.bribetor.zwnma.activity.info.DocumentManagerActivity;
import com.bribetor.zwnma.activity.mail.MailListActivity;
import com.bribetor.zwnma.activity.meeting.MeetingListActivity;
import com.bribetor.zwnma.activity.message.MesSendActivity;
import com.bribetor.zwnma.activity.mission.MissionListActivity;
import com.bribetor.zwnma.activity.report.ReportListActivity;
import com.bribetor.zwnma.activity.shake.ShakeToSignActivity;
import com.bribetor.zwnma.activity.workplan.WorkplanListActivity;
import com.bribetor.zwnma.activity.yjt.YjtConsumptionRecordeActivity;
import com.bribetor.zwnma.activity.yjt.YjtManagerAttendanceActivity;
import com.bribetor.zwnma.activity.yjt.YjtPersonalAttendanceActivity;
import com.bribetor.zwnma.activity.yw.DypbActivity;
import com.bribetor.zwnma.activity.yw.YxzsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RightFragmentActivity extends ListFragment{
	/**
	 * Used as the intent category when toMCRM launches the external login screen.
	 */
	private static final String MCRM_LOGIN = "true";
	/**
	 * One map per list row, with keys "type" and "title", plus "img" and "activity" once
	 * changeDate has run. The list index equals the adapter position, which onListItemClick relies
	 * on.
	 */
	private List<Map<String,Object>> data = new ArrayList<Map<String,Object>>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.main_right, null);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: changeDate can only decorate rows that getDate has already added, and the
		// adapter must be created after both so the rows carry their icons.
		getDate();
		changeDate();
		// "img" holds a drawable resource id for the image view, and "title" holds the text. Rows
		// whose type changeDate did not recognise have no "img" value.
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), data, 
				R.layout.main_behind_list_item, new String[] { "img","title" }, new int[] { R.id.main_behind_list_item_img, R.id.main_behind_list_item_txt});
		
		setListAdapter(adapter);
	}
	
	private void getDate(){
	    // Every cached entry must have a "type" key, because toString is called on it both here
	    // and in changeDate.
	    for(Map<String,String> m: Cache.MENUS_RIGHT){
			Map<String,Object> map = new HashMap<String,Object>();
			// When EXPERINCE_STATE is anything other than the string "true", including null,
			// entries of type "experience" are dropped.
			if(!"true".equals(Cache.EXPERINCE_STATE)){
				if(m.get("type").toString()
						.equals("experience")){
					continue;
				}
			}
			
			map.put("type", m.get("type"));
			map.put("title", m.get("name"));
			data.add(map);
		}
		
		// When the flag is "true", one extra row of type "mcrm" with a fixed title is appended
		// after all cached entries, so it is always the last row.
		if("true".equals(Cache.EXPERINCE_STATE)){
			Map<String,Object> otherMap = new HashMap<String,Object>();
			otherMap.put("type", "mcrm");
			otherMap.put("title", "商机管控");
			data.add(otherMap);
		}  
	}
	
	private void changeDate(){
		// The first matching branch wins. Most types must match exactly, but "bulletin",
		// "calendar" and "collaborate" match by prefix, so a type such as "bulletin2" also opens
		// the notice screen.
		for(Map<String,Object> map:data){
			if(map.get("type").toString().equals("mail")){
				map.put("img",R.drawable.img_main_right_mail);
				map.put("activity", MailListActivity.class);
			}else if(map.get("type").toString().equals("meeting")){
				map.put("img",R.drawable.img_main_right_meeting);
				map.put("activity",MeetingListActivity.class);
			}else if(map.get("type").toString().equals("docin")){
				map.put("img",R.drawable.img_main_right_docin);
				// "docin" and "docout" share DocListActivity; onListItemClick tells them apart
				// with the DOC_KIND extra.
				map.put("activity", DocListActivity.class);
			}else if(map.get("type").toString().equals("docout")){
				map.put("img",R.drawable.img_main_right_docout);
				map.put("activity", DocListActivity.class);
			}else if(map.get("type").toString().equals("mission")){
				map.put("img",R.drawable.img_main_right_mission);
				map.put("activity", MissionListActivity.class);
			} else if(map.get("type").toString().equals("plan")){
				map.put("img",R.drawable.img_main_right_workplan);
				map.put("activity",WorkplanListActivity.class);
			} else if(map.get("type").toString().equals("report")){
				map.put("img",R.drawable.img_main_right_report);
				map.put("activity",ReportListActivity.class);
			} else if(map.get("type").toString().equals("message")){
				map.put("img", R.drawable.img_main_right_message);
				map.put("activity",MesSendActivity.class);
			} else if(map.get("type").toString().startsWith("bulletin")){
				map.put("img",R.drawable.img_main_right_notice);
				map.put("activity", ZwNoticeMainActivity.class);
			}else if(map.get("type").toString().startsWith("calendar")){
				map.put("img",R.drawable.img_main_right_calendar);
				map.put("activity",CalendarActivity.class);
			}
			else if(map.get("type").toString().startsWith("collaborate")){
				map.put("img",R.drawable.img_main_right_collaborate);
				map.put("activity", CollborateMainActivity.class);
			}
			else if(map.get("type").toString().equals("document")){
				map.put("img",R.drawable.img_main_right_document);
				map.put("activity", DocumentManagerActivity.class);
			}else if(map.get("type").toString().equals("ecp")){
				map.put("img",R.drawable.img_main_right_ecp);
				map.put("activity", ECPInstructionActivity.class);
			}else if(map.get("type").toString().equals("experience")){
				map.put("img",R.drawable.img_main_right_experience);
				map.put("activity", ExperienceListActivity.class);
			}else if(map.get("type").toString().equals("activity")){
				map.put("img",R.drawable.img_main_right_activity);
				map.put("activity", DoingsActivity.class);
			}else  if (map.get("type").toString().equals("adminattend")) {
				map.put("img",R.drawable.img_main_right_adminattend);
				map.put("activity", YjtManagerAttendanceActivity.class);
			}else  if (map.get("type").toString().equals("personalattend")) {
				map.put("img",R.drawable.img_main_right_personalattend);
				map.put("activity", YjtPersonalAttendanceActivity.class);
			}else  if (map.get("type").toString().equals("consume")) {
				map.put("img",R.drawable.img_main_right_consume);
				map.put("activity", YjtConsumptionRecordeActivity.class);
			}
			else  if (map.get("type").toString().equals("189mail")) {
				map.put("img",R.drawable.img_main_right_189mail);
				// A null class marks this row as handled by an external-app helper in
				// onListItemClick rather than by startActivity.
				map.put("activity", null);
			}else  if (map.get("type").toString().equals("mcrm")) {
				map.put("img", R.drawable.img_main_right_mcrm);
				map.put("activity", null);
			}else if(map.get("type").equals("0a")){
				map.put("img",R.drawable.img_main_right_ehr_rs);
				map.put("activity", EhrActivity.class);
			}else if(map.get("type").equals("0b")){
				map.put("img",R.drawable.img_main_right_ehr_kq);
				map.put("activity", EhrActivity.class);
			}else if(map.get("type").equals("0c")){
				map.put("img",R.drawable.img_main_right_ehr_gz);
				map.put("activity", EhrActivity.class);
			}else if(map.get("type").equals("0d")){
				map.put("img",R.drawable.img_main_fight_ehr_xf);
				map.put("activity", EhrActivity.class);
			}else if(map.get("type").equals("docread")){
				map.put("img",R.drawable.img_main_right_docread);
				map.put("activity", DocReadListActivity.class);
			}
			else if(map.get("type").equals("contacts")){
				map.put("img",R.drawable.icon_ecp_unit_person);
				map.put("activity", ConUnitActivity.class);
			}
			else if(map.get("type").equals("yyy")){
				map.put("img",R.drawable.img_main_right_shake_to_sign);
				map.put("activity", ShakeToSignActivity.class);
			}else if(map.get("type").equals("dypb")){
				map.put("img",R.drawable.img_main_right_calendar);
				map.put("activity", DypbActivity.class);
			}else if(map.get("type").equals("yxzs")){
				map.put("img",R.drawable.img_main_right_document);
				map.put("activity", YxzsActivity.class);
			}
			
		}
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The row is read straight from data, so data must not be reordered after the adapter is
		// set.
		Map<String,Object> map = data.get(position);
		String s = map.get("type").toString();
		Object object = map.get("activity");
		
		// Rows with a class start it directly. Rows without one are dispatched by type, so a tap
		// on an unrecognised type does nothing.
		if(object != null){
			Class c = (Class)object;
			Intent intent = new Intent(getActivity(),c);
			// Only document and EHR rows get extras; every other Activity is started with a bare
			// intent.
			if(s.equals("docin")){
				intent.putExtra("DOC_KIND", Constants.DOC_KIND_IN);
			}else if(s.equals("docout")){
				intent.putExtra("DOC_KIND", Constants.DOC_KIND_OUT);
			}else if(s.equals("0a")){
				intent.putExtra("type", "0a");
			}else if(s.equals("0b")){
				intent.putExtra("type", "0b");
			}else if(s.equals("0c")){
				intent.putExtra("type", "0c");
			}else if(s.equals("0d")){
				intent.putExtra("type", "0d");
			}
			startActivity(intent);
		}else if(s.equals("189mail")){
			to189Mail();
		}else if (s.equals("mcrm")) {
			toMCRM();
		}
		
		
	}
	
	private void toMCRM(){
		try {
			// The check uses the external app's package name. If the app is present, its login
			// screen is opened with the action set to Cache.loginNumber and the category set to
			// MCRM_LOGIN.
			if(AndroidHelper.isInstalled(getActivity(), "com.bribetor.mcrm.activity")){
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setAction(Cache.loginNumber);
				intent.addCategory(MCRM_LOGIN);
				intent.setComponent(new ComponentName("com.bribetor.mcrm.activity",   
						"com.bribetor.mcrm.activity.LoginActivity"));startActivity(intent);
			}else{
				// If the app is absent, a yes/no dialog appears. "Yes" opens
				// Cache.MCRM_DOWNLOAD_ADDRESS with ACTION_VIEW, and "No" only dismisses the
				// dialog.
				new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("您尚未安装商机管控客户端，是否下载？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(Cache.MCRM_DOWNLOAD_ADDRESS));
						startActivity(intent);  
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();  
					}
				}).show();
			}
		} catch (Exception e) {
			// Any failure to launch, such as a missing target activity, is logged and reported
			// with a short toast.
			e.printStackTrace();
			Toast.makeText(getActivity(), "无法启动商机管控客户端", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void to189Mail(){
		try {
			// Same install-or-download pattern as toMCRM, targeting a fixed component in the mail
			// client's package.
			if(AndroidHelper.isInstalled(getActivity(), "com.corp21cn.mail189")){
				Intent intent = new Intent();
				intent.setComponent(new ComponentName("com.corp21cn.mail189", "com.corp21cn.mailapp.activity.ClientIntroducePage"));
				startActivity(intent);
			}else{
				new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("您尚未安装189邮箱客户端，是否下载？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Opens a fixed download page in whatever app handles the URL.
						Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://mail.189.cn/download/189mail.jsp"));
						startActivity(intent);  
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();  
					}
				}).show();
			}
		} catch (Exception e) {
			// Unlike toMCRM, a failure here is only logged, and the user sees no message.
			e.printStackTrace();
		}
	}
	
}
