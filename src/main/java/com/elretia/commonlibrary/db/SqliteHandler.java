/*
 * Base class for table handlers: the constructor fetches the shared DBHelper, and add inserts one
 * row into a named table through a writable handle. Subclasses reach the helper through the
 * protected dbHelper field and can reuse add for their own inserts.
 */
package com.elretia.commonlibrary.db;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库操作顶层入口，在此根据应用建立所需要的数据表所需要的表创建
 */
public class SqliteHandler {
	private static SqliteHandler sqliteHandler = null;
	private Context context;
	protected DBHelper dbHelper;

	/**
	 * 获得一个对于数据库操作的顶层类
	 */
	private static SqliteHandler getInstance(Application context) {
		if (sqliteHandler == null)
			synchronized (SqliteHandler.class) {
				sqliteHandler = new SqliteHandler(context);
			}
		return sqliteHandler;
	}

	protected SqliteHandler(Context context) {
		this.context = context;
		dbHelper = DBHelperImpl.getInstance(this.context);
	}

	/**
	 * insertOrThrow returns the new row id and throws SQLException on a constraint failure instead
	 * of returning -1. So false comes back only when dbHelper is null or the id is not positive.
	 * The handle is closed after each insert.
	 */
	public boolean add(String table, ContentValues values) {
		boolean isSuccess = false;
		if (null != dbHelper) {
			SQLiteDatabase db = dbHelper.getDatabaseSystem();
			//success over return number
			long id = db.insertOrThrow(table, null, values);
			db.close();
			isSuccess = id > 0 ? true : false;
		}
		return isSuccess;
	}

}
