/*
 * Keeps a local SQLite copy of contact data: a list of units, per-unit department trees and
 * department staff, groups and group members, one sync-record row, and two personal-group tables.
 * The asy* methods replace table contents inside transactions, using lists of maps keyed by
 * upper-case field names. The query methods read the data back, mostly as cursors whose columns
 * are aliased to one shared shape (id, name, code, size, org_id, dept_code, type, other_num), so
 * rows of different kinds can be shown in one list. Department nesting is expressed by dept_code
 * prefixes, which are matched with LIKE. The database handle is static and shared by every
 * instance, so open() must run before any other call.
 */
package com.bribetor.zwnma.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.bribetor.util.Cache;
import com.bribetor.zwnma.domain.ContactNew;

import im.yixin.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContactDbHelperNew {
	private static final String DB_NAME = "nma.db";
	/**
	 * Raising this makes the helper run onUpgrade, which drops and recreates the unit tables and
	 * so discards all synced unit data.
	 */
	private static final int DB_VERSION = 8; // 数据库版本号
	private static final String DB_UNIT_DEPT_ORG = "unit_dept_org";
	private static final String DB_UNIT_DEPT_USER = "unit_dept_user";
	private static final String DB_UNIT_GROUP_ORG = "unit_group_org";
	private static final String DB_UNIT_GROUP_USER = "unit_group_user";
	private static final String DB_CONTACT_ASY_RECORD = "contact_asy_recond";
	private static final String DB_UNIT = "unit_all";

	/**
	 * One row per unit. org_type '2' and '3' are the two kinds that getOtherUnitData and
	 * getUnitTypeFromUnitAll look for. time_stamp is written by updateTimeStampInUnitAll and read
	 * back by ifNeedSync, and asyUnitAll keeps the value 'true' across a refresh.
	 */
	private static final String DB_UNIT_CREATE = "CREATE TABLE [" + DB_UNIT
			+ "] ([_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
			+ "[par_id] VARCHAR(32), " + "[org_id] VARCHAR(32) NOT NULL, "
			+ "[org_code] VARCHAR(32) NOT NULL, "
			+ "[org_name] VARCHAR(64) NOT NULL, "
			+ "[org_type] VARCHAR(8) NOT NULL, " + "[time_stamp] VARCHAR(32))";
			
	/**
	 * par_dept_id points to the parent row's dept_id. dept_code works as a path, so a descendant's
	 * code starts with its ancestor's code; the queries below match subtrees with code||'%' and
	 * immediate children with three extra characters.
	 */
	private static final String DB_UNIT_DEPT_ORG_CREATE = "CREATE TABLE ["
			+ DB_UNIT_DEPT_ORG
			+ "] ([_id] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT,"
			+ "[dept_id] VARCHAR(32) NOT NULL, "
			+ "[par_dept_id] VARCHAR(32) NOT NULL,"
			+ "[dept_name] VARCHAR(64)," + "[dept_code] VARCHAR(32),"
			+ "[org_id] VARCHAR(32))";

	/**
	 * A user who belongs to several departments has one row per department, all with the same
	 * user_id. That is why many queries keep only one _id per user_id through a group by.
	 */
	private static final String DB_UNIT_DEPT_USER_CREATE = "CREATE TABLE ["
			+ DB_UNIT_DEPT_USER
			+ "]"
			+ "([_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
			+ "[user_id] VARCHAR(32) NOT NULL, "
			+ "[org_id] VARCHAR(32), "
			+ "[user_name] VARCHAR(32)  NOT NULL, "
			+ "[user_img] VARCHAR(256), "
			+ "[user_phone] VARCHAR(32) NOT NULL, "
			+ "[office_tel] VARCHAR(32), "
			+ "[home_tel] VARCHAR(32), "
			+ "[user_email] VARCHAR(32), "
			+ "[name_first_spell] VARCHAR(32), "
			+ "[name_all_spell] VARCHAR(32), "
			+ "[dept_name] VARCHAR(128), "
			+ "[dept_code] VARCHAR(512), "
			+ "[weibo] VARCHAR(64), "
			+ "[weixin] VARCHAR(64),"
			+ "[SHORT_NUM] VARCHAR(12),"
			+ "[other_num] VARCHAR(32))";
	private static final String DB_UNIT_GROUP_ORG_CREATE = "CREATE TABLE ["
			+ DB_UNIT_GROUP_ORG + "]" + "("
			+ "[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
			+ "[org_id] VARCHAR(32) NOT NULL, "
			+ "[group_id] VARCHAR(32) NOT NULL, "
			+ "[group_name] VARCHAR(32) NOT NULL," + "[group_type] VARCHAR(32) NOT NULL,"
			+ "[group_size] VARCHAR(32)" + ")";

	private static final String DB_UNIT_GROUP_USER_CREATE = "CREATE TABLE ["
			+ DB_UNIT_GROUP_USER + "]"
			+ "("
			+ "[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
			+ "[org_id] VARCHAR(32) NOT NULL, "
			+ "[user_id] VARCHAR(32) NOT NULL, "
			+ "[user_name] VARCHAR(32) NOT NULL,"
			+ "[user_phone] VARCHAR(32)NOT NULL,"
			+ "[office_tel] VARCHAR(32),"
			+ "[home_tel] VARCHAR(32), "
			+ "[email] VARCHAR(32), "
			+ "[name_first_spell] VARCHAR(32), "
			+ "[name_all_spell] VARCHAR(32), "
			+ "[group_name] VARCHAR(128), "
			+ "[group_id] VARCHAR(512), "
			+ "[weibo] VARCHAR(64),"
			+ "[weixin] VARCHAR(64), "
			+ "[SHORT_NUM] VARCHAR(12)" + ")";
	
	/**
	 * The key is text rather than an autoincrement. onCreate inserts only the row 'nam_asy', and
	 * both upDateAsyRecord and getAsyRecord address that row.
	 */
	private static final String DB_CONTACT_ASY_RECORD_CREATE = "CREATE TABLE ["
			+ DB_CONTACT_ASY_RECORD + "]"
			+ "("
			+ "[_id] VARCHAR(32) NOT NULL PRIMARY KEY, "
			+ "[org_id] VARCHAR(32), "
			+ "[user_name] VARCHAR(32),"
			+ "[asy_date] VARCHAR(32),"
			+ "[asy_version] VARCHAR(32),"
			+ "[is_success] VARCHAR(32)" + ")";
	
	// 个人通讯录的表（由旧的ContactDbHelper读写），与旧库结构相同
	private static final String DB_PERSONAL_GROUP_ORG_CREATE = "CREATE TABLE IF NOT EXISTS [personal_group_org] ("
			+ "[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [group_id] VARCHAR(32) NOT NULL, "
			+ "[group_name] VARCHAR(32) NOT NULL, [group_size] VARCHAR(32))";

	private static final String DB_PERSONAL_GROUP_USER_CREATE = "CREATE TABLE IF NOT EXISTS [personal_group_user] ("
			+ "[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [user_id] VARCHAR(32) NOT NULL, "
			+ "[user_name] VARCHAR(32) NOT NULL, [user_phone] VARCHAR(32) NOT NULL, [office_tel] VARCHAR(32), "
			+ "[home_tel] VARCHAR(32), [email] VARCHAR(32), [name_first_spell] VARCHAR(32), "
			+ "[name_all_spell] VARCHAR(32), [group_name] VARCHAR(128), [group_id] VARCHAR(512))";

	/**
	 * Inner (non-static) class, so it can only be created through an instance of the outer class,
	 * as open() does with this.new.
	 */
	private class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Creates the six unit tables first, then seeds the single sync row (the table must
			// exist before the insert), then creates the personal tables.
			db.execSQL(DB_UNIT_CREATE);
			db.execSQL(DB_UNIT_DEPT_ORG_CREATE);
			db.execSQL(DB_UNIT_DEPT_USER_CREATE);
			db.execSQL(DB_UNIT_GROUP_ORG_CREATE);
			db.execSQL(DB_UNIT_GROUP_USER_CREATE);
			db.execSQL(DB_CONTACT_ASY_RECORD_CREATE);
			// 同步记录只有一行，键为 'nam_asy'，空值表示尚未同步
			db.execSQL("insert into " + DB_CONTACT_ASY_RECORD + "(_id,user_name,asy_date,asy_version) values('nam_asy','','','')");
			db.execSQL(DB_PERSONAL_GROUP_ORG_CREATE);
			db.execSQL(DB_PERSONAL_GROUP_USER_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only the unit tables and the sync record are dropped. The personal_group_* tables
			// are kept, and because their CREATE statements use IF NOT EXISTS, the following
			// onCreate leaves their existing rows in place.
			db.execSQL("DROP TABLE IF EXISTS " + DB_UNIT);
			db.execSQL("DROP TABLE IF EXISTS " + DB_UNIT_DEPT_ORG);
			db.execSQL("DROP TABLE IF EXISTS " + DB_UNIT_DEPT_USER);
			db.execSQL("DROP TABLE IF EXISTS " + DB_UNIT_GROUP_ORG);
			db.execSQL("DROP TABLE IF EXISTS " + DB_UNIT_GROUP_USER);
			db.execSQL("DROP TABLE IF EXISTS " + DB_CONTACT_ASY_RECORD);
			onCreate(db);
		}
	}

	/**
	 * These are static: each open() on any instance overwrites them, and every instance then reads
	 * and writes the most recently opened database.
	 */
	public static SQLiteDatabase mDatabase;
	public static DBHelper mDbHelper;
	public static ContactDbHelperNew dbHelperNew;
	private Context mContext;

	public ContactDbHelperNew(Context context) {
		mContext = context;
	}
	
	/**
	 * Builds a new helper on each call. The first getWritableDatabase on a device creates the
	 * tables, or upgrades them when DB_VERSION has changed, before returning.
	 */
	public ContactDbHelperNew open() {
		mDbHelper = this.new DBHelper(mContext);
		mDatabase = mDbHelper.getWritableDatabase();
		return this;
	}
	
	/**
	 * Closes the connection but leaves the static reference set. After this, bIfDBOpen returns
	 * false, and queries on the closed handle fail until open() runs again.
	 */
	public void close() {
		if(mDatabase != null && mDatabase.isOpen())
			mDatabase.close();
	}
	
	public boolean bIfDBOpen(){
		if(mDatabase != null)
			return mDatabase.isOpen();
		
		return false;
	}

	/**
	 * A SQLException is only logged under the tag "NMA", so callers get no sign that the statement
	 * failed.
	 */
	public void operateData(String sql) {
		try {
			mDatabase.execSQL(sql);
		}catch(SQLException e){
			Log.e("NMA", e.getMessage());
		}
	}
	
	/**
	 * The value "-1" means no filter; any other value is compared to org_type as text. The caller
	 * owns the returned cursor and must close it.
	 */
	public Cursor getDataFromUnitAll(String type){
		String sql="select * from "+DB_UNIT;
		if(!type.equals("-1")){
			sql=sql+" where org_type='"+type+"'";
		}		
		Cursor cursor=mDatabase.rawQuery(sql, null);
		return cursor;
	}
	
	/**
	 * Builds a code from the unit types that are present. For example, with rows of both type 2
	 * and type 3 the result is "23"; with only type 3 it is "3"; with neither it is "".
	 */
	public String getUnitTypeFromUnitAll(){
		String res = "";
		Cursor cursor;
		String sql="select _id from "+DB_UNIT+" where org_type='2'";
		cursor=mDatabase.rawQuery(sql, null);
		if(cursor.getCount() > 0)
			res += "2";
		
		sql="select _id from "+DB_UNIT+" where org_type='3'";
		Cursor cursor2=mDatabase.rawQuery(sql, null);
		if(cursor2.getCount() > 0)
			res += "3";
		
		cursor.close();
		cursor2.close();
		
		return res;
	}

	public void updateTimeStampInUnitAll(String orgId, String stamp) {
		String sql = "update "+DB_UNIT+" set time_stamp='"+stamp+"' where org_id='"+orgId+"'";
		mDatabase.execSQL(sql);
	}

	/**
	 * orgType is an int, but it is written inside quotes because org_type is a VARCHAR column
	 * compared as text.
	 */
	public Cursor getUnitByOrgId(String orgId, int orgType){
		String sql = "select * from "+DB_UNIT+" where org_id='"+orgId+"' and org_type='"+orgType+"'";
		
		Cursor cursor = mDatabase.rawQuery(sql, null);
		return cursor;
	}
	
	/**
	 * Returns the time_stamp of the first matching unit, or "" when no unit has this org_id.
	 */
	public String ifNeedSync(String orgId){
		String res = "";
		Cursor cursor;
		String sql="select time_stamp from "+DB_UNIT+" where org_id=?";
		cursor=mDatabase.rawQuery(sql, new String[]{orgId});
		if(cursor.moveToNext()){
			res = cursor.getString(cursor.getColumnIndex("time_stamp"));
		}
		cursor.close();
		return res;
	}
	
	/**
	 * True only when the unit has at least one department row and at least one staff row. Any
	 * exception during the queries also gives false.
	 */
	public boolean bIfHasDeptAndPersonByOrgId(String orgId){
		boolean bIfSuccess = false;
		try{
			Cursor cursor, cursor1;
			String sql="select _id from "+DB_UNIT_DEPT_ORG+" where org_id=?";
			cursor=mDatabase.rawQuery(sql, new String[]{orgId});

			sql="select _id from "+DB_UNIT_DEPT_USER+" where org_id=?";
			cursor1=mDatabase.rawQuery(sql, new String[]{orgId});
			
			if(cursor.getCount() > 0 && cursor1.getCount() > 0)
				bIfSuccess = true;
			
			cursor.close();
			cursor1.close();
		}catch(Exception e){
			bIfSuccess = false;
		}
		
		return bIfSuccess;
	}
	
	/**
	 * 取第一次的列表
	 * @param orgId
	 * @param deptCode
	 * @return
	 */
	public List<Map<String, String>> getSonDeptsByParCode(String orgId, String deptCode){
		// Returns child departments (type 2) followed by the users placed directly in deptCode
		// (type 1). User rows reuse the department column names, so code holds user_img and size
		// holds user_phone.
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		String sql = "select d.dept_id as id, d.dept_name as name, d.dept_code as code, (select count(_id) from "+DB_UNIT_DEPT_USER+" where _id in " +
				"(select _id from "+DB_UNIT_DEPT_USER+" where org_id=? and dept_code like ? group by user_id)) as size," +
				"d.org_id as org_id, d.dept_code as dept_code, 2 as type, 'o' as other_num  from "+DB_UNIT_DEPT_ORG+" d where d.org_id=? and d.dept_code like ? union all select " +
						"du.user_id, du.user_name, du.user_img, du.user_phone, du.org_id, du.dept_code, 1 , du.other_num from "+DB_UNIT_DEPT_USER+" du where du.org_id=? and du.dept_code=? ";
		// The six values bind in placeholder order: subquery org and pattern, department org and
		// pattern, user org and exact code. A 32-character deptCode is treated as the root, so the
		// pattern "___" matches three-character top-level codes. Otherwise deptCode+"___" matches
		// codes exactly three characters longer: "001" gives "001___", which matches "001002" but
		// not "001" or "001002003".
		Cursor cursor = mDatabase.rawQuery(sql, new String[]{orgId, deptCode.length()==32?"___":deptCode+"___", orgId, deptCode.length()==32?"___":deptCode+"___",orgId, deptCode});
		while(cursor.moveToNext()){
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", cursor.getString(cursor.getColumnIndex("id")));
			map.put("name", cursor.getString(cursor.getColumnIndex("name")));
			map.put("code", cursor.getString(cursor.getColumnIndex("code")));
			map.put("size", cursor.getString(cursor.getColumnIndex("size")));
			map.put("org_id", cursor.getString(cursor.getColumnIndex("org_id")));
			map.put("dept_code", cursor.getString(cursor.getColumnIndex("dept_code")));
			map.put("type", cursor.getString(cursor.getColumnIndex("type")));
			map.put("other_num", cursor.getString(cursor.getColumnIndex("other_num")));
			list.add(map);
		}
		
		cursor.close();
		return list;
	}
	
	/**
	 * Builds one page of a department view. It starts with an optional list of sub-units (type 4),
	 * then adds a synthetic all-staff row (type 3), the child departments found by par_dept_id
	 * (type 2), and the users whose dept_code equals deptCode (type 1). Returns null if building
	 * or running the query throws.
	 */
	public Cursor queryDataByOrgId(String orgId, String deptCode,String parentDeptId,String deptName,int orgType) {
		Cursor cursor=null;
		try {
			// Sub-units are units of type '2' whose par_id is this org. The string ends in "union
			// all" so it can be placed directly in front of the main query.
			String sqlRelative="select _id, org_id as id, org_name as name, org_code as code, 'x' as size, org_id as org_id, " +
			"org_code as dept_code, 4 as type, '3' as other_num from "+DB_UNIT+" where par_id='"+orgId+"' and org_type='2' union all ";
			
			// The all-staff row has _id '0'. Its name is deptName followed by 所有人员, with quotes
			// doubled so the literal stays valid. Its code is deptCode (or orgId when deptCode is
			// blank, as judged by StringUtil) followed by 'a'; for example, blank deptCode and
			// orgId "X" give "Xa". Its size counts distinct users whose code starts with deptCode.
			String sql="select '0' as _id, '"+parentDeptId+"' as id, '"+String.valueOf(deptName).replace("'", "''")+"所有人员' as name," +
					" '"+(StringUtil.isNotBlank(deptCode) ? deptCode : orgId)+"a' as code," +
					" (select count(_id) from "
					+ DB_UNIT_DEPT_USER
					+ " where _id in (select _id from "
					+ DB_UNIT_DEPT_USER
					+ " where org_id='"
					+ orgId
					+ "' and "
					+ "dept_code like '"+deptCode+"%' group by user_id)) as size," +
					" '"+orgId+"' as org_id, '"+deptCode+"' as dept_code, 3 as type ," +
					" 'o' as other_num" +
					" union all "
					+"select "
					+ "_id, "
					+ "d.dept_id as id, "
					+ "d.dept_name as name, "
					+ "d.dept_code as code, "
					+ "(select count(duu._id) from "
					+ DB_UNIT_DEPT_USER
					+ " duu where duu.org_id='"
					+ orgId
					+ "' and duu.dept_code like d.dept_code||'%') as size, "
					+ "d.org_id, "
					+ "d.dept_code, "
					+ "2 as type ,"
					+" 'o' as other_num "
					+ "from "
					+ DB_UNIT_DEPT_ORG
					+ " d where d.org_id='"
					+ orgId
					+ "' and d.par_dept_id='"
					+ parentDeptId
					+ "' union all "
					+"select _id, du.user_id, du.user_name, du.user_img, du.user_phone, du.org_id, du.dept_code, 1 ," +
					" du.other_num  from "
					+ DB_UNIT_DEPT_USER + " du where du.org_id='" + orgId + "' and du.dept_code='" + deptCode + "'";
			
			// The sub-unit rows are added only for orgType 2; for any other type the query starts
			// with the all-staff row.
			cursor = mDatabase.rawQuery(((orgType == 2)?sqlRelative : "")+sql, null);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	
	/**
	 * 机构
	 * @param type
	 * @return
	 */
	public Cursor getOtherUnitData(String type){
		// For "2", it first asks for units of type 2 with an empty par_id. If there are none, it
		// asks instead for those whose par_id equals Cache.ORG_ID, closing the empty cursor first.
		// "3" returns all units of type 3, and any other value returns null. In both cases id
		// carries par_id, not org_id.
		Cursor cursor=null;
		try{
			String sql;
			if(type.equals("2")){
				sql = "select _id, par_id as id, org_name as name, org_code as code, 'x' as size, org_id as org_id, 4 as type, org_code as dept_code from "+DB_UNIT+" where org_type='2'";
				
				cursor=mDatabase.rawQuery(sql+" and par_id=''", null);
				
				if(cursor == null || cursor.getCount() <= 0) {
					if(cursor != null)
						cursor.close();
					cursor=mDatabase.rawQuery(sql+" and par_id='"+Cache.ORG_ID+"'", null);
				}
			}else if(type.equals("3")){
				sql = "select _id, par_id as id, org_name as name, org_code as code, 'x' as size, org_id as org_id, 5 as type, org_code as dept_code from "+DB_UNIT+" where org_type='3'";
				cursor=mDatabase.rawQuery(sql, null);
			}
		}catch(Exception e){
			cursor=null;
			e.printStackTrace();
		}
		return cursor;
	}
	
	public Cursor queryDeptPerson(String orgId,String parDeptCode){
		try {
			// The inner group by keeps one _id per user_id among rows under the prefix, so a user
			// who sits in several sub-departments appears once.
			String sql="select _id, user_id as id, user_name as name, user_img as code, user_phone as size, org_id, dept_code, 1 as type , other_num" +
					" from "+DB_UNIT_DEPT_USER+" where _id in " +
					"(select _id from "+DB_UNIT_DEPT_USER+" where org_id=? and dept_code like ? group by user_id)";
			Cursor cursor=mDatabase.rawQuery(sql, new String[]{orgId,parDeptCode+"%"});
			return cursor;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public Cursor queryPersonByKey(String orgId,String key){
		Cursor cursor = null;
		try {
			// The key is matched as a substring against the name, both spellings and the phone.
			// Each user appears once per org because of the grouped _id filter.
			String sql="select _id, " +
					"du.user_id as id, " +
					"du.user_name as name, " +
					"du.user_img as code, " +
					"du.user_phone as size, " +
					"du.org_id as org_id, " +
					"du.dept_code, " +
					"1 as type , " +
					"du.other_num " +
					"from "+DB_UNIT_DEPT_USER+" du " +
					"where du.org_id='"+orgId+"' and (du.user_name like ? or du.name_first_spell like ? or du.name_all_spell like ? or du.user_phone like ?) " +
					"and _id in " +
					"(select _id from "+DB_UNIT_DEPT_USER+" where org_id='"+orgId+"' group by user_id)";
			String likeKey = "%"+key+"%";
			cursor=mDatabase.rawQuery(sql, new String[]{likeKey, likeKey, likeKey, likeKey});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return cursor;
	}
		
	public Cursor queryPersonByUserId(String userId){
		try {
			// Returns every department row of the user, across all units, so the cursor can hold
			// more than one row.
			String sql="select du.* from "+DB_UNIT_DEPT_USER+" du where du.user_id=?";
			Cursor cursor = mDatabase.rawQuery(sql,new String[]{userId});
			return cursor;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public Cursor queryUserDataByOrgId(String orgId,String searchkey){
		Cursor cursor=null;
		try {
			// A non-empty key adds the four LIKE filters and needs five bound values. An empty key
			// uses only the org placeholder. Both branches sort by first-letter spelling.
			if(!searchkey.equals("")){
				String sql="select du.user_id as id, du.user_name as name, du.user_img as code, du.user_phone as size, " +
						"du.name_first_spell as sortkey, du.other_num  ,1 as type from "
					+ DB_UNIT_DEPT_USER + " du where du.org_id=? and _id in (select _id from "+DB_UNIT_DEPT_USER+" where org_id='"+orgId+"' group by user_id)" +
							" and ( du.user_name like ?  or du.name_first_spell like ? or du.name_all_spell  like ?  or du.user_phone  like ?)"
						+ " ORDER BY sortkey ASC";
				String likeKey = "%"+searchkey+"%";
				cursor=mDatabase.rawQuery(sql, new String[]{orgId, likeKey, likeKey, likeKey, likeKey});
			}else{
				String sql="select du.user_id as id, du.user_name as name, du.user_img as code, du.user_phone as size, " +
						"du.name_first_spell as sortkey, du.other_num  ,1 as type from "
					+ DB_UNIT_DEPT_USER + " du where du.org_id=? and _id in (select _id from "+DB_UNIT_DEPT_USER+" where org_id='"+orgId+"' group by user_id) "
						+ "ORDER BY sortkey ASC";
				cursor=mDatabase.rawQuery(sql, new String[]{orgId});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}
	
	public Cursor queryPersons(String orgId,String deptCode){
		try {
			// Returns every row under the code prefix without de-duplication, so a user in two
			// matching departments comes back twice.
			String sql="select du.user_id as id, du.user_name as name, du.user_phone as phone, du.other_num from "
					+ DB_UNIT_DEPT_USER + " du where du.org_id=? and du.[dept_code] like ?";
			Cursor cursor=mDatabase.rawQuery(sql, new String[]{orgId,deptCode+"%"});
			return cursor;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public Cursor getSelectedUserInfoByIds(String ids){
		Cursor cursor=null;
		try{
			// ids is inserted into the SQL as written, so it must already be a list of quoted
			// values such as 'a','b'. De-duplication here runs over the whole table, not one unit.
			String sql="select user_id, org_id, user_name, user_img, user_phone, dept_code ,other_num" +
					" from "+DB_UNIT_DEPT_USER+" du where du.user_id in ("+ids+") and _id in (select _id from "+DB_UNIT_DEPT_USER+" " +
							"group by user_id)";
			cursor=mDatabase.rawQuery(sql, null);
		}catch(Exception e){
			e.printStackTrace();
		}
		return cursor;
	}
	
	public void addUsersToCacheByDeptCode(String orgId, String deptCode){
		try{
			String sql="select du.user_id as id, du.user_name as name, du.user_phone as phone, du.dept_code as code, du.user_img as img, du.other_num from "
					+ DB_UNIT_DEPT_USER + " du where org_id=? and dept_code=?";
			// A deptCode whose length is 33 is looked up as the empty dept_code; any other code
			// must match exactly.
			Cursor cursor=mDatabase.rawQuery(sql, new String[]{orgId, deptCode.length()-1==32?"":deptCode});
			
			while(cursor.moveToNext()){
				String id = cursor.getString(cursor.getColumnIndex("id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String phone = cursor.getString(cursor.getColumnIndex("phone"));
				String code = cursor.getString(cursor.getColumnIndex("code"));
				cursor.getString(cursor.getColumnIndex("img"));
				// Cache.conPersonNewSel maps orgId to an insertion-ordered map of user id to
				// ContactNew. A new inner map is created the first time an org is seen. A repeated
				// user id replaces the earlier entry but keeps its original position.
				if(Cache.conPersonNewSel.get(orgId) != null){
					Cache.conPersonNewSel.get(orgId).put(id, new ContactNew(1, orgId, id, code, name, phone));
				}else{
					Map<String, ContactNew> map = new LinkedHashMap<String, ContactNew>();
					map.put(id, new ContactNew(1, orgId, id, code, name, phone));
					Cache.conPersonNewSel.put(orgId, (LinkedHashMap) map);
				}
			}
			
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null when the user has zero or one department row. Otherwise it returns the codes
	 * joined by commas, with the last comma removed: rows "001" and "002" give "001,002".
	 */
	public String getCodesByUserIds(String userId){
		String codes = null;
		String code = null;
		try{
			String sql ="select dept_code from "+DB_UNIT_DEPT_USER+" where user_id='"+userId+"'";

			Cursor cursor=mDatabase.rawQuery(sql, null);

			if(cursor.getCount()<=1){
				cursor.close();
			}else{
				codes = "";
				while(cursor.moveToNext()){
					code = cursor.getString(cursor.getColumnIndex("dept_code"));
					codes += code+",";
				}
				codes = codes.substring(0, codes.length()-1);
				cursor.close();
			}
		
		}catch(Exception e){
			e.printStackTrace();
			codes = null;
		}
		return codes;
	}
	
	public Cursor queryPersonsByDeptId(String orgId,String deptCode){
		try {
			String sql="select du.user_id as id, du.user_name as name, du.user_phone as phone, du.dept_code as code, du.user_img , du.other_num from "
					+ DB_UNIT_DEPT_USER + " du where du.org_id=? and du.dept_code like ?";
			// A 32-character deptCode is taken as the root and becomes the pattern "%", which
			// matches every user of the unit.
			Cursor cursor=mDatabase.rawQuery(sql, new String[]{orgId,(deptCode.length()==32?"":deptCode)+"%"});
			return cursor;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public Cursor queryData(String sql){
		try {
			// Any exception is swallowed and null is returned. Because of this, the catch blocks
			// in callers such as getUnitDeptTree never see a query error.
			Cursor cursor=mDatabase.rawQuery(sql, null);
			return cursor;
		} catch (Exception e) {
		}
		return null;
	}
	
	public Cursor getUnitDeptTree(String parId){
		try {
			String sql="select * from "+DB_UNIT_DEPT_ORG+" where par_dept_id='"+parId+"'";
			Cursor cursor=queryData(sql);
			return cursor;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public Cursor getUnitDeptStaff(String deptCode,String searchkey){
		try {
			// The always-true condition lets every filter be added with " and ". An empty deptCode
			// keeps the row with the highest _id (the latest inserted) per user. args stays null
			// when there is no key, because the SQL then has no placeholders.
			String sql="select * from "+DB_UNIT_DEPT_USER+" where 1=1 ";
			String[] args = null;
			if(!deptCode.equals("")){
				sql+=" and dept_code like '"+deptCode+"%'" ;
			}else{
				sql+="  and _id in (select max(_id)  from "+DB_UNIT_DEPT_USER+" group by user_id)";
			}
			if(!searchkey.equals("")){
				sql+=" and ( user_name like ? or name_first_spell like ? or name_all_spell  like ? or user_phone like ? )";
				String likeKey = "%"+searchkey+"%";
				args = new String[]{likeKey, likeKey, likeKey, likeKey};
			}
			sql+="  ORDER BY _id ASC";
			Cursor cursor=mDatabase.rawQuery(sql, args);
			return cursor;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public Cursor getUnitGroupTree(){
		try {
			String sql="select * from "+DB_UNIT_GROUP_ORG;
			Cursor cursor=queryData(sql);
			return cursor;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public Cursor getUnitGroupTree(String orgId){
		try {
			// This reads the department table filtered by org_id, not the group table.
			String sql="select * from "+DB_UNIT_DEPT_ORG+" where [org_id]='"+orgId+"'";
			Cursor cursor=queryData(sql);
			return cursor;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public Cursor getUnitGroupStaff(String groupId,String searchkey){
		try {
			// Same pattern as getUnitDeptStaff: an exact group_id match, or the latest row per
			// user when groupId is empty.
			String sql="select * from "+DB_UNIT_GROUP_USER+" where 1=1";
			String[] args = null;
			if(!groupId.equals("")){
				sql+=" and group_id='"+groupId+"'" ;
			}else{
				sql+="  and _id in (select max(_id)  from "+DB_UNIT_GROUP_USER+" group by user_id)";
			}
			if(!searchkey.equals("")){
				sql+=" and (user_name like ?  or name_first_spell like ? or name_all_spell  like ? or user_phone  like ?)";
				String likeKey = "%"+searchkey+"%";
				args = new String[]{likeKey, likeKey, likeKey, likeKey};
			}
			sql+=" ORDER BY _id ASC";
			Cursor cursor=mDatabase.rawQuery(sql, args);
			return cursor;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	// 旧的单位通信录页面（ConUnitActivity、ConUnitSelActivity）的查询：只取本单位，列的顺序与其适配器按下标读取的一致
	public Cursor getOwnUnitDeptTree(String parId){
		// d.* comes first so the column positions match the table layout, and dept_size is added
		// last. The count covers distinct users whose code starts with the department's code, so a
		// department's size includes its descendants.
		return mDatabase.rawQuery("select d.*, (select count(distinct user_id) from "+DB_UNIT_DEPT_USER+" u where u.org_id=d.org_id and u.dept_code like d.dept_code||'%') as dept_size from "
				+DB_UNIT_DEPT_ORG+" d where par_dept_id=? and org_id=?", new String[]{parId, Cache.ORG_ID});
	}

	public Cursor getOwnUnitDeptStaff(String deptCode,String searchkey){
		// The source query is bound to Cache.ORG_ID. Its ?||'%' condition turns the bound dept
		// code into a prefix match.
		return queryOwnUnitStaff("select _id, user_id, user_name, user_phone, office_tel, home_tel, user_email, name_first_spell, name_all_spell, dept_name, dept_code, weibo, weixin, SHORT_NUM from "
				+DB_UNIT_DEPT_USER+" where org_id=?", new String[]{Cache.ORG_ID}, "dept_code like ?||'%'", deptCode, searchkey);
	}

	public Cursor getOwnUnitGroupTree(){
		// The column order is fixed because readers use column indexes.
		return mDatabase.rawQuery("select _id, group_id, group_name, group_type, group_size from "+DB_UNIT_GROUP_ORG, null);
	}

	public Cursor getOwnUnitGroupStaff(String groupId,String searchkey){
		// The group source has no placeholders, so it passes an empty argument array.
		return queryOwnUnitStaff("select _id, user_id, user_name, user_phone, office_tel, home_tel, email, name_first_spell, name_all_spell, group_name, group_id, weibo, weixin, SHORT_NUM from "
				+DB_UNIT_GROUP_USER, new String[0], "group_id=?", groupId, searchkey);
	}

	// code为空时每人只取一行
	private Cursor queryOwnUnitStaff(String source, String[] sourceArgs, String codeWhere, String code, String searchkey){
		// The argument list must follow placeholder order. When code is empty, source appears
		// twice, so its arguments are added a second time. For example, department staff with code
		// "" and key "li" binds [ORG_ID, ORG_ID, %li%, %li%, %li%, %li%]; with code "001" and no
		// key it binds [ORG_ID, "001"].
		List<String> args = new ArrayList<String>(Arrays.asList(sourceArgs));
		String sql="select * from ("+source+") where ";
		if(!code.equals("")){
			sql+=codeWhere;
			args.add(code);
		}else{
			sql+="_id in (select max(_id) from ("+source+") group by user_id)";
			args.addAll(Arrays.asList(sourceArgs));
		}
		if(!searchkey.equals("")){
			sql+=" and (user_name like ? or name_first_spell like ? or name_all_spell like ? or user_phone like ?)";
			String likeKey = "%"+searchkey+"%";
			args.addAll(Arrays.asList(likeKey, likeKey, likeKey, likeKey));
		}
		return mDatabase.rawQuery(sql+" ORDER BY _id ASC", args.toArray(new String[args.size()]));
	}

	/**
	 * Takes the last matching row from the cursor. It returns an empty map when the phone is not
	 * found or the query fails.
	 */
	public Map<String,String> getUnitDeptStaff(String mobile){
		String sql="select user_name,dept_name from "
			+DB_UNIT_DEPT_USER+" where user_phone = ? ";
		Map<String,String> res = new HashMap<String,String>();
		try {
			Cursor cursor=mDatabase.rawQuery(sql, new String[]{String.valueOf(mobile)});
			if(cursor.moveToLast()){
		        res.put("user_name", cursor.getString(0));
		        res.put("dept_name", cursor.getString(1));
		    }
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	public void upDateAsyRecord(String userName,String asyVersion){
		try {
			// Overwrites the single 'nam_asy' row. asy_date holds the current epoch milliseconds
			// as text. Failures are absorbed by operateData.
			String sql="update "+DB_CONTACT_ASY_RECORD+" set user_name='"+userName+"' ," +
					"asy_date='"+System.currentTimeMillis()+"' , asy_version='"+asyVersion+"'" +
					" where _id='nam_asy'";
			operateData(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void delUnitTab(String org_id){
		// Removes one unit's departments and department staff; its unit_all row stays.
		mDatabase.execSQL("delete from " + DB_UNIT_DEPT_ORG + " where org_id='"+org_id+"'");
		mDatabase.execSQL("delete from " + DB_UNIT_DEPT_USER + " where org_id='"+org_id+"'");
	}
	
	public void delUnitTab(){
		// Empties the department and group tables but leaves unit_all and the sync record
		// untouched.
		mDatabase.execSQL("delete from " + DB_UNIT_DEPT_ORG);
		mDatabase.execSQL("delete from " + DB_UNIT_DEPT_USER);
		mDatabase.execSQL("delete from " + DB_UNIT_GROUP_ORG);
		mDatabase.execSQL("delete from " + DB_UNIT_GROUP_USER);
	}
	
	public Cursor getAsyRecord(){
		try {
			String sql = "select * from "+DB_CONTACT_ASY_RECORD+" where _id='nam_asy'";
			Cursor cursor = queryData(sql);
			return cursor;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public void asyUnitAll(List<Map<String, String>> unitAllTree){
		// Collects the orgs currently flagged 'true' before the delete, so the flag can be
		// reapplied to the fresh rows.
		String searchSql = "select distinct(org_id) from "+DB_UNIT+" where time_stamp='true'";
		Cursor cursor = mDatabase.rawQuery(searchSql, null);
		String res = "";
		if(cursor != null){
			while(cursor.moveToNext()){
				res += cursor.getString(cursor.getColumnIndex("org_id"))+",";
			}
			cursor.close();
		}
		
		mDatabase.beginTransaction();

		// If any insert throws, endTransaction runs without the success mark, which rolls back the
		// delete and keeps the old units.
		try {
		String del = "delete from "+DB_UNIT;
		mDatabase.execSQL(del);
		
		for(Map<String, String> m : unitAllTree){
			String insert = "insert into "+DB_UNIT+"(par_id, org_id, org_code, org_name, org_type, time_stamp) values(?,?,?,?,?,?)";

			// Missing fields are stored as the text "null" by String.valueOf. For example, if
			// units A and B are flagged and the new list holds A and C, then A gets 'true' and C
			// gets "".
			mDatabase.execSQL(insert, new Object[]{String.valueOf(m.get("PAR_ID")), String.valueOf(m.get("ORG_ID")),
					String.valueOf(m.get("ORG_CODE")), String.valueOf(m.get("ORG_NAME")), String.valueOf(m.get("TYPE")),
					(res.contains(m.get("ORG_ID").toString())?"true":"")});
		}
		
		mDatabase.setTransactionSuccessful();
		} finally {
		mDatabase.endTransaction();
		}
	}
	
	public void asyUnitDepTree(List<Map<String, String>>unitDepTree,String orgId){
		try {
			mDatabase.beginTransaction();

			// Replaces only this unit's departments; rows of other units stay.
			String del = "delete from " + DB_UNIT_DEPT_ORG + " where org_id=?";
			mDatabase.execSQL(del, new Object[]{String.valueOf(orgId)});
			for (Map<String, String> m : unitDepTree) {
				String insert = "insert into " + DB_UNIT_DEPT_ORG
						+ "(dept_id, par_dept_id,dept_name,dept_code,org_id) values(?,?,?,?,?)";

				mDatabase.execSQL(insert, new Object[]{String.valueOf(m.get("DEPT_ID")),
						String.valueOf(m.get("PAR_DEPT_ID")), String.valueOf(m.get("DEPT_NAME")),
						String.valueOf(m.get("DEPT_CODE")), String.valueOf(orgId)});
			}

			mDatabase.setTransactionSuccessful();
			mDatabase.endTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void asyUnitDepTree(List<Map<String, String>>unitDepTree){
		try {
			mDatabase.beginTransaction();

			String del = "delete from " + DB_UNIT_DEPT_ORG;
			mDatabase.execSQL(del);
			for (Map<String, String> m : unitDepTree) {
				String insert = "insert into " + DB_UNIT_DEPT_ORG
						+ "(dept_id, par_dept_id,dept_name,dept_code,org_id) values(?,?,?,?,'"+"ff8080813897eca20138999b1af100c0"+"')";

				mDatabase.execSQL(insert, new Object[]{String.valueOf(m.get("DEPT_ID")),
						String.valueOf(m.get("PAR_DEPT_ID")), String.valueOf(m.get("DEPT_NAME")),
						String.valueOf(m.get("DEPT_CODE"))});
			}

			mDatabase.setTransactionSuccessful();
			mDatabase.endTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void asyUnitDepStaff(List<Map<String, String>> unitDepStaff,String org_id){
		try {
			mDatabase.beginTransaction();
			
			String del = "delete from " + DB_UNIT_DEPT_USER;
			del += " where org_id = ?";
			// The old rows are deleted only when the new list is non-empty, so an empty list
			// leaves the unit's staff unchanged.
			if (unitDepStaff != null && unitDepStaff.size() > 0) {
				mDatabase.execSQL(del, new Object[]{String.valueOf(org_id)});
			}

			for (Map<String, String> m : unitDepStaff) {
				String insert = "insert into " + DB_UNIT_DEPT_USER
						+ "(user_id,org_id,user_name,user_img,user_phone,office_tel,home_tel,user_email,name_first_spell,name_all_spell,dept_name" +
								",dept_code,weibo,weixin,short_num,other_num) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				mDatabase.execSQL(insert, new Object[]{
						String.valueOf(m.get("USER_ID")),
						String.valueOf(org_id),
						String.valueOf(m.get("USER_NAME")),
						String.valueOf(m.get("USER_PHOTO")),
						String.valueOf(m.get("USER_PHONE")),
						String.valueOf(m.get("OFFICE_TEL")),
						String.valueOf(m.get("HOME_TEL")),
						String.valueOf(m.get("USER_EMAIL")),
						String.valueOf(m.get("NAME_FIRST_SPELL")),
						String.valueOf(m.get("NAME_ALL_SPELL")),
						String.valueOf(m.get("DEPT_NAME")),
						String.valueOf(m.get("DEPT_CODE")),
						(m.get("WEIBO")==null?"":m.get("WEIBO")),
						(m.get("WEIXIN")==null?"":m.get("WEIXIN")),
						(m.get("SHORT_NUM")==null?"":m.get("SHORT_NUM")),
						(m.get("OTHER_NUM")==null?"":m.get("OTHER_NUM"))});
			}

			mDatabase.setTransactionSuccessful();
			mDatabase.endTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
			mDatabase.endTransaction();
		}
	}
	
	public void asyUnitDepStaff(List<Map<String, String>> unitDepStaff){
		try {
			mDatabase.beginTransaction();
			
			String del = "delete from " + DB_UNIT_DEPT_USER;
			if (unitDepStaff != null && unitDepStaff.size() > 0) {
				mDatabase.execSQL(del);
			}

			for (Map<String, String> m : unitDepStaff) {
				String insert = "insert into " + DB_UNIT_DEPT_USER
						+ "(user_id,org_id,user_name,user_img,user_phone,office_tel,home_tel,user_email,name_first_spell,name_all_spell,dept_name" +
								",dept_code,weibo,weixin,short_num) values(?,'"+"ff8080813897eca20138999b1af100c0"+"',?,'',?,?,?,?,?,?,?,?,?,?,?)";
				mDatabase.execSQL(insert, new Object[]{
						String.valueOf(m.get("USER_ID")),
						String.valueOf(m.get("USER_NAME")),
						String.valueOf(m.get("USER_PHONE")),
						String.valueOf(m.get("OFFICE_TEL")),
						String.valueOf(m.get("HOME_TEL")),
						String.valueOf(m.get("USER_EMAIL")),
						String.valueOf(m.get("NAME_FIRST_SPELL")),
						String.valueOf(m.get("NAME_ALL_SPELL")),
						String.valueOf(m.get("DEPT_NAME")),
						String.valueOf(m.get("DEPT_CODE")),
						(m.get("WEIBO")==null?"":m.get("WEIBO")),
						(m.get("WEIXIN")==null?"":m.get("WEIXIN")),
						(m.get("SHORT_NUM")==null?"":m.get("SHORT_NUM"))});
			}

			mDatabase.setTransactionSuccessful();
			mDatabase.endTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
			mDatabase.endTransaction();
		}
	}
	
	public void asyUnitGroupTree(List<Map<String, String>>unitDepTree){
		try {
			mDatabase.beginTransaction();
			
			String del = "delete from " + DB_UNIT_GROUP_ORG;
			// The delete runs only when groups were received, so an empty list keeps the existing
			// groups. org_id is always stored as ''.
			if (unitDepTree != null && unitDepTree.size() > 0) {
				mDatabase.execSQL(del);
			}

			for (Map<String, String> m : unitDepTree) {
				String insert = "insert into  "
						+ DB_UNIT_GROUP_ORG
						+ "(org_id, group_id, group_name,group_type,group_size) values('',?,?,?,?)";
				mDatabase.execSQL(insert, new Object[]{String.valueOf(m.get("GROUP_ID")),
						String.valueOf(m.get("GROUP_NAME")), String.valueOf(m.get("GROUP_TYPE")),
						String.valueOf(m.get("GROUP_SIZE"))});
			}

			mDatabase.setTransactionSuccessful();
			mDatabase.endTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void asyUnitGroupStaff(List<Map<String, String>> unitDepStaff){
		try {
			mDatabase.beginTransaction();

			// Unlike the tree sync, this always deletes first, so an empty list leaves the group
			// member table empty.
			String del = "delete from " + DB_UNIT_GROUP_USER;
			mDatabase.execSQL(del);

			for (Map<String, String> m : unitDepStaff) {
				String insert = "insert into  "
						+ DB_UNIT_GROUP_USER
						+ "(org_id,user_id,user_name,user_phone,office_tel,home_tel," +
								"email,name_first_spell,name_all_spell,group_name,group_id,weibo,weixin,short_num) values('''',?,?,?,?,?,?,?,?,?,?,?,?,?)";
				mDatabase.execSQL(insert, new Object[]{
						String.valueOf(m.get("USER_ID")),
						String.valueOf(m.get("USER_NAME")),
						String.valueOf(m.get("USER_PHONE")),
						String.valueOf(m.get("OFFICE_TEL")),
						String.valueOf(m.get("HOME_TEL")),
						String.valueOf(m.get("EMAIL")),
						String.valueOf(m.get("NAME_FIRST_SPELL")),
						String.valueOf(m.get("NAME_ALL_SPELL")),
						String.valueOf(m.get("GROUP_NAME")),
						String.valueOf(m.get("GROUP_ID")),
						(m.get("WEIBO")==null?"":m.get("WEIBO")),
						(m.get("WEIXIN")==null?"":m.get("WEIXIN")),
						(m.get("SHORT_NUM")==null?"":m.get("SHORT_NUM"))});
			}
			
			mDatabase.setTransactionSuccessful();
			mDatabase.endTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
