/*
 * Tests the app's start under Robolectric against the test server: the guide pager, the home tabs
 * built from the server's classes, each tab's rows and row holders, the offline warning, the
 * update dialog, the first-run invitation and Back on the drawer; then the paging, AsyHttp
 * callback, cache-name and first-start settings rules. Tests that change the server
 * (setAppVersion, stop) or the network do so before the code under test runs. openTab selects a
 * tab and waits for the page fragment found through the pager's tag, and row, dialogShowing and
 * post read holders, dialogs and AsyHttp callbacks for the checks.
 */
package com.lorvivo.ShangYouCJ;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.fenrivia.yhlib.CommonSetting;
import com.fenrivia.yhlib.Ui.BaseListView;
import com.fenrivia.yhlib.base.AsyHttp;
import com.fenrivia.yhlib.base.BaseDataModel;
import com.fenrivia.yhlib.base.CommonFunction;
import com.lorvivo.ShangYouCJ.activity.GuidePageActivity;
import com.lorvivo.ShangYouCJ.entity.NewsListEntity;
import com.lorvivo.ShangYouCJ.service.UpdateService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start (issue 2): the guide, the home tabs and their lists, the update check, the first-run
 * invitation, NEEDLOGIN and the drawer's Back; then the rules those rest on.
 */
public class StartTest extends AppTestBase {

    // ---- the jobs ----

    @Test
    public void guideHasThreePagesAndItsButtonOpensHome() {
        GuidePageActivity guide = start(GuidePageActivity.class);
        ViewPager pager = guide.findViewById(R.id.guidePageViewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // Moves to the last of the three pages, where the enter button is expected to be visible.
        pager.setCurrentItem(2);
        View enter = guide.findViewById(R.id.btGoToHome);
        assertEquals(View.VISIBLE, enter.getVisibility());

        enter.performClick();
        // The button's click must both start MainActivity and finish the guide.
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void homeTabsAreTheServersClassesInOrder() {
        TabLayout tabs = startMain().findViewById(R.id.home_tab);
        // The tabs come from the server's answer, so the count is zero until it arrives.
        waitFor(() -> tabs.getTabCount() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++)
            names.add("" + tabs.getTabAt(i).getText());
        assertEquals(Arrays.asList("头条", "钱见", "牛股村", "V言", "活动"), names);
    }

    @Test
    public void eachClassTabListsItsClassWithTheRowLayoutOfEachItem() {
        MainActivity main = startMain();
        // Only tabs 1 to 3 are checked here; tab 0 is used by the paging test with its own action.
        for (int tab = 1; tab <= 3; tab++) {
            BaseListView list = openTab(main, tab);
            // The page's "object" argument holds the class entity the page was built for.
            NewsListEntity cls = (NewsListEntity) page(main, tab).getArguments().getSerializable("object");
            List<BaseDataModel> rows = list.getDataSource();
            // The class name is the assertion message, so a failure names the class.
            assertEquals(cls.getName(), cls.getNewsInfoCount(), rows.size());
            assertTrue(cls.getName(), list.isShowCycleImage());
            // A class with Layout 1 shows the VYan rows; row layout 0-3 picks holder 1-4.
            String holder = cls.getLayout() == 1 ? "VYanViewHolder" : "NewsInfoViewHolder";
            for (int i = 0; i < rows.size(); i++) {
                assertEquals(cls.getGuid(), rows.get(i).getValue("ClassId"));
                // Row layouts 0 to 3 map to holder suffixes 1 to 4: a row with Layout "2" in a
                // class whose Layout is not 1 expects NewsInfoViewHolder3. Going through "" +
                // value parses the value whether it is stored as a number or a string.
                assertEquals(holder + (Integer.parseInt("" + rows.get(i).getValue("Layout")) + 1),
                        row(list, i).getClass().getSimpleName());
            }
            assertTrue(texts(list).contains("" + rows.get(0).getValue("Title")));
        }
    }

    @Test
    public void offlineShowsTheWarningAndNoTabs() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection; it must be set before startMain.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = startMain();
        assertNotNull(dialogShowing("警告"));
        // With no connection, no tabs are built.
        assertEquals(0, ((TabLayout) main.findViewById(R.id.home_tab)).getTabCount());
    }

    @Test
    public void anotherServerVersionOffersTheUpdateService() {
        // The server reports a version other than the app's own, which is what brings up the
        // dialog.
        server.setAppVersion("2.0");
        startMain();
        waitFor(() -> dialogShowing("发现新版本") != null);
        AlertDialog update = (AlertDialog) dialogShowing("发现新版本");
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(app()).peekNextStartedService() != null);
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        // The started service must be UpdateService and carry a "url" extra.
        assertTrue(service.hasExtra("url"));
    }

