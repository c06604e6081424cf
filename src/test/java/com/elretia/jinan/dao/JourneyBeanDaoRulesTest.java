/*
 * Checks JourneyBeanDao with journeys added straight to its database. The next reminder must be
 * the signed-in user's soonest future clock time, and a day's list must cover exactly its 86400
 * seconds. ReBootBroadcast is then called by hand, and the AlarmService intent it starts is read
 * back from the application's queue of started services. Start, end and clock times are strings of
 * epoch seconds.
 */
package com.elretia.jinan.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elretia.commonlibrary.utils.TimeUtil;
import com.elretia.jinan.Device;
import com.elretia.jinan.GlobalApplication;
import com.elretia.jinan.bean.JourneyBean;
import com.elretia.jinan.bean.UserInfo;
import com.elretia.jinan.broadcast.ReBootBroadcast;
import com.elretia.library.clock.AlarmService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Which journeys a day lists, and which one is the next reminder (the one ReBootBroadcast asks the clock for). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.RealSleepClock.class)
public class JourneyBeanDaoRulesTest {

    private final GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();

    private void signIn(String email) {
        UserInfo user = new UserInfo();
        user.setUname(email);
        user.setToken("token-" + email);
        app.setUserInfo(user);
    }

    private static JourneyBean journey(String id, long start, Long clock) {
        JourneyBean bean = new JourneyBean();
        bean.setId(id);
        bean.setTitle(id);
        bean.setStart_time(String.valueOf(start));
        bean.setEnd_time(String.valueOf(start));
        bean.setClock(clock == null ? null : String.valueOf(clock));
        return bean;
    }

    @Test
    public void nextReminderIsTheSoonestFutureOneOfThisUser() {
        // The Device is built only for its reset of the dao singletons and earlier services.
        new Device();
        JourneyBeanDao dao = JourneyBeanDao.getInstance(app);
        long now = System.currentTimeMillis() / 1000;
        signIn("other@dao.cn");
        dao.add(journey("other", now, now + 60));
        signIn("me@dao.cn");
        dao.add(journey("past", now, now - 60));
        dao.add(journey("later", now, now + 7200));
        // soon starts last but has the nearest future clock, 600 s away, so it beats later at 7200
        // s; past's clock is behind now, none has no clock, and other belongs to another user.
        dao.add(journey("soon", now + 3600, now + 600));
        dao.add(journey("none", now, null));
        assertEquals("soon", dao.queryRecentJourneyBean().getId());

        new ReBootBroadcast().onReceive(app, new Intent("com.elretia.nextclock.broadcast"));
        Intent set = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), set.getComponent().getClassName());
        assertEquals(1, set.getIntExtra("clock_action", 0));
        // alarm_time is in milliseconds, so the clock at now + 600 seconds becomes (now + 600) *
        // 1000.
        assertEquals((now + 600) * 1000, set.getLongExtra("alarm_time", 0));
        // The title is the start time as HH:mm, a space, then the journey's title.
        assertEquals(TimeUtil.dateToString(new Date((now + 3600) * 1000), "HH:mm") + " soon", set.getStringExtra("alarm_time_title"));
        assertEquals("soon", set.getStringExtra("alarm_time_id"));

        dao.deleteJourney("soon");
        dao.deleteJourney("later");
        assertNull(dao.queryRecentJourneyBean());
        // With no future reminder left, the boot broadcast starts no service at all.
        new ReBootBroadcast().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aDayListsItsJourneysFromItsFirstToItsLastSecond() {
        new Device();
        signIn("day@dao.cn");
        JourneyBeanDao dao = JourneyBeanDao.getInstance(app);
        Calendar day = Calendar.getInstance();
        day.set(2026, Calendar.MARCH, 5, 0, 0, 0);
        // Calendar.set leaves the milliseconds as they were, so dividing by 1000 drops them and
        // start is the day's first second.
        long start = day.getTimeInMillis() / 1000;
        // Offsets -1 and 86400 fall just outside the day, while 0 and 86399 are its first and last
        // seconds.
        for (Object[] j : new Object[][]{{"before", -1}, {"first", 0}, {"last", 86399}, {"after", 86400}}) {
            dao.add(journey((String) j[0], start + (Integer) j[1], null));
        }
        // Any time within the day selects the whole day; the list comes back latest first, so last
        // comes before first.
        day.set(Calendar.HOUR_OF_DAY, 15);
        List<JourneyBean> found = dao.getPointDayJourney(day.getTime());
        assertEquals(2, found.size());
        assertEquals("last", found.get(0).getId());
        assertEquals("first", found.get(1).getId());
    }
}
