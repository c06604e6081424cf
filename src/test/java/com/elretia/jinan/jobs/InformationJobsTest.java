/*
 * Runs end-to-end Robolectric tests of the information screens against TestServer. Each test
 * starts the server with a new user, and Device opens the screens each action starts. The tests
 * drive lists and popups by clicks and by drag gestures built from MotionEvents. The shared device
 * field lets the @After hook wait for background tasks a test left running. Server replies are
 * checked after Des3 decoding, and shares are read back through UMServiceFactory.
 */
package com.elretia.jinan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elretia.commonlibrary.safety.Des3Encrypt;
import com.elretia.commonlibrary.safety.NativeSet;
import com.elretia.commonlibrary.view.MyGallery;
import com.elretia.jinan.Device;
import com.elretia.jinan.GlobalApplication;
import com.elretia.jinan.R;
import com.elretia.jinan.TestServer;
import com.elretia.jinan.activity.GeneralNoRightActivity;
import com.elretia.jinan.activity.InfoActivity;
import com.elretia.jinan.activity.InfoCreate;
import com.elretia.jinan.activity.LoginActivity;
import com.elretia.jinan.activity.MainActivity;
import com.elretia.jinan.bean.InfoBean;
import com.elretia.jinan.bean.LingYuBean;
import com.elretia.jinan.bean.SlidepicBean;
import com.elretia.jinan.widget.CustomShareBoard;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.media.BaseShareContent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** J12–J14: information home, lists and detail, posting information. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.RealSleepClock.class)
public class InformationJobsTest {

    /**
     * Cast so the tests can read and swap the signed-in user's token.
     */
    private final GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
    private Device device;

    @After
    public void tasksDone() {
        // device stays null if a test fails before creating one.
        if (device != null) {
            device.untilTasksDone(20);
        }
    }

    /** A signed-in user with the background service running, as after sign-in. */
    private void signedIn(String email, String phone) {
        TestServer.start();
        device = new Device();
        device.signedIn(TestServer.signUp(email, "password1", phone));
    }

    /** Opens InfoActivity as the information tab's category entry does. */
    private ActivityController<InfoActivity> category(int entry) {
        // The category entry's view id is passed as the "type" extra, as the tab's entries pass
        // it.
        ActivityController<InfoActivity> info = Robolectric.buildActivity(InfoActivity.class,
                new Intent(app, InfoActivity.class).putExtra("type", entry)).setup();
        device.until(() -> list(info.get()).getAdapter() != null, 20);
        return info;
    }

    private static ListView list(Activity info) {
        return ((PullToRefreshListView) info.findViewById(R.id.newschannel_list)).getRefreshableView();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A finger drags across the view by dy pixels (negative: upwards) and lifts. */
    private static void drag(View view, int dy) {
        long t = SystemClock.uptimeMillis();
        // The drag starts 10 px from the bottom for an upward drag, and 10 px from the top
        // otherwise. With dy = -300 and height 800, it starts at y 790 and ends at 490.
        float x = view.getWidth() / 2f, y = dy < 0 ? view.getHeight() - 10 : 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Twenty moves 50 ms apart, then the finger lifts at 1100 ms.
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y + dy * i / 20f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    private void swipeToEnd(PullToRefreshListView pull) {
        ListView list = pull.getRefreshableView();
        // Dragging repeats until the adapter's last position is visible.
        while (list.getLastVisiblePosition() < list.getAdapter().getCount() - 1) {
            drag(pull, -300);
            device.until(() -> true, 1);
        }
    }

    @Test
    public void j12_informationHome() {
        TestServer.start();
        device = new Device();
        TestServer.signUp("info12@b.cn", "password1", "13800001201");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.userName)).setText("info12@b.cn");
        ((EditText) login.findViewById(R.id.userPassword)).setText("password1");
        login.findViewById(R.id.loginbtn).performClick();
        device.until(login::isFinishing, 20);
        MainActivity main = device.open(login);
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.bottomGroup);
        // Tab 1 is clickable once its tag is set.
        device.until(() -> tabs.getChildAt(1).getTag() != null, 20);
        tabs.getChildAt(1).performClick();
        device.until(() -> main.findViewById(R.id.galleryparentlayout) != null
                && ((MyGallery) ((FrameLayout) main.findViewById(R.id.galleryparentlayout)).getChildAt(0)).getAdapter() != null, 20);

