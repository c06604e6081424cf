/*
 * Drives the app's start, sign-in, registration, password-reset and main screens under Robolectric
 * the way a user would: tapping views, typing text and waiting on a Device until a condition holds
 * or its limit passes. Every test creates a Device, and the tests that need answers start a
 * TestServer first. A test follows each move between screens by taking the intent the previous
 * activity started, either from its shadow or through device.open. The later tests check the rules
 * behind those journeys: fields are checked before any request, the bind screen shows server
 * refusals, and journeys sync only on a user's first entry. The helpers at the end share typing,
 * signing in and reading back the UserInfo handed to MainActivity.
 */
package com.elretia.jinan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elretia.commonlibrary.utils.PreferencesUtils;
import com.elretia.jinan.Device;
import com.elretia.jinan.GlobalApplication;
import com.elretia.jinan.R;
import com.elretia.jinan.TestServer;
import com.elretia.jinan.activity.ForgetPassword;
import com.elretia.jinan.activity.GeneralNoRightActivity;
import com.elretia.jinan.activity.LoadingPage;
import com.elretia.jinan.activity.LoginActivity;
import com.elretia.jinan.activity.MainActivity;
import com.elretia.jinan.activity.RegisterActivity;
import com.elretia.jinan.bean.UserInfo;
import com.elretia.jinan.dao.JourneyBeanDao;
import com.elretia.jinan.service.BackgroundService;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** J1–J7 of shared/JOBS.md run as a user would, then the rules those jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.RealSleepClock.class)
public class StartAndSignInJobsTest {

    /**
     * Robolectric's application for the running test; the user it holds through getUserInfo is
     * what the screens read after sign-in.
     */
    private final GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();

    // ---- J1–J7 ----

    @Test
    public void j1_launcherShowsSplashThenSignInOrMainWhenServiceRuns() {
        TestServer.start();
        Device device = new Device();
        // setup() takes the splash through create, start and resume, so its timed step towards the
        // next screen is already scheduled here.
        LoadingPage splash = Robolectric.buildActivity(LoadingPage.class).setup().get();
        // Lets the services started so far come up, so BackgroundService can be looked up on the
        // device.
        device.runServices();
        assertNotNull(device.service(BackgroundService.class));
        assertNotNull(((ImageView) splash.findViewById(R.id.loadingpage)).getDrawable());
        // Nothing is started yet; the splash only moves on after its delay.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // Three seconds of main-looper time fire the delayed step, and on this first launch it
        // leads to LoginActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(device.open(splash) instanceof LoginActivity);

        // A second splash, built while BackgroundService is still present, starts MainActivity
        // during setup itself, before any time passes.
        LoadingPage again = Robolectric.buildActivity(LoadingPage.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // Four more seconds must start nothing else, so the timed step is not also taken on this
        // launch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void j2_signInMarksEmptyFieldsShowsServerRefusalAndOpensMain() {
        TestServer.start();
        Device device = new Device();
        TestServer.signUp("j2@jobs.cn", "password2", "13811100002");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Both fields are empty, yet only the user name is marked; the password is checked only
        // once a name is present.
        login.findViewById(R.id.loginbtn).performClick();
        assertEquals(login.getString(R.string.is_notNull), field(login, R.id.userName).getError());
        type(login, R.id.userName, "j2@jobs.cn");
        login.findViewById(R.id.loginbtn).performClick();
        assertEquals(login.getString(R.string.is_notNull), field(login, R.id.userPassword).getError());

        // A wrong password reaches the server; the refusal shows as a toast and the login screen
        // stays open.
        type(login, R.id.userPassword, "password9");
        login.findViewById(R.id.loginbtn).performClick();
        // The test waits for that exact toast text, so it fails if the server's message changes.
        device.until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()), 10);
        assertFalse(login.isFinishing());

