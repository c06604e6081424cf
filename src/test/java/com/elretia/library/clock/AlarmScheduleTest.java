/*
 * Checks that AlarmService keeps a single reminder, using Robolectric's alarm, notification and
 * application shadows. start builds a fresh service and hands it one intent; set uses it to ask
 * for a reminder with a time, title and id. After two set requests only the later one is
 * scheduled; firing it yields the service intent that rings, and handing that back shows one
 * notification, opens an activity carrying the reminder id, clears the stored reminder and
 * broadcasts NEXT_CLOCK_ACTION. A second ring with nothing stored shows and opens nothing more.
 */
package com.elretia.library.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.elretia.jinan.Device;
import com.elretia.jinan.GlobalApplication;
import com.elretia.jinan.bean.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

/** The clock service keeps one reminder at a time; its ring alerts once, clears it and asks for the next. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.RealSleepClock.class)
public class AlarmScheduleTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void start(Intent intent) {
        // Each call builds a new service instance and delivers one start command with start id 1.
        Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1);
    }

    private void set(long time, String title, String id) {
        // The time is in epoch milliseconds, the same unit triggerAtTime is compared in below.
        start(new Intent().putExtra("clock_action", 1).putExtra("alarm_time", time)
                .putExtra("alarm_time_title", title).putExtra("alarm_time_id", id));
    }

    @Test
    public void oneReminderAtATimeAndItsRingClearsIt() {
        new Device();
        UserInfo user = new UserInfo(); // reminders belong to a signed-in user; the ring's next-clock broadcast reads them
        user.setUname("clock@test.cn");
        user.setToken("token");
        ((GlobalApplication) app).setUserInfo(user);
        // An hour ahead, so the reminder lies in the future.
        long time = System.currentTimeMillis() + 3600000;
        set(time, "10:00 甲", "a");
        set(time + 60000, "11:00 乙", "b");
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // The second request replaced the first: one alarm, at the later time.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(time + 60000, alarms.peekNextScheduledAlarm().triggerAtTime);

        // Firing the alarm sends its pending intent; the test takes the service intent it started
        // and delivers that itself.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Intent ring = shadowOf(app).getNextStartedService();
        start(ring);
        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("11:00 乙", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("b", shadowOf(app).getNextStartedActivity().getStringExtra("alarm_id"));
        // The ring cleared the stored reminder.
        assertNull(Alarms.getAlarm(app));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast asks for the next reminder.
        assertEquals(AlarmService.NEXT_CLOCK_ACTION, sent.get(sent.size() - 1).getAction());

        start(ring); // a late ring with no reminder left alerts nothing
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());
        // No activity is opened for the late ring either.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
