/*
 * Opens one shared SQLite database through ORMLite and keeps its schema in step with the three
 * entity classes in TABLES. onCreate creates any table that is missing; onUpgrade drops every
 * table and builds them again, so stored rows are lost whenever the version changes.
 */
package com.elretia.jinan.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elretia.jinan.bean.JourneyBean;
import com.elretia.jinan.bean.LoginUserPsd;
import com.elretia.jinan.bean.UserInfo;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * ORMLite 数据库（行程、用户信息、记住的账号），单例
 */
public class OrmliteHelper extends OrmLiteSqliteOpenHelper {
    private static final String DB_NAME = "jinan_orm.db";
    private static final int VERSION = 1;
    /**
     * Both onCreate and onUpgrade loop over this array, so a new entity must be added here to get
     * a table.
     */
    private static final Class<?>[] TABLES = {JourneyBean.class, UserInfo.class, LoginUserPsd.class};

    private static OrmliteHelper instance = null;

    public static OrmliteHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (OrmliteHelper.class) {
                if (instance == null) {
                    // Using the application context keeps the singleton from holding on to
                    // whichever activity asked for it first.
                    instance = new OrmliteHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private OrmliteHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            // The override cannot throw the checked SQLException, so a failed table creation
            // surfaces as an unchecked error.
            throw new RuntimeException(e);
        }
    }

    /**
     * 表结构变了就删表重建
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                // Passing true ignores errors, so a missing table does not stop the remaining
                // tables from being dropped.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        onCreate(database, connectionSource);
    }
}
