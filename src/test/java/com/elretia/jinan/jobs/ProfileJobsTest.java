/*
 * Walks the profile tab's tasks under Robolectric against TestServer: avatar upload, city,
 * birthday and phone edits, points, help, feedback, about, update check, sign-out, and the login
 * screen's web page. It then checks how profile edits treat empty values and server refusals. Each
 * test starts through mineTab, which starts the server, builds a new `device`, signs up the shared
 * `user` and opens tab 3. Screens reached from there come from click, which runs pending work and
 * then returns the activity started next. Results are checked in toasts, in views once they are
 * shown, or by asking the server directly through decoded `linfo` or `getcode` answers.
 */
package com.elretia.jinan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elretia.commonlibrary.WebViewActivity;
import com.elretia.commonlibrary.safety.Des3Encrypt;
import com.elretia.commonlibrary.safety.NativeSet;
import com.elretia.commonlibrary.utils.GsonTools;
import com.elretia.commonlibrary.utils.PreferencesUtils;
import com.elretia.jinan.Device;
import com.elretia.jinan.GlobalApplication;
import com.elretia.jinan.R;
import com.elretia.jinan.TestServer;
import com.elretia.jinan.activity.CallAdvrierActivity;
import com.elretia.jinan.activity.GeneralNoRightActivity;
import com.elretia.jinan.activity.LoginActivity;
import com.elretia.jinan.activity.MainActivity;
import com.elretia.jinan.activity.MineActivity;
import com.elretia.jinan.activity.MyInformationActivity;
import com.elretia.jinan.bean.UserInfo;
import com.elretia.jinan.service.BackgroundService;
import com.eltetor.list.main.CityList;
import com.inspur.commmonlibrary.photoselector.ui.PhotoSelectorActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;

