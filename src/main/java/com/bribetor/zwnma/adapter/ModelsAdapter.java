package com.bribetor.zwnma.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.util.AndroidHelper;
import com.bribetor.util.Cache;
import com.bribetor.util.CompleteQuit;
import com.bribetor.util.Constants;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.calendar.CalendarActivity;
import com.bribetor.zwnma.activity.collaborate.CollborateMainActivity;
import com.bribetor.zwnma.activity.contact.ConUnitActivity;
import com.bribetor.zwnma.activity.doc.DocListActivity;
import com.bribetor.zwnma.activity.doings.DoingsActivity;
import com.bribetor.zwnma.activity.ecp.ECPInstructionActivity;
import com.bribetor.zwnma.activity.experience.ExperienceAddActivity;
import com.bribetor.zwnma.activity.info.DocumentManagerActivity;
import com.bribetor.zwnma.activity.mail.MailListActivity;
import com.bribetor.zwnma.activity.meeting.MeetingListActivity;
import com.bribetor.zwnma.activity.message.MesSendActivity;
import com.bribetor.zwnma.activity.mission.MissionListActivity;
import com.bribetor.zwnma.activity.ZwNoticeMainActivity;
import com.bribetor.zwnma.activity.report.ReportListActivity;
import com.bribetor.zwnma.activity.sys.AboutActivity;
import com.bribetor.zwnma.activity.sys.CustomServiceActivity;
import com.bribetor.zwnma.activity.sys.FeedbackActivity;
import com.bribetor.zwnma.activity.sys.HelpActivity;
import com.bribetor.zwnma.activity.sys.KnowledgeActivity;
import com.bribetor.zwnma.activity.sys.ModifyPasswordActivity;
import com.bribetor.zwnma.activity.sys.SwitchSkinActivity;
import com.bribetor.zwnma.activity.sys.SwitchUserActivity;
import com.bribetor.zwnma.activity.workplan.WorkplanListActivity;
import com.bribetor.zwnma.activity.yjt.YjtConsumptionRecordeActivity;
import com.bribetor.zwnma.activity.yjt.YjtManagerAttendanceActivity;
import com.bribetor.zwnma.activity.yjt.YjtPersonalAttendanceActivity;
import com.bribetor.zwnma.domain.Module;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Grid adapter for the function tiles. Every tile shares one click listener, which reads the
 * tile's Module from the view tag and routes on its id.
 */
