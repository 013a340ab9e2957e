/*
 * Keeps a local SQLite copy of a contact directory: unit departments with their staff, unit groups
 * with their members, personal groups with their members, and one sync-record row. onCreate builds
 * the seven tables and seeds the sync row with _id 'nam_asy'. onUpgrade drops all seven tables and
 * rebuilds them, so an upgrade discards every local row. The asy* methods replace a table's
 * contents inside a transaction, using lists of maps keyed by upper-case field names, and the get*
 * methods return Cursors built with bound parameters, with search terms matched as substrings.
 * Most errors are printed or logged and become a null result or no change rather than an
 * exception.
 */
package com.bribetor.zwnma.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactDbHelper extends SQLiteOpenHelper {
	private Context context;
	private static final String DATABASE_NAME = "nma.db";

	private static int DATABASE_VERSION = 1;

	/**
	 * The file name and schema version come from the caller's arguments, not from the fields
	 * above; a version higher than the stored one makes SQLiteOpenHelper call onUpgrade on the
	 * next open.
	 */
	public ContactDbHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public void openDB() {

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE [unit_dept_org] (");
		sb.append("[_id] INTEGER ");
		sb.append(" NOT NULL PRIMARY KEY AUTOINCREMENT,");
		sb.append("[dept_id] VARCHAR(32) NOT NULL, ");
		sb.append("[par_dept_id] VARCHAR(32) NOT NULL,");
		sb.append("[dept_name] VARCHAR(64),");
		sb.append("[dept_code] VARCHAR(32),");
		sb.append("[org_id] VARCHAR(32),");
		sb.append("[dept_size] VARCHAR(32))");
		String unit_dep_org = sb.toString();
		db.execSQL(unit_dep_org);

		sb = new StringBuffer();
		sb.append("CREATE TABLE [unit_dept_user] (");
		sb.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
		sb.append("[user_id] VARCHAR(32) NOT NULL, ");
		sb.append("[user_name] VARCHAR(32)  NOT NULL,");
		sb.append("[user_phone] VARCHAR(32) NOT NULL,");
		sb.append("[office_tel] VARCHAR(32),");
		sb.append("[home_tel] VARCHAR(32),");
		sb.append("[user_email] VARCHAR(32),");
		sb.append("[name_first_spell] VARCHAR(32),");
		sb.append("[name_all_spell] VARCHAR(32),");
		sb.append("[dept_name] VARCHAR(128),");
		// getUnitDeptStaff matches this column by prefix with LIKE 'code%', so querying one code
		// also returns staff whose codes start with it.
		sb.append("[dept_code] VARCHAR(512),");
		sb.append("[weibo] VARCHAR(64),");
		sb.append("[weixin] VARCHAR(64),");
		sb.append("[SHORT_NUM] VARCHAR(12))");
		String unit_dept_user = sb.toString();
		db.execSQL(unit_dept_user);

		sb = new StringBuffer();
		sb.append("CREATE TABLE [unit_group_org] (");
		sb.append("[_id] INTEGER ");
		sb.append("NOT NULL PRIMARY KEY AUTOINCREMENT,");
		sb.append("[group_id] VARCHAR(32) NOT NULL, ");
		sb.append("[group_name] VARCHAR(32) NOT NULL,");
		sb.append("[group_type] VARCHAR(32) NOT NULL,");
		sb.append("[group_size] VARCHAR(32))");
		String unit_group_org = sb.toString();
		db.execSQL(unit_group_org);

		sb = new StringBuffer();
		sb.append("CREATE TABLE [unit_group_user](");
		sb.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
		sb.append("[user_id] VARCHAR(32) NOT NULL, ");
		sb.append("[user_name] VARCHAR(32) NOT NULL,");
		sb.append("[user_phone] VARCHAR(32)NOT NULL,");
		sb.append("[office_tel] VARCHAR(32),");
		sb.append("[home_tel] VARCHAR(32), ");
		sb.append("[email] VARCHAR(32), ");
		sb.append("    [name_first_spell] VARCHAR(32),");
		sb.append("[name_all_spell] VARCHAR(32),");
		sb.append("[group_name] VARCHAR(128),");
		sb.append("[group_id] VARCHAR(512),");
		sb.append("[weibo] VARCHAR(64),");
		sb.append("[weixin] VARCHAR(64),");
		sb.append("[SHORT_NUM] VARCHAR(12))");
		String unit_group_user = sb.toString();
		db.execSQL(unit_group_user);

		sb = new StringBuffer();
		sb.append("CREATE TABLE [personal_group_org] (");
		sb.append("[_id] INTEGER ");
		sb.append("NOT NULL PRIMARY KEY AUTOINCREMENT,");
		sb.append("[group_id] VARCHAR(32) NOT NULL, ");
		sb.append("[group_name] VARCHAR(32) NOT NULL,");
		sb.append("[group_size] VARCHAR(32))");
		String personal_group_org = sb.toString();
		db.execSQL(personal_group_org);

		sb = new StringBuffer();
		sb.append("CREATE TABLE [personal_group_user] (");
		sb.append("[_id] INTEGER ");
		sb.append("NOT NULL PRIMARY KEY AUTOINCREMENT,");
		sb.append("[user_id] VARCHAR(32) NOT NULL, ");
		sb.append("[user_name] VARCHAR(32) NOT NULL,");
		sb.append("[user_phone] VARCHAR(32)NOT NULL,");
		sb.append("[office_tel] VARCHAR(32),");
		sb.append("[home_tel] VARCHAR(32),");
		sb.append("[email] VARCHAR(32),");
		sb.append("[name_first_spell] VARCHAR(32),");
		sb.append("[name_all_spell] VARCHAR(32),");
		sb.append("[group_name] VARCHAR(128),");
		sb.append("[group_id] VARCHAR(512))");
		String personal_group_user = sb.toString();
		db.execSQL(personal_group_user);

		sb = new StringBuffer();
		// Unlike the other tables, the key here is text with no autoincrement, because the code
		// reads and writes a single row with the fixed key 'nam_asy'.
		sb.append("CREATE TABLE [contact_asy_recond] (");
		sb.append("[_id] VARCHAR(32) ");
		sb.append("NOT NULL PRIMARY KEY, ");
		sb.append("[user_name] VARCHAR(32),");
		sb.append("[asy_date] VARCHAR(32),");
		sb.append("[asy_version] VARCHAR(32),");
		sb.append("[is_success] VARCHAR(32))");
		String contact_asy_recond = sb.toString();
		db.execSQL(contact_asy_recond);
		sb = new StringBuffer();
		// The seed row must exist because upDateAsyRecord only runs an UPDATE; without this row
		// the update would change nothing and getAsyRecord would return an empty cursor.
		// is_success is left NULL here.
		sb
				.append("insert into [contact_asy_recond](_id,user_name,asy_date,asy_version) values('nam_asy', '','','')");
		String add_asy_recond = sb.toString();
		db.execSQL(add_asy_recond);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String unit_dep_org = "drop table if exists [unit_dept_org]";
		String unit_dept_user = "drop table if exists [unit_dept_user]";
		String unit_group_org = "drop table if exists [unit_group_org]";
		String unit_group_user = "drop table if exists [unit_group_user]";
		String personal_group_org = "drop table if exists [personal_group_org]";
		String personal_group_user = "drop table if exists [personal_group_user]";
		String contact_asy_recond = "drop table if exists [contact_asy_recond]";

		db.execSQL(unit_dep_org);
		db.execSQL(unit_dept_user);
		db.execSQL(unit_group_org);
		db.execSQL(unit_group_user);
		db.execSQL(personal_group_org);
		db.execSQL(personal_group_user);
		db.execSQL(contact_asy_recond);
		onCreate(db);
	}

	/**
	 * Runs unparameterised SQL on the writable database; a SQLException is logged under the tag
	 * NMA and swallowed, so the caller cannot tell that the statement failed.
	 */
	public void operateData(String sql) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			db.execSQL(sql);
		} catch (SQLException mye) {
			Log.e("NMA", mye.getMessage());
		}
	}

	// Executes a statement with bound arguments; errors are only logged.
	private void operateData(String sql, Object[] args) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			db.execSQL(sql, args);
		} catch (SQLException mye) {
			Log.e("NMA", mye.getMessage());
		}
	}

	/**
	 * Returns null if the query throws, so callers must null-check; whoever receives the Cursor
	 * must close it.
	 */
	public Cursor queryData(String sql) {
		Cursor res = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			res = db.rawQuery(sql, null);
		} catch (Exception e) {
		}

		return res;
	}

	// Runs a query with bound arguments; returns null on failure.
	private Cursor queryData(String sql, String[] args) {
		Cursor res = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			res = db.rawQuery(sql, args);
		} catch (Exception e) {
		}

		return res;
	}

	/**
	 * Returns the direct children of parId. String.valueOf turns a null parId into the text
	 * "null", which is then bound as the parameter.
	 */
	public Cursor getUnitDeptTree(String parId) {
		Cursor cursor = null;
		try {
			String sql = "select * from [unit_dept_org] where par_dept_id=?";
			cursor = this.queryData(sql, new String[] { String.valueOf(parId) });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;

	}

	/**
	 * Builds the WHERE clause step by step, and "1=1" lets each optional clause start with "and".
	 * The args list is filled in the same order as the placeholders. Example: deptCode "01" and
	 * searchkey "li" give "... and dept_code like ? and ( user_name like ? or ... ) ORDER BY _id
	 * ASC" with the args ["01%", "%li%", "%li%", "%li%", "%li%"]. A null argument throws at
	 * equals, and the catch block then returns null.
	 */
	public Cursor getUnitDeptStaff(String deptCode, String searchkey) {
		try {
			List<String> args = new ArrayList<String>();
			String sql = "select * from [unit_dept_user] where 1=1 ";
			if (!deptCode.equals("")) {
				sql += " and dept_code like ?";
				args.add(deptCode + "%");
			} else {
				// With no department filter, a user stored under several departments appears once,
				// using the row with the highest _id, which is the one inserted last.
				sql += "  and _id in (select max(_id)  from unit_dept_user group by user_id)";
			}
			if (!searchkey.equals("")) {
				sql += " and ( user_name like ? "
						+ "or name_first_spell like ?" +
								" or name_all_spell  like ?"
						+ " or user_phone like ? )";
				String like = "%" + searchkey + "%";
				args.add(like);
				args.add(like);
				args.add(like);
				args.add(like);
			}

			sql += "  ORDER BY _id ASC";
			return this.queryData(sql, args.toArray(new String[args.size()]));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public Cursor getUnitGroupTree() {
		Cursor cursor = null;
		try {
			String sql = "select * from [unit_group_org]";
			cursor = this.queryData(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;

	}

	/**
	 * Uses the same building pattern as getUnitDeptStaff, but group_id must match exactly instead
	 * of by prefix. An empty groupId keeps one row per user_id.
	 */
	public Cursor getUnitGroupStaff(String groupId, String searchkey) {

		try {
			List<String> args = new ArrayList<String>();
			String sql = "select * from [unit_group_user] where 1=1";

			if (!groupId.equals("")) {
				sql += " and group_id=?";
				args.add(groupId);
			} else {
				sql += "  and _id in (select max(_id)  from unit_group_user group by user_id)";
			}

			if (!searchkey.equals("")) {
				sql += " and (user_name like ? "
						+ " or name_first_spell like ?" +
								" or name_all_spell  like ? " +
								"or user_phone  like ?)";
				String like = "%" + searchkey + "%";
				args.add(like);
				args.add(like);
				args.add(like);
				args.add(like);
			}

			sql += " ORDER BY _id ASC";

			return this.queryData(sql, args.toArray(new String[args.size()]));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns every personal group with no filter or ordering; the result is null if the query
	 * fails.
	 */
	public Cursor getPersonalTree() {
		Cursor cursor = null;
		try {
			String sql = "select * from [personal_group_org] ";
			cursor = this.queryData(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cursor;

	}

	/**
	 * Uses the same pattern as the other staff queries. The search clause is split across two
	 * appends: the first opens the parenthesis and the second closes it, so both must stay
	 * together.
	 */
	public Cursor getPersonalStaff(String groupId, String searchkey) {
		try {
			List<String> args = new ArrayList<String>();
			String sql = "select * from [personal_group_user] where 1=1 ";

			if (!groupId.equals("")) {
				sql += " and  group_id=?";
				args.add(groupId);
			} else {

				sql += " and  _id in (select max(_id)  from personal_group_user group by user_id) ";
			}

			if (!searchkey.equals("")) {
				sql += " and ( user_name like ? "
						+ " or name_first_spell like ?" +
								" or name_all_spell  like ?";
				sql +="  or user_phone  like ?)";
				String like = "%" + searchkey + "%";
				args.add(like);
				args.add(like);
				args.add(like);
				args.add(like);
			}
			sql += "  ORDER BY _id ASC";

			return this.queryData(sql, args.toArray(new String[args.size()]));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The cursor holds at most one row because _id is the primary key; it holds none if the seed
	 * row is missing.
	 */
	public Cursor getAsyRecord() {
		Cursor cursor = null;
		try {
			String sql = "select * from [contact_asy_recond] where _id='nam_asy'";
			cursor = this.queryData(sql);
		} catch (Exception e) {

			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * asy_date is stored as text holding milliseconds since the epoch. A null userName or
	 * asyVersion is stored as the text "null" by String.valueOf. is_success is not touched.
	 */
	public void upDateAsyRecord(String userName, String asyVersion) {
		try {
			String sql = "update [contact_asy_recond] set user_name=? ,asy_date=? , asy_version=? where _id='nam_asy'";
			this.operateData(sql, new Object[] { String.valueOf(userName),
					String.valueOf(System.currentTimeMillis()),
					String.valueOf(asyVersion) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This overload looks a person up by phone number. When several rows share the number,
	 * moveToLast takes the last row in the cursor. The result is an empty map when nothing matches
	 * or the query throws.
	 */
	public Map getUnitDeptStaff(String mobile) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = null;
		String sql = "select user_name,dept_name from [unit_dept_user] where user_phone = ? ";
		Map res = new HashMap();
		try {
			cursor = db.rawQuery(sql, new String[] { String.valueOf(mobile) });
			if (cursor.moveToLast()) {
				res.put("user_name", cursor.getString(0));
				res.put("dept_name", cursor.getString(1));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return res;
	}

	/**
	 * Clears only the four unit tables; the personal tables and the sync record are kept. Each
	 * delete runs as its own statement.
	 */
	public void delUnitTab() {
		SQLiteDatabase db = this.getReadableDatabase();
		String unit_dep_org = " delete from [unit_dept_org]";
		String unit_dept_user = "delete from   [unit_dept_user]";
		String unit_group_org = "delete from   [unit_group_org]";
		String unit_group_user = "delete from  [unit_group_user]";

		db.execSQL(unit_dep_org);
		db.execSQL(unit_dept_user);
		db.execSQL(unit_group_org);
		db.execSQL(unit_group_user);
	}

	public void delPersonTab() {
		SQLiteDatabase db = this.getReadableDatabase();
		String personal_group_org = "delete from  [personal_group_org]";
		String personal_group_user = "delete from [personal_group_user]";
		db.execSQL(personal_group_org);
		db.execSQL(personal_group_user);
	}

	/**
	 * Each id removes all of that user's rows across every personal group. The deletes share one
	 * transaction and are committed together at endTransaction; an empty set commits no change.
	 */
	public void delPersonUser(Set<String> userIds) {
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			db.beginTransaction();
			for (String userId : userIds) {
				String hql = "delete from personal_group_user where user_id=?";
				db.execSQL(hql, new Object[] { String.valueOf(userId) });
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces a contact by deleting every row with its ADDRESS_ID and then inserting one row. A
	 * contact that was in several personal groups therefore ends up only in GROUP_ID. Missing keys
	 * are stored as the text "null", and group_name is set to ''.
	 */
	public void editPersonUser(Map m) {

		try {
			SQLiteDatabase db = this.getReadableDatabase();
			db.beginTransaction();
			String delete = "delete from [personal_group_user] where user_id=?";
			db.execSQL(delete, new Object[] { String.valueOf(m.get("ADDRESS_ID")) });
			String insert = "insert into [personal_group_user](user_id,user_name,user_phone,office_tel,home_tel,email,name_first_spell,name_all_spell,group_name,group_id) values(?,?,?,?,?,?,?,?,'',?)";
			db.execSQL(insert, new Object[] {
					String.valueOf(m.get("ADDRESS_ID")),
					String.valueOf(m.get("USER_NAME")),
					String.valueOf(m.get("MOBILE")),
					String.valueOf(m.get("OFFICE_TEL")),
					String.valueOf(m.get("HOME_TEL")),
					String.valueOf(m.get("EMAIL")),
					String.valueOf(m.get("NAME_FIRST_SPELL")),
					String.valueOf(m.get("NAME_ALL_SPELL")),
					String.valueOf(m.get("GROUP_ID")) });
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The delete runs even for an empty list, so an empty list leaves the table empty. org_id is
	 * filled with ''.
	 */
	public void asyUnitDepTree(List<Map<String, String>> unitDepTree) {
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			db.beginTransaction();
			String del = "delete from unit_dept_org";
			db.execSQL(del);
			for (Map m : unitDepTree) {
				String insert = "insert into [unit_dept_org](dept_id, par_dept_id,dept_name,dept_code,org_id,dept_size) values(?,?,?,?,'',?)";
				db.execSQL(insert, new Object[] {
						String.valueOf(m.get("DEPT_ID")),
						String.valueOf(m.get("PAR_DEPT_ID")),
						String.valueOf(m.get("DEPT_NAME")),
						String.valueOf(m.get("DEPT_CODE")),
						String.valueOf(m.get("DEPT_SIZE")) });

			}
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The delete runs only when the list has entries, so an empty list keeps the staff already
	 * stored.
	 */
	public void asyUnitDepStaff(List<Map<String, String>> unitDepStaff) {
		SQLiteDatabase db = this.getReadableDatabase();
		try {
			db.beginTransaction();
			String del = "delete from unit_dept_user";
			if (unitDepStaff != null && unitDepStaff.size() > 0) {
				db.execSQL(del);
			}
			for (Map m : unitDepStaff) {
				// short_num matches the SHORT_NUM column because SQLite column names are
				// case-insensitive.
				String insert = "insert into [unit_dept_user](user_id,user_name,user_phone,office_tel,home_tel,user_email,name_first_spell,name_all_spell,dept_name,dept_code,weibo,weixin,short_num) values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
				db.execSQL(insert, new Object[] {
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
						(m.get("WEIBO") == null ? "" : m.get("WEIBO")),
						(m.get("WEIXIN") == null ? "" : m.get("WEIXIN")),
						(m.get("SHORT_NUM") == null ? ""
								: m.get("SHORT_NUM")) });

			}
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
			// Ending the transaction without setTransactionSuccessful rolls it back, so the
			// previous staff rows remain after a failed insert.
			db.endTransaction();
		}
	}

	public void asyUnitGroupTree(List<Map<String, String>> unitDepTree) {
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			db.beginTransaction();
			String del = "delete from unit_group_org";
			// As in asyUnitDepStaff, an empty list skips the delete and keeps the existing groups.
			if (unitDepTree != null && unitDepTree.size() > 0) {
				db.execSQL(del);
			}
			for (Map m : unitDepTree) {
				String insert = "insert into [unit_group_org](group_id, group_name,group_type,group_size) values(?,?,?,?)";
				db.execSQL(insert, new Object[] {
						String.valueOf(m.get("GROUP_ID")),
						String.valueOf(m.get("GROUP_NAME")),
						String.valueOf(m.get("GROUP_TYPE")),
						String.valueOf(m.get("GROUP_SIZE")) });

			}
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void asyUnitGroupStaff(List<Map<String, String>> unitDepStaff) {
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			db.beginTransaction();
			String del = "delete from unit_group_user";
			// Here the delete runs even for an empty list, so an empty list clears all unit group
			// members.
			db.execSQL(del);
			for (Map m : unitDepStaff) {
				String insert = "insert into [unit_group_user](user_id,user_name,user_phone,office_tel,home_tel,email,name_first_spell,name_all_spell,group_name,group_id,weibo,weixin,short_num) values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
				db.execSQL(insert, new Object[] {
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
						(m.get("WEIBO") == null ? "" : m.get("WEIBO")),
						(m.get("WEIXIN") == null ? "" : m.get("WEIXIN")),
						(m.get("SHORT_NUM") == null ? ""
								: m.get("SHORT_NUM")) });

			}
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void asyPersonTree(List<Map<String, String>> personTree) {
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			db.beginTransaction();
			String del = "delete from personal_group_org";
			// The delete runs even for an empty list, so an empty list clears every personal
			// group.
			db.execSQL(del);
			for (Map m : personTree) {
				String insert = "insert into [personal_group_org](group_id,group_name,group_size) values(?,?,?)";
				db.execSQL(insert, new Object[] {
						String.valueOf(m.get("GROUP_ID")),
						String.valueOf(m.get("GROUP_NAME")),
						String.valueOf(m.get("GROUP_SIZE")) });

			}
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void asyPersonStaff(List<Map<String, String>> personStaff) {
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			db.beginTransaction();
			String del = "delete from personal_group_user";
			db.execSQL(del);
			for (Map m : personStaff) {
				// ADDRESS_ID maps to user_id and MOBILE to user_phone, the same mapping
				// editPersonUser uses, so the ids line up with later calls to delPersonUser and
				// editPersonUser.
				String insert = "insert into [personal_group_user](user_id,user_name,user_phone,office_tel,home_tel,email,name_first_spell,name_all_spell,group_name,group_id) values(?,?,?,?,?,?,?,?,'',?)";
				db.execSQL(insert, new Object[] {
						String.valueOf(m.get("ADDRESS_ID")),
						String.valueOf(m.get("USER_NAME")),
						String.valueOf(m.get("MOBILE")),
						String.valueOf(m.get("OFFICE_TEL")),
						String.valueOf(m.get("HOME_TEL")),
						String.valueOf(m.get("EMAIL")),
						String.valueOf(m.get("NAME_FIRST_SPELL")),
						String.valueOf(m.get("NAME_ALL_SPELL")),
						String.valueOf(m.get("GROUP_ID")) });

			}

			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