/**
 * JOBS J17-J23 (我的: avatar, my information, points, help / feedback / about, update, sign out; the login
 * screen's web page), each from its start with the stand-in server answering; then the rules of the profile edits.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.RealSleepClock.class)
public class ProfileJobsTest {

    /**
     * Held as GlobalApplication to reach its background thread and the current user.
     */
    private final GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
    /**
     * Replaced by mineTab and by j23; helpers that wait or open activities need it assigned first.
     */
    private Device device;
    /**
     * Set by mineTab; j18 replaces it with a token-only copy before opening the main screen again.
     */
    private UserInfo user;

    /** Signs an account up and opens the main screen with it, as LoginActivity does, then tab 3 (我的). */
    private MainActivity mineTab(String mail, String phone) {
        // The server must be running before signUp, and the background thread is started before
        // the main screen opens.
        TestServer.start();
        device = new Device();
        user = TestServer.signUp(mail, "password1", phone);
        app.startBackThread();
        return openMine();
    }

    /** The main screen as LoginActivity opens it for the signed-in user; then 我的. */
    private MainActivity openMine() {
        // The intent carries the user and position 3, so MainActivity starts on the profile tab
        // much as it does after login.
        Intent intent = new Intent(app, MainActivity.class).putExtra("userInfo", user).putExtra("currentPosition", 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.bottomGroup);
        // Tab 3 is clicked only once it has its tag, because before that the bar is not ready;
        // user_name then shows that the profile views are in place.
        device.until(() -> tabs.getChildAt(3).getTag() != null, 30);
        tabs.getChildAt(3).performClick();
        device.until(() -> main.findViewById(R.id.user_name) != null, 5);
        return main;
    }

    private <T extends Activity> T click(Activity from, int id) {
        from.findViewById(id).performClick();
        // A condition that is true at once just gives pending work one chance to run before the
        // started activity is fetched.
        device.until(() -> true, 1);
        // T is inferred from the caller's variable, so a different started activity fails with a
        // cast error at the call site.
        return device.open(from);
    }

    @Test
    public void j17_avatarIsPickedUploadedSavedAndShown() throws Exception {
        MainActivity main = mineTab("j17@profile.test", "13710000017");
        // The name shown comes from the account that signUp created.
        assertEquals("用户：测试用户", ((TextView) main.findViewById(R.id.user_name)).getText().toString());

        File picture = new File(app.getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // The Base64 text is written as the bytes of avatar.png for the photo picker to list.
            out.write(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC"));
        }
        // Registers the file so the picker's grid can show it.
        device.galleryImages(picture.getAbsolutePath());

        main.findViewById(R.id.user_photo).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The avatar is asked for with request code 15, and the result is delivered back to the
        // main activity under that code.
        assertEquals(15, request.requestCode);
        PhotoSelectorActivity selector = Robolectric.buildActivity(PhotoSelectorActivity.class, request.intent).setup().get();
        GridView grid = selector.findViewById(R.id.photo_selector_grid);
        grid.performItemClick(null, 1, 1); // 0 is the camera
        selector.findViewById(R.id.photo_selector_ok).performClick();
        assertTrue(selector.isFinishing());
        // The picker's result is passed back by hand, because Robolectric does not route results
        // between activities built on their own.
        shadowOf(main).receiveResult(request.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());

        device.until(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()), 20);
        device.until(() -> cached("file:///" + picture.getAbsolutePath()), 10);
        String saved = Des3Encrypt.decode(TestServer.call("linfo", "token", user.getToken()).data.toString());
        String url = GsonTools.getPerson(saved, UserInfo.class).getPhoto();
        // The uploaded photo is stored under the server host's files/ path, and that URL is what
        // later screens load.
        assertTrue(url, url.startsWith(NativeSet.getHost() + "files/"));

        // MineActivity (日历页右上角) 显示同一用户名和新头像
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        assertEquals("用户：测试用户", ((TextView) mine.findViewById(R.id.user_name)).getText().toString());
        // The second screen loads the server URL, not the local file.
        device.until(() -> cached(url), 10);
    }

    private static boolean cached(String uri) {
        // An image counts as shown when the loader's memory cache has any key for its URI.
        return !MemoryCacheUtils.findCacheKeysForImageUri(uri, ImageLoader.getInstance().getMemoryCache()).isEmpty();
    }

    @Test
    public void j18_cityBirthdayAndPhoneAreSavedAndShownAgain() {
        MainActivity main = mineTab("j18@profile.test", "13710000018");
        MyInformationActivity info = click(main, R.id.m_inforation_view);

        info.findViewById(R.id.my_information_city).performClick();
        device.until(() -> info.findViewById(R.id.city_tablerow) != null, 5);
        // The city row opens CityList for a result, which is taken from the started activity's
        // intent.
        info.findViewById(R.id.city_tablerow).performClick();
        ShadowActivity.IntentForResult request = shadowOf(info).getNextStartedActivityForResult();
        CityList cities = Robolectric.buildActivity(CityList.class, request.intent).setup().get();
        ((EditText) cities.findViewById(R.id.city_list_search)).setText("杭州");
        ListView list = (ListView) cities.findViewById(R.id.city_list_view);
        // The search text filters the list; populating the items lays out the rows so that row 0
        // can be clicked.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(info).receiveResult(request.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertEquals("杭州", ((TextView) info.findViewById(R.id.mine_city_selected)).getText().toString());
        // The settings menu item acts as save; the value appears on the overview only after the
        // server accepts it.
        shadowOf(info).clickMenuItem(R.id.action_settings);
        TextView city = (TextView) info.findViewById(R.id.my_information_city_value);
        // Waiting for the value to be both correct and visible shows that the edit page has
        // closed.
        device.until(() -> "杭州".contentEquals(city.getText()) && city.isShown(), 20);

        info.findViewById(R.id.my_information_brithday).performClick();
        device.until(() -> info.findViewById(R.id.datepicker) != null, 5);
        ((DatePicker) info.findViewById(R.id.datepicker)).updateDate(1990, 4, 17);
        shadowOf(info).clickMenuItem(R.id.action_settings);
        TextView birthday = (TextView) info.findViewById(R.id.my_information_brithday_value);
        device.until(() -> "1990-05-17".contentEquals(birthday.getText()) && birthday.isShown(), 20);

        info.findViewById(R.id.my_information_phone).performClick();
        device.until(() -> info.findViewById(R.id.mine_phone) != null, 5);
        ((EditText) info.findViewById(R.id.mine_phone)).setText("13710011118");
        info.findViewById(R.id.yanzheng_phone).performClick();
        device.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("是您的验证码"), 20);
        // The toast text ends with a fixed suffix, and its first six characters are the code.
        String code = ShadowToast.getTextOfLatestToast().substring(0, 6);
        ((EditText) info.findViewById(R.id.mine_phonecode)).setText(code);
        info.findViewById(R.id.ok).performClick();
        device.until(info::isFinishing, 20);
        assertEquals("13710011118:修改成功", ShadowToast.getTextOfLatestToast());

        // 下次进入主界面: 只带 token, 资料全由 linfo 取回
        String token = user.getToken();
        // A UserInfo with only the token makes the next screen take every profile value from the
        // server.
        user = new UserInfo();
        user.setToken(token);
        MainActivity again = openMine();
        MyInformationActivity shown = click(again, R.id.m_inforation_view);
        assertEquals("杭州", ((TextView) shown.findViewById(R.id.my_information_city_value)).getText().toString());
        assertEquals("1990-05-17", ((TextView) shown.findViewById(R.id.my_information_brithday_value)).getText().toString());
        assertEquals("13710011118", ((TextView) shown.findViewById(R.id.my_information_phone_value)).getText().toString());
    }

    @Test
    public void j19_pointsShowListAndTotal() {
        MainActivity main = mineTab("j19@profile.test", "13710000019");
        GeneralNoRightActivity points = click(main, R.id.m_integral_view);
        TextView total = (TextView) points.findViewById(R.id.jifen_total);
        // A new account's points come from the server's fixed data: a total of 120 over two
        // entries.
        device.until(() -> "120".contentEquals(total.getText()), 20);
        ListView list = (ListView) points.findViewById(R.id.list_jifen);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void j20_helpFeedbackAndAbout() {
        MainActivity main = mineTab("j20@profile.test", "13710000020");
        GeneralNoRightActivity help = click(main, R.id.m_help_view);
        // The help page's WebView may be added after the activity starts, so the wait covers
        // finding it as well as its first load.
        device.until(() -> {
            WebView w = findWeb(help);
            return w != null && shadowOf(w).getLastLoadedUrl() != null;
        }, 20);
        assertEquals(NativeSet.getHost() + "faq.html", shadowOf(findWeb(help)).getLastLoadedUrl());

        CallAdvrierActivity feedback = click(main, R.id.m_help_feedback_view);
        ((EditText) feedback.findViewById(R.id.advrier_content)).setText("希望增加周视图");
        // Sending finishes the feedback activity once the server has accepted the text.
        feedback.findViewById(R.id.advrier_send).performClick();
        device.until(feedback::isFinishing, 20);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());

        GeneralNoRightActivity about = click(main, R.id.m_about_view);
        TextView text = (TextView) about.findViewById(R.id.textAbout);
        // The about text is loaded after the activity starts, so it is awaited.
        device.until(() -> text.getText().toString().startsWith("济南行程助手"), 20);
    }

    private static WebView findWeb(Activity a) {
        return findWebIn(a.getWindow().getDecorView());
    }

    private static WebView findWebIn(android.view.View v) {
        // Searches depth-first in child order and returns the first WebView found, or null if the
        // tree holds none.
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebIn(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    @Test
    public void j21_checkForUpdateSaysNoUpdate() {
        MainActivity main = mineTab("j21@profile.test", "13710000021");
        main.findViewById(R.id.m_check_view).performClick();
        device.until(() -> "没有更新".equals(ShadowToast.getTextOfLatestToast()), 5);
    }

    @Test
    public void j22_signOutAsksThenReturnsToLogin() {
        MainActivity main = mineTab("j22@profile.test", "13710000022");
        // Set to true first so that sign-out can be seen clearing it.
        PreferencesUtils.putBoolean(main, "isAutoLogin", true);
        main.findViewById(R.id.exit_and_login).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // This button closes the dialog and keeps the user signed in.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 取消
        device.until(() -> !dialog.isShowing(), 5);
        assertFalse(main.isFinishing());

        main.findViewById(R.id.exit_and_login).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        device.until(main::isFinishing, 5);
        assertNull(device.service(BackgroundService.class));
        assertFalse(PreferencesUtils.getBoolean(main, "isAutoLogin"));
        // After sign-out the next started activity is the login screen.
        assertTrue(device.open(main) instanceof LoginActivity);
    }

    @Test
    public void j23_loginMenuOpensWebPage() {
        TestServer.start();
        device = new Device();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The options menu is built and passed in by hand so the menu item can be selected
        // directly.
        RoboMenu menu = new RoboMenu(login);
        login.onCreateOptionsMenu(menu);
        login.onOptionsItemSelected(menu.findItem(R.id.action_settings));
        WebViewActivity page = device.open(login);
        // With the network up, the page loads its web address and shows the title on an action bar
        // button.
        assertEquals("http://www.baidu.com", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("百度", ((Button) page.getSupportActionBar().getCustomView()).getText().toString());

        ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marking the mobile network as disconnected makes the same menu item open the bundled
        // error page.
        shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
        login.onOptionsItemSelected(menu.findItem(R.id.action_settings));
        page = device.open(login);
        assertEquals("file:///android_asset/error.html", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    // ---- rules under the jobs ----

    /** Opens one edit page of MyInformationActivity and presses 保存 on it. */
    private void save(MyInformationActivity info, int row, int field, String text) {
        info.findViewById(row).performClick();
        device.until(() -> info.findViewById(field) != null, 5);
        // Null leaves the field as it is, for fields like the city that are picked rather than
        // typed.
        if (text != null) {
            ((EditText) info.findViewById(field)).setText(text);
        }
        shadowOf(info).clickMenuItem(R.id.action_settings);
        // Gives the save one pass to run before the caller checks the result.
        device.until(() -> true, 1);
    }

    @Test
    public void profileEditsNeedAValueAndKeepWhatTheServerRefuses() {
        MainActivity main = mineTab("r1@profile.test", "13710000031");
        // A second account owns 13710000032, so changing to that number must be refused.
        TestServer.signUp("r2@profile.test", "password1", "13710000032");
        MyInformationActivity info = click(main, R.id.m_inforation_view);

        // Nothing was picked, so the save is refused on the page with an error and no request.
        save(info, R.id.my_information_city, R.id.mine_city_selected, null); // 未选城市
        assertEquals(info.getString(R.string.is_notNull), ((TextView) info.findViewById(R.id.mine_city_selected)).getError());
        assertTrue(info.MyCanBackClick());
        save(info, R.id.my_information_brithday, R.id.mine_brithday, "");
        assertEquals(info.getString(R.string.is_notNull), ((TextView) info.findViewById(R.id.mine_brithday)).getError());
        assertTrue(info.MyCanBackClick());
        // No toast means neither empty edit reached the server.
        assertNull(ShadowToast.getTextOfLatestToast()); // nothing was sent

        save(info, R.id.my_information_phone, R.id.mine_phone, "13710000033");
        ((EditText) info.findViewById(R.id.mine_phonecode)).setText("000000");
        shadowOf(info).clickMenuItem(R.id.action_settings);
        device.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 20);
        // A real code for the taken number is fetched, so the refusal can only be because the
        // number is already registered.
        String code = Des3Encrypt.decode(TestServer.call("getcode", "phone", "13710000032").data.toString());
        ((EditText) info.findViewById(R.id.mine_phone)).setText("13710000032"); // 另一账号的号码
        ((EditText) info.findViewById(R.id.mine_phonecode)).setText(code);
        shadowOf(info).clickMenuItem(R.id.action_settings);
        device.until(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()), 20);
        assertTrue(info.findViewById(R.id.mine_phone).isShown()); // 失败时留在修改页
        assertTrue(info.MyCanBackClick());
        // After the refusal, the overview still shows the account's first number.
        assertEquals("13710000031", ((TextView) info.findViewById(R.id.my_information_phone_value)).getText().toString());
    }

    @Test
    public void phoneScreenChecksNumberAndCode() {
        MainActivity main = mineTab("r3@profile.test", "13710000034");
        MyInformationActivity info = click(main, R.id.m_inforation_view);
        info.findViewById(R.id.my_information_phone).performClick();
        device.until(() -> info.findViewById(R.id.mine_phone) != null, 5);
        EditText phone = (EditText) info.findViewById(R.id.mine_phone);
        EditText code = (EditText) info.findViewById(R.id.mine_phonecode);
        // The phone page opens filled with the current number.
        assertEquals("13710000034", phone.getText().toString());

        phone.setText("");
        // Asking for a code with an empty number sends nothing; ok then puts the error on the
        // number field.
        info.findViewById(R.id.yanzheng_phone).performClick();
        info.findViewById(R.id.ok).performClick();
        assertEquals(info.getString(R.string.is_notNull), phone.getError());
        phone.setText("13710000035");
        info.findViewById(R.id.ok).performClick();
        // With a number but no code, the error moves to the code field and nothing is sent.
        assertEquals(info.getString(R.string.is_notNull), code.getError());
        device.until(() -> true, 1);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(info.isFinishing());

        code.setText("000000");
        info.findViewById(R.id.ok).performClick();
        device.until(info::isFinishing, 20);
        // With a wrong code, the page closes with a toast of the number and the server's message,
        // and the stored phone stays as it was.
        assertEquals("13710000035:验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("13710000034", app.getUserInfo().getPhone());
    }
}
