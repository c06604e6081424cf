/*
 * Reads and writes JourneyBean rows through ORMLite for the signed-in user. add and update stamp
 * the user name from GlobalApplication on the bean. Every query that returns beans filters
 * userEmail by that same name. One lazily created instance holds the Dao from OrmliteHelper. Every
 * data method first calls getDao() and returns false or null when no Dao is available. add, update
 * and deleteJourney then notify the registered CalanderViewChanger so a calendar can redraw. Day
 * and range queries turn Dates into seconds with L_TimeUtil.getSecond and compare them with
 * start_time. SQL errors are printed and turned into null or false instead of being thrown.
 */
package com.elretia.jinan.dao;

import android.content.Context;

import com.elretia.commonlibrary.utils.TimeUtil;
import com.elretia.jinan.GlobalApplication;
import com.elretia.jinan._interface.CalanderViewChanger;
import com.elretia.jinan.bean.DateMode;
import com.elretia.jinan.bean.JourneyBean;
import com.elretia.jinan.util.L_TimeUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class JourneyBeanDao {
    private Context context;
    /**
     * Set by getDao; stays null until a lookup succeeds.
     */
    private Dao<JourneyBean, String> dao = null;
    private OrmliteHelper dbHelper = null;
    private static JourneyBeanDao userInfoDao = null;
    private GlobalApplication globalApplication;
    /**
     * Only one listener is held; a later setCalanderViewChanger call replaces it.
     */
    private CalanderViewChanger calanderViewChanger;

    private JourneyBeanDao(Context context) {
        this.context = context;
        this.dbHelper = OrmliteHelper.getInstance(context);
        // The application context must be a GlobalApplication, or this cast throws
        // ClassCastException.
        globalApplication = (GlobalApplication) context.getApplicationContext();
        getDao();
    }



    /**
     * Creates the instance once under a class lock; the context passed on any later call is
     * ignored.
     */
    public static JourneyBeanDao getInstance(Context context) {
        if (userInfoDao == null) {
            synchronized (JourneyBeanDao.class) {
                if (userInfoDao == null) {
                    userInfoDao = new JourneyBeanDao(context);
                }
            }

        }
        return userInfoDao;
    }

    public void setCalanderViewChanger(CalanderViewChanger calanderViewChanger) {
        this.calanderViewChanger = calanderViewChanger;
    }

    // Returns true when the dao could not be obtained
    private boolean getDao() {
        try {
            // Runs at the start of every data method, asking the helper for the Dao each time.
            dao = dbHelper.getDao(JourneyBean.class);
        } catch (SQLException e1) {

            // On failure dao keeps its earlier value, so once a lookup has succeeded a later
            // failure still reports the Dao as available.
            e1.printStackTrace();
        }
        return dao == null;
    }

    /**
     * Returns true only when a new row was created; for an existing id the update path runs but
     * its result is not kept, so add returns false.
     */
    public boolean add(JourneyBean journeyBean) {
        if (journeyBean == null) {
            return false;
        }
        if (getDao()) {
            return false;
        }
        if (globalApplication != null) {
            // The current user's name is stamped before saving, which ties the row to the
            // userEmail filter used by the queries.
            journeyBean.setUserEmail(globalApplication.getUserInfo().getUname());
        }
        int result = -1;
        // Existence is checked by id alone, regardless of user.
        if (isContainerItem(journeyBean.getId())) {
            update(journeyBean);
        } else {
            try {
                result = dao.create(journeyBean);
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }
        // The listener fires whether or not the write succeeded.
        if (calanderViewChanger != null) {
            calanderViewChanger.change();
        }
        return result > 0 ? true : false;
    }

    /**
     * journeyBean must not be null, since it is dereferenced without a check; returns true when
     * dao.update changed at least one row.
     */
    public boolean update(JourneyBean journeyBean) {

        if (getDao()) {
            return false;
        }
        if (globalApplication != null) {
            journeyBean.setUserEmail(globalApplication.getUserInfo().getUname());
        }
        int result = -1;
        try {
            JourneyBean oldTemp = getJourneyByUUID(journeyBean.getId());
            // A bean arriving with a null cat keeps the stored one: if the saved row has cat 3,
            // the update writes 3 again instead of null.
            if (journeyBean.getCat() == null && oldTemp != null)
                journeyBean.setCat(oldTemp.getCat());
            result = dao.update(journeyBean);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (calanderViewChanger != null) {
            calanderViewChanger.change();
        }

        return result > 0 ? true : false;
    }

    public List<JourneyBean> getTodayJourney() {
        if (getDao()) {
            return null;
        }

        // TimeUtil.getTimeMillions is given hour 0 and hour 24 as the two ends of the range.
        Date fromeDate = new Date(TimeUtil.getTimeMillions(0, 0));
        Date toDate = new Date(TimeUtil.getTimeMillions(24, 0));
        return queryByConditons(fromeDate, toDate);
    }

    public List<JourneyBean> getPointDayJourney(DateMode dateMode) {
        if (getDao()) {
            return null;
        }

        Date fromeDate = null;
        Date toDate = null;
        try {
            int year = dateMode.scheduleYear;
            // scheduleMonth is reduced by one before it reaches TimeUtil, so scheduleMonth 3 is
            // passed as 2.
            int month = dateMode.scheduleMonth - 1;
            int day = dateMode.scheduleDay;
            fromeDate = new Date(TimeUtil.getPointDayTimeMillions(year, month, day, 0, 0, 0));
            // Hour 24 is the upper bound here, while the Date overload below ends at 23:59:59.
            toDate = new Date(TimeUtil.getPointDayTimeMillions(year, month, day, 24, 0, 0));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
        return queryByConditons(fromeDate, toDate);
    }


    public List<JourneyBean> getPointDayJourney(Date date) {
        if (getDao()) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Keeps the date part of the given Date and sets the time to 00:00:00, then to 23:59:59
        // for the upper end.
        calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH),0,0,0);
        Date fromeDate = calendar.getTime();
        calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH),23,59,59);
        Date toDate = calendar.getTime();
        return queryByConditons(fromeDate, toDate);
    }

    /**
     * start_time is compared in seconds, with both ends included by between; returns null when the
     * Dao is missing or the query fails, otherwise a list that may be empty.
     */
    public List<JourneyBean> queryByConditons(Date fromeDate, Date toDate) {
        List<JourneyBean> journeys = null;
        try {
            if (getDao()) {
                return null;
            }

            QueryBuilder<JourneyBean, String> queryBuilder = dao.queryBuilder();
            Where<JourneyBean, String> where = queryBuilder.where();
            where.between("start_time", L_TimeUtil.getSecond(fromeDate), L_TimeUtil.getSecond(toDate));
            where.and();
            where.eq("userEmail", globalApplication.getUserInfo().getUname());
            // Results are ordered by id descending, not by start time.
            queryBuilder.orderBy("id", false);
            PreparedQuery<JourneyBean> preQuery = queryBuilder.prepare();
            journeys = dao.query(preQuery);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return journeys;
    }

    /**
     * Returns the first row matching both the id and the current user, or null when none matches
     * or the query fails.
     */
    public JourneyBean getJourneyByUUID(String id) {
        try {
            if (getDao()) {
                return null;
            }

            QueryBuilder<JourneyBean, String> queryBuilder = dao.queryBuilder();

            Where<JourneyBean, String> where = queryBuilder.where();

            where.and(where.eq("id", id), where.eq("userEmail", globalApplication.getUserInfo().getUname()));

            PreparedQuery<JourneyBean> preQuery = queryBuilder.prepare();
            List<JourneyBean> journeys = dao.query(preQuery);
            if (journeys != null && journeys.size() > 0)
                return journeys.get(0);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Matches on id alone, so a row saved by another user with the same id also counts.
     */
    private boolean isContainerItem(String id) {
        try {
            if (getDao()) {
                return false;
            }
            List<JourneyBean> journer = dao.queryForEq("id", id);
            return journer.size() > 0 ? true : false;

        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes by id with no user filter; the listener fires after any delete that did not throw,
     * even when no row matched.
     */
    public boolean deleteJourney(String id) {
        if (getDao()) {
            return false;
        }
        int r = 0;
        try {
            r = dao.deleteById(id);
            if (calanderViewChanger != null) {
                calanderViewChanger.change();
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return r > 0 ? true : false;
    }

    // Journey of the current user with the earliest clock after now
    public JourneyBean queryRecentJourneyBean() {
        JourneyBean journeyBean = null;
        try {
            if (getDao()) {
                return null;
            }

            QueryBuilder<JourneyBean, String> queryBuilder = dao.queryBuilder();
            Where<JourneyBean, String> where = queryBuilder.where();
            where.gt("clock", L_TimeUtil.getSecond(new Date(System.currentTimeMillis())));
            where.and();
            where.eq("userEmail", globalApplication.getUserInfo().getUname());
            // Ascending order means queryForFirst returns the smallest clock after now.
            queryBuilder.orderBy("clock", true);
            PreparedQuery<JourneyBean> preQuery = queryBuilder.prepare();
            journeyBean = dao.queryForFirst(preQuery);

        } catch (SQLException e) {
            journeyBean = null;
            e.printStackTrace();
        }
        return journeyBean;
    }

    // Same as queryRecentJourneyBean, comparing the clock with a Date
    public JourneyBean queryRecentJourneyBeanClock() {
        JourneyBean journeyBean = null;
        try {
            if (getDao()) {
                return null;
            }

            QueryBuilder<JourneyBean, String> queryBuilder = dao.queryBuilder();
            Where<JourneyBean, String> where = queryBuilder.where();
            where.gt("clock", new Date(System.currentTimeMillis()));
            where.and();
            where.eq("userEmail", globalApplication.getUserInfo().getUname());
            queryBuilder.orderBy("clock", true);
            PreparedQuery<JourneyBean> preQuery = queryBuilder.prepare();
            journeyBean = dao.queryForFirst(preQuery);

        } catch (SQLException e) {
            journeyBean = null;
            e.printStackTrace();
        }
        return journeyBean;
    }

    /**
     * Runs the same query as queryByConditons over a range the caller supplies.
     */
    public List<JourneyBean> queryMonthJourneyByConditons(Date fromeDate, Date toDate) {
        List<JourneyBean> journeys = null;
        try {
            if (getDao()) {
                return null;
            }

            QueryBuilder<JourneyBean, String> queryBuilder = dao.queryBuilder();
            Where<JourneyBean, String> where = queryBuilder.where();
            where.between("start_time", L_TimeUtil.getSecond(fromeDate), L_TimeUtil.getSecond(toDate));
            where.and();
            where.eq("userEmail", globalApplication.getUserInfo().getUname());
            queryBuilder.orderBy("id", false);
            PreparedQuery<JourneyBean> preQuery = queryBuilder.prepare();
            journeys = dao.query(preQuery);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return journeys;
    }

    /**
     * Every row of the current user, highest id first, with no date filter.
     */
    public List<JourneyBean> queryAll() {
        List<JourneyBean> journeys = null;
        try {
            if (getDao()) {
                return null;
            }

            QueryBuilder<JourneyBean, String> queryBuilder = dao.queryBuilder();
            Where<JourneyBean, String> where = queryBuilder.where();
            where.eq("userEmail", globalApplication.getUserInfo().getUname());
            queryBuilder.orderBy("id", false);
            PreparedQuery<JourneyBean> preQuery = queryBuilder.prepare();
            journeys = dao.query(preQuery);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return journeys;
    }

    /**
     * The current user's rows saved only on this device (issync 0).
     */
    public List<JourneyBean> queryNotSync() {
        List<JourneyBean> journeys = null;
        try {
            if (getDao()) {
                return null;
            }

            QueryBuilder<JourneyBean, String> queryBuilder = dao.queryBuilder();
            // The user name is passed as a SelectArg, a bound query argument, and the sync flag
            // column is named by JourneyBean._IsSync.
            queryBuilder.where().eq(JourneyBean._IsSync, 0).and().eq("userEmail", new SelectArg(globalApplication.getUserInfo().getUname()));
            journeys = dao.query(queryBuilder.prepare());

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return journeys;
    }

}
