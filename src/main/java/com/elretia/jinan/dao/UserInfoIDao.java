/*
 * Persists UserInfo rows keyed by uname through an ORMLite Dao from OrmliteHelper, with the same
 * single instance and the same getDao convention of returning true when no Dao is available. add
 * works as an upsert: it looks up the uname through isExistUser and copies the stored p_id onto
 * the incoming bean before calling dao.update, and inserts only when nothing matches. update
 * overwrites an existing row only. Rows whose token is not null are the ones queryFirstAccount
 * reads and deleteUser removes.
 */
package com.elretia.jinan.dao;

import android.content.Context;

import com.elretia.jinan.bean.UserInfo;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class UserInfoIDao {

	private Dao<UserInfo, Long> dao;
	private OrmliteHelper dbHelper = null;
	private Context context;

	private static UserInfoIDao userInfoIDao = null;

	private UserInfoIDao(Context context) {
		this.context = context;
		dbHelper = OrmliteHelper.getInstance(context);
		getDao();
	}

	/**
	 * The first Context passed builds the instance; later Context arguments are ignored.
	 */
	public static UserInfoIDao getInstance(Context context) {
		if (userInfoIDao == null) {
			synchronized (UserInfoIDao.class) {
				if (userInfoIDao == null) {
					userInfoIDao = new UserInfoIDao(context);
				}
			}
		}
		return userInfoIDao;
	}

	private boolean getDao() {
		try {
			dao = dbHelper.getDao(UserInfo.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return dao == null;
	}

	/**
	 * 添加
	 */
	public boolean add(UserInfo userInfo) {
		if (getDao()) {
			return false;
		}

		int result = -1;
		try {
			// 先检查是否已经存在
			UserInfo SaveUser = isExistUser(userInfo);
			if (SaveUser != null) {
				// Copying p_id makes dao.update overwrite the stored row for this uname rather
				// than insert a duplicate.
				userInfo.setP_id(SaveUser.getP_id());
				result = dao.update(userInfo);
			} else { // 不存在，则插入新数据
				result = dao.create(userInfo);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			result = -1;
		}
		return result > 0;
	}

	/**
	 * 更新UserInfo
	 */
	public boolean update(UserInfo userInfo) {
		if (getDao()) {
			return false;
		}

		int result;
		try {
			UserInfo SaveUser = isExistUser(userInfo);
			if (SaveUser != null) {
				userInfo.setP_id(SaveUser.getP_id());
				result = dao.update(userInfo);
			} else {
				// An unknown uname gives false; no row is created.
				result = -1;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			result = -1;
		}
		return result > 0;
	}

	/**
	 * 判断是否已经存在
	 */
	public UserInfo isExistUser(UserInfo userInfo) {
		if (getDao()) {
			return null;
		}

		QueryBuilder<UserInfo, Long> queryBuilderUserInfo = dao.queryBuilder();
		Where where = queryBuilderUserInfo.where();
		try {
			where.eq("uname", userInfo.getUname());
			queryBuilderUserInfo.setWhere(where);
			PreparedQuery<UserInfo> preparedQuery = queryBuilderUserInfo
					.prepare();
			List<UserInfo> userInfos = dao.query(preparedQuery);
			if (userInfos != null && userInfos.size() > 0) {
				return userInfos.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 删除token不为空的用户
	 */
	public boolean deleteUser() {
		if (getDao()) {
			return false;
		}

		DeleteBuilder<UserInfo, Long> deleteBuilder = dao.deleteBuilder();
		Where where = deleteBuilder.where();
		try {
			where.isNotNull("token");
			deleteBuilder.setWhere(where);
			PreparedDelete<UserInfo> preparedQuery = deleteBuilder.prepare();
			// The count of deleted rows is discarded, so the method returns true even when nothing
			// matched or the delete threw.
			dao.delete(preparedQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 查询用户表第一条数据
	 */
	public UserInfo queryFirstAccount() {
		if (getDao()) {
			return null;
		}

		QueryBuilder<UserInfo, Long> queryBuilderLogin = dao.queryBuilder();
		Where where = queryBuilderLogin.where();
		UserInfo userInfo = null;
		try {
			where.isNotNull("token");
			PreparedQuery<UserInfo> preparedQuery = queryBuilderLogin.prepare();
			userInfo = dao.queryForFirst(preparedQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return userInfo;
	}

	public UserInfo queryByAccount(String account) {
		if (getDao()) {
			return null;
		}

		QueryBuilder<UserInfo, Long> queryBuilderLogin = dao.queryBuilder();
		Where where = queryBuilderLogin.where();
		UserInfo userInfo = null;
		try {
			where.like("uname", account);
			PreparedQuery<UserInfo> preparedQuery = queryBuilderLogin.prepare();
			userInfo = dao.queryForFirst(preparedQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return userInfo;
	}

	/**
	 * 查询表
	 */
	public List<UserInfo> queryAllUser() {
		if (getDao()) {
			return null;
		}

		List<UserInfo> results = null;
		try {
			results = dao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return results;
	}

	/**
	 * 模糊查询用户
	 */
	public List<UserInfo> filterResults(String key) {
		// Uses the dao field set by an earlier getDao call and does not check it again.
		QueryBuilder<UserInfo, Long> queryBuilderLogin = dao.queryBuilder();
		Where where = queryBuilderLogin.where();
		List<UserInfo> userList = null;
		try {
			// 构造模糊查询条件
			where.like("uname", key);
			PreparedQuery<UserInfo> logPreparedQuery = queryBuilderLogin
					.prepare();
			// 执行查询
			userList = dao.query(logPreparedQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return userList;
	}
}
