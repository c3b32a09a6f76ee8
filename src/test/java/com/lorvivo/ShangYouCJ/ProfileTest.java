/*
 * Exercises the profile page and the pages it opens, such as name, phone, email, password, invite
 * code, addresses, points history and points rules, by tapping views and typing into them as a
 * user would. Most tests first call openProfile, which logs in and stores the opened PopActivity
 * in page; every helper then works on the fragment on top of that page. save taps the title bar's
 * right-hand text, which these pages use as their action button. rows builds row views straight
 * from the list adapter, so it includes rows that are not laid out on screen. user reads the
 * stored user that the edit pages update, and it returns null while an edit page has taken that
 * user away to save it.
 */
package com.lorvivo.ShangYouCJ;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivia.yhlib.CommonSetting;
import com.fenrivia.yhlib.Data.Database;
import com.fenrivia.yhlib.PopActivity;
import com.fenrivia.yhlib.base.BroadcastCenter;
import com.jointem.plugin.photo.activity.AlbumActivity;
import com.lorvivo.ShangYouCJ.fragment.AddAddressFragment;
import com.lorvivo.ShangYouCJ.fragment.GeRenZiLiaoFragment;
import com.lorvivo.ShangYouCJ.fragment.JiFenGuiZeFragment;
import com.lorvivo.ShangYouCJ.fragment.LoginFragment;
import com.lorvivo.ShangYouCJ.fragment.MyAddressFragment;
import com.lorvivo.ShangYouCJ.fragment.MyJiFenFragment;
import com.lorvivo.ShangYouCJ.fragment.ShuRuYaoQingMaFragment;
import com.lorvivo.ShangYouCJ.fragment.WoDeYaoQingMaFragment;
import com.lorvivo.ShangYouCJ.fragment.XiuGaiMiMaFragment;
import com.lorvivo.ShangYouCJ.fragment.XiuGaiNiChengFragment;
import com.lorvivo.ShangYouCJ.fragment.XiuGaiShouJiFragment;
import com.lorvivo.ShangYouCJ.fragment.XiuGaiYouXiangFragment;

