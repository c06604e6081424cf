/*
 * Stores and reads rows of the loadingads table. add matches rows by imageUrl: if a row with the
 * same image URL exists it is updated, otherwise a new one is inserted through the base class.
 * queryAds returns a row whose start and end times bracket the current time. putLoadingAdsBean is
 * the shared mapping from a LoadingAdsParams to column values for both the insert and update
 * paths. One instance is kept in a static field.
 */
package com.elretia.commonlibrary.db.dbhandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elretia.commonlibrary.bean.LoadingAdsParams;
import com.elretia.commonlibrary.db.SqliteHandler;

import java.util.Date;

public class LoadingAdsHandler extends SqliteHandler {
    private static SqliteHandler sqliteHandler = null;


    private LoadingAdsHandler(Context context) {
        super(context);
    }

    /**
     * The first call creates the handler; later calls return it and ignore the context passed in.
     */
    public static SqliteHandler getInstance(Context context) {
        if (sqliteHandler == null)
            synchronized (LoadingAdsHandler.class) {
                sqliteHandler = new LoadingAdsHandler(context);
            }
        return sqliteHandler;
    }

    /**
     * 将广告参数转换为数据库列值
     * @param loadingads
     * @return
     */
    public ContentValues putLoadingAdsBean(LoadingAdsParams loadingads){
        // Every column except id is written, so an update replaces all stored values with those of
        // the passed object, nulls included.
        ContentValues values = new ContentValues();
        values.put(loadingads._imageUrl,loadingads.imageUrl);
        values.put(loadingads._startTime,loadingads.startTime);
        values.put(loadingads._endTime,loadingads.endTime);
        values.put(loadingads._imagelocal,loadingads.imagelocal);
        values.put(loadingads._intentUrl, loadingads.intentUrl);
        values.put(loadingads._pkey, loadingads.pkey);
        values.put(loadingads._delays, loadingads.delays);
        return values;
    }

    /*
     * 按图片地址插入新记录，已存在则更新
     */
    public boolean add(LoadingAdsParams ads) {
        boolean isSuccess = false;
        if (null != dbHelper) {
            SQLiteDatabase db = dbHelper.getDatabaseSystem();
            // Only the first row with this imageUrl is used. Example: a stored row with id 5 has
            // the same URL, so the update runs with the condition id=5, changes 1 row and returns
            // true. Any further duplicates stay untouched.
            Cursor cursor = db.query(LoadingAdsParams.TABLE_NAME,null,LoadingAdsParams._imageUrl+"=?",new String[]{ads.imageUrl},null,null,null);
            if(cursor == null || !cursor.moveToFirst()) {
                isSuccess = super.add(LoadingAdsParams.TABLE_NAME, putLoadingAdsBean(ads));
            }else {
                int id = cursor.getInt(cursor.getColumnIndex(LoadingAdsParams._id));
                int row = db.update(LoadingAdsParams.TABLE_NAME,putLoadingAdsBean(ads), LoadingAdsParams._id+"=?",new String[]{String.valueOf(id)});
                isSuccess = row > 0 ? true : false;
            }
            if (cursor != null) cursor.close();
        }

        return isSuccess;
    }

    /*
     * 查询当前时间范围内是否有需要显示的图片
     */
    public LoadingAdsParams queryAds() {
        LoadingAdsParams loadingAdsParams = null;
        if (null != dbHelper) {
            SQLiteDatabase db = dbHelper.getDatabaseSystemRead();
            Date date  = new Date();
            // The current time in milliseconds is inlined as a number, and BETWEEN includes both
            // ends. Example: now 1000, startTime 900, endTime 1000 matches. A row matches only if
            // its times were stored in the same unit.
            String sqlStr = date.getTime()+" between "+LoadingAdsParams._startTime+" and "+LoadingAdsParams._endTime;
            Cursor cursor = db.query(LoadingAdsParams.TABLE_NAME, null, sqlStr, null,null,null,null);
            if(cursor != null) {
                // If several rows cover the current time, only the first one the query yields is
                // returned; the query has no ORDER BY. The result is null when dbHelper is null or
                // nothing matches.
                if (cursor.moveToFirst()) {
                    loadingAdsParams = LoadingAdsParams.getBean(cursor);
                }
                cursor.close();
            }else{
                cursor.close();
            }
        }
        return loadingAdsParams;
    }
}
