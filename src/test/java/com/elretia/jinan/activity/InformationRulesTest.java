/*
 * Drives InfoActivity and InfoCreate against the shared test server with a signed-in user: an
 * expired token, the 72-hour cache of the field list, the five-picture cap of the photo picker,
 * and the posting form's picture and empty-field rules. Each test builds its Device through
 * signedIn before any activity, and the After hook waits for the app's background tasks so none
 * runs into the next test. Stored results are read back through TestServer.call, decoding the Des3
 * payload.
 */
package com.elretia.jinan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elretia.commonlibrary.safety.Des3Encrypt;
import com.elretia.commonlibrary.utils.PreferencesUtils;
import com.elretia.jinan.Device;
import com.elretia.jinan.GlobalApplication;
import com.elretia.jinan.R;
import com.elretia.jinan.TestServer;
import com.elretia.jinan.bean.BigLingYuBean;
import com.elretia.jinan.bean.UserInfo;
import com.inspur.commmonlibrary.photoselector.model.PhotoModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The rules under J13/J14: an expired session on the list, the field cache, the pictures of a post. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.RealSleepClock.class)
public class InformationRulesTest {

    private final GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
    private Device device;

    /**
     * Runs after every test, including failed ones; a test that never called signedIn has no
     * Device and skips the wait.
     */
    @After
    public void tasksDone() {
        if (device != null) {
            device.untilTasksDone(20);
        }
    }

    private void signedIn(UserInfo user) {
        device = new Device();
        device.signedIn(user);
    }

