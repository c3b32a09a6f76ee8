/*
 * Robolectric tests for the signed-in user's content pages: favourites, my comments, my sign-ups
 * and my tip-offs, including the tip-off compose page with camera and album photos. Each test
 * starts the app and logs in through the base class, then sets up server state with post() or
 * AsyHttp. It opens the page by publishing the same navigate event the drawer uses, and waits for
 * the expected number of rows. It then acts on the views and checks both what the list shows and
 * what the stub server answers afterwards. The row helpers convert data indexes to child or
 * adapter positions, so list headers are accounted for. MediaProvider answers media-store calls
 * for the photo pages, and photo() writes the PNG files they read.
 */
package com.lorvivo.ShangYouCJ;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivia.yhlib.PopActivity;
import com.fenrivia.yhlib.Ui.BaseListView;
import com.fenrivia.yhlib.base.AsyHttp;
import com.fenrivia.yhlib.base.BroadcastCenter;
import com.fenrivia.yhlib.Fragment.PopFragment;
import com.jointem.plugin.photo.activity.AlbumActivity;
import com.lorvivo.ShangYouCJ.fragment.BaoLiaoActionFragment;
import com.lorvivo.ShangYouCJ.fragment.BaoLiaoFragment;
import com.lorvivo.ShangYouCJ.fragment.CommentFragment;
import com.lorvivo.ShangYouCJ.fragment.HuoDongBaoMingFragment;
import com.lorvivo.ShangYouCJ.fragment.HuoDongDetailFragment;
import com.lorvivo.ShangYouCJ.fragment.NewsDetailFragment;
import com.lorvivo.ShangYouCJ.fragment.PictureListFragment;
import com.lorvivo.ShangYouCJ.fragment.ShouCangFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My content: favourites, my comments, my sign-ups and tip-offs, each page opened as the drawer
 * opens it.
 */
public class MyContentTest extends AppTestBase {

    /** An article and an activity of the stub server's seed. */
    private static final String NEWS = "04ec0d343e8840f1a51ff8635b9cb244";
    /**
     * Tests find rows by these titles, so they must match the titles the server's seed holds for
     * NEWS and ACTIVITY.
     */
    private static final String NEWS_TITLE = "央行下调存款准备金率";
    private static final String ACTIVITY = "c0d1e2f3a4b54c6d8e9fa0b1c2d3e4f5";
    private static final String ACTIVITY_TITLE = "夏季读者见面会";

    @Test
    public void favouritesListNewsAndActivitiesAndARowOpens() throws Exception {
        // favourites() returns only once both favourites are listed.
        PopActivity page = favourites();
        BaseListView list = page.findViewById(R.id.shoucang_listview);
        List<String> shown = texts(list);
        assertTrue(shown.toString(), shown.contains(NEWS_TITLE) && shown.contains(ACTIVITY_TITLE));
        // Newest first: the activity, then the article.
        clickRow(list, 1);
        opens(page, NewsDetailFragment.class);
        // The Guid check shows the click passed the article's own record to the detail page, not
        // the activity's.
        assertEquals(NEWS, top(page).getItem().getValue("Guid"));
    }

    @Test
    public void swipeDeleteRemovesAFavourite() throws Exception {
        PopActivity page = favourites();
        ListView list = page.findViewById(R.id.shoucang_listview);
        // Row 0 is the activity, which was favourited last.
        swipeDelete(list, 0);
        waitFor(() -> rows(list) == 1);
        assertFalse(texts(list).contains(ACTIVITY_TITLE));
        // The server's count shows the deletion reached the server, not just the list.
        assertEquals(0, post("/Activity/viewActivityPublish.json", ACTIVITY).getInt("CollectionCount"));
    }