        // the server's banners; a tap opens the link in the web page screen
        MyGallery gallery = (MyGallery) ((FrameLayout) main.findViewById(R.id.galleryparentlayout)).getChildAt(0);
        // The server supplies two banners; the second image comes from the host's files folder.
        assertEquals(2, gallery.getAdapter().getCount());
        SlidepicBean second = (SlidepicBean) gallery.getAdapter().getItem(1);
        assertEquals(NativeSet.getHost() + "files/banner2.png", second.imgurl);
        // Tapping the second banner opens the web screen on the banner's link.
        gallery.performItemClick(null, 1, 1);
        GeneralNoRightActivity web = device.open(main);
        device.until(() -> true, 1);
        assertEquals(NativeSet.getHost() + "activity.html",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        // the three categories open the list of their kind
        int[] entries = {R.id.relative_kc, R.id.relative_wz, R.id.relative_jz};
        String[] titles = {"课程", "文章", "讲座"};
        for (int i = 0; i < 3; i++) {
            main.findViewById(entries[i]).performClick();
            InfoActivity info = device.open(main);
            assertEquals(titles[i], ((TextView) info.getSupportActionBar().getCustomView()).getText().toString());
            device.until(() -> list(info).getAdapter() != null, 20);
            // Each category's list has more than two adapter positions once loaded.
            assertTrue(list(info).getAdapter().getCount() > 2);
        }
    }