    @Test
    public void expiredSessionShowsTheServersMessage() { // the list gives way to the server's message
        TestServer.start();
        UserInfo expired = new UserInfo();
        expired.setToken("expired");
        signedIn(expired);
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class,
                new Intent(app, InfoActivity.class).putExtra("type", R.id.relative_kc)).setup().get();
        TextView tip = (TextView) info.findViewById(R.id.tip);
        // The tip appears only after a server round trip, so the test polls for up to 20 seconds
        // rather than checking right after setup.
        device.until(() -> tip.getVisibility() == View.VISIBLE, 20);
        assertEquals("登录已过期，请重新登录", tip.getText().toString());
        assertEquals(View.GONE, info.findViewById(R.id.newschannel_list).getVisibility());
    }

    /** Opens InfoCreate and returns the names of the top fields it offers. */
    private String fieldsOffered() {
        InfoCreate create = Robolectric.buildActivity(InfoCreate.class,
                new Intent(app, InfoCreate.class).putExtra("itemtype", "kc")).setup().get();
        Spinner fields = (Spinner) create.findViewById(R.id.activity_info_create_type1);
        device.until(() -> fields.getAdapter() != null, 20);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < fields.getAdapter().getCount(); i++) {
            names.append(((BigLingYuBean) fields.getAdapter().getItem(i)).name);
        }
        return names.toString();
    }

    @Test
    public void fieldsCachedFor72Hours() throws IOException {
        TestServer.start();
        signedIn(TestServer.signUp("rules2@b.cn", "password1", "13800002202"));
        File cache = app.getFileStreamPath("yinglu.json");
        // The hour is in milliseconds because writeTime holds a Date.getTime() value.
        long hour = 3600L * 1000L;

        PreferencesUtils.putLong(app, "writeTime", new Date().getTime());   // fresh time but no file: the server's
        assertEquals("教育科技文化", fieldsOffered());

        // The file holds one field named 缓存, so seeing that name shows the file was used rather
        // than the server.
        Files.write(cache.toPath(), "[{\"id\":\"9\",\"name\":\"缓存\",\"xlys\":[]}]".getBytes(StandardCharsets.UTF_8));
        // At 71 hours the stamp is inside the 72-hour window and the file is used; at 73 hours,
        // below, it is not.
        PreferencesUtils.putLong(app, "writeTime", new Date().getTime() - 71 * hour);
        assertEquals("缓存", fieldsOffered());
        PreferencesUtils.putLong(app, "writeTime", new Date().getTime() - 73 * hour);   // expired: the server's, cached anew
        assertEquals("教育科技文化", fieldsOffered());
        // The refresh must rewrite the file with the server's nested names and reset writeTime to
        // within the last hour.
        assertTrue(new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8).contains("人工智能"));
        assertTrue(PreferencesUtils.getLong(app, "writeTime") > new Date().getTime() - hour);
    }

    @Test
    public void pictureLimitOfFive() throws IOException {
        RuntimeEnvironment.setQualifiers("+w360dp-h640dp");
        TestServer.start();
        signedIn(TestServer.signUp("rules3@b.cn", "password1", "13800002203"));
        // Six files, one more than the cap, each with different one-byte content.
        String[] paths = new String[6];
        for (int i = 0; i < 6; i++) {
            paths[i] = new File(app.getCacheDir(), "limit" + i + ".png").getPath();
            Files.write(new File(paths[i]).toPath(), new byte[]{(byte) i});
        }
        device.galleryImages(paths);
        InfoCreate create = Robolectric.buildActivity(InfoCreate.class,
                new Intent(app, InfoCreate.class).putExtra("itemtype", "wz")).setup().get();
        GridView pics = (GridView) create.findViewById(R.id.activity_info_create_pics);
        // Before any choice the grid holds only the add tile.
        device.until(() -> pics.getChildCount() == 1, 5);
        pics.getChildAt(0).findViewById(R.id.gridview_item_pic).performClick();
        Activity picker = device.open(create);
        GridView choice = (GridView) picker.findViewById(R.id.photo_selector_grid);
        for (int position = 1; position <= 6; position++) {   // position 0 is the camera
            // Positions 1 to 5 are chosen; the sixth tap goes over the cap and is refused with a
            // toast.
            choice.performItemClick(null, position, position);
        }
        assertEquals("最多只能选择5张图片", ShadowToast.getTextOfLatestToast());
        choice.performItemClick(null, 2, 2);                  // a tap on a chosen one takes it back
        // Taking back position 2 frees a slot, so position 6 is now chosen and the count returns
        // to 5/5.
        choice.performItemClick(null, 6, 6);
        assertEquals("完成(5/5)", ((TextView) picker.findViewById(R.id.photo_selector_ok)).getText().toString());
        picker.findViewById(R.id.photo_selector_ok).performClick();
        List<?> photos = (List<?>) shadowOf(picker).getResultIntent().getExtras().getSerializable("photos");
        List<String> chosen = new ArrayList<String>();
        for (Object photo : photos) {
            chosen.add(((PhotoModel) photo).getOriginalPath());
        }
        // The result keeps gallery order, not tap order: position 1 is paths[0] and position 6 is
        // paths[5], and paths[1] is missing because it was taken back.
        assertEquals(Arrays.asList(paths[0], paths[2], paths[3], paths[4], paths[5]), chosen);
    }

    /** Taps the add tile, the picker returns these files, and they are uploaded. */
    private void pick(InfoCreate create, String... paths) throws IOException {
        // The add tile is the grid's last child. The request it starts is answered directly with
        // receiveResult, without the picker screen, and each file is written to the cache dir with
        // its own name as content.
        GridView pics = (GridView) create.findViewById(R.id.activity_info_create_pics);
        device.until(() -> pics.getChildCount() > 0, 5);
        pics.getChildAt(pics.getChildCount() - 1).findViewById(R.id.gridview_item_pic).performClick();
        ShadowActivity.IntentForResult request = shadowOf(create).getNextStartedActivityForResult();
        ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
        for (String path : paths) {
            File file = new File(app.getCacheDir(), path);
            Files.write(file.toPath(), path.getBytes(StandardCharsets.UTF_8));
            PhotoModel photo = new PhotoModel();
            photo.setOriginalPath(file.getPath());
            photos.add(photo);
        }
        Bundle extras = new Bundle();
        extras.putSerializable("photos", photos);
        shadowOf(create).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtras(extras));
        device.until(() -> !ShadowDialog.getLatestDialog().isShowing(), 20);   // the upload progress closes after the last one
        // The count is the picked files plus the add tile, so after picking old.png and then x and
        // y it is 3, not 4, showing that a new choice replaces the old one.
        assertEquals(paths.length + 1, pics.getAdapter().getCount());
    }

    @Test
    public void postingFormRules() throws IOException {
        RuntimeEnvironment.setQualifiers("+w360dp-h640dp");
        TestServer.start();
        UserInfo user = TestServer.signUp("rules4@b.cn", "password1", "13800002204");
        signedIn(user);
        InfoCreate create = Robolectric.buildActivity(InfoCreate.class,
                new Intent(app, InfoCreate.class).putExtra("itemtype", "jz")).setup().get();
        // The second-level spinner gets its adapter only after the field list has loaded, so the
        // form is not used before then.
        device.until(() -> ((Spinner) create.findViewById(R.id.activity_info_create_type2)).getAdapter() != null, 20);

        // a new choice replaces the pictures; deleting a thumbnail drops that picture
        pick(create, "old.png");
        pick(create, "x.png", "y.png");
        GridView pics = (GridView) create.findViewById(R.id.activity_info_create_pics);
        pics.getOnItemLongClickListener().onItemLongClick(pics, pics.getChildAt(0), 0, 0);   // y, the newest thumbnail
        // Confirming the dialog deletes y, leaving x and the add tile, hence a count of 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals(2, pics.getAdapter().getCount());

        // blank title, then blank content, are refused on the field
        EditText title = (EditText) create.findViewById(R.id.activity_info_create_title);
        EditText content = (EditText) create.findViewById(R.id.activity_info_create_content);
        content.setText("讲座内容");
        // A title of only spaces must count as blank, so the check has to trim before testing for
        // emptiness.
        title.setText("  ");
        create.findViewById(R.id.action_settings).performClick();
        assertEquals("不能为空", String.valueOf(title.getError()));
        title.setText("讲座");
        content.setText("");
        create.findViewById(R.id.action_settings).performClick();
        assertEquals("不能为空", String.valueOf(content.getError()));
        content.setText("讲座内容");
        create.findViewById(R.id.action_settings).performClick();
        // With both fields filled the post is sent, and the activity finishes once the server
        // accepts it.
        device.until(create::isFinishing, 20);

        String list = Des3Encrypt.decode(TestServer.call("itemlist", "token", user.getToken(), "itemtype", "jz", "itemid", "start").data.toString());
        // The regex keeps only the digits of the first item's id; if the list does not start that
        // way, the whole text is kept and the details call below gets no usable id.
        String id = list.replaceAll("^\\[\\{\"id\":\"(\\d+)\".*", "$1");
        String detail = Des3Encrypt.decode(TestServer.call("details", "item", "jz", "id", id).data.toString());
        // The stored photo name must end in -x.png with no comma, so it is the only picture: y was
        // deleted and old.png was replaced.
        assertTrue(detail, detail.matches(".*\"title\":\"讲座\".*\"photo\":\"[^\",]*-x\\.png\".*"));
    }
}
