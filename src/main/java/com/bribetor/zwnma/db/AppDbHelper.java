/*
 * Stores a local copy of an app list in the SQLite database "app.db" and runs SQL against it.
 * Callers must call open() first, which creates the helper and a writable database kept in
 * mDatabase; every query and update method then uses that one connection until close(). The nested
 * helper creates both tables on first use and drops them when the version rises.
 */
package com.bribetor.zwnma.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.List;
import java.util.Map;

public class AppDbHelper {
	//app表
	private final static String DB_APP = "app_all";
	private final static String DB_APP_CREATE = "CREATE TABLE [app_all] ("
			+ "[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
			+  "[app_id] VARCHAR(32), [app_name] VARCHAR(32) , [app_pic] VARCHAR(128) , [app_mode] VARCHAR(32), [app_url] VARCHAR(256) , [app_package_name] VARCHAR(100), [app_download_url] VARCHAR(256) , [app_appdescription] VARCHAR(100) , [app_size] VARCHAR(32) )";
	
	//app下载记录表
	private final static String DB_APP_DOWNLOAD = "app_download";
	private final static String DB_APP_DOWNLOAD_CREATE = "CREATE TABLE [app_download] ("
			+ "[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
			+  "[app_id] VARCHAR(32) )";
	
	private final static String APP_DB_NAME = "app.db";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade when
	 * this is higher.
	 */
	private final static int APP_DB_VERSION = 2;
	
	private Context mContext = null;
	private SQLiteDatabase mDatabase = null;
	private DBHelper mDbHelper = null;

	public AppDbHelper(Context context) {
		mContext = context;
	}
	
	/**
	 * Creating the database here runs onCreate on first use; returns this so calls can be chained
	 * after the constructor.
	 */
	public AppDbHelper open() {
        mDbHelper = new DBHelper(mContext);
        mDatabase = mDbHelper.getWritableDatabase();
       
        return this;
    }
	
	/**
	 * The null and isOpen checks let close() run before open() or twice without error.
	 */
	public void close() {
        if (mDatabase != null && mDatabase.isOpen()) {
            mDatabase.close();
        }
    }
	
	/**
	 * Throws NullPointerException if open() has not been called, since mDatabase is still null.
	 */
	public boolean bIfDBOpen() {
        return mDatabase.isOpen();
    }
	
	/**
	 * A SQLException is logged under tag NMA and not rethrown, so the caller cannot tell that the
	 * statement failed.
	 */
	public void operateData(String sqlstr) {
		try
		{
	        mDatabase.execSQL(sqlstr);
		}catch(SQLException err)
		{
			Log.e("NMA",err.getMessage());
		}
    }
	
	public Cursor getUnitByOrgId(String app_Id) {
		String sql = "select * from app_all where app_id=?";
	    // String.valueOf turns a null id into the text "null", which then matches rows whose
	    // app_id is "null".
	    return mDatabase.rawQuery(sql, new String[] { String.valueOf(app_Id) });
	}
	
	private class DBHelper extends SQLiteOpenHelper {
        public DBHelper(Context context) {
        	//第二个参数：如果为NULL，是一个内存数据库 
            super(context, APP_DB_NAME, null, APP_DB_VERSION);	
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file does not exist yet.
            db.execSQL(DB_APP_CREATE);
            db.execSQL(DB_APP_DOWNLOAD_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        	db.execSQL("DROP TABLE IF EXISTS " + DB_APP);
        	db.execSQL("DROP TABLE IF EXISTS " + DB_APP_DOWNLOAD);
        }
    }
	
	public Cursor queryData(String sqlstr) {
		Cursor mCursor = null;
		try{
			// If rawQuery throws, the exception is ignored and null is returned, so callers must
			// check for null.
			mCursor = mDatabase.rawQuery(sqlstr, null);
		}catch(Exception e){
			
		}
		

        return mCursor;
    }

	/**
	 * Replaces the whole app_all table inside one transaction: delete all rows, then insert one
	 * row per map.
	 */
	public void updateAppList(List<Map<String, String>> appList) {
		try{
			mDatabase.beginTransaction();
			String del = "delete from  app_all";
			mDatabase.execSQL(del);
			for (Map<String, String> m : appList) {
				String insert = "insert into  app_all(app_id,app_name,app_pic,app_mode,app_url,app_package_name,app_download_url,app_size,app_appdescription) values(?,?,?,?,?,?,?,?,?)";
				// Values follow the insert's column order, with app_size before
				// app_appdescription; missing keys become "", except APP_ID and APP_PIC, which
				// become "null".
				Object[] values = new Object[] {
						String.valueOf(m.get("APP_ID")), (m.get("APP_NAME")==null?"":m.get("APP_NAME")),
						String.valueOf(m.get("APP_PIC")), (m.get("APP_MODE")==null?"":m.get("APP_MODE")), (m.get("APP_URL")==null?"":m.get("APP_URL")), (m.get("CLIENT_PACKAGE_NAME")==null?"":m.get("CLIENT_PACKAGE_NAME")), (m.get("CLENT_DOWN_URL")==null?"":m.get("CLENT_DOWN_URL")), (m.get("APP_SIZE")==null?"":m.get("APP_SIZE")), (m.get("APP_DESCRIPTION")==null?"":m.get("APP_DESCRIPTION")) };
				mDatabase.execSQL(insert, values);
			}
			mDatabase.setTransactionSuccessful();
			mDatabase.endTransaction();  
		}catch(SQLException e){
			e.printStackTrace();
		}
		
	}
	
	public void UpdateAppDownload(String app_id){
		try{
			mDatabase.beginTransaction();
			String del = "delete from  app_all";
			mDatabase.execSQL(del);
				// Only app_id is set, so the other columns of this row stay NULL.
				String insert = "insert into  app_all(app_id) values(?)";
				mDatabase.execSQL(insert, new Object[] { String.valueOf(app_id) });
			mDatabase.setTransactionSuccessful();
			mDatabase.endTransaction();  
		}catch(SQLException e){
			e.printStackTrace();
		}
	}
	
	
}
