package com.bribetor.zwnma.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登录账号记录库（logininfo.db）：保存登录过的账号、密码、是否记住密码、是否自动登录及最近登录时间，
 * 供登录界面的账号下拉列表使用
 */
public class LoginInfoDBHelper extends SQLiteOpenHelper {
	private final static String TABLE_NAME = "login_info";
	private final static String TABLE_CREATE = "CREATE TABLE [login_info] ("
			+ "[user_name] VARCHAR(64) NOT NULL PRIMARY KEY, [user_pwd] VARCHAR(64), [save_pwd] VARCHAR(1),"
			+ " [auto_login] VARCHAR(1), [login_time] VARCHAR(19) )";

	public LoginInfoDBHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	/**
	 * 保存账号记录：账号已存在时更新，否则新增
	 * @param userName 账号
	 * @param pwd 密码（不记住密码时为空）
	 * @param savePwd 是否记住密码 "1"/"0"
	 * @param autoLogin 是否自动登录 "1"/"0"
	 * @param time 登录时间 yyyy-MM-dd HH:mm:ss
	 */
	public void insertOrUpdate(String userName, String pwd, String savePwd, String autoLogin, String time) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("user_pwd", pwd);
		values.put("save_pwd", savePwd);
		values.put("auto_login", autoLogin);
		values.put("login_time", time);
		if (db.update(TABLE_NAME, values, "user_name=?", new String[] { userName }) == 0) {
			values.put("user_name", userName);
			db.insert(TABLE_NAME, null, values);
		}
	}

	/**
	 * @return 账号记录是否已存在
	 */
	public boolean ifRecordExist(String userName) {
		Cursor cursor = getReadableDatabase().rawQuery("select user_name from login_info where user_name=?",
				new String[] { userName });
		boolean exist = cursor.getCount() > 0;
		cursor.close();
		return exist;
	}

	/**
	 * 获取全部账号记录，最近登录的在前
	 * @return 每条记录的键：user_name、user_pwd、save_pwd、auto_login
	 */
	public List<Map<String, String>> queryAllUserName() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Cursor cursor = getReadableDatabase().rawQuery(
				"select user_name, user_pwd, save_pwd, auto_login from login_info order by login_time desc", null);
		while (cursor.moveToNext()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("user_name", cursor.getString(0));
			map.put("user_pwd", cursor.getString(1));
			map.put("save_pwd", cursor.getString(2));
			map.put("auto_login", cursor.getString(3));
			list.add(map);
		}
		cursor.close();
		return list;
	}

	/**
	 * 删除账号记录
	 * @return 删除的记录数，出错时返回-1
	 */
	public long delete(String userName) {
		try {
			return getWritableDatabase().delete(TABLE_NAME, "user_name=?", new String[] { userName });
		} catch (SQLException e) {
			Log.e("NMA", "删除账号记录出错:" + e.getMessage());
			return -1;
		}
	}
}