        // With the right password, signIn waits for the screen to finish, and the user handed to
        // MainActivity must carry the name and a server uid.
        UserInfo user = signedInUser(signIn(device, login, "j2@jobs.cn", "password2"));
        assertEquals("j2@jobs.cn", user.getUname());
        assertNotNull(user.getUid());
    }

    @Test
    public void j3_rememberedAccountIsPrefilledOfferedInDropDownAndSignsInAutomatically() {
        TestServer.start();
        Device device = new Device();
        TestServer.signUp("j3a@jobs.cn", "password3a", "13811100031");
        TestServer.signUp("j3b@jobs.cn", "password3b", "13811100032");
        // The first start ticks both save-password and auto-login before signing in.
        LoginActivity first = rememberedLogin();
        ((CheckBox) first.findViewById(R.id.isauto_login)).setChecked(true);
        signIn(device, first, "j3a@jobs.cn", "password3a");

        // Building a fresh screen must show the stored account and both ticks, then sign in with
        // no tap; the test only waits for it to finish.
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get(); // next start: auto sign-in
        assertEquals("j3a@jobs.cn", field(next, R.id.userName).getText().toString());
        assertEquals("password3a", field(next, R.id.userPassword).getText().toString());
        assertTrue(((CheckBox) next.findViewById(R.id.isauto_login)).isChecked());
        assertTrue(((CheckBox) next.findViewById(R.id.isSave_password)).isChecked()); // the choice is kept
        device.until(next::isFinishing, 20);
        assertEquals("j3a@jobs.cn", signedInUser(shadowOf(next).getNextStartedActivity()).getUname());

        // Clearing the stored isAutoLogin flag acts as signing out, so the next screen does not
        // sign in on its own.
        PreferencesUtils.putBoolean(app, "isAutoLogin", false); // signed out
        // Only save-password is ticked this time, so signing in the second account must leave the
        // flag false.
        signIn(device, rememberedLogin(), "j3b@jobs.cn", "password3b");
        assertFalse(PreferencesUtils.getBoolean(app, "isAutoLogin")); // left unchecked
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("j3b@jobs.cn", field(login, R.id.userName).getText().toString()); // the latest one first
        // With two accounts remembered, the drop-down arrow must be laid out at a tappable size.
        assertTrue(shows(login.findViewById(R.id.arrow_down_img)));
        login.findViewById(R.id.arrow_down_img).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView();
        assertEquals(2, list.getAdapter().getCount());
        // The test does not pin the list order, so it taps whichever row holds the first account;
        // choosing it fills that account's own saved password and closes the popup.
        shadowOf(list).performItemClick("j3a@jobs.cn".equals(list.getAdapter().getItem(0)) ? 0 : 1);
        assertEquals("j3a@jobs.cn", field(login, R.id.userName).getText().toString());
        assertEquals("password3a", field(login, R.id.userPassword).getText().toString());
        assertFalse(popup.isShowing());
    }

    @Test
    public void j4_qqAndWechatSignInLeadToBindingThenSignIn() {
        TestServer.start();
        Device device = new Device();
        TestServer.signUp("j4@jobs.cn", "password4", "13811100004");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Tapping QQ shows a progress dialog while the third-party sign-in runs; it must be gone
        // once the next screen is started.
        login.findViewById(R.id.qq).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        device.until(() -> shadowOf(login).peekNextStartedActivity() != null, 10);
        assertFalse(progress.isShowing());
        // The QQ identity is not yet bound to an account, so the bind screen opens with the QQ
        // tip.
        GeneralNoRightActivity bind = device.open(login);
        assertEquals(login.getString(R.string.tip_qq), ((TextView) bind.findViewById(R.id.onekey_account_tip)).getText().toString());
        type(bind, R.id.mine_account, "j4@jobs.cn");
        type(bind, R.id.mine_password, "password4");
        // Binding to an existing account with its password shows the success toast and opens
        // MainActivity as that account.
        bind.findViewById(R.id.ok).performClick();
        device.until(bind::isFinishing, 10);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("j4@jobs.cn", signedInUser(shadowOf(bind).getNextStartedActivity()).getUname());

        // WeChat opens the same bind screen with the WeChat tip; the test stops there without
        // binding.
        LoginActivity wechat = Robolectric.buildActivity(LoginActivity.class).setup().get();
        wechat.findViewById(R.id.weixin).performClick();
        device.until(() -> shadowOf(wechat).peekNextStartedActivity() != null, 10);
        GeneralNoRightActivity bindWechat = device.open(wechat);
        assertEquals(login.getString(R.string.tip_wechat), ((TextView) bindWechat.findViewById(R.id.onekey_account_tip)).getText().toString());

        // No bind screen this time: the login screen finishes itself and hands MainActivity the
        // bound account.
        LoginActivity qqAgain = Robolectric.buildActivity(LoginActivity.class).setup().get(); // now bound
        qqAgain.findViewById(R.id.qq).performClick();
        device.until(qqAgain::isFinishing, 10);
        assertEquals("j4@jobs.cn", signedInUser(shadowOf(qqAgain).getNextStartedActivity()).getUname());
        device.untilTasksDone(20); // the linfo that binding and sign-in queue
    }

    @Test
    public void j5_registerWithPhoneCodeShowsSuccessThenMain() {
        TestServer.start();
        Device device = new Device();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The no-account link opens RegisterActivity.
        login.findViewById(R.id.login_noAccount).performClick();
        RegisterActivity reg = device.open(login);
        type(reg, R.id.register_tel, "13811100005");
        // With an 11-digit phone the server sends a code; the test reads it from the toast, whose
        // first six characters are the code.
        reg.findViewById(R.id.getCode).performClick();
        device.until(() -> ShadowToast.getTextOfLatestToast() != null, 10);
        // Once the code is sent the button counts down, first showing the sending label with 30.
        assertEquals(reg.getString(R.string.register_label_code_sending, 30), ((TextView) reg.findViewById(R.id.getCode)).getText().toString());
        type(reg, R.id.register_name, "王五");
        type(reg, R.id.register_email, "j5@jobs.cn");
        type(reg, R.id.register_psd, "password5");
        type(reg, R.id.register_code, ShadowToast.getTextOfLatestToast().substring(0, 6));
        reg.findViewById(R.id.register_btn).performClick();
        // A good registration hides the form and shows the success page instead.
        device.until(() -> reg.findViewById(R.id.success_page).getVisibility() == View.VISIBLE, 10);
        assertEquals(View.GONE, reg.findViewById(R.id.register_page).getVisibility());
        // One second of looper time passes before the screen finishes itself and opens
        // MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        device.until(reg::isFinishing, 10);
        MainActivity main = device.open(reg);
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.bottomGroup);
        // The test takes a tag on the first bottom tab as the sign that MainActivity has finished
        // setting up.
        device.until(() -> tabs.getChildAt(0).getTag() != null, 30);
        assertEquals("j5@jobs.cn", app.getUserInfo().getUname());
        // Waits for queued background work to finish before the test ends.
        device.untilTasksDone(20);
    }

    @Test
    public void j6_forgottenPasswordIsResetAndTheNewOneSignsIn() {
        TestServer.start();
        Device device = new Device();
        TestServer.signUp("j6@jobs.cn", "password6", "13811100006");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The forgotten-password link opens ForgetPassword.
        login.findViewById(R.id.forget_password).performClick();
        ForgetPassword forget = device.open(login);
        type(forget, R.id.forget_phone, "13811100006");
        forget.findViewById(R.id.forget_getcode).performClick();
        device.until(() -> ShadowToast.getTextOfLatestToast() != null, 10);
        type(forget, R.id.forget_code, ShadowToast.getTextOfLatestToast().substring(0, 6));
        // The first tap checks the code; on success the new-password field appears and the label
        // names the email registered with that phone.
        forget.findViewById(R.id.forget_btn).performClick();
        device.until(() -> forget.findViewById(R.id.forget_password).getVisibility() == View.VISIBLE, 10);
        assertEquals(forget.getString(R.string.forget_account, "j6@jobs.cn"), ((TextView) forget.findViewById(R.id.forget_account)).getText().toString());
        type(forget, R.id.forget_password, "newpassword6");
        // The second tap on the same button sends the new password and closes the screen.
        forget.findViewById(R.id.forget_btn).performClick();
        device.until(forget::isFinishing, 10);
        // The login screen opened at the start is still there and now signs in with the new
        // password.
        assertEquals("j6@jobs.cn", signedInUser(signIn(device, login, "j6@jobs.cn", "newpassword6")).getUname());
    }

    @Test
    public void j7_mainScreenLoadsUserSyncsJourneysSwitchesTabsAndAsksBeforeExit() {
        TestServer.start();
        Device device = new Device();
        UserInfo user = TestServer.signUp("j7@jobs.cn", "password7", "13811100007");
        // One journey is added on the server beforehand, with a start time of now in epoch
        // seconds, so the first sync has something to fetch.
        TestServer.call("addagenda", "token", user.getToken(), "id", "j7-journey", "title", "开会", "cat", "0", "type", "10", "city", "370100",
                "start_time", String.valueOf(System.currentTimeMillis() / 1000));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signIn(device, login, "j7@jobs.cn", "password7");
        // MainActivity is built from the very intent sign-in started, so it receives the signed-in
        // user.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.bottomGroup);
        device.until(() -> tabs.getChildAt(0).getTag() != null, 30);
        // The first dialog shown is the journey-sync progress dialog; it must be closed once the
        // main screen is ready.
        ProgressDialog sync = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals(main.getString(R.string.init_journey_sync), shadowOf(sync).getMessage().toString());
        assertFalse(sync.isShowing());
        assertEquals("测试用户", app.getUserInfo().getLname()); // from linfo
        // The journey fetched by the sync is stored locally under its id.
        assertNotNull(JourneyBeanDao.getInstance(main).getJourneyByUUID("j7-journey"));
        // The push alias is set to the account name.
        assertEquals("j7@jobs.cn", PushAgent.getInstance(main).getAlias("SINA_WEIBO"));

        // Tags and titles share their order with the bottom tabs; each tag must match the one the
        // fragment was added with, character for character.
        String[] tags = {"daysManagerFragment ", "infoFragment", "notifyFragment", "mineFragment"};
        int[] titles = {R.string.xingceng, R.string.xinxi, R.string.tongzhi, R.string.mine};
        // Tabs are tapped from last to first so the first tab is shown again after switching away;
        // each tap idles the looper so the fragment change is applied before it is read.
        for (int i = 3; i >= 0; i--) {
            tabs.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = main.getSupportFragmentManager().findFragmentByTag(tags[i]);
            assertTrue(shown.isAdded() && !shown.isHidden());
            View bar = main.getSupportActionBar().getCustomView();
            // The first tab writes its title into R.id.title, the others into R.id.button.
            assertEquals(main.getString(titles[i]), ((TextView) bar.findViewById(i == 0 ? R.id.title : R.id.button)).getText().toString());
        }
        // Back on the first tab, both left and right bar controls must be laid out at a tappable
        // size.
        assertTrue(shows(main.getSupportActionBar().getCustomView().findViewById(R.id.left)));
        assertTrue(shows(main.getSupportActionBar().getCustomView().findViewById(R.id.right)));

        // Back asks before leaving; the negative button is the one that exits here, finishing the
        // screen and stopping BackgroundService.
        main.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.isExit), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        device.until(main::isFinishing, 5);
        assertNull(device.service(BackgroundService.class));
        device.untilTasksDone(20);
    }

    // ---- rules ----

    @Test
    public void registerChecksEachFieldBeforeAnyRequest() {
        // No TestServer is started, so every check below must happen before any request.
        Device device = new Device();
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(reg, R.id.register_tel, "1381110000"); // 10 digits: no code is asked for
        reg.findViewById(R.id.getCode).performClick();
        // The button keeps its get-code label, with no countdown started.
        assertEquals(reg.getString(R.string.register_label_getcode), ((TextView) reg.findViewById(R.id.getCode)).getText().toString());

        // Empty fields are marked through their hint, bad values through their error, and only the
        // first failing field in the order name, email, password, phone, code is marked on each
        // tap.
        reg.findViewById(R.id.register_btn).performClick();
        assertEquals(reg.getString(R.string.is_notNull), field(reg, R.id.register_name).getHint().toString());
        type(reg, R.id.register_name, "赵六");
        reg.findViewById(R.id.register_btn).performClick();
        assertEquals(reg.getString(R.string.is_notNull), field(reg, R.id.register_email).getHint().toString());
        type(reg, R.id.register_email, "zhaoliu.jobs.cn");
        reg.findViewById(R.id.register_btn).performClick();
        assertEquals(reg.getString(R.string.isnavilated), field(reg, R.id.register_email).getError());
        type(reg, R.id.register_email, "zl@jobs.cn");
        // Seven characters are refused and eight accepted, so eight is the shortest password.
        type(reg, R.id.register_psd, "1234567");
        reg.findViewById(R.id.register_btn).performClick();
        assertEquals(reg.getString(R.string.psd_length), field(reg, R.id.register_psd).getError());
        type(reg, R.id.register_psd, "12345678");
        type(reg, R.id.register_tel, "");
        reg.findViewById(R.id.register_btn).performClick();
        assertEquals(reg.getString(R.string.is_notNull), field(reg, R.id.register_tel).getHint().toString());
        type(reg, R.id.register_tel, "13811100008");
        reg.findViewById(R.id.register_btn).performClick();
        assertEquals(reg.getString(R.string.is_notNull), field(reg, R.id.register_code).getHint().toString());
        // After the services run, the success page is still hidden: no registration went through.
        device.runServices();
        assertEquals(View.GONE, reg.findViewById(R.id.success_page).getVisibility());
    }

    @Test
    public void bindScreenMarksEmptyFieldsAndShowsServerRefusals() {
        TestServer.start();
        Device device = new Device();
        TestServer.signUp("bind@jobs.cn", "password8", "13811100009");
        // The app's background thread is started directly, since this screen is not reached
        // through sign-in.
        app.startBackThread();
        // The hand-made intent carries the extras a third-party sign-in passes: which button, the
        // mark type, the openid and an access token.
        Intent intent = new Intent(app, GeneralNoRightActivity.class).putExtra("generalNorightType", R.id.qq)
                .putExtra("markType", "WEIXIN").putExtra("openid", "openid-rules").putExtra("access_token", "t");
        GeneralNoRightActivity bind = Robolectric.buildActivity(GeneralNoRightActivity.class, intent).setup().get();
        bind.findViewById(R.id.ok).performClick();
        assertEquals(bind.getString(R.string.is_notNull), field(bind, R.id.mine_account).getError());
        type(bind, R.id.mine_account, "nobody@jobs.cn");
        bind.findViewById(R.id.ok).performClick();
        assertEquals(bind.getString(R.string.is_notNull), field(bind, R.id.mine_password).getError());

        type(bind, R.id.mine_password, "password8");
        bind.findViewById(R.id.ok).performClick(); // status 6
        // An unknown account and a wrong password give different toasts, and neither closes the
        // screen.
        device.until(() -> "该邮箱未注册".equals(ShadowToast.getTextOfLatestToast()), 10);
        type(bind, R.id.mine_account, "bind@jobs.cn");
        type(bind, R.id.mine_password, "password0");
        bind.findViewById(R.id.ok).performClick(); // status -1
        device.until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()), 10);
        assertFalse(bind.isFinishing());
    }

    @Test
    public void journeysAreSyncedOnlyOnTheUsersFirstEntry() {
        TestServer.start();
        Device device = new Device();
        TestServer.signUp("again@jobs.cn", "password9", "13811100010");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // First entry after signing in, which runs the journey sync.
        MainActivity first = Robolectric.buildActivity(MainActivity.class, signIn(device, login, "again@jobs.cn", "password9")).setup().get();
        device.until(() -> ((ViewGroup) first.findViewById(R.id.bottomGroup)).getChildAt(0).getTag() != null, 30);
        // Counts the dialogs shown so far, the sync dialog among them.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // A second MainActivity with no sign-in intent shows no new dialog, so no second sync ran.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        device.until(() -> ((ViewGroup) second.findViewById(R.id.bottomGroup)).getChildAt(0).getTag() != null, 30);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        device.untilTasksDone(20);
    }

    // ---- helpers ----

    private static EditText field(Activity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    private static void type(Activity activity, int id, String text) {
        field(activity, id).setText(text);
    }

    /** Laid out big enough to see and tap (24 dp); an ImageView with nothing to size it gets 1 px. */
    private static boolean shows(View control) {
        // 24 dp turned into pixels by the screen density, e.g. a density of 1.5 needs at least 36
        // px on both sides.
        float min = 24 * control.getResources().getDisplayMetrics().density;
        return control.getWidth() >= min && control.getHeight() >= min;
    }

    /**
     * Ticks save-password only; callers tick auto-login themselves when they need it.
     */
    private static LoginActivity rememberedLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.isSave_password)).setChecked(true);
        return login;
    }

    /** Signs in on the given login screen; the intent it opens MainActivity with. */
    private static Intent signIn(Device device, LoginActivity login, String name, String password) {
        type(login, R.id.userName, name);
        type(login, R.id.userPassword, password);
        login.findViewById(R.id.loginbtn).performClick();
        // Sign-in counts as done once the login screen finishes itself.
        device.until(login::isFinishing, 20);
        // getNextStartedActivity removes the intent from the shadow's queue, so callers must keep
        // the returned value rather than ask again.
        return shadowOf(login).getNextStartedActivity();
    }

    /** The user MainActivity receives, handed on through a Parcel as Android hands an Intent between screens. */
    private static UserInfo signedInUser(Intent intent) {
        // Fails unless the intent targets MainActivity.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        Parcel parcel = Parcel.obtain();
        // Writing and reading the intent back forces UserInfo through its Parcelable code, so
        // fields it does not write come back missing.
        intent.writeToParcel(parcel, 0);
        // Rewinds to the start; reading from the write position would find no data.
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel).getParcelableExtra("userInfo");
    }
}
