package com.bribetor.zwnma.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 桌面组件数据库（appwidget.db）：保存桌面组件显示的当天待办（邮件、公告、收发文、会议），
 * 由AppWidgetService写入，WidgetProvider按日期每页4条读取
 */
public class AppwidgetDbHelper extends SQLiteOpenHelper {
	private final static String TABLE_NAME = "appwidget";
	private final static String TABLE_CREATE = "CREATE TABLE [appwidget] ("
			+ "[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
			+ "[id] VARCHAR(64), [model] VARCHAR(32), [title] VARCHAR(256), [send] VARCHAR(64),"
			+ " [time] VARCHAR(32), [date] VARCHAR(10), [extfield] VARCHAR(64), [unread] VARCHAR(1) )";
	private final static int DB_VERSION = 1;
	private final static String PAGE_SIZE = "4";	// 每页条数

	public AppwidgetDbHelper(Context context, String name, CursorFactory factory) {
		super(context, name, factory, DB_VERSION);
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
	 * 清空全部数据
	 */
	public void delete() {
		getWritableDatabase().delete(TABLE_NAME, null, null);
	}

	/**
	 * 插入一条待办
	 * @param id 业务主键
	 * @param type 模块类型（mail、eBulletin、docIn、docOut、meeting）
	 * @param title 标题
	 * @param issuer 发送人
	 * @param time 时间
	 * @param date 取数日期 yyyy/MM/dd
	 * @param taskId 任务ID（公文用）
	 * @param unreadFlag 未读标识
	 */
	public void insert(String id, String type, String title, String issuer, String time, String date,
			String taskId, String unreadFlag) {
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("model", type);
		values.put("title", title);
		values.put("send", issuer);
		values.put("time", time);
		values.put("date", date);
		values.put("extfield", taskId);
		values.put("unread", unreadFlag);
		getWritableDatabase().insert(TABLE_NAME, null, values);
	}

	/**
	 * @return 指定日期的待办条数
	 */
	public long getCount(String date) {
		Cursor cursor = getReadableDatabase().rawQuery("select count(*) from appwidget where date=?",
				new String[] { date });
		long count = 0;
		if (cursor.moveToFirst()) {
			count = cursor.getLong(0);
		}
		cursor.close();
		return count;
	}

	/**
	 * 分页获取指定日期的待办，每页4条
	 * @param offset 起始行（从0开始）
	 * @param date 日期 yyyy/MM/dd
	 * @return 每条的键：id、model、title、send、time、extfield
	 */
	public List<Map<String, String>> getData(String offset, String date) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Cursor cursor = getReadableDatabase().rawQuery(
				"select id, model, title, send, time, extfield from appwidget where date=? order by _id limit ? offset ?",
				new String[] { date, PAGE_SIZE, offset });
		while (cursor.moveToNext()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", cursor.getString(0));
			map.put("model", cursor.getString(1));
			map.put("title", cursor.getString(2));
			map.put("send", cursor.getString(3));
			map.put("time", cursor.getString(4));
			map.put("extfield", cursor.getString(5));
			list.add(map);
		}
		cursor.close();
		return list;
	}
}
