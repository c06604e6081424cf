/*
 * Drives the notices screens and the background notice poll under Robolectric against TestServer,
 * then checks what the user sees against the server's own `notes` answer. The answer is decoded
 * with Des3Encrypt and Gson and needs the token of the user currently set on the app. Each test
 * first builds its `device`, either in signIn or directly, and then uses it to wait for conditions
 * and to open the activity started next. The polling checks work by advancing the main looper's
 * clock by a minute. They then read notification id 1 and the "last_noteId" and "isNewmessage"
 * preferences.
 */
package com.elretia.jinan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elretia.commonlibrary.safety.Des3Encrypt;
import com.elretia.commonlibrary.utils.GsonTools;
import com.elretia.commonlibrary.utils.PreferencesUtils;
import com.elretia.jinan.Device;
import com.elretia.jinan.GlobalApplication;
import com.elretia.jinan.R;
import com.elretia.jinan.TestServer;
import com.elretia.jinan.activity.GeneralNoRightActivity;
import com.elretia.jinan.activity.LoginActivity;
import com.elretia.jinan.activity.MainActivity;
import com.elretia.jinan.bean.NoteItem;
import com.elretia.jinan.bean.NotifyBean;
import com.elretia.jinan.bean.UserInfo;
import com.elretia.jinan.fragment.NotifyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** J15 notices list and detail, J16 background notices (BackgroundService polling `notes`). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.RealSleepClock.class)
public class NoticeJobsTest {

    /**
     * Held as GlobalApplication because the tests call its setUserInfo, getUserInfo and
     * startBackThread.
     */
    private final GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
    /**
     * Only read through its shadow, where the poll's notification appears under id 1.
     */
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Null until signIn or the test's own setup assigns it, so helpers that use it must run after
     * that.
     */
    private Device device;

    @Test
    public void j15_noticesTabListsNoticesAndOpensOneMarkedRead() {
        MainActivity main = signIn("notice15@b.cn", "13800001501").get();
        // Bottom tab 2 is the notices tab, the same position the notification's intent asks for.
        tab(main, 2).performClick();
        ListView list = notices(main.findViewById(R.id.fragmentmain));
        NotifyBean server = serverNotes();
        assertEquals(server.notes.size(), list.getAdapter().getCount());
        // Only rows laid out as children are checked; on a fresh account every one of them must be
        // bold, which is how the list marks an unread notice.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(server.notes.get(i).title, title(list, i).toString());
            assertTrue(bold(list, i));
        }

