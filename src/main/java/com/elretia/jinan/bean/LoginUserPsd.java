/*
 * ORMLite row for one remembered login: the id is generated on insert, and logintime is used to
 * rank accounts by how recently they were used.
 */
package com.elretia.jinan.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * 记住的登录账号（用户名、密码均为 Des3 加密后的值）
 */
@DatabaseTable(tableName = "loginuserpsd")
public class LoginUserPsd {
    // 列名即字段名，LoginUserPsdDao 按 "username"、"logintime" 查询
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String username;
    @DatabaseField
    private String password;
    /** 最近登录时间，用于把最近登录的账号排在最前 */
    @DatabaseField
    private Date logintime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * There is no matching getter; ORMLite reads and writes the annotated fields directly, so
     * logintime is still stored and can be queried.
     */
    public void setLogintime(Date logintime) {
        this.logintime = logintime;
    }
}
