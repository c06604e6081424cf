/*
 * Opens the app's single SQLite database file through SQLiteOpenHelper and hands out handles to
 * it. One instance is kept in a static field and built lazily by getInstance. onCreate builds the
 * loadingads table the first time the file is created. batchExecSQL runs the add, then update,
 * then delete statements inside one transaction, so they all commit together or none do.
 */
package com.elretia.commonlibrary.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elretia.commonlibrary.bean.LoadingAdsParams;
import com.elretia.commonlibrary.utils.LogUtils;

import java.util.List;

/**
 * 实现数据库操作基类,提供创建表和获得空闲数据库操作对象
 */
public class DBHelperImpl extends SQLiteOpenHelper implements DBHelper {
	private static final int VERSION = 1;
	private static final String DB_NAME = "elretia.db";
	private static DBHelperImpl dbHelperImpl = null;
	public LogUtils logger = LogUtils.getLogUtils(this.getClass());
	//数据库实例当前仅仅支持一个
	private SQLiteDatabase database;
	private Integer lock = 0;

	/**
	 * 创建一个对数据库操作的单例模式
	 * @return
	 */
	public static DBHelper getInstance(Context context){
		// The outer test skips locking once the helper exists; the inner test stops two threads
		// that both passed the outer test from each building a helper.
		if(dbHelperImpl == null){
			synchronized (DB_NAME) {
				if(dbHelperImpl == null)
					dbHelperImpl = new DBHelperImpl(context);
			}
		}
		return dbHelperImpl;
	}
	
	
	private DBHelperImpl(Context context) {
		super(context, DB_NAME, null, VERSION);
	}
	
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		logger.debug("createdb:"+DB_NAME);
		// Runs only when the database file does not exist yet; an existing file keeps the table as
		// it was created, since VERSION stays 1 and onUpgrade does nothing.
		db.execSQL(LoadingAdsParams.CREATE_TABLE);
	}
	
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	

	@Override
	public SQLiteDatabase getDatabaseSystem(){
		synchronized(lock){
			return (database = getWritableDatabase());
		}
	}
	
	@Override
	public SQLiteDatabase getDatabaseSystemRead(){
		return (database = getReadableDatabase());
	}
	

	@Override
	public void batchExecSQL(List<String> addSQL,
			List<String> updateSQL, List<String> deleteSQL) {
		
		// Statements run in the order add, update, delete. If any execSQL throws, or a list is
		// null, setTransactionSuccessful is skipped, endTransaction rolls back every statement run
		// so far, and the exception reaches the caller.
		database = getWritableDatabase();
		database.beginTransaction();
		try {
			for(String sql : addSQL){
				database.execSQL(sql);
			}
			for(String sql : updateSQL){
				database.execSQL(sql);
			}
			for(String sql : deleteSQL){
				database.execSQL(sql);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}
	

}
