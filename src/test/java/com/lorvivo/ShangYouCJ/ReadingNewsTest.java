/*
 * Drives the app's news-reading screens under Robolectric. Most tests start the main activity,
 * find a home list row by its title, tap it to open a pop-up activity, and then check the views of
 * the fragment on top of that activity. Private helpers wait for lists, rows, fragments and popups
 * to appear, and they reach the "+" menu and the comment box through the latest popup window. A
 * second group of helpers sends form POSTs straight to the server and keeps a session cookie in a
 * field. Tests use them to seed comments beforehand and to read counts afterwards, and they log in
 * with loginOverHttp before posting.
 */
package com.lorvivo.ShangYouCJ;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrivia.yhlib.CommonSetting;
import com.fenrivia.yhlib.PopActivity;
import com.fenrivia.yhlib.Ui.BaseListView;
import com.fenrivia.yhlib.Ui.BasePinnedListView;
import com.fenrivia.yhlib.base.BaseDataModel;
import com.lorvivo.ShangYouCJ.fragment.CommentDetailFragment;
import com.lorvivo.ShangYouCJ.fragment.LoginFragment;
import com.lorvivo.ShangYouCJ.fragment.NewsDetailFragment;
import com.lorvivo.ShangYouCJ.fragment.PictureListFragment;
import com.lorvivo.ShangYouCJ.fragment.TopicFragment;
import com.lorvivo.ShangYouCJ.viewholder.TopicViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reading news (issue 4): articles, likes, favourites, comments, galleries, topics and sharing,
 * from the home screen against the stub server.
 */
public class ReadingNewsTest extends AppTestBase {

    /**
     * Guids of seeded items that the tests read back from the server; the article's title is also
     * how openRow finds its row.
     */
    private static final String ARTICLE = "04ec0d343e8840f1a51ff8635b9cb244"; // 央行下调存款准备金率
    private static final String GALLERY = "2b3c4d5e6f7a48192a3b4c5d6e7f8091"; // 图说：陆家嘴的一天
    private static final String VYAN_POST = "8b9cadbecfd04e758091021324354657";
    private static final String VYAN_TITLE = "今天的盘面你怎么看？";

    @Test
    public void articleShowsItsFieldsCommentsAndRelatedNews() {
        // Runs logged out, so it only reads: the article counts as loaded once the seeded comment
        // shows in the latest-comments preview.
        PopActivity page = openRow(startMain(), "央行下调存款准备金率");
        View v = waitForComment(page, "期待后续政策。");
        assertEquals("钱见", text(v, R.id.title_TextView));
        assertEquals("2025-06-20 09:30:00", text(v, R.id.newsPostTime));
        assertEquals("1024", text(v, R.id.tv_visitnum));
        assertEquals("12", text(v, R.id.newsPraiseCount));
        // The header count matches the seed's two comments; other tests expect 3 after one new
        // comment and 23 after twenty-one.
        assertEquals("最新评论(2)", text(v, R.id.tvDetailZuiXinPingLun));
        assertTrue(texts(v.findViewById(R.id.gvKeyWord)).containsAll(List.of("股市", "基金")));
        assertTrue(texts(v.findViewById(R.id.newCommentsListView)).contains("利好实体经济！"));
        // The related-news list fills in separately from the comments, so it gets its own wait
        // instead of a plain assertion.
        waitFor(() -> texts(v.findViewById(R.id.aboutListView)).contains("三大指数集体收涨"));
    }

    @Test
    public void likeAnArticleAndTakeTheLikeBack() throws Exception {
        MainActivity main = startMain();
        // Liking is gated, so this logs in through the app before opening the article; logged out,
        // the tap opens the login page instead.
        login();
        View v = waitForComment(openRow(main, "央行下调存款准备金率"), "期待后续政策。");
        v.findViewById(R.id.child_send_comments_parised_iv).performClick();
        // Each tap toggles the like: the shown count goes from 12 to 13 and back to 12. The
        // server's PraiseCount must follow each step.
        waitFor(() -> "13".equals(text(v, R.id.newsPraiseCount)));
        assertEquals(13, news(ARTICLE).getInt("PraiseCount"));
        v.findViewById(R.id.child_send_comments_parised_iv).performClick();
        waitFor(() -> "12".equals(text(v, R.id.newsPraiseCount)));
        assertEquals(12, news(ARTICLE).getInt("PraiseCount"));
    }

