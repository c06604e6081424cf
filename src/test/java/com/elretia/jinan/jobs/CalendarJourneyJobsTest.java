/*
 * Runs end-to-end Robolectric tests of the calendar tab against TestServer. Each test starts the
 * server, signs up a fresh user and posts journeys with serverJourney. openCalendar then starts
 * the app's background thread and services, so those journeys sync into JourneyBeanDao before the
 * calendar is shown. The tests drive the UI by clicks, touches and menu items, and check the month
 * grid cells, the day's journey rows, the local rows, the server copy (agendadetail data,
 * Des3-decoded) and the AlarmManager schedule. The grid helpers find the month grid as the last
 * child of the calendar fragment's view, and find a cell by matching its DateTime item.
 */
package com.elretia.jinan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elretia.commonlibrary.safety.Des3Encrypt;
import com.elretia.commonlibrary.utils.GsonTools;
import com.elretia.jinan.Device;
import com.elretia.jinan.GlobalApplication;
import com.elretia.jinan.R;
import com.elretia.jinan.TestServer;
import com.elretia.jinan.activity.AddJourneyActivity;
import com.elretia.jinan.activity.JournerDetailActivity;
import com.elretia.jinan.activity.MainActivity;
import com.elretia.jinan.bean.JourneyBean;
import com.elretia.jinan.bean.UserInfo;
import com.elretia.jinan.calendar.LunarCalendar;
import com.elretia.jinan.dao.JourneyBeanDao;

import hirondelle.date4j.DateTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** J8-J11: the calendar tab, adding a journey, its detail / edit / delete, and its reminder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.RealSleepClock.class)
public class CalendarJourneyJobsTest {

