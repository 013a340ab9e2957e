/*
 * Backs a selectable contact tree list in which each cursor row is either a person (type 1) or a
 * unit, department or grouping row (types 2 to 5), drawn with one of two layouts. Selection lives
 * outside the adapter, in the static maps Cache.conPersonNewSel and Cache.conUnitNewSel, each
 * keyed first by org id. bindView reads these maps to set each checkbox, and it also writes back
 * entries for rows whose selection is implied by a selected ancestor. Checkbox clicks add or
 * remove entries and then call notifyDataSetChanged, so visible rows are checked again against the
 * changed maps. Tapping a department name hands navigation to ConRefreshDataInterface, while
 * checking a department pulls its direct children from ContactDbHelperNew into the caches. Codes
 * are compared as strings: dropping the last three characters gives what the code treats as the
 * parent code, and a trailing "a" is added or stripped before matching.
 */
package com.bribetor.zwnma.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.util.AsyncImageLoader;
import com.bribetor.util.Cache;
import com.bribetor.util.Constants;
import com.bribetor.zwnma.activity.R;
import com.bribetor.zwnma.activity.contact.ConRefreshDataInterface;
import com.bribetor.zwnma.db.ContactDbHelperNew;
import com.bribetor.zwnma.domain.ContactNew;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConDeptSelAdapter extends CursorAdapter {
	
	/**
	 * Row layout ids returned by getItemViewType. There are two, so getViewTypeCount returns 2 and
	 * recycled views never pass between the person and department layouts.
	 */
	private final static int CONTACT_LIST_ITEM_PERSON = 0;
	private final static int CONTACT_LIST_ITEM_DEPT = 1;

	private Context mContext;	
	private ContactDbHelperNew mDbHelper;//数据库帮助类
	private  ConRefreshDataInterface mDataInterface;//点击部门时调用此接口
	/**
	 * Used by the avatar callback to find the row view by its tag, because the holder's ImageView
	 * may have been recycled to another row by the time the image arrives.
	 */
	private ListView mListView;//列表

	/**
	 * Keeps the callback, the database helper and the list view for the click handlers and image
	 * loading that bindView sets up.
	 */
	public ConDeptSelAdapter(Context context, Cursor c,ConRefreshDataInterface dataInterface,ContactDbHelperNew dbHelper,ListView lv) {
		super(context, c);
		mContext = context;
		mCursor = c;
		mDataInterface = dataInterface;
		mDbHelper = dbHelper;
		mListView = lv;

	}	
	
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The layout is chosen from the current row's type column, so newView and getItemViewType
		// must read the same column.
		return initLayout(context, cursor);
	}

	@Override
	public void bindView(final View view,final   Context context, final  Cursor cursor) {
		
		
			// The type column is stored as text and parsed here, and a non-numeric value throws
			// NumberFormatException. Type 1 takes the person branch; every other value takes the
			// department branch.
			final int type  = Integer.parseInt(cursor.getString(cursor.getColumnIndex("type")));
			
			// initLayout filled the holder for this row's layout, so only the person fields are
			// usable for type 1 and only the department fields otherwise.
			Holder holder = (Holder) view.getTag();
			//如果是人
			if(type ==1){
				final String id = cursor.getString(cursor.getColumnIndex("id"));//ID
				final String name = cursor.getString(cursor.getColumnIndex("name"));//名字
				// Person rows reuse the shared column names: "code" carries the avatar path and
				// "size" carries the phone text.
				final String icon = cursor.getString(cursor.getColumnIndex("code"));//头像
				final String personPhone = cursor.getString(cursor.getColumnIndex("size"));//电话
				final String orgId = cursor.getString(cursor.getColumnIndex("org_id"));//单位id
				final String deptCode = cursor.getString(cursor.getColumnIndex("dept_code"));//部门编码
				
				
				//异步加载头像
				if (!TextUtils.isEmpty(icon)) {
					// 设置图像
					holder.personImageView.setTag(icon);
					// The icon path was set as the ImageView tag so the callback can look the view
					// up by it. A view reused for another row carries a different tag, or none,
					// and is not found.
					AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
					asyncImageLoader.loadDrawableLocaleFile(icon,
							holder.personImageView, false, new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								View imageView, String imageUrl) {
							// Looks the view up in the list instead of using the view passed in,
							// so nothing is painted if the row was recycled meanwhile. A null
							// drawable falls back to the default header image.
							ImageView iv = (ImageView) mListView.findViewWithTag(imageUrl);
							if (imageDrawable != null && iv != null) {
								iv.setBackgroundDrawable(imageDrawable);
							}else if(iv != null){
								iv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.img_header));
							}
						}
					},1);
				}else{
					// Clearing the tag keeps a late callback for a previous icon from painting
					// onto this recycled view.
					holder.personImageView.setTag(null);
					holder.personImageView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.img_header));
				}
				holder.personNameTextView.setText(name);
				// A phone value of "lead" is shown as Constants.SIGN_AND_SO_ON instead.
				holder.personPhoneTextView.setText(personPhone.equals("lead")?Constants.SIGN_AND_SO_ON:personPhone);
				
				//选中与完全选中判断
				if(Cache.conPersonNewSel.get(orgId)!=null&&(
						Cache.conPersonNewSel.get(orgId).get(orgId) !=null||
						Cache.conPersonNewSel.get(orgId).get(id) !=null||
						Cache.conPersonNewSel.get(orgId).get(deptCode.substring(0, deptCode.length()-3)) !=null
						)
					|| Cache.conUnitNewSel.get(orgId) !=null&&Cache.conUnitNewSel.get(orgId).get(deptCode)!=null
				){//如果在缓存中，则personCheckBox就选中		
					// Reached when the org's person map holds the org id, this person's id or the
					// parent code (deptCode minus three characters), or when the org's unit map
					// holds the person's own deptCode. For example, deptCode "001002003" looks up
					// "001002".
					holder.personCheckBox.setChecked(true);
					
					//加入到已选中人员的缓存中
					if(Cache.conPersonNewSel.get(orgId)!=null){
						// Selection implied by an ancestor is made explicit here: every bind of a
						// checked person writes it into the person map, creating the org's map
						// when missing.
						Cache.conPersonNewSel.get(orgId).put(id, new ContactNew(type,orgId,id,deptCode,name,personPhone));
					}else{
						Map<String,ContactNew> m = new LinkedHashMap<String, ContactNew>();
						m.put(id, new ContactNew(type,orgId,id,deptCode,name,personPhone));
						Cache.conPersonNewSel.put(orgId, (LinkedHashMap<String, ContactNew>) m);
					}
					
				}else{
					holder.personCheckBox.setChecked(false);
				}
				
				holder.personCheckBox.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The checkbox has already toggled when onClick runs, so isChecked reports
						// the new state.
						CheckBox cb = (CheckBox)v;
						
						if(cb.isChecked()){//选中状态
							
								if(Cache.conPersonNewSel.get(orgId)!=null){
									Cache.conPersonNewSel.get(orgId).put(id, new ContactNew(type,orgId,id,deptCode,name,personPhone));
								}else{
									Map<String,ContactNew> maps = new LinkedHashMap<String, ContactNew>();
									maps.put(id, new ContactNew(type,orgId,id,deptCode,name,personPhone));
									Cache.conPersonNewSel.put(orgId, (LinkedHashMap<String, ContactNew>) maps);
								}
							
							
						}else{
							
							// After removing the person, drops each selected unit or department
							// whose code, without a trailing "a", is a substring of this person's
							// deptCode. Otherwise a selected ancestor would check the person again
							// on the next bind.
							Cache.conPersonNewSel.get(orgId).remove(id);
							
							//取消个人时，去掉包含此人的已选单位和部门
							if(Cache.conUnitNewSel.get(orgId) !=null){
								String unitStr="";
								// Scans the unit maps of all orgs, but removals below apply only
								// to this org's map. Matches are gathered into a comma-joined
								// string first, so no map is changed while it is iterated.
								for (Map.Entry<String, LinkedHashMap<String, ContactNew>> c : Cache.conUnitNewSel.entrySet()) {
									for (Map.Entry<String, ContactNew> cc : c.getValue().entrySet()) {
										String tmp = cc.getValue().getDeptCode();
										if(tmp.endsWith("a")){
											tmp = tmp.substring(0, tmp.length()-1);
										}
										if(deptCode.contains(tmp)){
											unitStr+=cc.getValue().getDeptCode()+",";
										}
									}
								}
								if(unitStr.length() > 0){
									unitStr = unitStr.substring(0,unitStr.length()-1);
								}
								// Removal by stored deptCode works because every put in this class
								// stores an entry under its own code.
								for (String s : unitStr.split(",")) {
									Cache.conUnitNewSel.get(orgId).remove(s);
								}
							}							
							// Binds the visible rows again so their checkboxes reflect the removed
							// entries.
							notifyDataSetChanged();//刷新ListView
							
						}					
						
					}
				});				
				
				
			}else{
				
				final String deptId = cursor.getString(cursor.getColumnIndex("id"));//ID
				final String name = cursor.getString(cursor.getColumnIndex("name"));//名字
				// For department rows, "code" holds the department code and "size" the member
				// count. A size of "x" hides the count.
				final String deptCode = cursor.getString(cursor.getColumnIndex("code"));//部门编码
				final String deptSize  = cursor.getString(cursor.getColumnIndex("size"));//人数
				final String orgId  = cursor.getString(cursor.getColumnIndex("org_id"));//单位id
				
				// For example, name "Sales" with size "12" and type 3 shows "Sales(12)", while
				// size "x" or type 4 or 5 shows just "Sales".
				holder.deptTv.setText(name+(deptSize.equals("x")||type==4||type==5?"":("("+deptSize+")")));//部门名称
				
				// Rows of type 4 and 5 can only be opened by tapping the name, so their checkbox
				// is hidden.
				if(type==4||type==5){//常用联系人和共享部门 不让选中
					holder.deptCheckBox.setVisibility(View.GONE);	
				}else{
					holder.deptCheckBox.setVisibility(View.VISIBLE);
				}
				
				//图片需要判断，是部门就显示部门图片，是单位就显示单位图片
				if(type ==2 || type ==3){
					// Types 2 and 3 share the unit icon. Any other type outside 2 to 5 keeps
					// whatever image the recycled view already had.
					holder.deptImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.unit));
				}else if(type == 4){
					holder.deptImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.guanl));
				}else if(type == 5){
					holder.deptImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shareunit));
				}					
				
				
				//选中与完全选中判断
				if(Cache.conUnitNewSel.get(orgId)!=null&&(
						Cache.conUnitNewSel.get(orgId).get(orgId) !=null||
						Cache.conUnitNewSel.get(orgId).get(deptCode) !=null||//自身
						Cache.conUnitNewSel.get(orgId).get(deptCode.substring(0, deptCode.length()-3)) !=null||//父
						Cache.conUnitNewSel.get(orgId).get(deptCode.substring(0, deptCode.length()-1)) !=null||//父
						Cache.conUnitNewSel.get(orgId).get(deptCode.substring(0, deptCode.length()-1)+"a") !=null||//父a
						Cache.conUnitNewSel.get(orgId).get(deptCode.substring(0, deptCode.length()-3)+"a") !=null//父a

						)){//如果在缓存中，则deptCheckBox就选中				
					// Reached when the org's unit map holds the org id, this code or a parent
					// spelling. For "001002a" the lookups are "001002a", "0010", "001002",
					// "001002a" and "0010a".
					holder.deptCheckBox.setChecked(true);	
					// Writes the row back under its own code, so implied selection becomes
					// explicit. A size of "x" is stored as empty.
					Cache.conUnitNewSel.get(orgId).put(deptCode, new ContactNew(type,orgId,deptId,deptCode,name,deptSize.equals("x")?"":deptSize));				

				}else{
					holder.deptCheckBox.setChecked(false);
				}
				
				// Tapping the name navigates instead of selecting, and a size of "0" only shows a
				// toast.
				holder.deptTv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {	
						
						//如果当前部门为0 就 无操作了
						if(deptSize.equals("0")){
							Toast.makeText(mContext, "您所点击的部门下无人员和部门!", Toast.LENGTH_LONG).show();
						}else{
							if(type==2){//如果是单位

								mDataInterface.refreshData(orgId,deptId,deptCode,name);//刷新数据
								
							}else if(type==3){//如果是部门 就查询部门下所有人
								// Drops the trailing character of the type 3 code. If the
								// remainder is 32 characters long, an empty code is passed
								// instead. The label carries the count, as in "Sales(12)".
								mDataInterface.queryAllPersons(orgId, deptCode.length()-1==32?"":deptCode.substring(0, deptCode.length()-1),name+"("+deptSize+")");
								
							}else if(type==4||type==5){//4：分管 5：共享部门
								
								
								//查询分管和共享下所有人员
								mDataInterface.queryUnitData(orgId, name, type);
								
							}
						}
						
						
					}
				});
				holder.deptCheckBox.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						CheckBox cb = (CheckBox)v;
						
						// Checking stores this row and, for type 3, its direct children.
						// Unchecking runs three helpers in a fixed order.
						// addDirectPersonsBySonDeptCode goes first because it tests the parent
						// entry that delAllByOrgIdAndDeptCode may delete. For types other than 3,
						// delPersonByOrgIdAndDeptCode then spares persons whose code equals that
						// same parent code.
						if(cb.isChecked()){//现在选中位选中/
							//如果当前部门为0 就 无操作了
							if(deptSize.equals("0")){
								Toast.makeText(mContext, "您所选择的部门下无人员和部门!", Toast.LENGTH_LONG).show();
								// The click already checked the box, so inverting it reverts the
								// click.
								cb.setChecked(!cb.isChecked());
							}else{
								// The stored key can differ from the row's code: type 3 codes lose
								// their last character, and a code that is then 32 characters long
								// gets "a" appended.
								String dc = deptCode;
								if(type == 3){
									 dc = deptCode.substring(0, deptCode.length()-1);//部门code 去掉a
								}
								
								
								if(dc.length() ==32){//如果是单位
									dc =dc+"a";
								}
								
								//加入单位缓存
								if(Cache.conUnitNewSel.get(orgId)!=null){
									Cache.conUnitNewSel.get(orgId).put(dc, new ContactNew(type,orgId,deptId,dc,name,deptSize.equals("x")?"":deptSize));
									if(type==3){
										Cache.conUnitNewSel.get(orgId).put(dc, new ContactNew(type,orgId,deptId,dc,name,deptSize.equals("x")?"":deptSize));
									}
								}else{
									Map<String,ContactNew> m = new LinkedHashMap<String, ContactNew>();
									m.put(dc, new ContactNew(type,orgId,deptId,dc,name,deptSize.equals("x")?"":deptSize));
									Cache.conUnitNewSel.put(orgId, (LinkedHashMap<String, ContactNew>) m);		
									if(type==3){
										Cache.conUnitNewSel.get(orgId).put(dc, new ContactNew(type,orgId,deptId,dc,name,deptSize.equals("x")?"":deptSize));
									}
								}						
								
								/**
								 * 如果是部门
								 * 查出下面所有部门 和 人员 加入缓存中。
								 */
								if(type==3){					
									//查询部门下直接部门
									List<Map<String, String>> lists  = mDbHelper.getSonDeptsByParCode(orgId,deptCode.substring(0, deptCode.length()-1));
									// Children come from getSonDeptsByParCode, using the code
									// without its last character. A child whose "type" is "2" goes
									// into the unit map keyed by dept_code; any other child goes
									// into the person map keyed by id.
									if(lists!=null){
										
										// 1 先查询直接department 存入单位缓存
										//  dept_code 长度32为单位 
										for (final Map<String, String> m : lists) {
											// Builds a new one-entry map for each child. It
											// becomes the org's map only when the org has none
											// yet, so later children take the existing-map branch.
											Map<String,ContactNew> map = new LinkedHashMap<String, ContactNew>();
											final String dcdc = m.get("dept_code");
											
											if(m.get("type").equals("2")){//如果是单位 2
												
												map.put(dcdc, new ContactNew(Integer.parseInt(m.get("type")),orgId,m.get("id"),m.get("dept_code"),m.get("name"),m.get("size")));
												
												if(Cache.conUnitNewSel.get(orgId)!=null){
													Cache.conUnitNewSel.get(orgId).put(dcdc, new ContactNew(2,orgId,m.get("id"),dcdc,m.get("name"),m.get("size")));									
												}else{
													Cache.conUnitNewSel.put(orgId, (LinkedHashMap<String, ContactNew>) map);					
												}
												
											}else{//如果是人
													map.put(m.get("id"), new ContactNew(Integer.parseInt(m.get("type")),orgId,m.get("id"),m.get("dept_code"),m.get("name"),m.get("size")));
													
													if(Cache.conPersonNewSel.get(orgId)!=null){
														Cache.conPersonNewSel.get(orgId).put(m.get("id"), new ContactNew(Integer.parseInt(m.get("type")),orgId,m.get("id"),dcdc,m.get("name"),m.get("size")));
														
													}else{
														Cache.conPersonNewSel.put(orgId, (LinkedHashMap<String, ContactNew>) map);
														
													}
												
											}
										}
										
									}
									
									 
									// Only the type 3 path refreshes the list after checking.
									notifyDataSetChanged();//刷新ListView	
								}
							}
							
							
						}else{//去掉不选中时

								//需要父部门中吧直接加入的下属
								addDirectPersonsBySonDeptCode(orgId,deptCode,type);
								
								//删除所有符合条件记录
								delAllByOrgIdAndDeptCode(orgId,deptCode,type);
								
								//删除直接关联的人
								delPersonByOrgIdAndDeptCode(orgId,deptCode,type);		
							
							
							// Binds again so rows whose selection came from the removed entries
							// now show unchecked.
							notifyDataSetChanged();//刷新ListView
						}
							
						
					}
				});
			}		
		
		
	}
	/**
	 * 取消选择后，若上级部门已选中，把上级部门的直接人员重新加入到缓存中
	 * @param orgId
	 * @param deptCode
	 */
	private void addDirectPersonsBySonDeptCode(String orgId , String deptCode,int type){
		
		// Acts only on rows other than type 3 whose parent code, with or without "a", is selected
		// in this org, and hands that parent code to the database helper. It is skipped when the
		// org has no unit map.
		if(type!=3&&Cache.conUnitNewSel.get(orgId)!=null&&(Cache.conUnitNewSel.get(orgId).get(deptCode.substring(0, deptCode.length()-3))!=null||Cache.conUnitNewSel.get(orgId).get(deptCode.substring(0, deptCode.length()-3)+"a")!=null)){
				//如果是隶属单位选择去掉部门时，只需要把当前部门的直接人员加入到缓存中即可
				mDbHelper.addUsersToCacheByDeptCode(orgId, deptCode.substring(0, deptCode.length()-3));
		}
	}
	/**
	 * 
	 * 删除所有符合条件的已选单位和部门
	 * type 类型 如果是3 去掉deptCode末尾的a 
	 */
	public void delAllByOrgIdAndDeptCode(String orgId , String deptCode,int type){
				
		 /*已选择的单位或部门信息*/
		Map<String,ContactNew> mapUnit = Cache.conUnitNewSel.get(orgId);
		// Matching keys are gathered here and removed after the loop, because removing from keySet
		// inside the for-each would throw ConcurrentModificationException.
		String unitStr="";
				
		// Type 3 codes drop their trailing character, and a remainder of 32 characters becomes an
		// empty code.
		if(type==3){
			if(deptCode.length()-1 ==32){
				deptCode = "";
			}else{
				deptCode = deptCode.substring(0, deptCode.length()-1);
			}
		}
		
		if(mapUnit !=null){
			
			// The key made from the org id plus "a" is removed first, whether or not any other key
			// matches.
			if(mapUnit.get(orgId+"a")!=null){
				mapUnit.remove(orgId+"a");
			}
			
			for(String key : mapUnit.keySet()){	
				
				// A key matches when either string contains the other, so ancestors and
				// descendants both go. For types other than 3, the key's trailing "a" is also
				// stripped before comparing. With code "001002", the keys "001a", "001002" and
				// "001002005" match, but "004" does not.
				if(
					key.contains(deptCode)||deptCode.contains(key)//先按照传入进行
							
					//非部门时，将key去掉a 再比较
					||(type!=3&&(key.endsWith("a")?(key.substring(0, key.length()-1).contains(deptCode)):key.contains(deptCode)))
					||(type!=3&&(key.endsWith("a")?deptCode.contains(key.substring(0, key.length()-1)):deptCode.contains(key)))
					
					){
					unitStr +=key+",";
				}
			}
		}
				
		// The string is empty when the org has no map or nothing matched, which also keeps a null
		// mapUnit from being used.
		if(!TextUtils.isEmpty(unitStr)){
			
			unitStr = unitStr.substring(0, unitStr.length()-1);
			for(String s : unitStr.split(",")){
				mapUnit.remove(s);
			}
		}		
	}
	
	/**
	 * 判断当前deptCode是否属于已选中父级菜单
	 * @param deptCode 代码
	 * @return true 是 false 不是
	 */
	private boolean bIfParentCode(String deptCode){
		
		// Returns true when the parent code (last three characters dropped if the code is longer
		// than three) equals the code of a selected unit or department in any org, ignoring a
		// trailing "a". For example, "001002" is true when "001" or "001a" is selected.
		boolean bIfParentCode = false;
		//将它的最后三位去除
		if(deptCode.length()>3){//长度大于3
			deptCode = deptCode.substring(0, deptCode.length()-3);
		}
		//所有部门和单位
		for (Map.Entry<String, LinkedHashMap<String, ContactNew>> c : Cache.conUnitNewSel.entrySet()) {
			for (Map.Entry<String, ContactNew> cc : c.getValue().entrySet()) {
				String tmp = cc.getValue().getDeptCode();
				if(tmp.endsWith("a")){
					tmp = tmp.substring(0, tmp.length()-1);
				}
				//如果父级编码已选中
				if(deptCode.equals(tmp)){
					bIfParentCode = true;
					// break leaves only the inner loop, so the outer loop keeps scanning, but the
					// result stays true.
					break;
				}
			}
		}	
		return bIfParentCode;
	}
	
	private void delPersonByOrgIdAndDeptCode(String orgId , String deptCode,int type){
		// Persons are matched on their stored deptCode, not on the map key (the person id).
		// Matches are collected before removal, as in delAllByOrgIdAndDeptCode.
		Map<String,ContactNew> mapPerson = Cache.conPersonNewSel.get(orgId);  //以前选择的人
		String personStr="";
		
		if(type==3){
			if(deptCode.length()-1 ==32){
				deptCode = "";
			}else{
				deptCode = deptCode.substring(0, deptCode.length()-1);
			}
		}
				
		if(mapPerson !=null){			
			//如果type不等于3 则精确删除本部门直接个数
			if(type!=3){
				for(String key : mapPerson.keySet()){	
					// A person matches when either code contains the other, except a person whose
					// deptCode equals the parent code. With "001002", persons in "001002" and
					// "001002007" are removed, but persons in "001" stay.
					if((deptCode.contains(mapPerson.get(key).getDeptCode())&&!deptCode.substring(0, deptCode.length()-3).equals(mapPerson.get(key).getDeptCode())  
					|| mapPerson.get(key).getDeptCode().contains(deptCode)&&!deptCode.substring(0, deptCode.length()-3).equals(mapPerson.get(key).getDeptCode()))){//如果传入的deptCode 属于key中的一个
						personStr +=key+",";
					}
				}
			}else{
				// Type 3 removes each person whose code contains or is contained in the trimmed
				// code, with no parent exception.
				for(String key : mapPerson.keySet()){	
					if(deptCode.contains(mapPerson.get(key).getDeptCode()) || mapPerson.get(key).getDeptCode().contains(deptCode)){//如果传入的deptCode 属于key中的一个
						personStr +=key+",";
					}
				}
			}
			
		}
				
		if(!TextUtils.isEmpty(personStr)){
			personStr = personStr.substring(0, personStr.length()-1);
			for(String s : personStr.split(",")){
				mapPerson.remove(s);
			}
		}
	}
	
	@Override
	public int getItemViewType(int position) {
		
		// getItem moves the adapter's cursor to the position and returns it, so the type read here
		// is that row's.
		Cursor cursor = (Cursor) getItem(position);
		final int type  = Integer.parseInt(cursor.getString(cursor.getColumnIndex("type")));
		return type == 1 ? CONTACT_LIST_ITEM_PERSON : CONTACT_LIST_ITEM_DEPT;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	/**
	 * 初始化布局
	 * @param context
	 * @param cursor
	 * @return
	 */
	private View initLayout(Context context, Cursor cursor) {
		
		Holder holder = new Holder();
		
		View view = null;
		// Passes the cursor's own position, so getItem leaves the cursor on the row being bound.
		int viewType = getItemViewType(cursor.getPosition());
		if (viewType == CONTACT_LIST_ITEM_PERSON) {
			view = View.inflate(context, R.layout.con_dept_person_sel, null);
			holder.personImageView = (ImageView) view.findViewById(R.id.con_dept_person_head_sel_img);
			holder.personNameTextView = (TextView) view.findViewById(R.id.con_dept_person_sel_name);
			holder.personPhoneTextView = (TextView) view.findViewById(R.id.con_dept_person_sel_phone);
			
			holder.personCheckBox = (CheckBox) view.findViewById(R.id.con_dept_person_sel_checkbox);
		} else {
			view = View.inflate(context, R.layout.con_dept_dept_sel, null);
			 holder.deptTv = (TextView) view.findViewById(R.id.con_dept_dept_sel_name);
			 holder.deptImageView = (ImageView) view.findViewById(R.id.con_dept_dept_sel_img);
			 holder.deptCheckBox = (CheckBox) view.findViewById(R.id.con_dept_dept_sel_checkbox);
		}
		// Storing the holder on the view lets bindView reach the child views without calling
		// findViewById on each bind.
		view.setTag(holder);
		return view;
	}
	
	/**
	 * initLayout fills only the fields for the layout it inflates, and the rest stay null.
	 */
	public class Holder {
		public View view;
		public TextView deptTv;
		public ImageView deptImageView;
		public ImageView personImageView;
		public TextView personNameTextView;
		public TextView personPhoneTextView;
		public CheckBox personCheckBox;
		public CheckBox deptCheckBox;
		public ConDept conDept;
	}
	
	public class ConDept{
		public View view;
		public int type;
		public String orgId;
		public String userId ;
		public String userName;
		public String userImg;
		public String deptId;
		public String userPhone;
		public String deptCode;
		public String deptSize;
		public String deptName;
	}
}