@SuppressLint("InflateParams")
public class ModelsAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private List<Module> itemList;
	private Context mContext;
	protected Handler handler = new Handler();
	private static final String MCRM_LOGIN = "true";
	private int newHeight;
	private int newWidth;
	
	/**
	 * 点击事件
	 */
	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(final View view) {
			 // Disabling the tile blocks repeat taps while a screen opens. The delayed runnable
			 // below turns it back on; the mail and MCRM branches return early and re-enable the
			 // tile themselves.
			 view.setEnabled(false);
	         final Module m = (Module)view.getTag(); 
	         if(m.id != null) {
	        	 Class<?> cls = null;
	        	 Intent intent = new Intent();
	        	 //个人模块
	        	 if ("menu_personal_contacts".equals(m.id)){
	        		 cls = ConUnitActivity.class;
	        	 }else if ("menu_personal_message".equals(m.id)){
	        		 cls = MesSendActivity.class;
	        	 }else if ("menu_personal_infos".equals(m.id)){
	        		 cls =ZwNoticeMainActivity.class;
	        	 }else if ("menu_personal_schedule".equals(m.id)){
	        		 cls = CalendarActivity.class;
	        	 }else if ("menu_personal_netmail".equals(m.id)){
	        		 to189Mail(view);
	        		 return;
	        	 }else if ("menu_personal_document".equals(m.id)){
	        		 cls = DocumentManagerActivity.class;
	        	 }else if ("menu_personal_ecp".equals(m.id)){
	        			 cls = ECPInstructionActivity.class;
	        	 }else if ("menu_personal_experince".equals(m.id)){
	        		 cls = ExperienceAddActivity.class;
	        	 }else if ("menu_personal_mcrm".equals(m.id)){
	        	     toMCRM(view);
	        	     return;
	        	 }else if ("menu_personal_attendance".equals(m.id)){
	        		 cls = YjtPersonalAttendanceActivity.class;
	        	 }else if ("menu_personal_consumption".equals(m.id)){
	        		 cls = YjtConsumptionRecordeActivity.class;
	        	 }else if ("menu_personal_manmattendance".equals(m.id)){
	        		 cls = YjtManagerAttendanceActivity.class;
	        	 }
	        	 //办公模块
	        	 else if ("menu_office_approval".equals(m.id)){
	        		 cls = CollborateMainActivity.class;
	        	 }else if ("menu_office_meeting".equals(m.id)){
	        		 cls = MeetingListActivity.class;
	        	 }else if ("menu_office_mail".equals(m.id)){
	        		 cls = MailListActivity.class;
	        	 }else if ("menu_office_docin".equals(m.id)){
	        		 // Incoming and outgoing documents share one list activity, and the DOC_KIND
	        		 // extra tells it which set to load.
	        		 cls = DocListActivity.class;
	        		 intent.putExtra("DOC_KIND", Constants.DOC_KIND_IN);
	        	 }else if ("menu_office_docout".equals(m.id)){
	        		 cls = DocListActivity.class;
	        		 intent.putExtra("DOC_KIND", Constants.DOC_KIND_OUT);
	        	 }else if ("menu_office_plan".equals(m.id)){
	        		 cls = WorkplanListActivity.class;
	        	 }else if ("menu_office_report".equals(m.id)){
	        		 cls = ReportListActivity.class;
	        	 }else if ("menu_office_task".equals(m.id)){
	        		 cls = MissionListActivity.class;
	        	 }else if("menu_settings_password".equals(m.id)){
	        		 cls = ModifyPasswordActivity.class;
	        	 }else if("menu_settings_cguser".equals(m.id)){
	        		 cls =SwitchUserActivity.class;
	        	 }else if("menu_settings_skin".equals(m.id)){
	        		 cls = SwitchSkinActivity.class;
	        	 }else if("menu_settings_service".equals(m.id)){
	        		 cls = CustomServiceActivity.class;
	        	 }else if ("menu_settings_qqservice".equals(m.id)){
	        		 cls = CustomServiceActivity.class;
	        	 }else if("menu_settings_feedback".equals(m.id)){
	        		 cls = FeedbackActivity.class;
	        	 }else if("menu_settings_help".equals(m.id)){
	        		 cls = HelpActivity.class;
	        	 }else if("menu_settings_about".equals(m.id)){
	        		 cls = AboutActivity.class;
	        	 }else if("menu_settings_exit".equals(m.id)){
	        		 // Exit leaves cls null on purpose. The check below keeps it from also showing
	        		 // the "under construction" toast.
	        		 CompleteQuit.getInstance().exitApp(mContext);
	        	 }else if("menu_settings_10000".equals(m.id)){
	        		 cls = KnowledgeActivity.class;
	        	 }else if("menu_personal_activity".equals(m.id)){
	        		 cls = DoingsActivity.class;
	        	 }
	        	 
	        	 // An id with no matching branch leaves cls null and gets the placeholder toast
	        	 // instead of a screen.
	        	 if(cls != null){
	        		 intent.setClass(mContext,cls);
	        		 mContext.startActivity(intent);
	        	 }else if(!"menu_settings_exit".equals(m.id)){
	        		 Toast.makeText(mContext, "功能建设中,敬请期待!", Toast.LENGTH_SHORT).show();
	        	 }
	        	 // The tile becomes tappable again 500 ms after any branch that did not return
	        	 // early.
	        	 new Handler().postDelayed(new Runnable() {  
	        		 public void run() {  
	        			 view.setEnabled(true);
	        		 }  
	        	 }, 500);
	         }
		}

	};
	

	/**
	 * newHeight and newWidth are the exact pixel size every icon bitmap is scaled to in dealImage.
	 */
	public ModelsAdapter(Context context, List<Module> ls,int newHeight,int newWidth) {
		this.mInflater = LayoutInflater.from(context);
		this.itemList = ls;
		this.mContext = context;
		this.newHeight = newHeight;
		this.newWidth = newWidth;
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	/**
	 * This returns the position, not the Module, so callers must not cast it to Module.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;//创建viewHolder对象实例
		
		// A new row is inflated on every call and the passed view is never reused. So the tag can
		// hold the Module rather than the ViewHolder.
		view = mInflater.inflate(R.layout.layout_model_item, null);
		
		Module m = itemList.get(position);
		int rsId = m.icon;
		String id = m.id;
		String text = m.name;
		
		holder = new ViewHolder();
		holder.ItemImage = (ImageView) view.findViewById(R.id.iv_icon);
		holder.ItemText = (TextView) view.findViewById(R.id.tv_name);
		holder.ItemTip = (TextView) view.findViewById(R.id.tv_tip);
		holder.ItemText.setText(text);
		dealTip(id,holder.ItemTip);
		dealImage(holder.ItemImage,rsId);
		// The click listener reads this tag back to decide where to go.
		view.setTag(m);
		view.setOnClickListener(onClickListener);
		
		return view;
	}

	/**
	 * 启动MCRM客户端
	 */
	private void toMCRM(View view){
		try {
			if(AndroidHelper.isInstalled(mContext, "com.bribetor.mcrm.activity")){							
				Intent  i = new Intent(android.content.Intent.ACTION_SEND);
				// This replaces the ACTION_SEND given to the constructor, so the login screen
				// receives the login number as the intent action and MCRM_LOGIN as a category.
				i.setAction(Cache.loginNumber);
				i.addCategory(MCRM_LOGIN);
				i.setComponent(new ComponentName("com.bribetor.mcrm.activity", "com.bribetor.mcrm.activity.LoginActivity"));	
				mContext.startActivity(i);
				view.setEnabled(true);
			}else{
				view.setEnabled(true);
				new AlertDialog.Builder(mContext).setTitle("提示").setMessage("您尚未安装商机管控客户端，是否下载？")
				.setPositiveButton("是", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse(Cache.MCRM_DOWNLOAD_ADDRESS));
						mContext.startActivity(intent);
					}
					
				}).setNegativeButton("否", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();					
					}
					
				}).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * 启动189邮箱客户端
	 */
	private void to189Mail(View view){						
		try {
			if(AndroidHelper.isInstalled(mContext, "com.corp21cn.mail189")){							
				Intent  i = new Intent();
				i.setComponent(new ComponentName("com.corp21cn.mail189", "com.corp21cn.mailapp.activity.ClientIntroducePage"));	
				mContext.startActivity(i);
				view.setEnabled(true);
			}else{
				view.setEnabled(true);
				new AlertDialog.Builder(mContext).setTitle("提示").setMessage("您尚未安装189邮箱客户端，是否下载？")
				.setPositiveButton("是", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse("http://mail.189.cn/download/189mail.jsp"));
						mContext.startActivity(intent);
					}
					
				}).setNegativeButton("否", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();					
					}
					
				}).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 拨打客服电话
	 */
	private void to400Service(){
		try{
			String numTel = mContext.getResources().getString(
					R.string.tel_service).replace("-", "");
			Uri uri = Uri.parse("tel:" + numTel);
			Intent it = new Intent(Intent.ACTION_CALL, uri);
			mContext.startActivity(it);
		}catch (Exception e) {
		}
	}
	
	//定义模块显示图片区域
	class ViewHolder {
		ImageView ItemImage;
		public TextView ItemTip;
		TextView ItemText;
	}
	
	//处理消息提示
	private void dealTip(String id,TextView tip){
		int count = 0;
		if ("menu_office_approval".equals(id)){
			count = Cache.colUndoCount;
   	 	}else if ("menu_office_docin".equals(id)){
   	 		count = Cache.docInCount;
   	 	}else if ("menu_office_docout".equals(id)){
   	 		count = Cache.docOutCount;
   	 	}else if ("menu_office_meeting".equals(id)){
   	 		count = Cache.meetingCount;
   	 	}else if ("menu_office_mail".equals(id)){
   	 		count = Cache.mailCount;
   	 	}else if ("menu_personal_infos".equals(id)){
   	 		count = Cache.infoCount;
   	 	}else if ("menu_personal_schedule".equals(id)){
   	 		count = Cache.calendarCount;
   	 	}
		if(count>0){
			tip.setText(String.valueOf(count));
			tip.setVisibility(View.VISIBLE);
		}else{
			// GONE, not INVISIBLE, so a hidden badge takes no layout space.
			tip.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 处理图片
	 * @param iv
	 */
	private void dealImage(ImageView iv,int rsId){
		Resources res = mContext.getResources();
		InputStream is = res.openRawResource(rsId);
		Bitmap bmp;
		try {
			bmp = BitmapFactory.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		 int width = bmp.getWidth();     
	     int height = bmp.getHeight(); 
	     int newWidth = this.newWidth;     
	     int newHeight = this.newHeight;    
	     float scaleWidth = ((float) newWidth) / width;     
	     float scaleHeight = ((float) newHeight) / height; 
	     Matrix matrix = new Matrix();     
	     matrix.postScale(scaleWidth, scaleHeight); 
	     Bitmap newbm = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);     
	     iv.setImageBitmap(newbm);
	}
}