    @Test
    public void editThenDeleteRemovesTheTickedFavourites() throws Exception {
        PopActivity page = favourites();
        ListView list = page.findViewById(R.id.shoucang_listview);
        // The empty 删除 hides the boxes: 编辑 again shows them.
        emptyDelete(page, true);
        // Both rows are ticked, so both favourites are sent for deletion.
        for (int i = 0; i < 2; i++)
            ((CheckBox) row(list, i).findViewById(R.id.cb_xuanze)).setChecked(true);
        tap(page.findViewById(R.id.ib_delete));
        waitFor(() -> rows(list) == 0);
        // An empty Guid asks for the whole list of the user's favourites.
        assertEquals(0, post("/News/myCollection.json", "").getJSONArray("list").length());
    }

    @Test
    public void aFavouriteLeftAtOnceIsNotSetUpAfterwards() {
        PopActivity page = favourites();
        ListView list = page.findViewById(R.id.shoucang_listview);
        // The activity, then the article, each left as soon as it shows; twice, as the first
        // opening may outlast the set-up's delay.
        for (int i : new int[]{0, 1, 0, 1}) {
            clickRow(list, i);
            // Going back as soon as the detail page is on top leaves its delayed set-up still
            // pending.
            waitFor(() -> !(top(page) instanceof ShouCangFragment));
            page.onBackPressed();
            // settle() lets the pending set-up run; the next assertion fails if it put anything
            // over the list.
            settle();
            assertTrue(top(page) instanceof ShouCangFragment);
        }
    }

    @Test
    public void myCommentsListAndARowOpens() throws Exception {
        PopActivity page = myComments();
        List<String> shown = texts(page.findViewById(R.id.comments_listview));
        // The two comments posted by myComments() must both be listed next to the seeded one.
        assertTrue(shown.toString(), shown.contains("好文章") && shown.contains("一定参加"));
        // Row 0 is the activity comment, posted last, so it opens the activity's detail page.
        clickRow(page.findViewById(R.id.comments_listview), 0);
        opens(page, HuoDongDetailFragment.class);
    }

    @Test
    public void swipeDeleteRemovesAComment() throws Exception {
        PopActivity page = myComments();
        ListView list = page.findViewById(R.id.comments_listview);
        swipeDelete(list, 0);
        // The list goes from three rows to two.
        waitFor(() -> rows(list) == 2);
        assertFalse(texts(list).contains("一定参加"));
        // The activity's remark count, read from the server, shows the deletion was sent.
        assertEquals(1, post("/Activity/viewActivityPublish.json", ACTIVITY).getInt("RemarkCount"));
    }