    @Test
    public void firstRunShowsTheInvitationWhichPostsTheCode() {
        startMain();
        waitFor(() -> shadowOf(app()).getLatestPopupWindow() != null);
        PopupWindow invitation = shadowOf(app()).getLatestPopupWindow();
        assertTrue(invitation.isShowing());
        // The code of the seeded account: the server takes only a code that a user holds.
        ((EditText) invitation.getContentView().findViewById(R.id.ed_yaoqingma)).setText("A7K2Q9");
        invitation.getContentView().findViewById(R.id.buSure).performClick();
        // The popup must close once the code is accepted, and only then is the stored "data"
        // preference checked.
        waitFor(() -> !invitation.isShowing());
        assertEquals("A7K2Q9", app().getSharedPreferences("data", 0).getString("InviteCode", null));
    }

    @Test
    public void backClosesTheOpenDrawer() {
        MainActivity main = startMain();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The bar's left container opens the drawer.
        main.findViewById(R.id.action_bar_left_container).performClick();
        // Nothing draws under Robolectric, so the drawer's slide is stepped as each frame would.
        waitFor(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.LEFT);
        });
        // onKeyDown must report Back as handled; the drawer then closes and the activity does not
        // finish.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        waitFor(() -> {
            drawer.computeScroll();
            return !drawer.isDrawerOpen(Gravity.LEFT);
        });
        assertFalse(main.isFinishing());
    }

    // ---- the rules they rest on ----

    /** The lists page: scrolling to the end of a list loads its next page, until all are there. */
    @Test
    public void scrollingToTheEndOfAListLoadsTheNextPage() {
        BaseListView list = openTab(startMain(), 0);
        // The smaller page size and the explicit action are set after the tab has loaded, so the
        // list reloads from page one with three rows a page.
        list.setPageSize(3);
        list.setAction("/News/listNewsInfoTop.json");
        waitFor(() -> list.getTotalNumber() > 0 && list.getDataSource().size() >= 3);
        int total = list.getTotalNumber();
        // At least one more page must remain, or the scrolling below would prove nothing.
        assertTrue(list.getDataSource().size() < total);
        waitFor(() -> {
            // Each pass selects the last data row, past the headers, which makes the list ask for
            // its next page; the wait ends when all total rows are there.
            list.setSelection(list.getHeaderViewsCount() + list.getDataSource().size() - 1);
            return list.getDataSource().size() == total;
        });
        // settle lets any further page request finish, so a page loaded twice would show up as a
        // repeated Guid below.
        settle();
        HashSet<Object> guids = new HashSet<>();
        for (BaseDataModel row : list.getDataSource())
            guids.add(row.getValue("Guid"));
        // As many distinct Guids as total rows means no row was loaded twice and none was lost.
        assertEquals(total, guids.size());
    }

    /** AsyHttp hands data on success, the envelope with msg on a refusal, and no msg when the server cannot be reached. */
    @Test
    public void asyHttpHandsDataOrTheFailure() {
        startMain();
        // The success callback gets the data object, which holds "list".
        assertTrue(post("/News/listClass.json", null, true).has("list"));

        Map<String, Object> code = new HashMap<>();
        code.put("InviteCode", "NOSUCH");
        // A refused request reaches the error callback with the envelope and its msg.
        assertEquals("邀请码不存在", post("/InviteCode/log.json", code, false).optString("msg"));

        server.stop();
        // With the server stopped, the error callback still gets an object, but one without msg.
        assertFalse(post("/News/listClass.json", null, false).has("msg"));
    }

    /** The home lists cache their first page where NewsInfoMainFragment looks for it on the next start. */
    @Test
    public void aClassListsFirstPageIsCachedUnderTheNameTheTabRebuilds() throws Exception {
        MainActivity main = startMain();
        BaseListView list = openTab(main, 1);
        NewsListEntity cls = (NewsListEntity) page(main, 1).getArguments().getSerializable("object");
        Map<String, Object> para = new HashMap<>();
        para.put("ClassId", cls.getGuid());
        // The name must be built as the app builds it: MD5 of host, path, query and the parameter
        // map's toString (here "{ClassId=…}"), plus ".dat"; any change to page, sevpagecount or
        // the map gives another file.
        File cache = new File(AsyHttp.cachePath + CommonFunction.MD5(AsyHttp.Host
                + "/News/listNewsInfoPublishByClass.json?page=1&sevpagecount=20" + para) + ".dat");
        assertTrue(cache.exists());
        JSONObject json = new JSONObject(CommonFunction.readFile(cache.getPath()));
        // The cached first page holds as many items as the list shows.
        assertEquals(list.getDataSource().size(), json.getJSONObject("data").getJSONArray("list").length());
    }

    /** The first start stores the default settings with their types and marks itself done. */
    @Test
    public void theFirstStartStoresTypedDefaultsOnce() {
        MainActivity main = startMain();
        Map<String, ?> stored = app().getSharedPreferences("settings", 0).getAll();
        // The stored values keep their types: Booleans stay Booleans, and the text size is a
        // String.
        assertEquals(Boolean.FALSE, stored.get("IsFirstTime"));
        assertEquals(Boolean.TRUE, stored.get("SettingsUseEmptyImageMode"));
        assertEquals("Normal", stored.get("SettingsTextSize"));
        // CommonSetting must read the same values back, with the third argument differing between
        // the Boolean and the String setting.
        assertEquals(Boolean.FALSE, CommonSetting.getSettings(main, "IsFirstTime", true));
        assertEquals("Normal", CommonSetting.getSettings(main, "SettingsTextSize", false));
    }

    // ---- helpers ----

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private Fragment page(MainActivity main, int index) {
        Fragment homes = main.getSupportFragmentManager().findFragmentById(R.id.popcontainer);
        // "android:switcher:" + pager id + ":" + index is the tag FragmentPagerAdapter gives its
        // pages; they live in the child manager of the fragment in popcontainer.
        return homes.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.home_viewpager + ":" + index);
    }

    /** Selects the tab and waits for its list's rows. */
    private BaseListView openTab(MainActivity main, int index) {
        TabLayout tabs = main.findViewById(R.id.home_tab);
        waitFor(() -> tabs.getTabCount() > index);
        tabs.getTabAt(index).select();
        waitFor(() -> {
            Fragment f = page(main, index);
            // The page fragment and its view can be absent until the pager has built them.
            if (f == null || f.getView() == null)
                return false;
            BaseListView list = f.getView().findViewById(R.id.main_content_listview);
            // The list needs data and laid-out child views before a test reads rows or texts.
            return list.getDataSource() != null && !list.getDataSource().isEmpty() && list.getChildCount() > 0;
        });
        // The fragment is looked up again because the one inside the lambda is not kept.
        return page(main, index).getView().findViewById(R.id.main_content_listview);
    }

    /** The holder the list's adapter makes for data row i. */
    private static Object row(BaseListView list, int i) {
        // Data row i sits after the header views, and the holder is the tag of the view the
        // adapter builds.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list).getTag();
    }

    private static Dialog dialogShowing(String title) {
        // Returns the first shown dialog that is still showing and whose window text contains the
        // title, or null.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(title))
                return d;
        return null;
    }

    /** Posts through AsyHttp and answers what it hands to the callback it names. */
    private JSONObject post(String url, Map<String, Object> para, final boolean success) {
        // A one-slot array lets the anonymous callback hand its JSON back to this method.
        final JSONObject[] got = new JSONObject[1];
        new AsyHttp(app(), para, new AsyHttp.IPostCallback() {
            @Override
            public void onAsyHttpProgress(int percent) {
            }

            @Override
            public void onAsyHttpSuccess(JSONObject json) {
                // success says which callback is expected, so an answer through the other callback
                // fails the assertion inside that callback.
                assertTrue("succeeded: " + json, success);
                got[0] = json;
            }

            @Override
            public Boolean onAsyHttpErr(JSONObject json) {
                assertFalse("failed: " + json, success);
                got[0] = json;
                // The error callback answers null.
                return null;
            }
        }).execute(url);
        // The post is finished once either callback has stored its JSON.
        waitFor(() -> got[0] != null);
        return got[0];
    }
}
