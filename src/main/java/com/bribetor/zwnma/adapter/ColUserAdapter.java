/*
 * Multi-select list of users, departments or groups, where each row is a map with keys such as
 * check ("t" or "f"), name, type, id and currentIndex. The label depends on isBack and on type.
 * Toggling a checkbox flips the row's check value and, when Cache.colLs2 has entries, the matching
 * entry there too. getCheckUser returns every row whose check value is "t".
 */
package com.bribetor.zwnma.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bribetor.util.Cache;
import com.bribetor.zwnma.activity.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ColUserAdapter extends BaseAdapter {

	private List<Boolean> checkedState = new ArrayList<Boolean>();
	
	private LayoutInflater layoutInflater;
	private List<Map<String,String>> list = new ArrayList<Map<String,String>>();
	/**
	 * When true, the label is the plain name whatever the type is.
	 */
	private boolean isBack;
	/**
	 * Compared against "user", "org" and "groupAll" in getView.
	 */
	private String type ;
	//构造函数
	public ColUserAdapter(Context context,List ls,boolean isBack,String type) {
		list = ls;
		this.isBack = isBack;
		this.type = type;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int location) {
		return list.get(location);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	
	@Override
	public View getView(int location, View view, ViewGroup arg2) {
		View view1 = layoutInflater.inflate(R.layout.calendar_agent_listitem, null);
		TextView tvName = (TextView)view1.findViewById(R.id.tv_name);	
		CheckBox cbState = (CheckBox)view1.findViewById(R.id.cb_state);
		cbState.setTag(location);
		
		Map data = (Map) list.get(location);
		
		// Every row map needs a "check" key. "f" leaves the box unchecked and any other value
		// checks it.
		if(data.get("check").equals("f")) {			
			cbState.setChecked(false);
		}else{
			cbState.setChecked(true);
		}
		//执行回调的地方修改初始化显示
		if(isBack){
		    tvName.setText((String)data.get("name"));
			
		}else {
			
				// "org" rows get a department suffix when type is "00A" and a group suffix
				// otherwise, and they get no text at all when type is empty. "groupAll" rows fall
				// back to the plain name in that case.
				if("user".equals(type)){
					tvName.setText((String)data.get("name"));	
				}
				   if("org".equals(type)){
						   if(!TextUtils.isEmpty((String)data.get("type"))){
							   if(data.get("type").equals("00A")){
								   tvName.setText((String)data.get("name")+"(部门)");   
							   }else{
								   tvName.setText((String)data.get("name")+"(群组)");   
							   }
						   }
			    }
				   
				   if("groupAll".equals(type)){
					   if(!TextUtils.isEmpty((String)data.get("type"))){
						   if(data.get("type").equals("00A")){
							   tvName.setText((String)data.get("name")+"(部门)");   
						   }else{
							   tvName.setText((String)data.get("name")+"(群组)");   
						   }
					   }else {
						   tvName.setText((String)data.get("name"));
					   }
				   }
		}
		
		// Attached after setChecked above, so the initial state does not trigger the toggle logic.
		cbState.setOnCheckedChangeListener(onCheckedChangeListener);
		
		return view1;
	}

	//checkbox监听
	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton btn, boolean arg1) {
			int location = (Integer)btn.getTag();
			
			if(list.size() > 0){
				// Looks for a cached entry with the same id and currentIndex. A row without an
				// "id" key leaves pos at 0 and is paired with the first cached entry. When pos is
				// -1 nothing changes.
				if(Cache.colLs2 != null && Cache.colLs2.size() > 0){
					//在Cache里查到了这个人名，还需要关心这个人属于哪个组
					int pos = 0;
					if(list.get(location).containsKey("id")){
						pos = contansMap((String)list.get(location).get("id"),(String)list.get(location).get("currentIndex"),Cache.colLs2,"id");
					}
					if(pos != -1){
						Map<String,String> map = list.get(location);
						Map<String,String> ha = Cache.colLs2.get(pos);
						String c = (String)map.get("check");
						String currIndex = (String)map.get("currentIndex");
					    				
						// The new value comes from the stored "check" string, not from the
						// checkbox flag. The row and the cached entry are set to the same value.
						if(c.equals("f")){
							map.put("check", "t");
							ha.put("check", "t");
						}else{
							map.put("check", "f");
							ha.put("check", "f");
						}
					}
				}else{
					// The row map object itself is added to Cache.colLs2, so later changes through
					// either list affect the same map.
					Map<String,String> map = list.get(location);
					map.put("check", "t");
					map.put("currentIndex",String.valueOf(location));
					Cache.colLs2.add(map);	
				
				}
			}
		}
		
	};
	
	 /**
	  * 在List<Map<String,String>>中查找某个元素
	  * @param compareField
 	 * @param currentIndex 
	  * @param list
	  * @param Field
	  * @return
	  */
	public int contansMap(String compareField,String currentIndex,List<Map<String,String>> list,String Field){
		   // Linear scan that returns the first index where both currentIndex and the given field
		   // match, or -1. Example: with [{id:u1,currentIndex:0},{id:u2,currentIndex:3}], the call
		   // ("u2","3",list,"id") returns 1. compareField and currentIndex must be non-null,
		   // because equals is called on them.
		   int j = -1 ;
		   for(int i = 0;i < list.size() ; i ++){
			     if(currentIndex.equals(list.get(i).get("currentIndex"))&&compareField.equals(list.get(i).get(Field))){
			        j = i;
			        break;
			     }
		   }
		   return j;
	   }
	   
	//获取所有选中用户
	public List getCheckUser(){
		// A new list is built on each call, in row order. Any exception, such as a row without
		// "check", is printed, and the rows gathered so far are returned.
		List<Map<String,String>> selList = new ArrayList<Map<String,String>>();
		try {
				for(int i = 0;i < list.size() ; i++){
					if(list.get(i).get("check").equals("t")){
						selList.add(list.get(i));
					}else{
						selList.remove(list.get(i));
					}
				}
		}catch (Exception e) {
				e.printStackTrace();
		}
		return selList;
	}

		
	
}