    /**
     * Shared by the helpers that reach system services, popups and resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void j8CalendarShowsMarksLunarDateAndTheDaysJourneys() {
        TestServer.start();
        Device device = new Device();
        UserInfo user = TestServer.signUp("j8@cal.cn", "password8", "13800000008");
        DateTime today = DateTime.today(TimeZone.getDefault());
        // The last day of the month, truncated to day precision. next2 is two days later, so it
        // always falls in the following month.
        DateTime last = today.getEndOfMonth().truncate(DateTime.Unit.DAY);
        DateTime next2 = last.plusDays(2);
        // made on another device; the first entry syncs them into the local database
        serverJourney(user, "j8-a", "看展", today.getStartOfMonth().plusDays(9), 9, "3", "370100", "null");
        // The cat values set the expected circle: "0" here expects none, while "3" and "5" expect
        // one. The city codes are checked below as 济南, 北京 and 上海.
        serverJourney(user, "j8-b", "晚饭", last, 23, "0", "110100", "null");
        serverJourney(user, "j8-c", "开会", next2, 10, "5", "310100", "null");
        ActivityController<MainActivity> controller = openCalendar(device, user);
        MainActivity main = controller.get();

        // The header background is the drawable named month_<month number>, looked up by name.
        // This shows which month is displayed.
        assertEquals(monthPicture(today), headerPicture(main));
        assertMark(cell(main, today.getStartOfMonth().plusDays(9)), "济南", true);
        assertMark(cell(main, last), "北京", false);
        // next2 is in the grid as a cell of the next month, but it carries no mark while the
        // current month is shown.
        assertEquals(View.GONE, cell(main, next2).findViewById(R.id.dotParent).getVisibility());

        tapDay(device, main, next2); // a cell of the next month: the calendar moves there
        assertEquals(monthPicture(next2), headerPicture(main));
        assertMark(cell(main, next2), "上海", true);
        GridView grid = grid(main);
        int selected = 0; // only the chosen day is highlighted, not also the 1st the month change picked
        // A cell counts as highlighted when its background is anything but a plain ColorDrawable.
        for (int i = 0; i < grid.getChildCount(); i++) {
            selected += grid.getChildAt(i).getBackground() instanceof android.graphics.drawable.ColorDrawable ? 0 : 1;
        }
        assertEquals(1, selected);
        // The expected lunar text is built with the same LunarCalendar calls the screen is checked
        // against.
        LunarCalendar lunar = new LunarCalendar();
        String day = lunar.getLunarDate(next2.getYear(), next2.getMonth(), next2.getDay(), true);
        assertEquals("农历" + lunar.getLunarMonth() + day, text(main, R.id.scheduleLunarDay));
        assertEquals("上海+开会", firstRow(main));

        // The left arrow goes back one month, and today's month must show its header and marks
        // again.
        calendarView(main).findViewById(R.id.caldroid_left_arrow).performClick();
        device.until(() -> true, 1);
        assertEquals(monthPicture(today), headerPicture(main));
        assertMark(cell(main, today.getStartOfMonth().plusDays(9)), "济南", true);

        controller.recreate(); // the phone is turned: the restored calendar still shows its month grid
        device.until(() -> true, 1);
        // Any month's grid has at least 28 day cells, so this shows the grid was rebuilt after
        // recreation.
        assertTrue(grid(controller.get()).getChildCount() >= 28);
    }

    @Test
    public void j9AddJourneyFromTheCalendar() {
        TestServer.start();
        Device device = new Device();
        UserInfo user = TestServer.signUp("j9@cal.cn", "password9", "13800000009");
        ActivityController<MainActivity> controller = openCalendar(device, user);
        MainActivity main = controller.get();
        DateTime day = DateTime.today(TimeZone.getDefault());
        // First select a different day: the 2nd if today is the 1st, otherwise the 1st. The
        // img_today click then really changes the selection back.
        tapDay(device, main, day.getDay() == 1 ? day.plusDays(1) : day.getStartOfMonth());
        main.findViewById(R.id.img_today).performClick(); // then back to today: the day the journey is for
        main.getSupportActionBar().getCustomView().findViewById(R.id.left).performClick();
        AddJourneyActivity add = device.open(main);
        // The new journey's start date is prefilled from the selected day, in YYYY-MM-DD form.
        assertEquals(day.format("YYYY-MM-DD"), text(add, R.id.addjourney_start_time));

        shadowOf(add).clickMenuItem(R.id.action_settings); // no title yet: refused on the field
        // The refusal is shown as the title field's hint, not as a toast.
        assertEquals(add.getString(R.string.is_notNull), ((EditText) add.findViewById(R.id.addjourney_title)).getHint().toString());
        ((EditText) add.findViewById(R.id.addjourney_title)).setText("去济南开会");
        add.findViewById(R.id.add_journeyType_textV_ok).performClick();
        tap(add.findViewById(R.id.addjourney_add_city));
        // The city screen is searched and its first row picked. Its result is then handed to the
        // add screen by hand, because Robolectric does not deliver activity results itself.
        Activity cities = device.open(add);
        ((EditText) cities.findViewById(R.id.city_list_search)).setText("济南");
        shadowOf((ListView) cities.findViewById(R.id.city_list_view)).performItemClick(0);
        shadowOf(add).receiveResult(cities.getIntent(), shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        // The reminder is set for tomorrow at 08:30, local time.
        Calendar clock = Calendar.getInstance();
        clock.add(Calendar.DAY_OF_MONTH, 1);
        clock.set(Calendar.HOUR_OF_DAY, 8);
        clock.set(Calendar.MINUTE, 30);
        tap(add.findViewById(R.id.time_tip_edit));
        pickDate(R.id.date_time_dialog_date, clock);
        TimePicker time = (TimePicker) popup().getContentView().findViewById(R.id.date_time_dialog_time);
        time.setHour(8);
        time.setMinute(30);
        popup().getContentView().findViewById(R.id.date_time_dialog_sure).performClick();
        add.findViewById(R.id.add).performClick();
        // The fourth item of the popup grid is picked; it is saved as cat "3".
        shadowOf((GridView) popup().getContentView()).performItemClick(3);
        add.findViewById(R.id.add_connect).performClick();
        ((EditText) add.findViewById(R.id.add_journey_connect_people1)).setText("王经理");
        ((EditText) add.findViewById(R.id.add_journey_connect_tel1)).setText("13912345678");
        add.findViewById(R.id.add_ticket).performClick();
        ((EditText) add.findViewById(R.id.add_journey_ticket_detail1)).setText("G123 08:00");
        Calendar end = Calendar.getInstance();
        // Yesterday: an end date before today's start, which must be refused.
        end.add(Calendar.DAY_OF_MONTH, -1);
        tap(add.findViewById(R.id.addjourney_end_time));
        pickDate(R.id.datepicker, end);
        popup().getContentView().findViewById(R.id.btn_datetime_sure).performClick();
        shadowOf(add).clickMenuItem(R.id.action_settings); // end before start: refused on the field
        assertEquals(add.getString(R.string.end_time_early), ((EditText) add.findViewById(R.id.addjourney_end_time)).getHint().toString());
        assertFalse(add.isFinishing());
        // Two days on from yesterday is tomorrow, so the end date is now valid and the save goes
        // through.
        end.add(Calendar.DAY_OF_MONTH, 2);
        tap(add.findViewById(R.id.addjourney_end_time));
        pickDate(R.id.datepicker, end);
        popup().getContentView().findViewById(R.id.btn_datetime_sure).performClick();
        shadowOf(add).clickMenuItem(R.id.action_settings);
        device.until(add::isFinishing, 20);

        List<JourneyBean> saved = JourneyBeanDao.getInstance(app).queryAll();
        assertEquals(1, saved.size());
        JourneyBean bean = saved.get(0);
        // The clock is stored in seconds and cut to the whole minute. For example, 1700000012345
        // ms / 60000 = 28333333, and × 60 = 1699999980 s.
        assertEquals(String.valueOf(clock.getTimeInMillis() / 60000 * 60), bean.getClock());
        assertEquals("3", bean.getCat());
        assertEquals(10, bean.getType());
        // An issync of 1 marks a journey the server has accepted; offline edits keep 0.
        assertEquals(1, bean.getIssync());
        // agendadetail returns Des3-encoded JSON, so the parts are checked as substrings of the
        // decoded text.
        String server = Des3Encrypt.decode(TestServer.call("agendadetail", "token", user.getToken(), "id", bean.getId()).data.toString());
        for (String part : new String[]{"\"title\":\"去济南开会\"", "\"city\":\"370100\"", "\"contact1_name\":\"王经理\"",
                "\"travel1\":\"G123 08:00\"", "\"start_time\":\"" + bean.getStart_time() + "\""}) {
            assertTrue(server, server.contains(part));
        }
        device.until(() -> alarms().peekNextScheduledAlarm() != null, 5); // the reminder is set
        // The reminder alarm fires at the stored clock seconds × 1000.
        assertEquals(Long.parseLong(bean.getClock()) * 1000, alarms().peekNextScheduledAlarm().triggerAtTime);
        back(device, controller); // back on the calendar
        assertEquals("济南+去济南开会", firstRow(main));
        assertMark(cell(main, day), "济南", true);
    }

    @Test
    public void j9ContactAddedAfterADeleteIsSaved() {
        TestServer.start();
        Device device = new Device();
        UserInfo user = TestServer.signUp("j9b@cal.cn", "password9", "13800000019");
        DateTime day = DateTime.today(TimeZone.getDefault());
        serverJourney(user, "j9-b", "见客户", day, 9, "1", "370100", "null",
                "contact1_name", "甲方联络", "contact2_type", "1", "contact2_name", "乙方联络"); // the first with no type
        Activity detail = openDetail(device, openCalendar(device, user).get(), day);
        // On the detail screen, the first action_settings click switches to editing; the field
        // wait below waits for that.
        shadowOf(detail).clickMenuItem(R.id.action_settings);
        device.until(() -> detail.findViewById(R.id.addjourney_title) != null, 5);
        ViewGroup rows = (ViewGroup) detail.findViewById(R.id.activity_add_journet_connect);
        // Deleting the second row first keeps index 0 pointing at a row that still exists.
        rows.getChildAt(1).findViewById(R.id.relative_connect_delete).performClick(); // both contacts deleted
        rows.getChildAt(0).findViewById(R.id.relative_connect_delete).performClick();
        detail.findViewById(R.id.add_connect).performClick();
        ((EditText) rows.getChildAt(0).findViewById(R.id.add_journey_connect_people1)).setText("周敏");
        ((Spinner) rows.getChildAt(0).findViewById(R.id.add_journey_connect_switch1)).setSelection(2);
        device.until(() -> true, 1);
        shadowOf(detail).clickMenuItem(R.id.action_settings);
        device.until(detail::isFinishing, 20);

        JourneyBean local = JourneyBeanDao.getInstance(app).getJourneyByUUID("j9-b");
        assertEquals("周敏", local.getContact1_name());
        assertEquals("2", local.getContact1_type());
        // The deleted second contact is gone locally, and from the server text as well.
        assertNull(local.getContact2_name());
        String server = Des3Encrypt.decode(TestServer.call("agendadetail", "token", user.getToken(), "id", "j9-b").data.toString());
        assertTrue(server, server.contains("\"contact1_name\":\"周敏\"") && !server.contains("contact2_name"));
    }

    @Test
    public void j10JourneyDetailEditOfflineAndDelete() {
        TestServer.start();
        Device device = new Device();
        UserInfo user = TestServer.signUp("j10@cal.cn", "password10", "13800000010");
        // The 15th of the current month, which is always in the grid that openCalendar shows.
        DateTime day = DateTime.today(TimeZone.getDefault()).getStartOfMonth().plusDays(14);
        serverJourney(user, "j10-a", "拜访客户", day, 14, "2", "110100", "null",
                "contact1_type", "1", "contact1_name", "李总", "contact1_tel", "13900000000", "travel1_type", "2", "travel1", "K55");
        ActivityController<MainActivity> controller = openCalendar(device, user);
        MainActivity main = controller.get();

        Activity detail = openDetail(device, main, day);
        assertEquals("拜访客户", text(detail, R.id.journey_content));
        assertEquals("北京", text(detail, R.id.journey_city));
        assertEquals("仅咨询", text(detail, R.id.journey_type));
        assertEquals("李总", text(detail, R.id.add_journey_connect_people));
        assertEquals("K55", text(detail, R.id.add_journey_ticket_detail));
        editTitle(device, detail, "拜访客户改");
        assertTrue(Des3Encrypt.decode(TestServer.call("agendadetail", "token", user.getToken(), "id", "j10-a").data.toString())
                .contains("\"title\":\"拜访客户改\""));
        // An edit made online is sent at once and marked as synced.
        assertEquals(1, JourneyBeanDao.getInstance(app).getJourneyByUUID("j10-a").getIssync());

        back(device, controller);
        detail = openDetail(device, main, day);
        network(false); // the server can't be reached: the edit is kept locally
        editTitle(device, detail, "离线修改");
        // The network comes back only after the save, so that save ran offline.
        network(true);
        JourneyBean local = JourneyBeanDao.getInstance(app).getJourneyByUUID("j10-a");
        assertEquals("离线修改", local.getTitle());
        // The offline edit is kept with issync 0, waiting for the service to send it.
        assertEquals(0, local.getIssync());
        JourneyBean made = new JourneyBean(); // one first saved offline from 新建: not on the server yet
        made.setId("j10-new");
        made.setTitle("离线新建");
        made.setCity("370100");
        // Start one day (86400 s) after the edited journey.
        made.setStart_time(String.valueOf(Long.parseLong(local.getStart_time()) + 86400));
        made.setIssync(0);
        JourneyBeanDao.getInstance(app).add(made);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60)); // the service's next round sends both
        // The new journey reaching issync 1 shows that the service round has run.
        device.until(() -> JourneyBeanDao.getInstance(app).getJourneyByUUID("j10-new").getIssync() == 1, 20);
        assertTrue(Des3Encrypt.decode(TestServer.call("agendadetail", "token", user.getToken(), "id", "j10-a").data.toString())
                .contains("\"title\":\"离线修改\""));
        assertEquals(1, JourneyBeanDao.getInstance(app).getJourneyByUUID("j10-a").getIssync());
        // Status "1" from agendadetail means the server now holds the journey made offline.
        assertEquals("1", TestServer.call("agendadetail", "token", user.getToken(), "id", "j10-new").status);

        back(device, controller);
        assertEquals("北京+离线修改", firstRow(main));
        Activity delete = openDetail(device, main, day);
        shadowOf(delete).clickMenuItem(R.id.action_delete);
        // Deleting asks for confirmation; the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        device.until(delete::isFinishing, 5);
        assertNull(JourneyBeanDao.getInstance(app).getJourneyByUUID("j10-a"));
        back(device, controller);
        assertTrue(journeyRows(main).isEmpty());
        // With its only journey deleted, the day's cell loses its mark.
        assertEquals(View.GONE, cell(main, day).findViewById(R.id.dotParent).getVisibility());
    }

    @Test
    public void j11ReminderAfterBootRingsAndSetsTheNext() throws InterruptedException {
        TestServer.start();
        Device device = new Device();
        UserInfo user = TestServer.signUp("j11@cal.cn", "password11", "13800000011");
        DateTime day = DateTime.today(TimeZone.getDefault()).plusDays(1);
        // Server clock values are in seconds.
        long now = System.currentTimeMillis() / 1000;
        // Of the two, only the one two hours ahead can still ring. The one a minute past should
        // never be scheduled.
        serverJourney(user, "j11-later", "晚提醒", day, 15, "5", "310100", String.valueOf(now + 7200));
        serverJourney(user, "j11-past", "过期", day, 8, "1", "110100", String.valueOf(now - 60));
        MainActivity main = openCalendar(device, user).get();
        // one more, its reminder 4 s ahead, made after the sync (which can take longer than that) and saved as the sync saves it
        long soon = System.currentTimeMillis() / 1000 + 4;
        serverJourney(user, "j11-soon", "早提醒", day, 9, "2", "110100", String.valueOf(soon));
        // The server's detail JSON is decoded into a JourneyBean and stored directly, as a sync
        // would store it.
        JourneyBeanDao.getInstance(app).add(GsonTools.getPerson(Des3Encrypt.decode(
                TestServer.call("agendadetail", "token", user.getToken(), "id", "j11-soon").data.toString()), JourneyBean.class));

        // After boot, the app schedules the earliest future reminder, which is j11-soon.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        device.until(() -> alarms().peekNextScheduledAlarm() != null, 5);
        assertEquals(soon * 1000, alarms().peekNextScheduledAlarm().triggerAtTime);

        // Real time is waited out until a second past the reminder before the alarm fires; for
        // example, soon = now + 4 means about 5 s.
        Thread.sleep(Math.max(0, (soon + 1) * 1000 - System.currentTimeMillis()));
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        // Firing one reminder schedules the next, so the wait is for an alarm other than soon.
        device.until(() -> alarms().peekNextScheduledAlarm() != null && alarms().peekNextScheduledAlarm().triggerAtTime != soon * 1000, 5);
        Notification alert = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The notification text is the start time as HH:mm and the title; hour 9 gives 09:00.
        assertEquals("09:00 早提醒", alert.extras.getString(Notification.EXTRA_TEXT));
        // The notification opens the detail screen with the journey's id in alarm_id.
        Activity detail = device.open(main);
        assertTrue(detail instanceof JournerDetailActivity);
        assertEquals("j11-soon", detail.getIntent().getStringExtra("alarm_id"));
        device.until(() -> text(detail, R.id.journey_content).length() > 0, 20);
        assertEquals("早提醒", text(detail, R.id.journey_content));
        // The next alarm is j11-later: the reminder already past was skipped.
        assertEquals((now + 7200) * 1000, alarms().peekNextScheduledAlarm().triggerAtTime); // the next one
    }

    /** A journey posted to the server as the app posts it (clock "null" when no reminder is set). */
    private static void serverJourney(UserInfo user, String id, String title, DateTime day, int hour, String cat, String city,
                                      String clock, String... more) {
        // clear() zeroes every field, including milliseconds, so start is whole seconds at the
        // given hour.
        Calendar time = Calendar.getInstance();
        time.clear();
        // date4j months run from 1, and Calendar months from 0, so the month is lowered by one.
        time.set(day.getYear(), day.getMonth() - 1, day.getDay(), hour, 0, 0);
        String start = String.valueOf(time.getTimeInMillis() / 1000);
        // Start and end times are equal, type is fixed at 11, and a reminder of "null" means none
        // is set.
        String[] params = {"token", user.getToken(), "id", id, "title", title, "cat", cat, "start_time", start, "end_time", start,
                "type", "11", "city", city, "clock", clock, "remarks", "备注"};
        // Extra key/value pairs from more are appended after the fixed ones.
        String[] all = java.util.Arrays.copyOf(params, params.length + more.length);
        System.arraycopy(more, 0, all, params.length, more.length);
        // Status "1" from addagenda means the journey was stored.
        assertEquals("1", TestServer.call("addagenda", all).status);
    }

