/*
 * Drives the main screen's left drawer against the stub server: opening it, the page each item
 * opens with and without a session, switching account, the message list fed by simulated pushes,
 * feedback, settings that must persist across a restart, update checks and the about page. The
 * helpers chain into one flow. Opening the drawer taps the bar's left button, then steps the
 * drawer's scroll until it reports open. Tapping an item builds the PopActivity whose start that
 * tap requested. Closing a page finishes it and waits until the base class has destroyed it.
 * Several tests push messages before the main screen starts, so the drawer's unread count and the
 * message page read them from the local database, which each test starts empty.
 */
package com.lorvivo.ShangYouCJ;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrivia.yhlib.Data.Database;
import com.fenrivia.yhlib.PopActivity;
import com.google.gson.JsonObject;
import com.lorvivo.ShangYouCJ.entity.XiaoXiEntity;
import com.lorvivo.ShangYouCJ.fragment.BaoLiaoFragment;
import com.lorvivo.ShangYouCJ.fragment.CommentFragment;
import com.lorvivo.ShangYouCJ.fragment.FanKuiFragment;
import com.lorvivo.ShangYouCJ.fragment.GeRenZiLiaoFragment;
import com.lorvivo.ShangYouCJ.fragment.GuanYuFargment;
import com.lorvivo.ShangYouCJ.fragment.HuoDongBaoMingFragment;
import com.lorvivo.ShangYouCJ.fragment.HuoDongDetailFragment;
import com.lorvivo.ShangYouCJ.fragment.JiFenShangChengFragment;
import com.lorvivo.ShangYouCJ.fragment.LoginFragment;
import com.lorvivo.ShangYouCJ.fragment.NewsDetailFragment;
import com.lorvivo.ShangYouCJ.fragment.SheZhiFargment;
import com.lorvivo.ShangYouCJ.fragment.ShouCangFragment;
import com.lorvivo.ShangYouCJ.fragment.XiaoXiFragment;
import com.lorvivo.ShangYouCJ.utils.DbHelper;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawerTest extends AppTestBase {

    /**
     * Sent as the push's classId. NEWS goes out with class name "NewsInfo" or "Video" and ACTIVITY
     * with "Activity", and the message test expects these to open a news detail, an activity
     * detail and the unknown-type toast in turn.
     */
    private static final String NEWS = "04ec0d343e8840f1a51ff8635b9cb244";
    private static final String ACTIVITY = "c0d1e2f3a4b54c6d8e9fa0b1c2d3e4f5";

    /** Starts the app and opens the drawer from the home bar's left button. */
    private MainActivity mainWithDrawer() {
        MainActivity main = startMain();
        openDrawer(main);
        return main;
    }

    private void openDrawer(MainActivity main) {
        // The click only starts the slide; the drawer reaches its open state through the frame
        // steps that waitForDrawer supplies.
        main.findViewById(R.id.action_bar_left_container).performClick();
        waitForDrawer(main, true);
    }

    /**
     * Robolectric draws no frames, and a drawer moves on each frame's computeScroll: the test
     * calls it as the frames would.
     */
    private void waitForDrawer(MainActivity main, boolean open) {
        // Each pass of waitFor runs the background work and 100 ms of the looper, then calls
        // computeScroll once, so the drawer moves one step per pass until isDrawerOpen(LEFT)
        // equals the wanted state. After 30 s, waitFor fails the test.
        waitFor(() -> {
            drawer(main).computeScroll();
            return drawer(main).isDrawerOpen(Gravity.LEFT) == open;
        });
    }

    private static DrawerLayout drawer(MainActivity main) {
        return main.findViewById(R.id.drawer_layout);
    }

    /** Taps a drawer item and returns the page it opened. */
    private PopActivity open(MainActivity main, int item) {
        // The lookup is scoped to nav_left_view before the item is clicked. openedPage then takes
        // the next requested start, fails unless it targets PopActivity, and creates it.
        main.findViewById(R.id.nav_left_view).findViewById(item).performClick();
        return openedPage();
    }

    /**
     * Checks that the page opened on cls, with no other page over it but the login page that a
     * request needing the session brings.
     */
    private static void assertOpened(Class<?> cls, PopActivity page) {
        FragmentManager fm = page.getSupportFragmentManager();
        // Entry 0 must be the item's own page. Every later entry may only be LoginFragment. When
        // logged out, the collection item gives LoginFragment as entry 0 itself, since the pages
        // list expects it there.
        assertEquals(cls.getName(), fm.getBackStackEntryAt(0).getName());
        for (int i = 1; i < fm.getBackStackEntryCount(); i++)
            assertEquals(LoginFragment.class.getName(), fm.getBackStackEntryAt(i).getName());
    }

    private void close(PopActivity page) {
        // finish() only marks the page finishing; waitFor destroys finishing activities on each
        // pass, so waiting for isDestroyed ensures the page is gone before the next item is
        // opened.
        page.finish();
        waitFor(page::isDestroyed);
    }

    /** Delivers a push as the push service does: the broadcast the app's receiver listens for. */
    private static void push(String action, String classId, String className, String title) {
        // The classId and className pair rides in EXTRA_EXTRA as a JSON string; the message page
        // later opens a detail page or shows its unknown-type toast according to this pair.
        JsonObject extra = new JsonObject();
        extra.addProperty("classId", classId);
        extra.addProperty("className", className);
        // The category is the app's package name, the way the push service addresses its
        // broadcasts to one app.
        Intent intent = new Intent(action).addCategory(RuntimeEnvironment.getApplication().getPackageName());
        // A custom message carries its title under EXTRA_TITLE and a notification under
        // EXTRA_NOTIFICATION_TITLE, so the key follows the action.
        intent.putExtra(JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)
                ? JPushInterface.EXTRA_TITLE : JPushInterface.EXTRA_NOTIFICATION_TITLE, title);
        intent.putExtra(JPushInterface.EXTRA_EXTRA, extra.toString());
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Idling delivers the broadcast before push returns, so a push sent before startMain is
        // already stored when the screen first reads messages.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void push(String classId, String className, String title) {
        // With no action given, the push is a notification.
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, classId, className, title);
    }

    private static List<XiaoXiEntity> messages() {
        // Reads the stored messages in descending order; the message test expects the last push
        // first.
        return DbHelper.getInstance(RuntimeEnvironment.getApplication()).searchDesc(XiaoXiEntity.class);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static void pick(ListView list, int index) {
        // Header views occupy the first adapter positions, so with one header, index 0 is position
        // 1. A fresh row view from the adapter is passed in, and the id is given the same value as
        // the position.
        int position = index + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void drawerShowsLoginButtonOrUserAndUnreadCount() {
        // Two unread pushes, so the drawer's count should read "2".
        push(NEWS, "NewsInfo", "a");
        push(ACTIVITY, "Activity", "b");
        MainActivity main = mainWithDrawer();
        View menu = main.findViewById(R.id.nav_left_view);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btn_go_login_or_register).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.user_header_and_name_rl).getVisibility());
        assertEquals("2", text(menu, R.id.xiaoXiUnRead));
        // The slide moves the home screen right by the menu's width.
        assertEquals(menu.getWidth(), drawer(main).getChildAt(0).getTranslationX(), 1);

        // login() opens the login page over the main screen and waits until it closes. returnTo
        // then pauses and resumes the main screen so the drawer shows the signed-in user, whose
        // name the seed account carries.
        login();
        returnTo(main);
        assertEquals(View.GONE, menu.findViewById(R.id.btn_go_login_or_register).getVisibility());
        assertEquals("财经读者", text(menu, R.id.tv_userName));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.iv_touxiang).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btn_qiehuanzhanghao).getVisibility());
    }

    @Test
    public void eachItemOpensItsPageAndGatedOnesTheLoginPageWhenLoggedOut() {
        MainActivity main = mainWithDrawer();
        // Paired with pages by index. When logged out, the collection, comments, sign-up and
        // personal-info items give LoginFragment, while both feedback items give FanKuiFragment.
        int[] items = {R.id.ll_shoucang, R.id.ll_pinglun, R.id.ll_xiaoxi, R.id.drawerBaoLiao,
                R.id.drawerJiFenShangCheng, R.id.drawerHuoDongBaoMing, R.id.drawerGeRenZiLiao, R.id.drawerFanKui,
                R.id.drawerYiJianFanKui, R.id.drawerSheZhi, R.id.drawerGuanYu, R.id.btn_go_login_or_register};
        List<Class<?>> pages = Arrays.asList(LoginFragment.class, LoginFragment.class, XiaoXiFragment.class,
                BaoLiaoFragment.class, JiFenShangChengFragment.class, LoginFragment.class, LoginFragment.class,
                FanKuiFragment.class, FanKuiFragment.class, SheZhiFargment.class, GuanYuFargment.class,
                LoginFragment.class);
        for (int i = 0; i < items.length; i++) {
            PopActivity page = open(main, items[i]);
            assertOpened(pages.get(i), page);
            // Nothing else opens with it (settings opens no tip-off page).
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            close(page);
        }
        // 资讯 only closes the drawer.
        main.findViewById(R.id.drawerZiXun).performClick();
        waitForDrawer(main, false);
    }

    @Test
    public void gatedItemsOpenTheirPagesWhenLoggedIn() {
        MainActivity main = startMain();
        login();
        openDrawer(main);
        // With a session, each of these four items opens its own page instead of the login page.
        int[] items = {R.id.ll_shoucang, R.id.ll_pinglun, R.id.drawerHuoDongBaoMing, R.id.drawerGeRenZiLiao};
        List<Class<?>> pages = Arrays.asList(ShouCangFragment.class, CommentFragment.class,
                HuoDongBaoMingFragment.class, GeRenZiLiaoFragment.class);
        for (int i = 0; i < items.length; i++) {
            PopActivity page = open(main, items[i]);
            assertOpened(pages.get(i), page);
            close(page);
        }
    }

    @Test
    public void switchAccountLogsOutThroughTheServer() {
        MainActivity main = startMain();
        login();
        openDrawer(main);
        View menu = main.findViewById(R.id.nav_left_view);
        menu.findViewById(R.id.btn_qiehuanzhanghao).performClick();
        // Read right after the click without waiting, so the toast shows before the server's
        // answer arrives.
        assertEquals("已注销", ShadowToast.getTextOfLatestToast());
        waitForDrawer(main, false);
        assertNull(Database.getUser());
        // The stored user is removed too, so a restart would not bring the session back.
        assertFalse(main.getSharedPreferences("yhlib_database", 0).contains("user"));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btn_go_login_or_register).getVisibility());
        // After settling, the latest dialog shown must be closed again.
        settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The server's session has no user any more: feedback now goes in unsigned.
        sendFeedback(main, "退出后");
        // The feedback sent after logging out is the first and only row the server holds, and its
        // UserId is blank.
        assertEquals("", server.feedback().get(0).get("UserId").getAsString());
    }

    /** Sends feedback from the drawer's feedback page, which closes once it is sent. */
    private void sendFeedback(MainActivity main, String content) {
        // The page closes by itself once the server accepts the feedback, so the wait needs both
        // the server's row and the page's destruction.
        PopActivity page = open(main, R.id.drawerFanKui);
        ((EditText) page.findViewById(R.id.fkyj)).setText(content);
        page.findViewById(R.id.tjfk).performClick();
        waitFor(() -> server.feedback().size() > 0 && page.isDestroyed());
    }

    @Test
    public void aTappedMessageIsMarkedReadAndOpensItsArticleOrActivity() {
        // The list shows the newest first: index 0 is the video push, 1 the activity sent as a
        // custom message, and 2 the news article.
        push(NEWS, "NewsInfo", "央行下调存款准备金率");
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, ACTIVITY, "Activity", "夏季读者见面会");
        push(NEWS, "Video", "视频");
        MainActivity main = mainWithDrawer();
        PopActivity page = open(main, R.id.ll_xiaoxi);
        ListView list = page.findViewById(R.id.xiaoXiListView);
        assertTrue(texts(list).containsAll(Arrays.asList("视频", "夏季读者见面会", "央行下调存款准备金率")));

        // The detail opens inside the same PopActivity, so the test waits for it as the top
        // fragment and not as a new activity.
        pick(list, 2);
        waitFor(() -> top(page) instanceof NewsDetailFragment);
        settle();
        page.onBackPressed();
        settle();
        // On return the row shows read.
        View row = list.getChildAt(list.getHeaderViewsCount() + 2 - list.getFirstVisiblePosition());
        TextView read = (TextView) ((ViewGroup) row).getChildAt(1);
        assertEquals("央行下调存款准备金率", read.getText().toString());
        assertNotEquals(Typeface.defaultFromStyle(Typeface.BOLD), read.getTypeface());
        pick(list, 1);
        waitFor(() -> top(page) instanceof HuoDongDetailFragment);
        settle();
        page.onBackPressed();
        // The video push has no page of its own. Tapping it shows the unknown-type toast and does
        // not mark it read.
        pick(list, 0);
        settle();
        assertEquals("未知消息类型", ShadowToast.getTextOfLatestToast());
        List<XiaoXiEntity> rows = messages();
        // Rows are newest first: the video stays unread, and the activity and article are read.
        assertEquals(Arrays.asList(false, true, true), Arrays.asList(rows.get(0).isRead(), rows.get(1).isRead(), rows.get(2).isRead()));

        close(page);
        returnTo(main);
        // Only the video remains unread, so the drawer's count drops to "1".
        assertEquals("1", text(main, R.id.xiaoXiUnRead));
    }

    private static Fragment top(PopActivity page) {
        List<Fragment> fragments = page.getSupportFragmentManager().getFragments();
        // The most recently added fragment is taken as the visible page; an empty list throws.
        return fragments.get(fragments.size() - 1);
    }

    @Test
    public void editThenDeleteRemovesTheMessagesLeftTicked() {
        push(NEWS, "NewsInfo", "a");
        push(NEWS, "NewsInfo", "b");
        push(NEWS, "NewsInfo", "c");
        PopActivity page = open(mainWithDrawer(), R.id.ll_xiaoxi);
        View delete = page.findViewById(R.id.llXiaoXiDelete);
        // The title bar's right text switches the list into edit mode, which shows the delete bar.
        page.findViewById(R.id.title_RightTextView).performClick();
        settle();
        assertEquals(View.VISIBLE, delete.getVisibility());
        // Deleting with nothing ticked only shows a toast.
        delete.performClick();
        assertEquals("请选择要删除的消息", ShadowToast.getTextOfLatestToast());

        ListView list = page.findViewById(R.id.xiaoXiListView);
        // b is ticked and unticked again, so it stays.
        for (String title : new String[]{"a", "b", "c", "b"})
            for (int i = 0; i < list.getChildCount(); i++)
                if (texts(list.getChildAt(i)).contains(title))
                    ((CheckBox) ((ViewGroup) list.getChildAt(i)).getChildAt(0)).performClick();
        delete.performClick();
        settle();
        // The toast counts the two removed rows. The stored messages keep only b, and the delete
        // bar hides again.
        assertEquals("删除成功,共删除2条消息", ShadowToast.getTextOfLatestToast());
        assertEquals(1, messages().size());
        assertEquals("b", messages().get(0).getTitle());
        assertEquals(View.GONE, delete.getVisibility());
        assertFalse(texts(list).contains("a"));
        assertTrue(texts(list).contains("b"));
    }

    @Test
    public void feedbackIsSentAndKeptByTheServer() {
        MainActivity main = startMain();
        login();
        openDrawer(main);
        // The spaces around the text are trimmed before sending. The row's UserId must equal the
        // signed-in user's Guid.
        sendFeedback(main, "  希望增加夜间推送  ");
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        JsonObject kept = server.feedback().get(0);
        assertEquals("希望增加夜间推送", kept.get("Content").getAsString());
        assertEquals(Database.getUser().getValue("Guid"), kept.get("UserId").getAsString());
    }

    @Test
    public void emptyFeedbackIsRefused() {
        PopActivity page = open(mainWithDrawer(), R.id.drawerFanKui);
        EditText text = page.findViewById(R.id.fkyj);
        View send = page.findViewById(R.id.tjfk);
        text.setText("abc");
        // Text that was typed and then replaced by blanks leaves the send button unclickable.
        text.setText("   ");
        assertFalse(send.isClickable());
        // performClick would run the listener whatever the clickable state, so a real touch is
        // sent instead. The server must then hold no feedback and the page must stay open.
        tap(send);
        settle();
        assertTrue(server.feedback().isEmpty());
        assertFalse(page.isFinishing());
    }

    @Test
    public void eachSettingIsKeptAfterTheAppRestarts() {
        MainActivity main = mainWithDrawer();
        PopActivity page = open(main, R.id.drawerSheZhi);
        // All three boxes start checked, and each click unchecks one.
        int[] boxes = {R.id.cb_xxtx, R.id.cb_wtms, R.id.cb_xbbtx};
        for (int box : boxes) {
            assertTrue(((CheckBox) page.findViewById(box)).isChecked());
            page.findViewById(box).performClick();
        }
        assertEquals("18", text(page, R.id.tv_cs));
        // Opens the font-size popup. Setting its seek bar to 90 makes the label read "30" in place
        // of the default "18".
        page.findViewById(R.id.tv_ztdx).performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((SeekBar) pop.findViewById(R.id.setTextSeekBar)).setProgress(90);
        assertEquals("30", text(page, R.id.tv_cs));

        // The cache holds the home lists; clearing it is asked first.
        assertNotEquals("0KB", text(page, R.id.tv_kb));
        page.findViewById(R.id.tv_qchc).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "0KB".equals(text(page, R.id.tv_kb)));
        page.findViewById(R.id.tv_qchc).performClick();
        assertEquals("还很干净哦!", ShadowToast.getTextOfLatestToast());

        // Night mode recreates the screens.
        page.findViewById(R.id.cb_theme_mode).performClick();
        // Settling lets the recreated screens finish starting before the restart.
        settle();

        // With the new-version reminder off, the start-up check offers no update.
        server.setAppVersion("2.0");
        // restart() finishes every screen, settles, and starts the main screen again over the same
        // stored preferences.
        main = restart();
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertFalse(d.isShowing() && texts(d.getWindow().getDecorView()).contains("发现新版本"));
        openDrawer(main);
        PopActivity again = open(main, R.id.drawerSheZhi);
        for (int box : boxes)
            assertFalse(((CheckBox) again.findViewById(box)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.cb_theme_mode)).isChecked());
        assertEquals("30", text(again, R.id.tv_cs));
    }

    @Test
    public void checkForUpdatesByHand() {
        PopActivity page = open(mainWithDrawer(), R.id.drawerSheZhi);
        page.findViewById(R.id.tv_jcgx).performClick();
        // The server still reports the app's own version, so the manual check only toasts that the
        // app is up to date.
        waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        server.setAppVersion("2.0");
        page.findViewById(R.id.tv_jcgx).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting the offer shows the updating toast.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "正在更新".equals(ShadowToast.getTextOfLatestToast()));

        // The page left before the answer comes: the answer finds no page and is dropped.
        page.findViewById(R.id.tv_jcgx).performClick();
        // The page is destroyed right after the third check is sent. The test then expects
        // settle() to deliver the late answer without throwing.
        leave(page);
        settle();
    }

    @Test
    public void aboutShowsTheVersion() {
        PopActivity page = open(mainWithDrawer(), R.id.drawerGuanYu);
        // The about page prints the app's version after the label.
        assertEquals("当前版本:  1.0", text(page, R.id.wenzijieshao));
    }
}