import newsportal.NewsPortalServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTestBase {

    /**
     * Set by openProfile or directly by a test before any helper runs; the password test replaces
     * it after finishing the old page.
     */
    private PopActivity page;

    /** Logged in, the profile opened as the drawer opens it. */
    private void openProfile() {
        startMain();
        login();
        BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE, GeRenZiLiaoFragment.newInstance());
        page = openedPage();
    }

    /**
     * The last fragment the manager reports is treated as the page on top.
     */
    private Fragment top() {
        List<Fragment> fragments = page.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T find(int id) {
        // The cast is unchecked, so a wrong view type only fails where the caller uses the result.
        return (T) top().getView().findViewById(id);
    }

    /** Taps a view of the top page and waits for the page of that class on top. */
    private void tapTo(int id, Class<?> pageClass) {
        find(id).performClick();
        waitFor(() -> pageClass.isInstance(top()));
    }

    private void type(int id, String text) {
        ((EditText) find(id)).setText(text);
    }

    private void save() {
        // On the points page the same title view opens the rules dialog, as thePointsRulesDialog
        // shows.
        find(R.id.title_RightTextView).performClick();
    }

    private void waitForToast(String text) {
        // When the wait times out, the assertion is repeated so the failure reports the expected
        // and the actual toast text.
        try {
            waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            assertEquals(text, ShadowToast.getTextOfLatestToast());
        }
    }

    /** The rows a list of the top page shows, each row's texts. */
    private List<List<String>> rows(int listId) {
        ListView list = find(listId);
        List<List<String>> rows = new ArrayList<>();
        // A missing list or adapter gives no rows, so waits can poll before the list has loaded.
        ListAdapter adapter = list == null ? null : list.getAdapter();
        if (adapter == null)
            return rows;
        // The adapter's count includes header and footer views, so the range skips both; views are
        // built with no convertView, one per row.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++)
            rows.add(texts(adapter.getView(i, null, list)));
        return rows;
    }

    private View row(int listId, int index) {
        ListView list = find(listId);
        // index counts from the first row after the headers.
        return list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
    }

    private String user(String key) {
        // The edit pages take the stored user away for a moment while they save it.
        return Database.getUser() == null ? null : "" + Database.getUser().getValue(key);
    }

    @Test
    public void profileShowsTheUserAndThePointsFromTheServer() {
        openProfile();
        waitFor(() -> "500".equals(((TextView) find(R.id.tv_wodejifendata)).getText().toString()));
        List<String> shown = texts(top().getView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("个人资料", "财经读者", "13800138000",
                "reader@example.com", "上海市浦东新区世纪大道100号")));
    }

    @Test
    public void anAvatarPickedFromTheAlbumIsUploadedAndShown() throws Exception {
        // A picture on the device: one of the server's 240 x 160 images.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // Copies one of the test server's images into the cache directory to stand as the picture
        // on the device.
        try (InputStream in = NewsPortalServer.class.getResourceAsStream("img/blue.png")) {
            Files.copy(in, picked.toPath());
        }
        // A single-column cursor whose only row is that file's path; the provider returns it for
        // every query.
        MatrixCursor album = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        album.addRow(new Object[]{picked.getPath()});
        // Registers the provider under the MediaStore authority, so the album's queries read this
        // cursor.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return album; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        // The album needs this permission to read the pictures.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        openProfile();
        // Pictures are shown on mobile data too (the settings page's switch).
        CommonSetting.setSettings(page, "SettingsUseEmptyImageMode", false, true);
        // Kept so the wait below can detect a changed avatar address.
        String before = user("HeadPhoto");

        find(R.id.ll_touxiang).performClick();
        // The avatar popup's album item starts the album for a result.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popup_window_Photo).performClick();
        Intent pick = shadowOf(page).peekNextStartedActivityForResult().intent;
        assertEquals(AlbumActivity.class.getName(), pick.getComponent().getClassName());
        // The album page is built on its own from the intent the profile tried to start.
        Activity albumPage = Robolectric.buildActivity(AlbumActivity.class, pick).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) albumPage.findViewById(android.R.id.content)).getChildAt(0);
        // Views are found by position: the grid sits in the second child of the page's root.
        GridView grid = (GridView) ((ViewGroup) root.getChildAt(1)).getChildAt(0);
        // Selects the first picture, the only one the cursor lists.
        grid.performItemClick(null, 0, 0);
        ((ViewGroup) root.getChildAt(0)).getChildAt(2).performClick();
        assertTrue(albumPage.isFinishing());
        // Hands the album's result code back to the profile, with no data intent.
        shadowOf(page).receiveResult(pick, shadowOf(albumPage).getResultCode(), null);

        waitFor(() -> Database.getUser() != null && !before.equals(user("HeadPhoto")));
        ImageView avatar = find(R.id.iv_touxiang);
        // A width-to-height ratio of 3:2 matches the 240 × 160 image: 240 × 2 = 480 = 160 × 3.
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() * 2
                == ((BitmapDrawable) avatar.getDrawable()).getBitmap().getHeight() * 3);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The new avatar address points into the test server's image folder.
        assertTrue(user("HeadPhoto").startsWith(server.getHost() + "/img/"));
    }

    @Test
    public void changeTheUserName() {
        openProfile();
        tapTo(R.id.ll_nicheng, XiuGaiNiChengFragment.class);
        assertEquals("财经读者", ((EditText) find(R.id.et_xinnicheng)).getText().toString());
        type(R.id.et_xinnicheng, "新的昵称");
        save();
        // Database.getUser() is checked as well, because the page puts the user back only after
        // saving.
        waitFor(() -> top() instanceof GeRenZiLiaoFragment && Database.getUser() != null);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("新的昵称", user("UserName"));
    }

    @Test
    public void theNameMustNotBeEmptyNorLongerThanTen() {
        openProfile();
        tapTo(R.id.ll_nicheng, XiuGaiNiChengFragment.class);
        type(R.id.et_xinnicheng, "  ");
        save();
        assertEquals("用户名不可为空", ShadowToast.getTextOfLatestToast());
        // Eleven characters, one more than the limit of ten.
        type(R.id.et_xinnicheng, "一二三四五六七八九十一");
        save();
        assertEquals("用户名不能超过10位", ShadowToast.getTextOfLatestToast());
        settle();
        assertTrue(top() instanceof XiuGaiNiChengFragment);
        assertEquals("财经读者", user("UserName"));
    }

    @Test
    public void changeThePhoneWithTheCodeSentToIt() {
        openProfile();
        tapTo(R.id.ll_shouji, XiuGaiShouJiFragment.class);
        // This message appears when the page opens, before any number is typed.
        waitForToast("该手机已注册,请重新输入");
        type(R.id.et_xinyouxiangshooujihao, "13900139000");
        // The code button becomes clickable only once the number is well formed.
        waitFor(() -> find(R.id.btn_huoquyanzhengma).isClickable());
        find(R.id.btn_huoquyanzhengma).performClick();
        waitForToast("验证码已经发送至13900139000");
        // The dialog shown while sending is closed once the code has been sent.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Reads the code the test server sent to that number.
        type(R.id.et_yanzhengma, server.sentCode("13900139000"));
        save();
        waitFor(() -> top() instanceof GeRenZiLiaoFragment && Database.getUser() != null);
        assertEquals("13900139000", user("Phone"));
        settle();
    }

    @Test
    public void changeTheEmailWithTheCodeSentToIt() {
        openProfile();
        tapTo(R.id.ll_youxiang, XiuGaiYouXiangFragment.class);
        assertEquals("reader@example.com", ((EditText) find(R.id.et_xinyouxiangshooujihao)).getText().toString());
        type(R.id.et_xinyouxiangshooujihao, "new@example.com");
        waitFor(() -> find(R.id.btn_huoquyanzhengma).isClickable());
        find(R.id.btn_huoquyanzhengma).performClick();
        waitForToast("验证码已经发送至new@example.com");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        type(R.id.et_yanzhengma, server.sentCode("new@example.com"));
        save();
        waitFor(() -> top() instanceof GeRenZiLiaoFragment && Database.getUser() != null);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("new@example.com", user("Email"));
        settle();
    }

    @Test
    public void aMalformedPhoneOrEmailGetsNoCode() {
        openProfile();
        tapTo(R.id.ll_shouji, XiuGaiShouJiFragment.class);
        // Seven digits are too short for the code button to be enabled.
        type(R.id.et_xinyouxiangshooujihao, "1390013");
        settle();
        assertFalse(find(R.id.btn_huoquyanzhengma).isClickable());
        save();
        assertEquals("信息输入不完整", ShadowToast.getTextOfLatestToast());
        find(R.id.regoback).performClick();
        waitFor(() -> top() instanceof GeRenZiLiaoFragment);
        tapTo(R.id.ll_youxiang, XiuGaiYouXiangFragment.class);
        type(R.id.et_xinyouxiangshooujihao, "new@example");
        settle();
        assertFalse(find(R.id.btn_huoquyanzhengma).isClickable());
    }

    @Test
    public void changeThePasswordAndLogInWithTheNewOne() {
        openProfile();
        tapTo(R.id.ll_mima, XiuGaiMiMaFragment.class);
        // Only the old password is filled in, so the form is refused before any request is made.
        type(R.id.et_oldpaw, PASSWORD);
        save();
        assertEquals("请输入完整信息", ShadowToast.getTextOfLatestToast());
        // A complete form with a wrong old password goes to the server, which refuses it.
        type(R.id.et_oldpaw, "wrong");
        type(R.id.et_newpaw, "654321");
        type(R.id.et_newpwdtwo, "654321");
        save();
        waitForToast("原密码错误");
        type(R.id.et_oldpaw, PASSWORD);
        save();
        waitFor(() -> top() instanceof GeRenZiLiaoFragment && Database.getUser() != null);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The profile shown again reloads the user; that ends before logging out.
        settle();

        // Logged out, the old password no longer logs in and the new one does.
        Database.setUser(null);
        page.finish();
        waitFor(page::isDestroyed);
        // Opens the login page the same way the drawer does.
        BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE, LoginFragment.newInstance());
        page = openedPage();
        type(R.id.username, ACCOUNT);
        type(R.id.password, PASSWORD);
        find(R.id.login).performClick();
        settle();
        // The old password is refused, so no user is stored.
        assertNull(Database.getUser());
        type(R.id.password, "654321");
        find(R.id.login).performClick();
        // A successful login stores the user and closes the login page.
        waitFor(() -> Database.getUser() != null && page.isDestroyed());
    }

    @Test
    public void getMyInviteCode() {
        openProfile();
        find(R.id.ll_yaoqingma).performClick();
        // The code appears as a toast and also in the page's text view.
        waitForToast("A7K2Q9");
        assertEquals("A7K2Q9", ((TextView) find(R.id.tv_wodeyaoqingma)).getText().toString());
    }

    @Test
    public void enterAnInviteCode() {
        openProfile();
        tapTo(R.id.rl_shuruyaoqingma, ShuRuYaoQingMaFragment.class);
        type(R.id.et_yaoqingma, "NOSUCH");
        save();
        settle();
        // An unknown code stores nothing, so the preference still reads the default "0".
        assertEquals("0", page.getSharedPreferences("data", Context.MODE_PRIVATE).getString("InviteCode", "0"));
        type(R.id.et_yaoqingma, "A7K2Q9");
        save();
        waitForToast("提交成功");
        assertEquals("A7K2Q9", page.getSharedPreferences("data", Context.MODE_PRIVATE).getString("InviteCode", "0"));
    }

    @Test
    public void addEditSetDefaultAndDeleteAddresses() throws Exception {
        openProfile();
        tapTo(R.id.ll_myaddress, MyAddressFragment.class);
        // The seeded account has one address, and it is the default.
        waitFor(() -> rows(R.id.address_listview).size() == 1);
        assertTrue(rows(R.id.address_listview).get(0).contains("已设为默认"));

        tapTo(R.id.btAddAddress, AddAddressFragment.class);
        type(R.id.ed_name, "李四");
        type(R.id.ed_phone, "13700137000");
        type(R.id.ed_address, "北京市海淀区中关村1号");
        save();
        waitFor(() -> top() instanceof MyAddressFragment && rows(R.id.address_listview).size() == 2);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // A newly added address is listed first and is not the default.
        List<String> added = rows(R.id.address_listview).get(0);
        assertTrue(added.toString(), added.containsAll(Arrays.asList("李四", "13700137000", "北京市海淀区中关村1号", "设为默认")));

        row(R.id.address_listview, 0).findViewById(R.id.tv_bianji).performClick();
        waitFor(() -> top() instanceof AddAddressFragment);
        assertEquals("李四", ((EditText) find(R.id.ed_name)).getText().toString());
        type(R.id.ed_address, "北京市海淀区中关村2号");
        save();
        waitFor(() -> top() instanceof MyAddressFragment
                && rows(R.id.address_listview).get(0).contains("北京市海淀区中关村2号"));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        // Making the new address the default moves the label: row 0 now reads "已设为默认" and row 1
        // exactly "设为默认".
        row(R.id.address_listview, 0).findViewById(R.id.tv_moren).performClick();
        waitFor(() -> rows(R.id.address_listview).get(0).contains("已设为默认")
                && rows(R.id.address_listview).get(1).contains("设为默认"));
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // The stored user's Address field is a JSON object holding the default address.
        assertEquals("北京市海淀区中关村2号", new JSONObject(user("Address")).getString("Address"));

        // Deletes the older address, which is now row 1.
        row(R.id.address_listview, 1).findViewById(R.id.tv_shanchu).performClick();
        waitFor(() -> rows(R.id.address_listview).size() == 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(rows(R.id.address_listview).get(0).contains("李四"));
    }

    @Test
    public void anAddressNeedsEveryFieldAndAValidPhone() {
        openProfile();
        tapTo(R.id.ll_myaddress, MyAddressFragment.class);
        tapTo(R.id.btAddAddress, AddAddressFragment.class);
        type(R.id.ed_name, "李四");
        type(R.id.ed_address, "北京市海淀区中关村1号");
        save();
        assertEquals("请输入完整信息", ShadowToast.getTextOfLatestToast());
        type(R.id.ed_phone, "1370013");
        save();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myPointsHistory() {
        openProfile();
        tapTo(R.id.ll_mJiFen, MyJiFenFragment.class);
        waitFor(() -> rows(R.id.mJiFenListView).size() == 2);
        // Newest first; the 400 and the 100 together make the 500 points the profile shows.
        assertEquals(Arrays.asList("活动奖励", "2025-06-01 09:00:00", "+400"), rows(R.id.mJiFenListView).get(0));
        assertEquals(Arrays.asList("注册赠送积分", "2025-05-01 09:00:00", "+100"), rows(R.id.mJiFenListView).get(1));
    }

    @Test
    public void thePointsRulesDialog() {
        openProfile();
        tapTo(R.id.ll_mJiFen, MyJiFenFragment.class);
        waitFor(() -> rows(R.id.mJiFenListView).size() == 2);
        // On this page the title's right-hand text opens the rules dialog.
        save();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ListView list = dialog.getListView();
        // The dialog lists three rules, with the new-user one first.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(Arrays.asList("新用户注册", "+100"), texts(list.getAdapter().getView(0, null, list)));
    }

    @Test
    public void thePointsRulesPageListsTheRules() {
        startMain();
        BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE, JiFenGuiZeFragment.newInstance());
        page = openedPage();
        waitFor(() -> ((ListView) find(R.id.lvJiFenGuiZe)).getAdapter() != null);
        assertEquals("积分规则", ((TextView) find(R.id.title_TextView)).getText().toString());
        // Index 1 is the second rule in the adapter.
        assertEquals(Arrays.asList("邀请好友注册", "+50"), texts(((ListView) find(R.id.lvJiFenGuiZe)).getAdapter()
                .getView(1, null, (ListView) find(R.id.lvJiFenGuiZe))));
    }

    @Test
    public void myInviteCodesPageListsMyCode() {
        startMain();
        login();
        BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE, WoDeYaoQingMaFragment.newInstance());
        page = openedPage();
        waitFor(() -> rows(R.id.yanzhengma_listview).size() == 1);
        assertEquals(Arrays.asList("A7K2Q9"), rows(R.id.yanzhengma_listview).get(0));
        // The title's right-hand text is shown on this page.
        assertEquals(View.VISIBLE, find(R.id.title_RightTextView).getVisibility());
        // A row tap reads the code the row carries.
        ListView list = find(R.id.yanzhengma_listview);
        // Taps the first row after the headers without passing a view.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
    }
}