    /** The app as LoadingPage and LoginActivity leave it: service running, MainActivity with the user; tab 0, today. */
    private ActivityController<MainActivity> openCalendar(Device device, UserInfo user) {
        ((GlobalApplication) app).startBackThread();
        // The background thread and services run before MainActivity opens, so the first sync can
        // fill the local database.
        device.runServices();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("userInfo", user)).setup();
        MainActivity main = controller.get();
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.bottomGroup);
        // The tab's tag is set once the tabs are ready; clicking earlier would not open the
        // calendar.
        device.until(() -> tabs.getChildAt(0).getTag() != null, 30);
        tabs.getChildAt(0).performClick();
        device.until(() -> main.getSupportFragmentManager().findFragmentById(R.id.calendar) != null, 10);
        // Selects today, so every test starts from today's month and day.
        main.findViewById(R.id.img_today).performClick();
        device.until(() -> true, 1);
        return controller;
    }

    private static void back(Device device, ActivityController<MainActivity> controller) {
        // Pausing and resuming is how returning from another screen is simulated here. The
        // calendar and its day list reload from the database.
        controller.pause().resume();
        device.until(() -> true, 1);
    }

    private static View calendarView(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.calendar).getView();
    }

    private static GridView grid(MainActivity main) {
        ViewGroup calendar = (ViewGroup) calendarView(main);
        // The month grid is the calendar view's last child.
        return (GridView) calendar.getChildAt(calendar.getChildCount() - 1);
    }

    private int monthPicture(DateTime day) {
        return app.getResources().getIdentifier("month_" + day.getMonth(), "drawable", app.getPackageName());
    }

    private static int headerPicture(MainActivity main) {
        return shadowOf(calendarView(main).findViewById(R.id.caldroid_header).getBackground()).getCreatedFromResId();
    }

    private static int position(GridView grid, DateTime day) {
        for (int i = 0; i < grid.getCount(); i++) {
            if (day.isSameDayAs((DateTime) grid.getItemAtPosition(i))) {
                return i;
            }
        }
        // A day outside the displayed grid fails the test, not a silent miss.
        throw new AssertionError(day + " is not in the grid");
    }

    private static View cell(MainActivity main, DateTime day) {
        GridView grid = grid(main);
        // getChildAt counts only visible children, so the adapter position is shifted by the first
        // visible one.
        return grid.getChildAt(position(grid, day) - grid.getFirstVisiblePosition());
    }

    private static void tapDay(Device device, MainActivity main, DateTime day) {
        GridView grid = grid(main);
        shadowOf(grid).performItemClick(position(grid, day));
        device.until(() -> true, 1);
    }

    private static void assertMark(View cell, String city, boolean dot) {
        assertEquals(View.VISIBLE, cell.findViewById(R.id.dotParent).getVisibility());
        assertEquals(city, ((TextView) cell.findViewById(R.id.city)).getText().toString());
        // A cell with a journey shows dotParent and the city. The circle is checked separately, by
        // the dot flag.
        assertEquals(dot ? View.VISIBLE : View.GONE, cell.findViewById(R.id.CircleView).getVisibility());
    }

    /** The rows of the selected day under the calendar (the empty-day footer is no row). */
    private static List<View> journeyRows(MainActivity main) {
        ViewGroup list = (ViewGroup) main.findViewById(R.id.lin_journey_list);
        List<View> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only journey rows contain a content view, so the empty-day footer is skipped.
            if (list.getChildAt(i).findViewById(R.id.content) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    private static String firstRow(MainActivity main) {
        return ((TextView) journeyRows(main).get(0).findViewById(R.id.content)).getText().toString();
    }

    private static Activity openDetail(Device device, MainActivity main, DateTime day) {
        tapDay(device, main, day);
        // Opens the first journey of the tapped day.
        journeyRows(main).get(0).performClick();
        Activity detail = device.open(main);
        // The detail loads its journey in the background, so the wait lasts until the content text
        // is filled.
        device.until(() -> text(detail, R.id.journey_content).length() > 0, 20);
        return detail;
    }

    private static void editTitle(Device device, Activity detail, String title) {
        // The first click switches to editing, and the second, after the new title, saves and
        // closes.
        shadowOf(detail).clickMenuItem(R.id.action_settings);
        device.until(() -> detail.findViewById(R.id.addjourney_title) != null, 5);
        ((EditText) detail.findViewById(R.id.addjourney_title)).setText(title);
        shadowOf(detail).clickMenuItem(R.id.action_settings);
        device.until(detail::isFinishing, 20);
    }

    private void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        // Both mobile and Wi-Fi are set, so no connection type stays up while the other goes down.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, state));
        }
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private PopupWindow popup() {
        return shadowOf(app).getLatestPopupWindow();
    }

    private void pickDate(int pickerId, Calendar date) {
        ((DatePicker) popup().getContentView().findViewById(pickerId)).updateDate(
                date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Raw down and up touch events, for fields that react to touches rather than to performClick.
     */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