    @Test
    public void editThenDeleteRemovesTheTickedComments() throws Exception {
        PopActivity page = myComments();
        ListView list = page.findViewById(R.id.comments_listview);
        // The boxes stay after the empty 删除: they are ticked at once.
        emptyDelete(page, false);
        // Rows 0 and 1 are the two comments posted in myComments(); the seeded comment in row 2
        // stays.
        for (int i = 0; i < 2; i++)
            ((CheckBox) row(list, i).findViewById(R.id.cbChoosess)).setChecked(true);
        tap(page.findViewById(R.id.ib_delete));
        // The toast comes before the reload, so the row count is waited for separately.
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> rows(list) == 1);
        assertTrue(texts(list).contains("期待后续政策。"));
        assertEquals(2, post("/News/viewNewsInfoPublish.json", NEWS).getInt("RemarkCount"));
    }

    @Test
    public void theHeartLikesMyComment() throws Exception {
        PopActivity page = myComments();
        View row = row(page.findViewById(R.id.comments_listview), 0);
        // The heart is clicked on the row's own view, so no page opens.
        row.findViewById(R.id.commentsLike).performClick();
        TextView count = row.findViewById(R.id.commentPraiseCount);
        waitFor(() -> "1".equals(count.getText().toString()));
        // The first entry of my remarks is the comment in row 0, the one just liked.
        JSONObject mine = post("/News/myRemark.json", "").getJSONArray("list").getJSONObject(0);
        assertTrue(mine.getBoolean("Praised"));
        assertEquals(1, mine.getInt("PraiseCount"));
    }

    @Test
    public void theHeartLikesACommentShownAs99Plus() {
        // At 150 the count is shown capped as "99+".
        server.edit("ae5f6a7b8c9d4ae1f2a3b4c5d6e7f809", "PraiseCount", 150); // the seeded one
        PopActivity page = myComments();
        BaseListView list = page.findViewById(R.id.comments_listview);
        // Row 2 is the seeded comment, which is listed after the two posted ones.
        View row = row(list, 2);
        assertEquals("99+", ((TextView) row.findViewById(R.id.commentPraiseCount)).getText().toString());
        row.findViewById(R.id.commentsLike).performClick();
        // The text reads "99+" both before and after the like, so the wait checks the data source
        // instead: 150 + 1 = 151.
        waitFor(() -> Integer.valueOf(151).equals(list.getDataSource().get(2).getValue("PraiseCount")));
    }

    @Test
    public void mySignUpsListAndARowOpens() throws Exception {
        PopActivity page = mySignUps();
        ListView list = page.findViewById(R.id.huodongbaoming_listview);
        // The row shows the activity's title and its cancel button.
        assertTrue(texts(list).containsAll(Arrays.asList(ACTIVITY_TITLE, "取消报名")));
        clickRow(list, 0);
        opens(page, HuoDongDetailFragment.class);
    }

    @Test
    public void theRowButtonCancelsASignUp() throws Exception {
        PopActivity page = mySignUps();
        ListView list = page.findViewById(R.id.huodongbaoming_listview);
        // The button is kept so its text can still be read after the list has reloaded.
        TextView button = row(list, 0).findViewById(R.id.tvBaoMingStatus);
        button.performClick();
        waitFor(() -> rows(list) == 0);
        // The server no longer marks the activity as applied for.
        assertFalse(post("/Activity/viewActivityPublish.json", ACTIVITY).getBoolean("ActivityApplyed"));
        // Until the list reloaded without it, the row showed its new state.
        assertEquals("立即报名", button.getText().toString());
    }

    @Test
    public void aReusedTipOffRowWithoutPhotosShowsNone() {
        // myTipOffs() leaves one tip-off with two photos.
        BaseListView list = myTipOffs().findViewById(R.id.lvWoDeBaoLiao);
        // No files are passed, so this tip-off has no photos.
        post("/News/deet.json", "", "Brief", "路灯不亮");
        // The list reloads itself to pick up the new tip-off.
        list.onRefresh();
        waitFor(() -> rows(list) == 2);
        // The list reuses the row of the tip-off with photos for the newer one without.
        View row = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
        // The photo row is passed as convertView for the row at the header position. The grid's
        // adapter must then be null, so rebinding cleared the older tip-off's photos.
        list.getAdapter().getView(list.getHeaderViewsCount(), row, list);
        assertNull(((RecyclerView) row.findViewById(R.id.gvBaoLiao)).getAdapter());
    }

    @Test
    public void tipOffsShowTheEmptyLayoutWhenThereAreNone() {
        startMain();
        login();
        // A count of 0 holds even before the list is bound, because rows() treats a null adapter
        // as 0. The next wait is the one that sees the load finish.
        PopActivity page = open(BaoLiaoFragment.newInstance(), R.id.lvWoDeBaoLiao, 0);
        waitFor(() -> page.findViewById(R.id.baoLiaoNoData).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.baoLiaoHaveData).getVisibility());
    }

    @Test
    public void submitATipOffWithTwoPhotosAndSeeItListed() {
        startMain();
        login();
        // The camera permission is granted in advance, so the compose page goes straight on to the
        // capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Media-store calls on MediaStore.AUTHORITY are answered by MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        PopActivity page = open(BaoLiaoFragment.newInstance(), R.id.lvWoDeBaoLiao, 0);
        View compose = compose(page, R.id.liJiBaoLiao);
        takePhoto(page, compose);
        takePhoto(page, compose);
        RecyclerView picked = compose.findViewById(R.id.baoliao_image_list);
        // Each capture adds one image to the pick list.
        assertEquals(2, picked.getAdapter().getItemCount());
        ((EditText) compose.findViewById(R.id.baoLiaoContent)).setText("路口积水严重");
        compose.findViewById(R.id.title_RightTextView).performClick();
        // The toast and the return to the tip-off list are waited for together, so the list read
        // next is the reloaded one.
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()) && top(page) instanceof BaoLiaoFragment);
        ListView list = page.findViewById(R.id.lvWoDeBaoLiao);
        waitFor(() -> rows(list) == 1);
        assertTrue(texts(list).containsAll(Arrays.asList("未采纳", "路口积水严重")));
        // The data layout must not show the no-data text.
        assertFalse(texts(page.findViewById(R.id.baoLiaoHaveData)).contains("暂无数据"));
        // Both photos were uploaded and are shown in the row's grid.
        assertEquals(2, ((RecyclerView) row(list, 0).findViewById(R.id.gvBaoLiao)).getAdapter().getItemCount());
    }

    @Test
    public void aPhotoRemovedBeforeSendingIsNotSent() throws Exception {
        startMain();
        login();
        // Reading storage is granted, so the album can open without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        PopActivity page = open(BaoLiaoFragment.newInstance(), R.id.lvWoDeBaoLiao, 0);
        View compose = compose(page, R.id.rlBaoLiao);
        // Cells 0 and 1 of the album are picked, giving two images.
        pickFromAlbum(page, compose, 0, 1);
        RecyclerView picked = compose.findViewById(R.id.baoliao_image_list);
        // The delete button on the first picked image removes it from the pick list.
        picked.getChildAt(0).findViewById(R.id.ib_delete).performClick();
        settle();
        assertEquals(1, picked.getAdapter().getItemCount());
        ((EditText) compose.findViewById(R.id.baoLiaoContent)).setText("只留一张");
        compose.findViewById(R.id.title_RightTextView).performClick();
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // The newest tip-off on the server holds one photo, not two.
        assertEquals(1, post("/News/myDeets.json", "").getJSONArray("list").getJSONObject(0).getInt("PhotoCount"));
    }

    @Test
    public void aSecondAlbumVisitAddsOnlyItsNewPick() {
        startMain();
        login();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        PopActivity page = open(BaoLiaoFragment.newInstance(), R.id.lvWoDeBaoLiao, 0);
        View compose = compose(page, R.id.rlBaoLiao);
        pickFromAlbum(page, compose, 0);
        // Three images would mean the second visit added the first pick again.
        pickFromAlbum(page, compose, 1);
        assertEquals(2, ((RecyclerView) compose.findViewById(R.id.baoliao_image_list)).getAdapter().getItemCount());
    }

    @Test
    public void aTipOffWithoutTextIsRefused() {
        startMain();
        login();
        PopActivity page = open(BaoLiaoFragment.newInstance(), R.id.lvWoDeBaoLiao, 0);
        // Sending with empty content must be refused before anything is posted.
        compose(page, R.id.rlBaoLiao).findViewById(R.id.title_RightTextView).performClick();
        waitFor(() -> "请输入爆料内容".equals(ShadowToast.getTextOfLatestToast()));
        // The compose page stays on top after the refusal.
        assertTrue(top(page) instanceof BaoLiaoActionFragment);
    }

    @Test
    public void theRowDeleteRemovesATipOff() throws Exception {
        PopActivity page = myTipOffs();
        // The only tip-off is deleted from its row.
        row(page.findViewById(R.id.lvWoDeBaoLiao), 0).findViewById(R.id.ivBaoLiaoDelete).performClick();
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // With no tip-offs left, the page switches to its no-data layout.
        waitFor(() -> page.findViewById(R.id.baoLiaoNoData).getVisibility() == View.VISIBLE);
        assertEquals(0, post("/News/myDeets.json", "").getJSONArray("list").length());
    }

    @Test
    public void aTipOffsPhotoOpensInThePictureList() {
        PopActivity page = myTipOffs();
        RecyclerView photos = row(page.findViewById(R.id.lvWoDeBaoLiao), 0).findViewById(R.id.gvBaoLiao);
        // Child 1 is the second of the tip-off's two photos.
        photos.getChildAt(1).findViewById(R.id.imvPicShow).performClick();
        waitFor(() -> top(page) instanceof PictureListFragment);
        TextView title = top(page).getView().findViewById(R.id.title_TextView);
        // "2/2" shows the picture list opened at the tapped photo out of the tip-off's two.
        waitFor(() -> "2/2".equals(title.getText().toString()));
    }

    /** Logs in, comments on the article and then on the activity and opens my comments. */
    private PopActivity myComments() {
        // myComments() posts two comments and opens the list, which also holds a seeded comment of
        // the user's.
        startMain();
        login();
        post("/News/remark.json", NEWS, "Brief", "好文章");
        post("/Activity/remark.json", ACTIVITY, "Brief", "一定参加");
        // The seed holds one more comment of the user's.
        return open(CommentFragment.newInstance(), R.id.comments_listview, 3);
    }

    /** Logs in, signs up for the activity and opens my sign-ups. */
    private PopActivity mySignUps() {
        startMain();
        login();
        // The sign-up gives the list exactly one row.
        post("/Activity/activityApply.json", ACTIVITY);
        return open(HuoDongBaoMingFragment.newInstance(), R.id.huodongbaoming_listview, 1);
    }

    /** Logs in, sends a tip-off with two photos as the compose page does and opens my tip-offs. */
    private PopActivity myTipOffs() {
        startMain();
        login();
        // These fields and the "Photos" file list mirror what the compose page posts.
        Map<String, Object> para = new HashMap<>();
        para.put("Brief", "路口积水严重");
        Map<String, Object> files = new HashMap<>();
        files.put("Photos", Arrays.asList(photo("a.png"), photo("b.png")));
        // The callback runs later, so a one-element array carries its result out to the wait.
        boolean[] sent = new boolean[1];
        new AsyHttp(null, para, files, new AsyHttp.IPostCallback() {
            @Override
            public void onAsyHttpProgress(int percent) {
            }

            @Override
            public void onAsyHttpSuccess(JSONObject json) {
                sent[0] = true;
            }

            @Override
            public Boolean onAsyHttpErr(JSONObject json) {
                // An error answer fails the test at once, with the server's reply as the message.
                throw new AssertionError(json.toString());
            }
        }).execute("/News/deet.json");
        waitFor(() -> sent[0]);
        // The single tip-off just sent is the one row expected.
        return open(BaoLiaoFragment.newInstance(), R.id.lvWoDeBaoLiao, 1);
    }

    /** Opens the compose page through that button of my tip-offs. */
    private View compose(PopActivity page, int button) {
        // The given button opens the compose page.
        page.findViewById(button).performClick();
        waitFor(() -> top(page) instanceof BaoLiaoActionFragment);
        // xUtils drops an @Event click that comes within 300 ms of the one before.
        settle();
        return top(page).getView();
    }

    /** Taps 相册 in the photo popup, ticks those cells of the album and taps 完成. */
    private void pickFromAlbum(PopActivity page, View compose, int... cells) {
        // Tapping add-image shows the photo source popup.
        compose.findViewById(R.id.tvBaoLiaoAddImage).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popup_window_Photo).performClick();
        // Robolectric records the album request instead of starting it, so the activity is built
        // below and its result is handed back by hand.
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        // The album is started directly and reads its images from MediaProvider.query().
        AlbumActivity album = start(AlbumActivity.class);
        View root = album.findViewById(android.R.id.content);
        // The grid and the finish button are found by type and text, since they belong to the
        // album plugin's layout.
        GridView grid = (GridView) find(root, v -> v instanceof GridView);
        for (int cell : cells)
            grid.performItemClick(grid.getChildAt(cell), cell, 0);
        // The finish button is matched on its text prefix, so any text after "完成" is ignored.
        find(root, v -> v instanceof Button && ((Button) v).getText().toString().startsWith("完成")).performClick();
        // The album's result code goes back to the page with the recorded request and no data
        // intent.
        shadowOf(page).receiveResult(pick.intent, shadowOf(album).getResultCode(), null);
        // settle() lets the page add the picked images before the caller reads them.
        settle();
    }

    /** Taps 拍照 in the photo popup; the camera app writes its photo where it was asked to. */
    private void takePhoto(PopActivity page, View compose) {
        compose.findViewById(R.id.tvBaoLiaoAddImage).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popup_window_camera).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(page).getNextStartedActivityForResult();
        // This is the file Uri the page asked the camera to write to.
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The path is absolute, so photo() writes the PNG at exactly that place.
        photo(out.getPath());
        // RESULT_OK with null data is what the page gets back from a camera that was given an
        // output Uri.
        shadowOf(page).receiveResult(shot.intent, Activity.RESULT_OK, null);
        settle();
    }

    /**
     * The device's media store as far as the photo pages need it: Android hands a file:// camera
     * output of an app targeting below R to the media store, which answers the same file; the
     * album lists its images.
     */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The file named by arg is returned as a file Uri under EXTRA_STREAM.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /** The device's images, newest first: two photos in the cache folder. */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The Uri, projection, selection and sort order are ignored: every query returns the
            // same two rows, with only the DATA column.
            MatrixCursor images = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // The files are written again on each query, so the listed paths always exist.
            images.addRow(new Object[]{photo("album1.png").getPath()});
            images.addRow(new Object[]{photo("album2.png").getPath()});
            return images;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A small PNG at that path, or by that name in the cache folder. */
    private static File photo(String path) {
        // A path starting with "/" is used as is; any other name is a file in the app's cache
        // folder.
        File file = path.startsWith("/") ? new File(path) : new File(RuntimeEnvironment.getApplication().getCacheDir(), path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40×30 bitmap is written as PNG; PNG is lossless, so the quality value 100 has no
            // effect.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // The IOException is rethrown unchecked, so callers such as query() need not declare
            // it.
            throw new RuntimeException(e);
        }
        return file;
    }

    /** Logs in, adds the article and the activity to the favourites and opens the list. */
    private PopActivity favourites() {
        startMain();
        login();
        // The article is favourited first and the activity second, so the activity is listed
        // first.
        post("/News/collection.json", NEWS);
        post("/Activity/collection.json", ACTIVITY);
        return open(ShouCangFragment.newInstance(), R.id.shoucang_listview, 2);
    }

    /** Opens the page as the drawer does and waits for its list to show that many rows. */
    private PopActivity open(PopFragment fragment, int listId, int count) {
        // The fragment travels in the event, the same way the drawer opens a page.
        BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE, fragment);
        PopActivity page = openedPage();
        ListView list = page.findViewById(listId);
        // For a count of 0 this wait holds at once, even while the list is unbound.
        waitFor(() -> rows(list) == count);
        return page;
    }

    /** 编辑, 删除 with nothing ticked (nothing is sent), then, if asked, 取消 and 编辑 again. */
    private void emptyDelete(PopActivity page, boolean editAgain) {
        // The title's right button switches the list into edit mode.
        View edit = page.findViewById(R.id.title_RightTextView);
        edit.performClick();
        settle();
        // Nothing is ticked yet, so this delete sends nothing.
        tap(page.findViewById(R.id.ib_delete));
        settle();
        if (editAgain) {
            // The first click cancels edit mode and the second turns it back on.
            edit.performClick();
            edit.performClick();
            settle();
        }
    }

    /** The rows the list shows (its header and footer not counted). */
    private static int rows(ListView list) {
        // For example, an adapter count of 4 with one header and no footer gives 3 rows. A null
        // adapter counts as 0, so waits can begin before the list is bound.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The view of the data row at that index. */
    private static View row(ListView list, int index) {
        // The child index is the data index plus the headers minus the first visible position:
        // index 0 with one header and nothing scrolled gives child 1. A row that is not on screen
        // is not a child, and getChildAt returns null for it.
        return list.getChildAt(index + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    private static void clickRow(ListView list, int index) {
        // The position passed counts the headers, matching the adapter's numbering, with id 0.
        list.performItemClick(row(list, index), index + list.getHeaderViewsCount(), 0);
    }

    /** Swipes the row left with the finger and taps the delete item the swipe shows. */
    private void swipeDelete(ListView list, int index) {
        ViewGroup row = (ViewGroup) row(list, index);
        // The swipe runs along the row's vertical middle.
        float y = row.getTop() + row.getHeight() / 2f;
        // The swipe starts 10 px inside the list's right edge.
        float from = list.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // x falls in thirds from `from` to 10, 20 ms per step: with a width of 480 that gives
            // 470, about 316.7, about 163.3 and 10.
            MotionEvent e = MotionEvent.obtain(t, t + 20 * i, actions[i], from - (from - 10) * i / 3, y, 0);
            list.dispatchTouchEvent(e);
            // Each event is returned to the pool once it has been dispatched.
            e.recycle();
        }
        View menu = row.getChildAt(1);
        // The swipe must leave the row's second child, the menu, at zero translation before its
        // first item is tapped.
        assertEquals(0f, menu.getTranslationX(), 0f);
        ((ViewGroup) menu).getChildAt(0).performClick();
    }

    /** Waits for the page to show on top, and for the work it starts once shown. */
    private void opens(PopActivity page, Class<? extends PopFragment> cls) {
        waitFor(() -> cls.isInstance(top(page)));
        // Once the page is on top, settle() lets the work it starts on showing run.
        settle();
    }

    /** The first view under root, depth first, that passes the test. */
    private static View find(View root, Predicate<View> test) {
        // The search visits each view before its children and returns null if nothing matches.
        if (test.test(root))
            return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), test);
            if (found != null)
                return found;
        }
        return null;
    }

    private static PopFragment top(PopActivity page) {
        List<Fragment> fragments = page.getSupportFragmentManager().getFragments();
        // The last fragment the manager holds is taken as the top page; an empty list throws
        // IndexOutOfBoundsException.
        return (PopFragment) fragments.get(fragments.size() - 1);
    }

    /** Posts Guid to the path as the app's pages do and waits for the answer's data. */
    private JSONObject post(String path, String guid, String... more) {
        Map<String, Object> para = new HashMap<>();
        // Guid is always sent, as an empty string for list calls that name no record.
        para.put("Guid", guid);
        // The extra arguments are read as key/value pairs, so ("Brief", "好文章") adds Brief; an odd
        // count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < more.length; i += 2)
            para.put(more[i], more[i + 1]);
        JSONObject[] answer = new JSONObject[1];
        new AsyHttp(null, para, new AsyHttp.IPostCallback() {
            @Override
            public void onAsyHttpProgress(int percent) {
            }

            @Override
            public void onAsyHttpSuccess(JSONObject json) {
                answer[0] = json;
            }

            @Override
            public Boolean onAsyHttpErr(JSONObject json) {
                // A server error fails the test and names the path that failed.
                throw new AssertionError(path + ": " + json);
            }
        }).execute(path);
        // Blocks until the success callback has stored the answer.
        waitFor(() -> answer[0] != null);
        return answer[0];
    }
}
