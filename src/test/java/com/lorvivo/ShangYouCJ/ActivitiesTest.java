/*
 * Tests the home screen's activities tab and each activity's detail page against the stub server.
 * Covered are listing, sign-up, likes, favourites, comments, sharing, text size and photos, and
 * what gated actions do when logged out. activityTab starts MainActivity when needed, turns the
 * home pager to its last page, and finds the list by searching the view tree for a BaseListView
 * whose first row is an ActivityInfoEntity. openActivity taps a row and waits for the detail page
 * to settle. Server state is checked through viewFromServer, which fetches a fresh model by Guid,
 * and UI changes are awaited with waitFor.
 */
package com.lorvivo.ShangYouCJ;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrivia.yhlib.CommonSetting;
import com.fenrivia.yhlib.PopActivity;
import com.fenrivia.yhlib.Ui.BaseListView;
import com.fenrivia.yhlib.base.BaseDataModel;
import com.lorvivo.ShangYouCJ.datamodal.ActivityInfoEntity;
import com.lorvivo.ShangYouCJ.fragment.CommentDetailFragment;
import com.lorvivo.ShangYouCJ.fragment.LoginFragment;
import com.lorvivo.ShangYouCJ.fragment.PictureListFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivitiesTest extends AppTestBase {

    /** The seeded activity with the carousel flag, one comment and one photo. */
    private static final String MEETING = "夏季读者见面会";
    private static final String COMMENT = "bf6a7b8c9dae4bf2a3b4c5d6e7f8091a"; // 小红's, under MEETING

    @Test
    public void activityTabListsActivitiesUnderTheCarousel() {
        BaseListView list = activityTab();
        List<String> shown = texts(list);
        // The carousel slide (only the IsTop one) and then the rows.
        assertEquals(MEETING, shown.get(shown.indexOf(MEETING) + 1));
        assertTrue(shown.containsAll(Arrays.asList(
                "与主编面对面，畅谈下半年投资机会。", "线下活动", "2025-06-20 10:00:00", "立即报名", "理财入门公益讲座")));
        assertTrue(list.isShowCycleImage());
        // The carousel slide is not counted, so the data source holds just the four activity rows.
        assertEquals(4, list.getDataSource().size());
    }

    @Test
    public void rowSignUpButtonTogglesAndTheServerKeepsIt() {
        startMain();
        login();
        BaseListView list = activityTab();
        TextView button = signUpButton(list);
        button.performClick();
        waitFor(() -> button.getText().toString().equals("取消报名"));
        // The refresh reloads from the server, so a true ActivityApplyed on the first row shows
        // the sign-up was stored there.
        list.onRefresh();
        waitFor(() -> list.getDataSource().size() == 4 && Boolean.TRUE.equals(list.getDataSource().get(0).getValue("ActivityApplyed")));
        // Refreshing may rebind the rows, so the button is looked up again.
        TextView refreshed = signUpButton(list);
        waitFor(() -> refreshed.getText().toString().equals("取消报名"));
        refreshed.performClick();
        waitFor(() -> refreshed.getText().toString().equals("立即报名"));
    }

    @Test
    public void openActivityShowsItWithItsLatestComments() {
        PopActivity page = openActivity(0);
        List<String> shown = texts(page.findViewById(R.id.popcontainer));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(
                "活动", MEETING, "2025-06-20 10:00:00", "报名", "最新评论(1)", "小红", "已报名，到时见！")));
        // With one comment the more-comments row stays gone; allCommentsOfAnActivity shows it
        // appearing after four comments.
        assertEquals(View.GONE, page.findViewById(R.id.rlGengDuoPingLun).getVisibility());
    }

    @Test
    public void signUpThenCancelInTheDetailToggleTheLabelAndTheServerKeepsIt() {
        startMain();
        login();
        PopActivity page = openActivity(0);
        TextView label = page.findViewById(R.id.tvBaoMing);
        label.performClick();
        waitFor(() -> label.getText().toString().equals("取消报名"));
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
        // viewFromServer fetches a new model, so this checks the server rather than the row.
        assertEquals(true, viewFromServer(0).getValue("ActivityApplyed"));
        // The tab's row shows the same model.
        BaseListView list = activityTab();
        // No refresh happens here, so the row's label can only come from the model shared with the
        // detail page.
        assertEquals("取消报名", signUpButton(list).getText().toString());
        label.performClick();
        waitFor(() -> label.getText().toString().equals("报名"));
        assertEquals("取消报名成功", ShadowToast.getTextOfLatestToast());
        assertEquals(false, viewFromServer(0).getValue("ActivityApplyed"));

        // Sign-up does not depend on the activity taking comments.
        page.finish();
        // openActivity's wait also accepts a hidden comment header, which is how a page without
        // comments finishes loading.
        TextView closed = openActivity(3).findViewById(R.id.tvBaoMing);
        closed.performClick();
        waitFor(() -> closed.getText().toString().equals("取消报名"));
        assertEquals(true, viewFromServer(3).getValue("ActivityApplyed"));
    }

    @Test
    public void likeAnActivity() {
        startMain();
        login();
        PopActivity page = openActivity(1);
        TextView count = page.findViewById(R.id.newsPraiseCount);
        assertEquals("0", count.getText().toString());
        page.findViewById(R.id.child_send_comments_parised_iv).performClick();
        waitFor(() -> count.getText().toString().equals("1"));
        assertEquals(true, viewFromServer(1).getValue("Praised"));
        page.findViewById(R.id.child_send_comments_parised_iv).performClick();
        waitFor(() -> count.getText().toString().equals("0"));
        assertEquals(false, viewFromServer(1).getValue("Praised"));

        // Liked again, and by 149 others when the list is read next: the count shows shortened.
        page.findViewById(R.id.child_send_comments_parised_iv).performClick();
        waitFor(() -> count.getText().toString().equals("1"));
        page.finish();
        // The detail reads PraiseCount from the list's model, so 150 opens as "99+". The tap
        // undoes the like made earlier and drops the count to 149, which is expected in full.
        activityTab().getDataSource().get(1).setValue("PraiseCount", 150);
        PopActivity again = openActivity(1);
        TextView shortened = again.findViewById(R.id.newsPraiseCount);
        assertEquals("99+", shortened.getText().toString());
        again.findViewById(R.id.child_send_comments_parised_iv).performClick();
        waitFor(() -> shortened.getText().toString().equals("149"));
    }

    @Test
    public void addAnActivityToFavourites() {
        startMain();
        login();
        PopActivity page = openActivity(1);
        PopupWindow menu = menu(page);
        assertEquals("添加收藏", ((TextView) menu.getContentView().findViewById(R.id.tv_collection)).getText().toString());
        menu.getContentView().findViewById(R.id.popAdd).performClick();
        // The favourite is confirmed on the server through Collected, and then the reopened menu
        // must show the collected label.
        waitFor(() -> Boolean.TRUE.equals(viewFromServer(1).getValue("Collected")));
        menu = menu(page);
        assertEquals("已收藏", ((TextView) menu.getContentView().findViewById(R.id.tv_collection)).getText().toString());
    }

    @Test
    public void commentOnAnActivity() {
        startMain();
        login();
        PopActivity page = openActivity(1);
        page.findViewById(R.id.commentsText).performClick();
        // latestPopup settles first, so the comment popup opened by the tap is already shown when
        // read.
        PopupWindow pop = latestPopup();
        ((EditText) pop.getContentView().findViewById(R.id.pop_float_comment_et)).setText("我也想参加");
        pop.getContentView().findViewById(R.id.pop_float_comment_send_tv).performClick();
        waitFor(() -> texts(page.findViewById(R.id.lvActivityComments)).contains("我也想参加"));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(page.findViewById(R.id.popcontainer)).contains("最新评论(1)"));
        // Sending a comment also closes its popup.
        assertFalse(pop.isShowing());
    }

    @Test
    public void allCommentsOfAnActivity() {
        startMain();
        login();
        PopActivity page = openActivity(1);
        for (int i = 1; i <= 4; i++)
            comment(page, "评论" + i);
        waitFor(() -> page.findViewById(R.id.rlGengDuoPingLun).getVisibility() == View.VISIBLE);
        // After four comments the detail lists only three rows, counted without headers, and shows
        // the row that leads to the rest.
        assertEquals(3, ((HeaderViewListAdapter) ((ListView) page.findViewById(R.id.lvActivityComments)).getAdapter()).getWrappedAdapter().getCount());
        page.findViewById(R.id.rlGengDuoPingLun).performClick();
        waitFor(() -> top(page) instanceof CommentDetailFragment);
        BaseListView all = page.findViewById(R.id.lvComments);
        waitFor(() -> all.getDataSource() != null && all.getDataSource().size() == 4);
        // The full list is newest first: the fourth comment sits at index 0 and the first at index
        // 3.
        assertEquals("评论4", all.getDataSource().get(0).getValue("Brief"));
        assertEquals("评论1", all.getDataSource().get(3).getValue("Brief"));
        assertTrue(texts(all).contains("评论4"));
    }

    @Test
    public void likeACommentUnderAnActivity() {
        startMain();
        login();
        PopActivity page = openActivity(0);
        View row = commentRow(page);
        TextView count = row.findViewById(R.id.commentPraiseCount);
        assertEquals("0", count.getText().toString());
        row.findViewById(R.id.commentsLike).performClick();
        waitFor(() -> count.getText().toString().equals("1"));
        page.finish();
        PopActivity again = openActivity(0);
        View reloaded = commentRow(again);
        assertEquals("1", ((TextView) reloaded.findViewById(R.id.commentPraiseCount)).getText().toString());
    }

    @Test
    public void aCommentLikedPastNinetyNineCanBeUnliked() {
        // Set on the server before the app starts, so the page loads 99. A like makes 100, shown
        // as "99+", and unliking returns it to 99, shown in full.
        server.edit(COMMENT, "PraiseCount", 99);
        startMain();
        login();
        View row = commentRow(openActivity(0));
        TextView count = row.findViewById(R.id.commentPraiseCount);
        row.findViewById(R.id.commentsLike).performClick();
        waitFor(() -> count.getText().toString().equals("99+"));
        row.findViewById(R.id.commentsLike).performClick();
        waitFor(() -> count.getText().toString().equals("99"));
    }

    @Test
    public void aReusedCommentRowWithoutHeadPhotoShowsTheDefaultAvatar() {
        server.edit(COMMENT, "HeadPhoto", "");
        startMain();
        login();
        PopActivity page = openActivity(0);
        CommonSetting.setSettings(page, "SettingsUseEmptyImageMode", false, true);
        comment(page, "我也去");
        // The list reuses the row of my comment (with my photo) for 小红's, which has none.
        ListView list = page.findViewById(R.id.lvActivityComments);
        int mine = list.getHeaderViewsCount();
        // mine is the first data row, the new comment, built without reuse; settle gives its photo
        // time to load before the drawable is read.
        View row = list.getAdapter().getView(mine, null, list);
        ImageView avatar = row.findViewById(R.id.mineConmentsTouXiang);
        settle();
        Drawable photo = avatar.getDrawable();
        // Passing row as convertView makes the adapter rebind the same views for the next comment,
        // so the avatar must not keep the first comment's photo drawable.
        list.getAdapter().getView(mine + 1, row, list);
        assertNotSame(photo, avatar.getDrawable());
    }

    @Test
    public void shareSaysTheClientIsNotThere() {
        PopActivity page = openActivity(0);
        page.findViewById(R.id.wxShare).performClick();
        // No share client is present, so the attempt ends with the cancellation toast.
        waitFor(() -> "操作异常,分享取消".equals(ShadowToast.getTextOfLatestToast()));
        // The "+" menu's share opens the share sheet.
        int toasts = ShadowToast.shownToastCount();
        menu(page).getContentView().findViewById(R.id.popShare).performClick();
        latestPopup().getContentView().findViewById(R.id.qqShare).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("操作异常,分享取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void textSizeIsKeptAndPhotosOpen() {
        PopActivity page = openActivity(0);
        menu(page).getContentView().findViewById(R.id.popTextFont).performClick();
        ((SeekBar) latestPopup().getContentView().findViewById(R.id.setTextSeekBar)).setProgress(90);
        WebView web = page.findViewById(R.id.webView);
        assertEquals(WebSettings.TextSize.LARGEST, web.getSettings().getTextSize());
        page.finish();
        PopActivity again = openActivity(0);
        assertEquals(WebSettings.TextSize.LARGEST, ((WebView) again.findViewById(R.id.webView)).getSettings().getTextSize());

        // The photos entry is visible because this activity has a photo; its list then shows the
        // single picture as "1/ 1".
        View pictures = menu(again).getContentView().findViewById(R.id.popPicList);
        assertEquals(View.VISIBLE, pictures.getVisibility());
        pictures.performClick();
        waitFor(() -> top(again) instanceof PictureListFragment);
        waitFor(() -> texts(again.findViewById(R.id.popcontainer)).contains("1/ 1"));
    }

    @Test
    public void loggedOutTheGatedActionsOpenTheLoginPage() {
        BaseListView list = activityTab();
        signUpButton(list).performClick();
        // The row button checks login before any detail opens, so the login page becomes
        // PopActivity's popFragment here.
        waitFor(() -> PopActivity.popFragment instanceof LoginFragment);
        // The login page's host is closed so the detail opens on a fresh page.
        openedPage().finish();
        PopActivity page = openActivity(0);
        for (int id : new int[]{R.id.tvBaoMing, R.id.child_send_comments_parised_iv, R.id.commentsText}) {
            page.findViewById(id).performClick();
            settle();
            assertTrue(top(page) instanceof LoginFragment);
            // popBackStackImmediate removes the login page at once, so the next id is looked up on
            // the detail page again.
            page.getFm().popBackStackImmediate();
        }
        menu(page).getContentView().findViewById(R.id.popAdd).performClick();
        settle();
        assertTrue(top(page) instanceof LoginFragment);
    }

    // --- helpers ---

    /** The 活动 tab's list, once loaded from the server; starts the app when needed. */
    private BaseListView activityTab() {
        // Reuses the activity a test already started, for example before login, instead of
        // starting a second one.
        if (main == null)
            main = startMain();
        ViewPager pager = main.findViewById(R.id.home_viewpager);
        // The pager's adapter is filled asynchronously, so the test waits until it has pages.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        BaseListView[] list = new BaseListView[1];
        // The one-element array lets the lambda hand its result out; the wait also requires
        // laid-out data rows beyond the headers, not just data.
        waitFor(() -> (list[0] = activityList(pager)) != null && list[0].getChildCount() > list[0].getHeaderViewsCount());
        return list[0];
    }

    private MainActivity main;

    @Override
    protected MainActivity startMain() {
        // Records the started activity so that activityTab reuses it.
        return main = super.startMain();
    }

    /** The page on top of the page host's stack. */
    private static Fragment top(PopActivity page) {
        List<Fragment> pages = page.getFm().getFragments();
        return pages.get(pages.size() - 1);
    }

    /** The sign-up button of the first row. */
    private static TextView signUpButton(ListView list) {
        // The child index is the header count minus the first visible position; with one header
        // and the list at the top, child 1 is the first data row.
        return list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition()).findViewById(R.id.tvBaoMingStatus);
    }

    /** Opens the i-th activity of the 活动 tab, as a tap on its row does, and waits for its page. */
    private PopActivity openActivity(int i) {
        BaseListView list = activityTab();
        // Only the position matters here; the header count is added so that i counts data rows
        // only.
        list.performItemClick(null, list.getHeaderViewsCount() + i, 0);
        PopActivity page = openedPage();
        TextView latest = page.findViewById(R.id.tvDetailZuiXinPingLun);
        // An activity without comments loads none.
        waitFor(() -> latest.getText().toString().startsWith("最新评论") || !latest.isShown());
        return page;
    }

    /** The i-th activity as the server gives it to the logged-in user now. */
    private BaseDataModel viewFromServer(int i) {
        // Concatenation turns whatever Guid holds into a String for the lookup.
        String guid = "" + activityTab().getDataSource().get(i).getValue("Guid");
        BaseDataModel[] found = new BaseDataModel[1];
        // onFailed does nothing, so found[0] stays null and only a successful fetch ends the wait
        // below.
        BaseDataModel.getModelById(ActivityInfoEntity.class, guid, new BaseDataModel.GetModeByIdResult() {
            @Override
            public void onSuccessed(BaseDataModel model) {
                found[0] = model;
            }

            @Override
            public void onFailed(String noData) {
            }
        });
        waitFor(() -> found[0] != null);
        return found[0];
    }

    private static View commentRow(PopActivity page) {
        ListView comments = page.findViewById(R.id.lvActivityComments);
        // Uses the same index arithmetic as signUpButton, applied to the comments list.
        return comments.getChildAt(comments.getHeaderViewsCount() - comments.getFirstVisiblePosition());
    }

    private PopupWindow menu(PopActivity page) {
        // imgRight opens the "+" menu, and the popup is read after settling.
        page.findViewById(R.id.imgRight).performClick();
        return latestPopup();
    }

    private PopupWindow latestPopup() {
        // Settling first lets a popup opened by the preceding click be registered before the
        // latest one is read.
        settle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private void comment(PopActivity page, String text) {
        page.findViewById(R.id.sendComment).performClick();
        PopupWindow pop = latestPopup();
        ((EditText) pop.getContentView().findViewById(R.id.pop_float_comment_et)).setText(text);
        pop.getContentView().findViewById(R.id.pop_float_comment_send_tv).performClick();
        // Returns only once the text shows among the list's rows, so comments added in a loop land
        // one after another.
        waitFor(() -> texts(page.findViewById(R.id.lvActivityComments)).contains(text));
    }

    private static BaseListView activityList(View v) {
        if (v instanceof BaseListView) {
            List<BaseDataModel> rows = ((BaseListView) v).getDataSource();
            // A list matches only when its first row is an ActivityInfoEntity; a null or empty
            // source does not match, so the depth-first search goes on and returns the first
            // match.
            return rows != null && rows.size() > 0 && rows.get(0) instanceof ActivityInfoEntity ? (BaseListView) v : null;
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                BaseListView l = activityList(((ViewGroup) v).getChildAt(i));
                if (l != null)
                    return l;
            }
        return null;
    }
}
