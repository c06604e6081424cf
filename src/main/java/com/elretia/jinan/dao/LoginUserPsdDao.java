/*
 * Stores remembered login entries through an ORMLite Dao obtained from the shared OrmliteHelper;
 * the code decodes usernames and passwords with Des3Encrypt when reading them back. A single
 * process-wide instance is built from the first Context passed to getInstance. Every public method
 * except filterResults first re-fetches the Dao through getDao and returns false or null when none
 * is available. add and update find an existing row by username through isExistUser, copy its id
 * onto the incoming bean and stamp the current time, so queryFirstAccount, which sorts by
 * logintime, returns the latest login.
 */
package com.elretia.jinan.dao;

import android.content.Context;

import com.elretia.jinan.bean.LoginUserPsd;
import com.elretia.commonlibrary.safety.Des3Encrypt;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LoginUserPsdDao {

	private Dao<LoginUserPsd, Integer> dao;
	private OrmliteHelper dbHelper = null;
	private Context context;

	private static LoginUserPsdDao loginUserPsdDao = null;

	private LoginUserPsdDao(Context context) {
		this.context = context;
		dbHelper = OrmliteHelper.getInstance(context);
		getDao();
	}

	/**
	 * Only the first call builds the instance; later calls return it and ignore their Context
	 * argument.
	 */
	public static LoginUserPsdDao getInstance(Context context) {
		if (loginUserPsdDao == null) {
			synchronized (LoginUserPsdDao.class) {
				if (loginUserPsdDao == null) {
					loginUserPsdDao = new LoginUserPsdDao(context);
				}
			}
		}
		return loginUserPsdDao;
	}

	/**
	 * Returns true when no Dao is available, so callers read true as failure; a SQLException is
	 * printed and leaves dao at whatever value it held before.
	 */
	private boolean getDao() {
		try {
			dao = dbHelper.getDao(LoginUserPsd.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return dao == null;
	}

	/**
	 * 添加
	 */
	public boolean add(LoginUserPsd loginUserPsd) {
		if (getDao()) {
			return false;
		}

		int result = -1;
		try {
			// 更新该用户的登录时间为当前
			loginUserPsd.setLogintime(new Date());
			// 先检查是否已经存在
			LoginUserPsd SaveUser = isExistUser(loginUserPsd);
			// Reusing the stored id makes dao.update overwrite that row instead of creating a
			// second entry for the same username.
			if (SaveUser != null) {
				loginUserPsd.setId(SaveUser.getId());
				result = dao.update(loginUserPsd);
			} else { // 不存在，则插入新数据
				result = dao.create(loginUserPsd);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			result = -1;
		}
		// ORMLite create and update return the number of affected rows, so true means at least one
		// row changed; every failure path leaves -1.
		return result > 0;
	}

	/**
	 * 更新已存在用户密码
	 */
	public boolean update(LoginUserPsd loginUserPsd) {
		if (getDao()) {
			return false;
		}

		int result;
		try {
			// 先检查是否已经存在
			LoginUserPsd SaveUser = isExistUser(loginUserPsd);
			// An unknown username gives false here; unlike add, no row is inserted.
			if (SaveUser != null) {
				loginUserPsd.setId(SaveUser.getId());
				// 更新该用户的登录时间为当前
				loginUserPsd.setLogintime(new Date());
				result = dao.update(loginUserPsd);
			} else {
				result = -1;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			result = -1;
		}
		return result > 0;
	}

	/**
	 * 判断是缓存中已存在该用户
	 */
	public LoginUserPsd isExistUser(LoginUserPsd loginUserPsd) {
		if (getDao()) {
			return null;
		}

		LoginUserPsd temp = null;
		QueryBuilder<LoginUserPsd, Integer> queryBuilderLogin = dao
				.queryBuilder();
		Where where;
		where = queryBuilderLogin.where();
		try {
			where.eq("username", loginUserPsd.getUsername());
			queryBuilderLogin.setWhere(where);
			PreparedQuery<LoginUserPsd> preparedQuery = queryBuilderLogin
					.prepare();

			List<LoginUserPsd> LoginUserPsds = dao.query(preparedQuery);
			if (LoginUserPsds != null && LoginUserPsds.size() > 0) {
				temp = LoginUserPsds.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return temp;
	}

	/**
	 * 根据用户名找出密码
	 */
	public String queryPasswordByUserName(String userName) {
		if (getDao()) {
			return null;
		}

		String password = null;
		QueryBuilder<LoginUserPsd, Integer> queryBuilderLogin = dao
				.queryBuilder();
		Where where = queryBuilderLogin.where();
		try {
			where.eq("username", Des3Encrypt.encode(userName)); // 加密进行比较
			queryBuilderLogin.setWhere(where);
			PreparedQuery<LoginUserPsd> preparedQuery = queryBuilderLogin
					.prepare();
			List<LoginUserPsd> LoginUserPsds = dao.query(preparedQuery);
			if (LoginUserPsds != null && LoginUserPsds.size() > 0) {
				// The stored password is decoded before it is returned; null covers both no
				// matching row and a failed query.
				return Des3Encrypt.decode(LoginUserPsds.get(0).getPassword());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return password;
	}

	/**
	 * 最新登录的
	 */
	public LoginUserPsd queryFirstAccount() {
		if (getDao()) {
			return null;
		}

		QueryBuilder<LoginUserPsd, Integer> queryBuilderLogin = dao
				.queryBuilder();
		LoginUserPsd psd = null;
		try {
			// false selects descending order, so the row with the newest logintime comes first and
			// queryForFirst returns it, or null on an empty table.
			queryBuilderLogin.orderBy("logintime", false);
			PreparedQuery<LoginUserPsd> preparedQuery = queryBuilderLogin
					.prepare();
			psd = dao.queryForFirst(preparedQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return psd;
	}

	/**
	 * 查询表
	 */
	public List<LoginUserPsd> queryAllUser() {
		if (getDao()) {
			return null;
		}

		List<LoginUserPsd> results = null;
		try {
			results = dao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return results;
	}

	public List<String> queryAllUserName() {
		if (getDao()) {
			return null;
		}

		List<String> userList = null;
		try {
			// An empty table yields null rather than an empty list; each stored username is
			// decoded to plain text before it is added.
			List<LoginUserPsd> results = dao.queryForAll();
			if (results != null && results.size() > 0) {
				userList = new ArrayList<String>();
				for (LoginUserPsd item : results) {
					userList.add(Des3Encrypt.decode(item.getUsername()));
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return userList;
	}

	/**
	 * 模糊查询用户
	 */
	public List<String> filterResults(String key) {
		// Uses the dao field set by an earlier getDao call, such as the one in the constructor,
		// without fetching it again.
		QueryBuilder<LoginUserPsd, Integer> queryBuilderLogin = dao
				.queryBuilder();
		List<String> userList = null;
		try {
			// 用户名以密文保存, 密文片段对不上: 取出全部, 解密后按 key 模糊过滤
			PreparedQuery<LoginUserPsd> logPreparedQuery = queryBuilderLogin
					.prepare();
			// 执行查询
			List<LoginUserPsd> results = dao.query(logPreparedQuery);
			if (results != null && results.size() > 0) {
				userList = new ArrayList<String>();
				for (LoginUserPsd item : results) {
					String name = Des3Encrypt.decode(item.getUsername());
					// Matching is a case-sensitive substring test on the decoded name; an empty
					// key matches every row.
					if (name.contains(key))
						userList.add(name);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return userList;
	}
}