    @Test
    public void favouriteAnArticle() throws Exception {
        MainActivity main = startMain();
        login();
        View v = waitForComment(openRow(main, "央行下调存款准备金率"), "期待后续政策。");
        View menu = openMenu(v);
        // Before favouriting, the menu offers to add. After the tap, a freshly opened menu must
        // show the favourited label.
        assertEquals("添加收藏", text(menu, R.id.tv_collection));
        menu.findViewById(R.id.popAdd).performClick();
        waitFor(() -> "已收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, news(ARTICLE).getInt("CollectionCount"));
        assertEquals("已收藏", text(openMenu(v), R.id.tv_collection));
    }

    @Test
    public void commentOnAnArticle() throws Exception {
        MainActivity main = startMain();
        login();
        PopActivity page = openRow(main, "央行下调存款准备金率");
        View v = waitForComment(page, "期待后续政策。");
        View box = openCommentBox(v);
        ((EditText) box.findViewById(R.id.pop_float_comment_et)).setText("降准利好市场");
        box.findViewById(R.id.pop_float_comment_send_tv).performClick();
        // Waits for the new comment to appear in the preview before checking the toast and the
        // count, which changes from 2 to 3.
        waitForComment(page, "降准利好市场");
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals("最新评论(3)", text(v, R.id.tvDetailZuiXinPingLun));
        assertEquals(3, news(ARTICLE).getInt("RemarkCount"));
    }

    @Test
    public void anEmptyCommentIsRefused() throws Exception {
        MainActivity main = startMain();
        login();
        View v = waitForComment(openRow(main, "央行下调存款准备金率"), "期待后续政策。");
        View box = openCommentBox(v);
        ((EditText) box.findViewById(R.id.pop_float_comment_et)).setText("   ");
        box.findViewById(R.id.pop_float_comment_send_tv).performClick();
        settle();
        assertEquals("内容不可为空", ShadowToast.getTextOfLatestToast());
        assertEquals(2, news(ARTICLE).getInt("RemarkCount"));
    }

    @Test
    public void allCommentsComeInPages() throws Exception {
        // Seeds the comments over HTTP in this test's own session before the app starts, so the
        // app sees all 23 on its first load.
        loginOverHttp();
        // Each call posts one comment, with briefs numbered 1 to 21; the newest, "评论21", is what
        // the preview waits for below.
        for (int i = 1; i <= 21; i++)
            call("/News/remark.json", "Guid", ARTICLE, "Brief", "评论" + i);
        PopActivity page = openRow(startMain(), "央行下调存款准备金率");
        View v = waitForComment(page, "评论21");
        assertEquals("最新评论(23)", text(v, R.id.tvDetailZuiXinPingLun));
        v.findViewById(R.id.tvGengDuoPingLun).performClick();
        // The full list first holds exactly one page of 20 rows; waitForList needs an exact count,
        // not a minimum.
        BaseListView list = waitForList(page, R.id.lvComments, 20);
        waitFor(() -> {
            // Each poll scrolls further down, so the next page is requested until all 23 rows are
            // in.
            list.scrollListBy(400); // the user scrolls down
            return list.getDataSource().size() == 23;
        });
        // The last row, at index 22 of the 23, is a seed comment, so the list runs from the newest
        // comment to the oldest.
        assertEquals("利好实体经济！", list.getDataSource().get(22).getValue("Brief"));
    }

    @Test
    public void eachFurtherPageOfCommentsIsAskedForOnceAndAnEmptyOneKeepsTheRows() throws Exception {
        loginOverHttp();
        for (int i = 1; i <= 39; i++) // 41 with the seed's two: three pages
            call("/News/remark.json", "Guid", ARTICLE, "Brief", "评论" + i);
        PopActivity page = openRow(startMain(), "央行下调存款准备金率");
        waitForComment(page, "评论39").findViewById(R.id.tvGengDuoPingLun).performClick();
        BaseListView list = waitForList(page, R.id.lvComments, 20);
        // Scrolling to the bottom and back twice, ten steps of 400 pixels each way, would reach
        // the end of page 1 more than once. Only one page-2 request may result.
        for (int i = 0; i < 2; i++) // down to the last rows and back up, before page 2 is in
            for (int dy : new int[]{400, -400})
                for (int j = 0; j < 10; j++)
                    list.scrollListBy(dy);
        settle();
        // 40 rows means page 2 was appended exactly once; a repeated request would have added its
        // 20 rows again.
        assertEquals(40, list.getDataSource().size());
        // Deleting one comment leaves 40 on the server, so rows 41 and on form an empty page 3.
        call("/News/deleteRemark.json", "Guid", comment(ARTICLE, "评论39").getString("Guid"));
        for (int j = 0; j < 20; j++) // page 3 is now empty
            list.scrollListBy(400);
        settle();
        // The empty reply must leave the 40 loaded rows in place rather than clear them.
        assertEquals(40, list.getDataSource().size());
    }

    @Test
    public void likeACommentInThePreviewAndInTheFullList() throws Exception {
        MainActivity main = startMain();
        login();
        PopActivity page = openRow(main, "央行下调存款准备金率");
        View v = waitForComment(page, "利好实体经济！");
        View row = row((ViewGroup) v.findViewById(R.id.newCommentsListView), "利好实体经济！");
        // The preview row updates its count at once, from 3 to 4, while the server count is waited
        // for because the request is asynchronous.
        row.findViewById(R.id.commentsLike).performClick();
        assertEquals("4", text(row, R.id.commentPraiseCount));
        waitFor(() -> comment(ARTICLE, "利好实体经济！").getInt("PraiseCount") == 4);

        // The full comment list opened from the menu must show the same comment as already liked,
        // and a second tap there takes the like back.
        openMenu(v).findViewById(R.id.popComment).performClick();
        BaseListView list = waitForList(page, R.id.lvComments, 2);
        View full = row(list, "利好实体经济！");
        assertTrue(((CheckBox) full.findViewById(R.id.commentsLike)).isChecked());
        full.findViewById(R.id.commentsLike).performClick();
        assertEquals("3", text(full, R.id.commentPraiseCount));
        waitFor(() -> comment(ARTICLE, "利好实体经济！").getInt("PraiseCount") == 3);
    }

    @Test
    public void sharingEndsInTheNotInstalledToast() {
        // Runs logged out: sharing is not gated, and it ends in the same error toast either way.
        View v = waitForComment(openRow(startMain(), "央行下调存款准备金率"), "期待后续政策。");
        v.findViewById(R.id.wxShare).performClick();
        waitFor(() -> "操作异常,分享取消".equals(ShadowToast.getTextOfLatestToast()));
        // The "+" menu's share opens the share sheet.
        int toasts = ShadowToast.shownToastCount();
        openMenu(v).findViewById(R.id.popShare).performClick();
        latestPopup().getContentView().findViewById(R.id.qqShare).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("操作异常,分享取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theTextSizeIsKeptForTheNextArticle() {
        MainActivity main = startMain();
        PopActivity page = openRow(main, "央行下调存款准备金率");
        View v = waitForComment(page, "期待后续政策。");
        openMenu(v).findViewById(R.id.popTextFont).performClick();
        ((SeekBar) latestPopup().getContentView().findViewById(R.id.setTextSeekBar)).setProgress(90);
        WebView web = v.findViewById(R.id.webView);
        assertEquals(WebSettings.TextSize.LARGEST, web.getSettings().getTextSize());

        // Closing the page and opening the article again checks that the size comes from the
        // stored setting, not from the old page.
        page.finish();
        View next = waitForComment(openRow(main, "央行下调存款准备金率"), "期待后续政策。");
        assertEquals("Largest", CommonSetting.getSettings(main, "SettingsTextSize", false));
        assertEquals(WebSettings.TextSize.LARGEST, ((WebView) next.findViewById(R.id.webView)).getSettings().getTextSize());
    }

    @Test
    public void aRelatedArticleOpens() {
        PopActivity page = openRow(startMain(), "央行下调存款准备金率");
        View v = waitForComment(page, "期待后续政策。");
        ViewGroup related = v.findViewById(R.id.aboutListView);
        waitFor(() -> texts(related).contains("三大指数集体收涨"));
        View row = row(related, "三大指数集体收涨");
        ((AbsListView) related).performItemClick(row, ((AbsListView) related).getPositionForView(row), 0);
        // A new top view means the related article's page has replaced the first one.
        waitFor(() -> top(page).getView() != v);
        assertEquals("三大指数集体收涨", text(article(page), R.id.newsTitle));
    }

    @Test
    public void aGalleryShowsEachPhotoWithItsTitle() {
        PopActivity page = openRow(startMain(), "图说：陆家嘴的一天");
        View v = top(page).getView();
        assertEquals("清晨", text(v, R.id.news_pic_list_title_tv));
        assertEquals("早高峰前的金融城。", text(v, R.id.news_pic_list_content_tv));
        ViewPager pager = v.findViewById(R.id.pic_list_view_pager);
        // Pager items count from zero, so item 2 is shown as "3/4" with the third photo's title
        // and caption.
        pager.setCurrentItem(2);
        settle();
        assertEquals("3/4", text(v, R.id.news_pic_list_page_tv));
        assertEquals("黄昏", text(v, R.id.news_pic_list_title_tv));
        assertEquals("夕阳下的天际线。", text(v, R.id.news_pic_list_content_tv));
        pager.setCurrentItem(0);
        settle();
        // Each page kept has its one progress bar; those of the pages let go went with them.
        int bars = 0;
        for (int i = 0; i < pager.getChildCount(); i++)
            bars += pager.getChildAt(i) instanceof ProgressBar ? 1 : 0;
        // For every page kept in the pager there is one progress bar among its children, so bars
        // equal the remaining children.
        assertEquals(pager.getChildCount() - bars, bars);
    }

    @Test
    public void anArticlesPhotosOpenFromItsMenu() {
        PopActivity page = openRow(startMain(), "央行下调存款准备金率");
        openMenu(waitForComment(page, "期待后续政策。")).findViewById(R.id.popPicList).performClick();
        // The menu entry replaces the article with a picture-list fragment whose title label shows
        // the article's title.
        waitFor(() -> top(page) instanceof PictureListFragment);
        assertEquals("央行下调存款准备金率", text(top(page).getView(), R.id.news_pic_list_title_tv));
    }

    @Test
    public void likeFavouriteCommentAndShareAGallery() throws Exception {
        MainActivity main = startMain();
        login();
        PopActivity page = openRow(main, "图说：陆家嘴的一天");
        View v = top(page).getView();
        // The gallery starts with no likes, favourites or comments, so each action below moves its
        // count from 0 to 1.
        v.findViewById(R.id.child_send_comments_parise).performClick();
        waitFor(() -> "1".equals(text(v, R.id.newsPraiseCount)));
        assertEquals(1, news(GALLERY).getInt("PraiseCount"));

        openMenu(v).findViewById(R.id.popAdd).performClick();
        // A gallery's favourite toast reads differently from the article's "已收藏".
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, news(GALLERY).getInt("CollectionCount"));

        View box = openCommentBox(v);
        ((EditText) box.findViewById(R.id.pop_float_comment_et)).setText("夜景真美");
        box.findViewById(R.id.pop_float_comment_send_tv).performClick();
        // The comment is checked through the server's RemarkCount, then seen in the comment list
        // opened from the menu.
        waitFor(() -> news(GALLERY).getInt("RemarkCount") == 1);
        openMenu(v).findViewById(R.id.popComment).performClick();
        waitForList(page, R.id.lvComments, 1);
        assertTrue(texts(top(page).getView()).contains("夜景真美"));

        // Pops the comment list so the gallery's menu is on top again before sharing.
        page.getFm().popBackStackImmediate();
        openMenu(v).findViewById(R.id.popShare).performClick();
        latestPopup().getContentView().findViewById(R.id.qqShare).performClick();
        waitFor(() -> "操作异常,分享取消".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anActivityGalleryListsTheActivitysComments() {
        MainActivity main = startMain();
        ((TabLayout) main.findViewById(R.id.home_tab)).getTabAt(4).select();
        PopActivity page = openRow(main, "夏季读者见面会");
        waitFor(() -> top(page).getView() != null);
        openMenu(top(page).getView()).findViewById(R.id.popPicList).performClick();
        waitFor(() -> top(page) instanceof PictureListFragment);
        // Inside the activity's gallery, the menu's comment entry must list the activity's own
        // comments.
        openMenu(top(page).getView()).findViewById(R.id.popComment).performClick();
        waitForList(page, R.id.lvComments, 1);
        assertTrue(texts(top(page).getView()).contains("已报名，到时见！"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // MediaStore decodes the saved photo
    public void longPressSavesAGalleryPhoto() {
        PopActivity page = openRow(startMain(), "图说：陆家嘴的一天");
        ViewPager pager = top(page).getView().findViewById(R.id.pic_list_view_pager);
        View photo = pager.getChildAt(0);
        // A long press asks for the storage permission first. The test grants it and feeds the
        // result back by hand before the save dialog appears.
        photo.performLongClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page.onRequestPermissionsResult(shadowOf(page).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("是否保存该图片?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "已成功保存到相册".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aTopicShowsItsHeaderAndGroupedRows() {
        PopActivity page = openRow(startMain(), "上半年A股融资规模回顾");
        // A topic row opens a topic page rather than an article page.
        assertTrue(top(page) instanceof TopicFragment);
        View v = top(page).getView();
        AbsListView list = v.findViewById(R.id.topic_base_list_view);
        waitFor(() -> texts(list).contains("上半年A股融资规模回顾"));
        // The list holds the header rows, both group titles, and a row label that gives the
        // group's position and title, as in "1/2 要闻".
        assertTrue(texts(list).containsAll(List.of("A股年中盘点", "上半年市场回顾与下半年展望。", "要闻", "观点", "1/2 要闻")));
        // The last group's tag scrolls to its row, past the two header rows.
        ((ViewGroup) v.findViewById(R.id.flowTopicLayout)).getChildAt(1).performClick();
        assertEquals(3, shadowOf(list).getSmoothScrolledPosition());
        View row = row(list, "分析师：下半年关注消费复苏");
        assertTrue(texts(list).contains("2/2 观点"));
        // Tapping a row in the topic list opens that article's page.
        list.performItemClick(row, list.getPositionForView(row), 0);
        assertEquals("分析师：下半年关注消费复苏", text(article(page), R.id.newsTitle));
    }

    @Test
    public void aGroupedListKeepsTheRowsWithoutAGroupUnderOther() {
        MainActivity main = startMain();
        // As the topic page sets its list up, over a class whose news are mostly without a group.
        BasePinnedListView list = new BasePinnedListView(main, Robolectric.buildAttributeSet().build());
        list.setPara(Map.of("ClassId", "a2e67bd8e16a4f458cc35148b629e27e"));
        list.setViewHolder(new TopicViewHolder(main));
        list.setAction("/News/listNewsInfoPublishByClass.json");
        waitFor(() -> list.getDataSource() != null);
        // All 5 news items of the class are kept, including those without a group; index 3 holds
        // one of them.
        assertEquals(5, list.getDataSource().size());
        assertEquals("个人养老金新规解读", list.getDataSource().get(3).getValue("Title"));
    }

    @Test
    public void aVYanRowIsFavouritedSharedAndOpensItsComments() throws Exception {
        loginOverHttp();
        // Seeds a comment on the post over HTTP, so the comment list opened from the row has
        // exactly one row.
        call("/News/remark.json", "Guid", VYAN_POST, "Brief", "放量上涨");
        MainActivity main = startMain();
        login();
        TabLayout tabs = main.findViewById(R.id.home_tab);
        // Tab 3 is the V言 tab; its rows carry their own favourite, share and comment buttons.
        tabs.getTabAt(3).select();
        View row = rowOf(homeList(main, VYAN_TITLE), VYAN_TITLE);
        row.findViewById(R.id.ll_shoucang).performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, news(VYAN_POST).getInt("CollectionCount"));

        row.findViewById(R.id.ll_fenxiang).performClick();
        latestPopup().getContentView().findViewById(R.id.wxShare).performClick();
        waitFor(() -> "操作异常,分享取消".equals(ShadowToast.getTextOfLatestToast()));

        row.findViewById(R.id.ll_pinglun).performClick();
        PopActivity page = openedPage();
        assertTrue(top(page) instanceof CommentDetailFragment);
        waitForList(page, R.id.lvComments, 1);
        assertTrue(texts(top(page).getView()).contains("放量上涨"));
    }

    @Test
    public void aReusedVYanRowShowsItsOwnSourceTagAndPhoto() {
        String plain = "becfd0e1f2035aa8ab2435465768798a"; // no photos, from 老张说财经
        // Clears this post's source, so any source tag shown after reuse can only come from the
        // other post.
        server.edit(VYAN_POST, "Source", "");
        MainActivity main = startMain();
        ((TabLayout) main.findViewById(R.id.home_tab)).getTabAt(3).select();
        BaseListView list = homeList(main, VYAN_TITLE);
        // Each layout has its own row type, and the list reuses a row only for a row of its type.
        for (int layout = 0; layout < 4; layout++) {
            String l = "" + layout;
            server.edit(VYAN_POST, "Layout", l);
            server.edit(plain, "Layout", l);
            // Refreshes and then waits until both models in the list carry the new layout, so the
            // rows are built with it.
            list.onRefresh();
            waitFor(() -> l.equals("" + model(list, VYAN_POST).getValue("Layout")) && l.equals("" + model(list, plain).getValue("Layout")));
            View row = list.getAdapter().getView(position(list, VYAN_POST), null, list);
            // Binds the other post into the row built for the first. Its tag must show and hold
            // its own source.
            list.getAdapter().getView(position(list, plain), row, list);
            assertEquals(View.VISIBLE, row.findViewById(R.id.tv_v_yan_from_tag).getVisibility());
            assertEquals("老张说财经", text(row, R.id.tv_v_yan_from_tag));
            // At layout 0 the reused row must not keep the first post's image, because the other
            // post has no photos.
            if (layout == 0)
                assertNull(((ImageView) row.findViewById(R.id.iv_item_image1)).getDrawable());
        }
    }

    @Test
    public void aTabLeftAndReturnedToAtOnceStillLoads() {
        MainActivity main = startMain();
        ViewPager pager = main.findViewById(R.id.home_viewpager);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 5);
        // The V言 page is made now and sets itself up half a second later, after the pause.
        pager.setCurrentItem(3);
        // The tab is left and returned to before its delayed setup has run; homeList then waits
        // for its list to load.
        returnTo(main);
        homeList(main, VYAN_TITLE);
    }

    @Test
    public void loggedOutTheGatedActionsOpenTheLoginPage() throws Exception {
        PopActivity page = openRow(startMain(), "央行下调存款准备金率");
        View v = waitForComment(page, "期待后续政策。");
        // Logged out, a like, a favourite and a tap on the comment box each open the login page;
        // each one is popped before the next action.
        v.findViewById(R.id.child_send_comments_parised_iv).performClick();
        waitFor(() -> top(page) instanceof LoginFragment);
        page.getFm().popBackStackImmediate();
        openMenu(v).findViewById(R.id.popAdd).performClick();
        waitFor(() -> top(page) instanceof LoginFragment);
        page.getFm().popBackStackImmediate();
        v.findViewById(R.id.commentsText).performClick();
        waitFor(() -> top(page) instanceof LoginFragment);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // None of the three actions reached the server, so the seeded counts of 12 likes and 0
        // favourites stand.
        JSONObject n = news(ARTICLE);
        assertEquals(12, n.getInt("PraiseCount"));
        assertEquals(0, n.getInt("CollectionCount"));
    }

    // ---- the app's screens

    /** The home list that holds a row with that title. */
    private BaseListView homeList(MainActivity main, String title) {
        // The one-slot array carries the result out of the lambda, because a lambda cannot assign
        // a local variable.
        BaseListView[] found = new BaseListView[1];
        waitFor(() -> (found[0] = listWith(main.getWindow().getDecorView(), title)) != null);
        return found[0];
    }

    /**
     * Searches the view tree depth first and returns the first list whose loaded data holds a row
     * with the title. A list with no data yet is passed over, but its children are still searched.
     */
    private static BaseListView listWith(View v, String title) {
        if (v instanceof BaseListView && ((BaseListView) v).getDataSource() != null)
            for (BaseDataModel m : ((BaseListView) v).getDataSource())
                if (title.equals(m.getValue("Title")))
                    return (BaseListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                BaseListView l = listWith(((ViewGroup) v).getChildAt(i), title);
                if (l != null)
                    return l;
            }
        return null;
    }

    /**
     * Converts a data index to an adapter position by adding the header views. A guid not in the
     * data gives an index of -1, so callers wait for the model first.
     */
    private static int position(BaseListView list, String guid) {
        return list.getDataSource().indexOf(model(list, guid)) + list.getHeaderViewsCount();
    }

    /**
     * Returns the first model with that Guid, or null when none matches.
     */
    private static BaseDataModel model(BaseListView list, String guid) {
        for (BaseDataModel m : list.getDataSource())
            if (guid.equals(m.getValue("Guid")))
                return m;
        return null;
    }

    /** Taps the home row with that title and answers the page it opens. */
    private PopActivity openRow(MainActivity main, String title) {
        // Waits for the list that holds the title, scrolls its row into view, and clicks it
        // through the list's item handler.
        BaseListView list = homeList(main, title);
        View row = rowOf(list, title);
        list.performItemClick(row, list.getPositionForView(row), 0);
        return openedPage();
    }

    /** Scrolls the list to its data row with that title and answers the row's view. */
    private View rowOf(BaseListView list, String title) {
        int i = 0;
        // Expects the title to be among the loaded rows; with no match, get runs past the end and
        // throws.
        while (!title.equals(list.getDataSource().get(i).getValue("Title")))
            i++;
        int p = i + (list.isShowCycleImage() ? 2 : 1); // the pull header and the carousel come first
        // For example, data row 3 under a carousel is list position 5. Selecting it and waiting
        // until it lies between the first and last visible positions makes getChildAt return its
        // view.
        list.setSelection(p);
        waitFor(() -> p >= list.getFirstVisiblePosition() && p <= list.getLastVisiblePosition());
        return list.getChildAt(p - list.getFirstVisiblePosition());
    }

    /** The shown row (a direct child of the list) that holds the text. */
    private View row(ViewGroup list, String text) {
        View[] found = new View[1];
        // Each failed check scrolls a list by 200 pixels, so a row that is not yet shown is
        // reached over later polls.
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++)
                if (texts(list.getChildAt(i)).contains(text))
                    return (found[0] = list.getChildAt(i)) != null;
            if (list instanceof AbsListView)
                ((AbsListView) list).scrollListBy(200);
            return false;
        });
        return found[0];
    }

    /** The page on top of the pop-up activity. */
    private static Fragment top(PopActivity page) {
        // The last fragment in the manager's list is taken as the page on top; an empty list would
        // throw.
        List<Fragment> fragments = page.getFm().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    /** The article page on top, once it has set itself up (300 ms after it opens). */
    private View article(PopActivity page) {
        // The web view becoming visible marks the end of the article page's delayed setup.
        waitFor(() -> top(page) instanceof NewsDetailFragment && top(page).getView() != null
                && top(page).getView().findViewById(R.id.webView).getVisibility() == View.VISIBLE);
        return top(page).getView();
    }

    /** The article page on top, once its latest comments show the text. */
    private View waitForComment(PopActivity page, String comment) {
        // Also waits until the preview lists the comment, because comments load after the page
        // itself.
        waitFor(() -> top(page) instanceof NewsDetailFragment && top(page).getView() != null
                && texts(top(page).getView().findViewById(R.id.newCommentsListView)).contains(comment));
        return top(page).getView();
    }

    private BaseListView waitForList(PopActivity page, int id, int rows) {
        // Waits for exactly the given row count, so a list that loads more rows than expected
        // keeps it waiting.
        waitFor(() -> top(page).getView() != null && top(page).getView().findViewById(id) != null
                && ((BaseListView) top(page).getView().findViewById(id)).getDataSource() != null
                && ((BaseListView) top(page).getView().findViewById(id)).getDataSource().size() == rows);
        return top(page).getView().findViewById(id);
    }

    /** Opens the title bar's "+" menu and answers its content. */
    private View openMenu(View page) {
        // The menu is a popup window, so its content is taken from the latest popup shown, not
        // from the page's views.
        page.findViewById(R.id.imgRight).performClick();
        return latestPopup().getContentView();
    }

    private View openCommentBox(View page) {
        // Logged in, tapping the comment field opens a floating comment box as a popup.
        page.findViewById(R.id.commentsText).performClick();
        return latestPopup().getContentView();
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Throws a ClassCastException if the view is not a TextView, and a NullPointerException if the
     * id is absent.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    // ---- the server, asked directly

    private String session;

    /** The reply's data of a POST to the stub server, in this test's own session. */
    private JSONObject call(String path, String... keyValues) throws Exception {
        // Each call opens a new connection and sends the session cookie taken from an earlier
        // reply, if there is one.
        HttpURLConnection c = (HttpURLConnection) new URL(server.getHost() + path).openConnection();
        c.setDoOutput(true);
        if (session != null)
            c.setRequestProperty("Cookie", session);
        StringBuilder body = new StringBuilder();
        // Arguments come in key-value pairs, and only the values are URL-encoded; an odd count
        // throws on the missing value.
        for (int i = 0; i < keyValues.length; i += 2)
            body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        // Keeps only the name=value part of a new cookie, before the first ";", for later calls.
        if (c.getHeaderField("Set-Cookie") != null)
            session = c.getHeaderField("Set-Cookie").split(";")[0];
        // The "\A" delimiter makes the Scanner read the whole reply as one token.
        JSONObject reply = new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        // Fails with the whole reply as the message unless result is 1, and only then returns the
        // data object.
        assertEquals(reply.toString(), 1, reply.getInt("result"));
        return reply.getJSONObject("data");
    }

    private void loginOverHttp() throws Exception {
        // Logs this test's HTTP session in with the shared test account; the password is sent in
        // hashed form.
        call("/User/login.json", "UserName", ACCOUNT, "Password", "e14fcd72fc01736928c70c08a0328de5"); // MD5 of PASSWORD
    }

    private JSONObject news(String guid) throws Exception {
        return call("/News/viewNewsInfoPublish.json", "Guid", guid);
    }

    private JSONObject comment(String guid, String brief) throws Exception {
        // Lists an item's comments by passing its guid as ClassId, then returns the first comment
        // whose Brief matches; with no match it throws an AssertionError.
        JSONArray list = call("/News/listNewsRemarks.json", "ClassId", guid).getJSONArray("list");
        for (int i = 0; i < list.length(); i++)
            if (brief.equals(list.getJSONObject(i).getString("Brief")))
                return list.getJSONObject(i);
        throw new AssertionError("no comment " + brief);
    }
}
