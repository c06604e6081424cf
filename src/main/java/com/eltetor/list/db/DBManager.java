/*
 * Makes sure the bundled city database exists as a file in the app's database directory, copying
 * it from assets only once. The directory is stored in the static DB_PATH. The constructor resets
 * DB_PATH, openDateBase copies the file if needed and opens it, and closeDatabase releases the
 * handle.
 */
package com.eltetor.list.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 把 assets 里的城市库 china_city_name.db 拷到应用的数据库目录，CityDao 再从 DB_PATH 打开它
 */
public class DBManager {

    private static final String DB_NAME = "china_city_name.db";

    /**
     * 城市库所在目录。CityDao 不带 Context，直接用它；构造 DBManager 时换成 Context 给出的数据库目录，
     * 未构造前（进程由闹钟等直接拉起时）用设备上的默认目录。
     */
    public static String DB_PATH = "/data/data/com.elretia.jinan/databases";

    private Context context;
    private SQLiteDatabase database;

    public DBManager(Context context) {
        this.context = context;
        // Takes the parent of the database file path, which is the directory and not the file.
        DB_PATH = context.getDatabasePath(DB_NAME).getParent();
    }

    /**
     * 首次使用时从 assets 拷贝城市库，然后打开
     */
    public void openDateBase() {
        File dbFile = new File(DB_PATH, DB_NAME);
        if (!dbFile.exists()) {
            // mkdirs covers a first run, when the databases directory may not exist yet.
            dbFile.getParentFile().mkdirs();
            try {
                InputStream is = context.getAssets().open(DB_NAME);
                FileOutputStream fos = new FileOutputStream(dbFile);
                byte[] buffer = new byte[8192];
                int count;
                // Copies in 8 KB chunks until read signals the end of the stream.
                while ((count = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }
                fos.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
                // A failed copy can leave a partial file. Deleting it lets the next call copy
                // again instead of opening a broken database.
                dbFile.delete();
                return;
            }
        }
        // Reached only when the file already existed or the copy finished.
        database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
    }

    public void closeDatabase() {
        if (database != null) {
            database.close();
            database = null;
        }
    }
}
