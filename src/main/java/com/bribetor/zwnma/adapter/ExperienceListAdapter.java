/*
 * Binds a list of string maps, one per experience application, to experience_list_item rows and
 * reuses row views through a Holder kept in each row's tag. getView fills every text field from
 * fixed map keys. It also gives the call button a listener that opens a confirmation dialog, and
 * confirming starts an ACTION_CALL intent. The number dialed is read from the row's phone text
 * when the user confirms, not from the map captured when the row was bound. The list is held by
 * reference, so the caller changes it and then must notify the adapter.
 */
package com.bribetor.zwnma.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.util.StringHelper;
import com.bribetor.zwnma.activity.R;

import java.util.List;
import java.util.Map;

/**
 * 体验申请列表视图适配器
 */
 public class ExperienceListAdapter extends BaseAdapter {
	 	/**
	 	 * Used both to build the confirmation dialog and to start the call, so it must be a
	 	 * context that can show dialogs, such as an activity.
	 	 */
	 	private Context mContext;
	 	
		 /**
		  * Each map is one row, read by fixed keys in getView; a key missing from a map passes
		  * null to setText.
		  */
		 private List<Map<String,String>> mList;// 列表数据

	    public ExperienceListAdapter(Context context,List<Map<String,String>> list) {
	    	mContext = context;
	        mList=list;
	        inflater = LayoutInflater.from(context);
	    }

	    private LayoutInflater inflater;


	    public int getCount() {
	        return mList.size();
	    }

	    public Map<String,String> getItem(int position) {
	        return mList.get(position);
	    }

	    /**
	     * The row id is just the position, so ids shift whenever the list changes.
	     */
	    public long getItemId(int position) {
	        return position;
	    }

	    public View getView(int position, View convertView, ViewGroup parent) {
	    	//获取当前数据
	        final Map<String,String> map = mList.get(position);
	        Holder holder = null;
	       // 复用convertView优化listview
	        if (convertView == null) {
	            holder = new Holder();
	            // 加载列表项布局
	            convertView = inflater.inflate(R.layout.experience_list_item, null);
	            holder.idTextView = (TextView) convertView.findViewById(R.id.experience_list_item_id);//信息ID
	            holder.pTextView = (TextView) convertView.findViewById(R.id.experience_list_item_phone);//服务号码
	            holder.customeTextView = (TextView) convertView.findViewById(R.id.experience_list_item_custom);//拨打号码文字描述
	            // The layout's default label is kept in the view's own tag before any binding
	            // changes it, so the blank-phone branch below can restore it on a recycled row.
	            holder.customeTextView.setTag(holder.customeTextView.getText());//布局默认文字描述
	            holder.unitNameTextView = (TextView) convertView.findViewById(R.id.experience_list_item_title);//单位名称
	            holder.timeTextView = (TextView) convertView.findViewById(R.id.experience_list_item_time);//创建时间
	            holder.nameTextView = (TextView) convertView.findViewById(R.id.experience_list_item_l1);//责任人名称
	            holder.phoneTextView = (TextView) convertView.findViewById(R.id.experience_list_item_l2);//责任人电话
	            holder.phoneLL = (LinearLayout) convertView.findViewById(R.id.experience_list_item_ll);//责任人拨打电话按钮
	            
	            holder.view=convertView;
	            convertView.setTag(holder);
	        } else {
	            // A recycled row still shows the previous item's values. Every field below is
	            // overwritten on each bind, and any field set in only one branch would keep stale
	            // text.
	            holder = (Holder) convertView.getTag();
	        }
	        holder.idTextView.setText(map.get("EXPERINCE_APPLAY_ID"));//信息id
	        String acceptUserPhone=map.get("ACCEPT_USER_PHON");//受理人电话
	        // The label changes only when the accept phone is not blank; otherwise the layout's
	        // default text is restored.
	        if(StringHelper.isNotBlank(acceptUserPhone)){
	        	holder.customeTextView.setText("咨询受理人");
	        }else{
	        	holder.customeTextView.setText((CharSequence) holder.customeTextView.getTag());
	        }
	        // The same accept-phone value that chose the label also becomes the number the call
	        // button dials.
	        holder.pTextView.setText(map.get("ACCEPT_USER_PHON"));//拨打号码
	        holder.unitNameTextView.setText(map.get("ORG_NAME"));//单位名称
	        holder.timeTextView.setText(map.get("CREATE_TIME"));//创建时间
	        holder.nameTextView.setText(map.get("RESPONSIBLE_USER_NAME"));//责任人名称
	        holder.phoneTextView.setText(map.get("RESPONSIBLE_USER_PHONE"));//电话
	       
	        // 列表项视图，其tag中保存Holder
	        final View itemView = convertView;
	        // Each bind sets a new listener that replaces the old one, so a recycled row never
	        // keeps the listener of an earlier item.
	        holder.phoneLL.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(mContext).setTitle("提示").setMessage("您确认要拨打客服电话吗?")
					.setPositiveButton("确定",new DialogInterface.OnClickListener() {	
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// The Holder is looked up when the user confirms. If the row has been
							// rebound to another item since the dialog opened, the number shown
							// now is the one dialed.
							Holder h = (Holder) itemView.getTag(); 
							Uri uri = null;
							// Blank phone text falls back to the tel_service string resource.
							// Dashes are stripped in both branches, e.g. "12-34" becomes
							// "tel:1234".
							if(StringHelper.isBlank(h.pTextView.getText().toString())){
								uri = Uri.parse("tel:"+mContext.getResources().getString(R.string.tel_service).replace("-", ""));
							}else{
								uri = Uri.parse("tel:"+h.pTextView.getText().toString().replace("-", ""));
							}
							// ACTION_CALL places the call directly instead of opening the dialer,
							// and Android allows it only when the call-phone permission has been
							// granted.
							Intent intent = new Intent(Intent.ACTION_CALL,uri);
							mContext.startActivity(intent);					
						}
					}).setNegativeButton("取消",new DialogInterface.OnClickListener() {  
			        	@Override
						public void onClick(DialogInterface dialog,int which) {
			        		dialog.dismiss();  
			            }  
			        }).show();
				}
			});
	       
	        // holder.view is the same object as convertView, for new rows and recycled rows alike.
	        return holder.view;
	    }

		/**
	     * 列表项视图缓存
	     */
	    public class Holder {        
	        private TextView idTextView;//信息ID
	        
	        private TextView pTextView;//拨打号码
	       
	        private TextView customeTextView;//拨打号码文字描述
	        
	        private TextView unitNameTextView;//单位名称
	        
	        private TextView timeTextView;//创建时间
	        
	        private TextView nameTextView;//责任人名称
	        
	        private TextView phoneTextView;//责任人电话
	        
	        private LinearLayout phoneLL;//责任人中拨打电话按钮
	     
	        /**
	         * The row root, stored so getView can return it from the Holder.
	         */
	        private View view;       
	    }

    

 }