    @Test
    public void j13_listAndDetail() {
        signedIn("info13@b.cn", "13800001301");
        String token = app.getUserInfo().getToken(), host = NativeSet.getHost();
        // Eleven courses are posted, one more than the first page shows.
        for (int i = 1; i <= 11; i++) {
            TestServer.call("adds", "token", token, "title", "课程" + i, "content", "<b>第" + i + "课</b>内容",
                    "typeid", "12", "item", "kc", "picurl", host + "files/banner1.png," + host + "files/banner2.png");
        }
        ActivityController<InfoActivity> controller = category(R.id.relative_kc);
        InfoActivity info = controller.get();
        ListView list = list(info);

        // first page: the 10 newest; swiping to the end loads the next page
        PullToRefreshListView pull = (PullToRefreshListView) info.findViewById(R.id.newschannel_list);
        // Adapter position 0 holds no item, so the newest course is at 1.
        assertEquals("课程11", ((InfoBean) list.getAdapter().getItem(1)).title);
        swipeToEnd(pull);
        // Swiping to the end loads the next page, which adds the oldest course.
        device.until(() -> list.getAdapter().getCount() > 12, 20);
        assertEquals("课程1", ((InfoBean) list.getAdapter().getItem(11)).title);
        int shown = list.getAdapter().getCount();

        // pulling up at the end refreshes: the new item on top, nothing twice
        TestServer.call("adds", "token", token, "title", "课程12", "content", "新课", "typeid", "12", "item", "kc");
        swipeToEnd(pull);
        long now = System.currentTimeMillis();
        // The test waits over a second at the list's end before dragging again.
        device.until(() -> System.currentTimeMillis() > now + 1000, 5); // the user pauses at the end
        drag(pull, -300);
        // Exactly one more position means only the new course was added, with no item listed
        // twice.
        device.until(() -> list.getAdapter().getCount() == shown + 1, 20);
        assertEquals("课程12", ((InfoBean) list.getAdapter().getItem(1)).title);

        // detail: text, date, field and pictures
        list.performItemClick(list.getChildAt(2), 2, 2);
        GeneralNoRightActivity detail = device.open(info);
        device.until(() -> text(detail, R.id.info_title).length() > 0, 20);
        assertEquals("课程11", text(detail, R.id.info_title));
        // The HTML tags of the posted content are stripped in the detail text.
        assertEquals("第11课内容", text(detail, R.id.info_content));
        // typeid 12 is shown as the field 语言学习.
        assertEquals("领域：语言学习", text(detail, R.id.info_lingyu));
        assertTrue(text(detail, R.id.info_publicTime).matches("发布时间：\\d{4}-\\d\\d-\\d\\d"));
        FrameLayout pictures = (FrameLayout) detail.findViewById(R.id.galleryparentlayout);
        // The two comma-separated picurl entries give two pictures.
        assertEquals(2, ((AdapterView<?>) pictures.getChildAt(0)).getAdapter().getCount());

        // share menu: the share board, then WeChat gets the item
        detail.findViewById(R.id.action_settings).performClick();
        CustomShareBoard board = (CustomShareBoard) shadowOf(app).getLatestPopupWindow();
        assertTrue(board.isShowing());
        board.getContentView().findViewById(R.id.share_board_wechat).performClick();
        device.until(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()), 5);
        BaseShareContent shared = UMServiceFactory.getUMSocialService("com.umeng.share").getSharedContent(SHARE_MEDIA.WEIXIN);
        assertEquals("课程11", shared.getTitle());
        // The share takes the item's title and its first picture.
        assertEquals(host + "files/banner1.png", shared.getShareMedia().getImageUrl());
    }

    @Test
    public void j14_postInformation() throws IOException {
        RuntimeEnvironment.setQualifiers("+w360dp-h640dp"); // a phone screen: the picture grid gets room below the form
        signedIn("info14@b.cn", "13800001401");
        ActivityController<InfoActivity> controller = category(R.id.relative_wz);
        InfoActivity info = controller.get();
        String token = app.getUserInfo().getToken();
        // With a bad token, the form's field lists cannot load.
        app.getUserInfo().setToken("expired"); // the fields can't load: nothing is sent
        info.findViewById(R.id.conetent_info_send).performClick();
        InfoCreate noFields = device.open(info);
        device.untilTasksDone(20);
        ((EditText) noFields.findViewById(R.id.activity_info_create_title)).setText("我的文章");
        ((EditText) noFields.findViewById(R.id.activity_info_create_content)).setText("一周行程的安排方法");
        noFields.findViewById(R.id.action_settings).performClick();
        // Sending without fields is refused with the get_isNull toast.
        assertEquals(noFields.getString(R.string.get_isNull), ShadowToast.getTextOfLatestToast());
        app.getUserInfo().setToken(token);

        info.findViewById(R.id.conetent_info_send).performClick();
        InfoCreate create = device.open(info);
        EditText title = (EditText) create.findViewById(R.id.activity_info_create_title);
        title.setText("我的文章");
        ((EditText) create.findViewById(R.id.activity_info_create_content)).setText("一周行程的安排方法");
        Spinner fields = (Spinner) create.findViewById(R.id.activity_info_create_type1);
        Spinner subfields = (Spinner) create.findViewById(R.id.activity_info_create_type2);
        device.until(() -> subfields.getAdapter() != null, 20);
        fields.setSelection(1);
        // Choosing field 1 loads its subfields, the first being 互联网. Subfield 1 is saved as 人工智能.
        device.until(() -> "互联网".equals(((LingYuBean) subfields.getSelectedItem()).name), 5);
        subfields.setSelection(1);

        // two pictures from the gallery, each uploaded
        File a = new File(app.getCacheDir(), "a.png"), b = new File(app.getCacheDir(), "b.png");
        // A few bytes are enough for the picker to list the files and the upload to send them.
        Files.write(a.toPath(), new byte[]{1, 2, 3});
        Files.write(b.toPath(), new byte[]{4, 5, 6});
        device.galleryImages(b.getPath(), a.getPath());
        GridView pics = (GridView) create.findViewById(R.id.activity_info_create_pics);
        // The picture grid starts with a single cell, the picker entry.
        device.until(() -> pics.getChildCount() == 1, 5);
        pics.getChildAt(0).findViewById(R.id.gridview_item_pic).performClick();
        // The request is read before opening the picker, so its intent can be answered below.
        ShadowActivity.IntentForResult request = shadowOf(create).peekNextStartedActivityForResult();
        Activity picker = device.open(create);
        GridView choice = picker.findViewById(R.id.photo_selector_grid);
        choice.performItemClick(null, 1, 1);
        choice.performItemClick(null, 2, 2);
        picker.findViewById(R.id.photo_selector_ok).performClick();
        shadowOf(create).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // With two pictures chosen, the grid grows from one cell to three.
        device.until(() -> pics.getAdapter().getCount() == 3, 20);

        app.getUserInfo().setToken("expired"); // the server refuses: the screen stays with what was typed
        create.findViewById(R.id.action_settings).performClick();
        // A refused send keeps the screen open, with the typed text.
        device.until(() -> "登录已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()), 20);
        assertFalse(create.isFinishing());
        assertEquals("我的文章", title.getText().toString());
        app.getUserInfo().setToken(token);
        create.findViewById(R.id.action_settings).performClick();
        device.until(create::isFinishing, 20);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        // back on the list, the new item is first, with its field and both pictures on the server
        controller.pause().resume();
        ListView list = list(info);
        device.until(() -> "我的文章".equals(((InfoBean) list.getAdapter().getItem(1)).title), 20);
        InfoBean mine = (InfoBean) list.getAdapter().getItem(1);
        assertEquals("人工智能", mine.typename);
        String photo = Des3Encrypt.decode(TestServer.call("details", "item", "wz", "id", mine.id).data.toString());
        // The server's photo field lists the two uploaded names, in the order a then b, separated
        // by a comma.
        assertTrue(photo, photo.matches(".*\"photo\":\"[^\"]*-a\\.png,[^\"]*-b\\.png\".*"));
    }
}