        // Row 1 is tapped so that row 0 can be checked afterwards to stay unread.
        NoteItem tapped = server.notes.get(1);
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The local read mark is the boolean preference "note_" plus the notice id; once it is
        // set, the server must also report rad "1" for that notice.
        device.until(() -> PreferencesUtils.getBoolean(app, "note_" + tapped.id), 20);
        assertEquals("1", serverNotes().notes.get(1).rad);
        // The detail activity is the one the tap started from MainActivity.
        GeneralNoRightActivity detail = device.open(main);
        device.until(() -> text(detail, R.id.tv_content).length() > 0, 20);
        assertEquals(tapped.title, text(detail, R.id.tv_title));
        assertEquals(tapped.content, text(detail, R.id.tv_content));
        // addtime holds seconds, so it is multiplied by 1000 for Date; for example "60" becomes
        // 60000 ms and is formatted in the default time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(tapped.addtime) * 1000)),
                text(detail, R.id.tv_time));
        // The row loses its bold title only after the list refreshes, so this waits instead of
        // asserting at once.
        device.until(() -> !bold(list, 1), 10);
        assertTrue(bold(list, 0));
    }

    @Test
    public void j16_serviceNotifiesNewNoticesAndMarksTheTab() {
        ActivityController<MainActivity> controller = signIn("notice16@b.cn", "13800001601");
        MainActivity main = controller.get();
        // Moving the main looper on by sixty seconds lets the service's timed poll run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        device.until(() -> shadowOf(nm).getNotification(1) != null, 20);
        Notification first = shadowOf(nm).getNotification(1);
        // No notice has been seen on this new account, so the count in the text equals the size of
        // the server's list.
        assertEquals(app.getString(R.string.notes_noRead, serverNotes().notes.size()), first.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(PreferencesUtils.getBoolean(app, "isNewmessage"));

        // the user taps the notification: the running MainActivity (singleTask) shows the notices tab
        Intent open = shadowOf(first.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra("currentPosition", -1));
        // newIntent hands the tapped intent to the activity that is already running instead of
        // building a new one.
        controller.newIntent(open);
        // Returns once the notices list has rows, which means the tab has been shown and may have
        // cleared the flag.
        notices(main.findViewById(R.id.fragmentmain));
        assertFalse(PreferencesUtils.getBoolean(app, "isNewmessage"));
        tab(main, 0).performClick();
        // After leaving the notices tab with nothing new, tab 2 shows its plain drawable.
        assertEquals(R.drawable.menu_03_03, marker(main));

        // a notice newer than the last one seen: notification, flag and the tab's marker while MainActivity is open
        nm.cancelAll();
        // publish dates the notice one second after the newest, so it counts as newer than the
        // last one seen.
        publish("1601", "停车场通知", "下周一起停车场暂停开放。");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        device.until(() -> shadowOf(nm).getNotification(1) != null, 20);
        // Only the single new notice is counted, not the ones already seen.
        assertEquals(app.getString(R.string.notes_noRead, 1), shadowOf(nm).getNotification(1).extras.getString(Notification.EXTRA_TEXT));
        assertTrue(PreferencesUtils.getBoolean(app, "isNewmessage"));
        // While tab 0 stays open, the poll alone switches tab 2 to the marked drawable.
        assertEquals(R.drawable.menu_03_03_notice, marker(main));
    }

    @Test
    public void unreadNoticesAreCountedAgainstTheLastOneSeen() {
        // No UI sign-in here: the user is set on the app and the background thread is started by
        // hand.
        device = new Device();
        TestServer.start();
        app.setUserInfo(TestServer.signUp("notice-count@b.cn", "password1", "13800001701"));
        List<NoteItem> notes = serverNotes().notes;
        // Marking notes[1] as last seen leaves only notes[0] newer, given that the server lists
        // the newest first, so the count should be 1.
        PreferencesUtils.putString(app, "last_noteId", notes.get(1).id);
        app.startBackThread();
        device.until(() -> shadowOf(nm).getNotification(1) != null, 20);
        assertEquals(app.getString(R.string.notes_noRead, 1), shadowOf(nm).getNotification(1).extras.getString(Notification.EXTRA_TEXT));
        // After notifying, the poll moves last_noteId on to the newest id.
        assertEquals(notes.get(0).id, PreferencesUtils.getString(app, "last_noteId", ""));

        // nothing newer than the last one seen: no notification
        nm.cancelAll();
        // A poll with nothing newer than last_noteId must post no notification.
        poll();
        assertNull(shadowOf(nm).getNotification(1));

        // two new notices at once
        publish("1701", "讲座延期", "本周讲座延期至下周。");
        // 1702 is dated one second after 1701, so two notices are unread and 1702 becomes the last
        // one seen.
        publish("1702", "讲座地点变更", "讲座改在二楼报告厅。");
        poll();
        assertEquals(app.getString(R.string.notes_noRead, 2), shadowOf(nm).getNotification(1).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("1702", PreferencesUtils.getString(app, "last_noteId", ""));
    }

    @Test
    public void readMarksFollowTheServer() {
        device = new Device();
        TestServer.start();
        UserInfo user = TestServer.signUp("notice-read@b.cn", "password1", "13800001801");
        app.setUserInfo(user);
        List<NoteItem> notes = serverNotes().notes;
        // notes[2] is marked read on the server only; the list must take that mark from the
        // server.
        TestServer.call("notestatus", "token", user.getToken(), "id", notes.get(2).id); // read on another device
        GeneralNoRightActivity host = Robolectric.buildActivity(GeneralNoRightActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its list view can be found straight away.
        host.getSupportFragmentManager().beginTransaction().add(R.id.parent_modify, NotifyFragment.newInstance(null, null)).commitNow();
        app.startBackThread();
        ListView list = notices(host.findViewById(R.id.parent_modify));
        assertFalse(bold(list, 2));

        // the server takes the read mark: kept
        list.performItemClick(list.getChildAt(0), 0, 0);
        device.until(() -> !bold(list, 0), 20);
        assertTrue(PreferencesUtils.getBoolean(app, "note_" + notes.get(0).id));

        // the session has expired, the server refuses: the local mark is dropped and the notice stays unread
        List<String> changes = new ArrayList<>();
        SharedPreferences prefs = app.getSharedPreferences(PreferencesUtils.PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.OnSharedPreferenceChangeListener listener = (p, key) -> changes.add(key + "=" + p.contains(key));
        prefs.registerOnSharedPreferenceChangeListener(listener);
        // This changes the token on the same UserInfo object handed to setUserInfo, so the next
        // read-mark call goes out with it.
        user.setToken("expired");
        list.performItemClick(list.getChildAt(1), 1, 1);
        device.until(() -> changes.contains("note_" + notes.get(1).id + "=false"), 20);
        assertTrue(bold(list, 1));
    }

    // ---- helpers ----

    private ActivityController<MainActivity> signIn(String email, String phone) {
        // Signs up, types the credentials into LoginActivity, then builds MainActivity from the
        // intent the login started. The controller is returned so that a test can deliver new
        // intents to it.
        TestServer.start();
        device = new Device();
        TestServer.signUp(email, "password1", phone);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.userName)).setText(email);
        ((EditText) login.findViewById(R.id.userPassword)).setText("password1");
        login.findViewById(R.id.loginbtn).performClick();
        // The login activity finishes only after the server accepted the sign-in.
        device.until(login::isFinishing, 20);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        // Tab views get a tag once the bottom bar is built; before that, tab clicks would not be
        // handled.
        device.until(() -> tab(main.get(), 2).getTag() != null, 30);
        return main;
    }

    private static View tab(MainActivity main, int position) {
        // Tabs are the children of bottomGroup in order, so the position is a child index.
        return ((ViewGroup) main.findViewById(R.id.bottomGroup)).getChildAt(position);
    }

    private static int marker(MainActivity main) {
        // Gives the resource id of the drawable on the ImageView tagged "image" inside tab 2, so
        // the marked and plain states can be compared by id.
        return shadowOf(((ImageView) tab(main, 2).findViewWithTag("image")).getDrawable()).getCreatedFromResId();
    }

    private ListView notices(View container) {
        // Runs pending main-thread work first so the list's adapter has been set before rows are
        // awaited.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) container.findViewById(R.id.listView);
        device.until(() -> list.getChildCount() > 0, 20);
        return list;
    }

    private NotifyBean serverNotes() {
        // The server wraps its data in a Des3Encrypt-encoded string, which is decoded before Gson
        // parses it into NotifyBean.
        String data = TestServer.call("notes", "token", app.getUserInfo().getToken()).data.toString();
        return GsonTools.getPerson(Des3Encrypt.decode(data), NotifyBean.class);
    }

    /** The operator publishes a notice newer than every other. */
    private void publish(String id, String title, String content) {
        // Assumes notes[0] is the newest; for example an addtime of "100" gives the new notice
        // 101.
        TestServer.publishNote(id, title, content, Long.parseLong(serverNotes().notes.get(0).addtime) + 1);
    }

    private static CharSequence title(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.notify_content)).getText();
    }

    private static boolean bold(ListView list, int row) {
        CharSequence t = title(list, row);
        // A title kept as a plain String is not Spanned and counts as not bold; any StyleSpan on a
        // Spanned title counts as bold.
        return t instanceof Spanned && ((Spanned) t).getSpans(0, t.length(), StyleSpan.class).length > 0;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A minute passes on the device's clock; returns once the service has polled and set its next poll. */
    private void poll() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        main.idleFor(Duration.ofSeconds(60));
        // A poll is taken as finished once the main looper's next task lies more than thirty
        // seconds ahead, meaning the next minute's poll has been set. With uptime at 60000 ms,
        // this waits for a task after 90000 ms.
        device.until(() -> main.getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis() + 30000, 20);
    }
}
