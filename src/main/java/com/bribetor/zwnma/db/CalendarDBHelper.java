package com.bribetor.zwnma.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bribetor.zwnma.client.CalendarClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地日程库(calendar.db)：同步日程时整体替换(replaceAll)，日程的新增、修改、删除和按日期查询。
 */
public class CalendarDBHelper extends SQLiteOpenHelper {
	private final static String DB_NAME = "calendar.db";
	private final static int DB_VERSION = 1;
	//日程表
	private final static String DB_CALENDAR = "calendar";
	private final static String DB_CALENDAR_CREATE = "CREATE TABLE [calendar] ("
			+ "[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
			+ "[title] VARCHAR(256), [category_id] VARCHAR(32), [category_name] VARCHAR(64), [content] TEXT,"
			+ "[start_time] VARCHAR(32), [end_time] VARCHAR(32), [is_import] INTEGER, [remind_type] VARCHAR(8),"
			+ "[remind_time] INTEGER, [calendar_id] VARCHAR(32) )";

	public CalendarDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DB_CALENDAR_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + DB_CALENDAR);
		onCreate(db);
	}

	/**
	 * 新增日程
	 */
	public void insert(String title, String categoryId, String categoryName, String content, String startTime,
			String endTime, int isImport, String remindType, int remindTime, String calendarId) {
		String sql = "insert into calendar(title,category_id,category_name,content,start_time,end_time,is_import,remind_type,remind_time,calendar_id) values(?,?,?,?,?,?,?,?,?,?)";
		getWritableDatabase().execSQL(sql, new Object[] { title, categoryId, categoryName, content, startTime,
				endTime, isImport, remindType, remindTime, calendarId });
	}

	/**
	 * 修改日程
	 * @param id 本地表的id
	 */
	public void edit(int id, String title, String categoryId, String categoryName, String content, String startTime,
			String endTime, int isImport, String remindType, int remindTime, String calendarId) {
		String sql = "update calendar set title=?,category_id=?,category_name=?,content=?,start_time=?,end_time=?,is_import=?,remind_type=?,remind_time=?,calendar_id=? where _id=?";
		getWritableDatabase().execSQL(sql, new Object[] { title, categoryId, categoryName, content, startTime,
				endTime, isImport, remindType, remindTime, calendarId, id });
	}

	/**
	 * 用从服务器同步的日程(CALENDAR_ID、CONTENT、STARTTIME、ENDTIME、IMPORT、REMIND_STATUS、REMIND_TIME)替换本地日程
	 */
	public void replaceAll(List<Map> list) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("delete from calendar");
			for (Map m : list) {
				insert((String) m.get("CONTENT"), "", "", "", (String) m.get("STARTTIME"), (String) m.get("ENDTIME"),
						Integer.parseInt((String) m.get("IMPORT")), (String) m.get("REMIND_STATUS"),
						Integer.parseInt((String) m.get("REMIND_TIME")), (String) m.get("CALENDAR_ID"));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			close();
		}
	}

	/**
	 * 删除日程
	 * @param id 本地表的id
	 */
	public void delete(int id) {
		getWritableDatabase().execSQL("delete from calendar where _id=?", new Object[] { id });
	}

	/**
	 * 查询某天(yyyy-MM-dd)的日程，重复日程按重复类型计算是否落在这一天
	 * @return 每行含 ID(Integer)、CALENDAR_ID、ICON、TITLE、CONTENT、START_TIME
	 */
	public List<Map> queryByDate(String date) {
		List<Map> list = new ArrayList<Map>();
		String sql = "select _id,calendar_id,title,content,start_time,end_time,remind_type from calendar"
				+ " where substr(start_time,1,10)<=? and (substr(end_time,1,10)>=? or substr(start_time,1,10)=?) order by start_time";
		Cursor cursor = getReadableDatabase().rawQuery(sql, new String[] { date, date, date });
		try {
			while (cursor.moveToNext()) {
				Map m = new HashMap();
				m.put("ID", cursor.getInt(0));
				m.put("CALENDAR_ID", cursor.getString(1));
				m.put("TITLE", cursor.getString(2));
				m.put("CONTENT", cursor.getString(3));
				m.put("START_TIME", cursor.getString(4));
				// 重复规则的计算所需
				m.put("STARTTIME", cursor.getString(4));
				m.put("ENDTIME", cursor.getString(5));
				m.put("REMIND_STATUS", cursor.getString(6));
				list.add(m);
			}
		} finally {
			cursor.close();
		}
		// 按重复类型筛出当天的日程，并设置ICON
		return CalendarClient.calcScheduleByDate(date, list);
	}
}
