/*
 * Declares how callers get writable or readable database handles and run lists of add, update and
 * delete SQL statements as one batch.
 */
package com.elretia.commonlibrary.db;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * 数据库操作接口定义
 */
public interface DBHelper {
	
	/**
	 * 获得一个可用SystemDB
	 * @return
	 */
	SQLiteDatabase getDatabaseSystem();
	
	
	SQLiteDatabase getDatabaseSystemRead();
	
	
	void batchExecSQL(List<String> addSQL,List<String> updateSQL,List<String> deleteSQL);
}
