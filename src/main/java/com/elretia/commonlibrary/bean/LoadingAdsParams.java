/*
 * Describes one row of the loadingads SQLite table: static constants hold the column names and the
 * CREATE TABLE statement, and instance fields hold one row's values. getBean copies the cursor's
 * current row into a new object by looking up each column by name, so these constants must match
 * the names used in the schema and in the values that handlers write.
 */
package com.elretia.commonlibrary.bean;

import android.database.Cursor;

public class LoadingAdsParams {
    public static String _id = "id";
    public static final String _imageUrl = "imageUrl";
    public static final String _startTime = "startTime";
    public static final String _endTime = "endTime";
    public static final String _imagelocal = "imagelocal";
    public static String _delays = "delays";
    public static final String _intentUrl = "intentUrl";
    public static final String _pkey = "pkey";
    public static String TABLE_NAME = "loadingads";
    /**
     * The id column is filled by AUTOINCREMENT, which is why inserts leave it out and the instance
     * fields carry no id; imageUrl, startTime and endTime are NOT NULL, so inserting a row with a
     * null imageUrl fails.
     */
    public static String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            +_id+" integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
            + _imageUrl+" text NOT NULL,"
            + _imagelocal+" text,"
            + _startTime+" time NOT NULL,"
            + _endTime+" NOT NULL,"
            + _delays + " integer,"
            + _intentUrl + " text,"
            + _pkey + " text)";

    public String imageUrl;
    public String imagelocal;
    public long startTime;
    public long endTime;
    public int delays;
    public String intentUrl;
    public String pkey;

    /**
     * Reads the row the cursor is currently on, so the caller must first move the cursor onto a
     * row; the id column is not read into the object.
     */
    public static LoadingAdsParams getBean(Cursor cursor) {
        LoadingAdsParams loadingAdsParams = new LoadingAdsParams();
        loadingAdsParams.imageUrl = cursor.getString(cursor.getColumnIndex(_imageUrl));
        loadingAdsParams.imagelocal = cursor.getString(cursor.getColumnIndex(_imagelocal));
        loadingAdsParams.startTime = cursor.getLong(cursor.getColumnIndex(_startTime));
        loadingAdsParams.endTime = cursor.getLong(cursor.getColumnIndex(_endTime));
        loadingAdsParams.delays = cursor.getInt(cursor.getColumnIndex(_delays));
        loadingAdsParams.intentUrl = cursor.getString(cursor.getColumnIndex(_intentUrl));
        loadingAdsParams.pkey = cursor.getString(cursor.getColumnIndex(_pkey));
        return loadingAdsParams;
    }
}
