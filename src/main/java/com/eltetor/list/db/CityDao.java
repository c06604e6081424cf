/*
 * Reads city and province rows from the citys table of a SQLite file opened under
 * DBManager.DB_PATH. One shared instance, created on the first getInstance call, holds the open
 * database for the process. Lookups escape the search text, bind it as query arguments and copy
 * each matching row's columns into CityModel objects. Single lookups return null when nothing
 * matches, and list queries return an empty list.
 */
package com.eltetor.list.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.eltetor.list.main.CityModel;

import java.util.ArrayList;

public class CityDao {

    private SQLiteDatabase database;

    private static CityDao cityDao;

    public static CityDao getInstance() {
        if (cityDao == null) {
            synchronized (CityDao.class) {
                cityDao = new CityDao();
            }
        }
        return cityDao;
    }

    private CityDao() {
        // openOrCreateDatabase creates an empty file when none exists, so queries on the citys
        // table need the populated file in place before the first getInstance call.
        database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH
                + "/china_city_name.db", null);
    }

    /**
     * Prefixes special characters with a slash and doubles single quotes. Existing slashes are
     * doubled first, so the slashes added afterwards are not doubled again. For example, a_b(1)
     * becomes a/_b/(1/), and a null keyword throws NullPointerException.
     */
    private String sqliteEscape(String keyWord) {

        keyWord = keyWord.replace("/", "//");
        keyWord = keyWord.replace("'", "''");
        keyWord = keyWord.replace("[", "/[");
        keyWord = keyWord.replace("]", "/]");
        keyWord = keyWord.replace("%", "/%");
        keyWord = keyWord.replace("&", "/&");
        keyWord = keyWord.replace("_", "/_");
        keyWord = keyWord.replace("(", "/(");
        keyWord = keyWord.replace(")", "/)");
        return keyWord;
    }


    public CityModel getCityName(String cid) {
        CityModel model = null;
        cid = sqliteEscape(cid);
        // One bound value fills both placeholders, so a row matches on its cid or on its city
        // name, and only the first row is read.
        String sql = "SELECT * FROM citys WHERE cid =  ? or city like ?";
        Cursor cursor = database.rawQuery(sql, new String[]{"" + cid + "", "" + cid + ""});
        if (cursor.moveToFirst()) {
            model = new CityModel();
            model.setCity(cursor.getString(cursor.getColumnIndex("city")));
            model.setNameSort(cursor.getString(cursor.getColumnIndex("nameSort")));
            model.setProvince(cursor.getString(cursor.getColumnIndex("province")));
            model.setPid(cursor.getString(cursor.getColumnIndex("pid")));
            model.setCid(cursor.getString(cursor.getColumnIndex("cid")));
        }
        cursor.close();
        return model;
    }

    public String getProvinceName(String cid) {
        String province = null;
        cid = sqliteEscape(cid);
        // Unlike getCityName, the value is compared with pid, and only the province of the built
        // row is returned.
        String sql = "SELECT * FROM citys WHERE pid =  ? or city like ? ";
        Cursor cursor = database.rawQuery(sql, new String[]{"" + cid + "", "" + cid + ""});
        if (cursor.moveToFirst()) {
            CityModel cityModel = new CityModel();
            cityModel.setCity(cursor.getString(cursor.getColumnIndex("city")));
            cityModel.setNameSort(cursor.getString(cursor.getColumnIndex("nameSort")));
            cityModel.setProvince(cursor.getString(cursor.getColumnIndex("province")));
            cityModel.setPid(cursor.getString(cursor.getColumnIndex("pid")));
            cityModel.setCid(cursor.getString(cursor.getColumnIndex("cid")));
            province = cityModel.province;
        }
        cursor.close();
        return province;
    }


    public ArrayList<CityModel> getQuerybyConditions(String keyWord) {

        ArrayList<CityModel> names = new ArrayList<CityModel>();
        keyWord = sqliteEscape(keyWord);
        // Any one of the three column tests is enough for a row to match, and results come back
        // sorted by nameSort.
        String sql = "SELECT * FROM citys WHERE province like   ? or  nameSort like ? or city =  ? ORDER BY nameSort ";

        Cursor cursor = database.rawQuery(sql, new String[]{"" + keyWord + "", "" + keyWord + "", "" + keyWord + ""});

        // Rows are visited by position from 0 to getCount minus one, so an empty result leaves the
        // list empty.
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);

            CityModel cityModel = new CityModel();
            cityModel.setCity(cursor.getString(cursor.getColumnIndex("city")));
            cityModel.setCid(cursor.getString(cursor.getColumnIndex("cid")));
            cityModel.setNameSort(cursor.getString(cursor.getColumnIndex("nameSort")));
            cityModel.setProvince(cursor.getString(cursor.getColumnIndex("province")));
            cityModel.setPid(cursor.getString(cursor.getColumnIndex("pid")));
            names.add(cityModel);

        }
        cursor.close();
        return names;

    }

    public ArrayList<CityModel> getCityNames() {
        ArrayList<CityModel> names = new ArrayList<CityModel>();
        String sql = "SELECT * FROM citys ORDER BY nameSort";

        Cursor cursor = database.rawQuery(sql, null);

        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);

            CityModel cityModel = new CityModel();
            cityModel.setCity(cursor.getString(cursor.getColumnIndex("city")));
            cityModel.setCid(cursor.getString(cursor.getColumnIndex("cid")));
            cityModel.setNameSort(cursor.getString(cursor.getColumnIndex("nameSort")));
            cityModel.setProvince(cursor.getString(cursor.getColumnIndex("province")));
            cityModel.setPid(cursor.getString(cursor.getColumnIndex("pid")));
            names.add(cityModel);

        }
        cursor.close();
        return names;

    }

    public void closeDb() {

    }
}
