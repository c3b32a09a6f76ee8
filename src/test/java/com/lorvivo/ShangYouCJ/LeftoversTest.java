/*
 * Runs screens and library classes that the app's normal screens do not reach, each through one
 * short use: demo activities, the page stacks of PopLoginActivity and PopPictureListActivity, the
 * login dialog, PostButton, the background media player, RadioService, grid paging, several custom
 * widgets, HttpTask, row binding, Cookies, clipped and scaled images, image loading, and two pages
 * found deep in the app. Tests that need the network use the stub server and its seeded rows from
 * the base class. Answers from background threads are gathered in CopyOnWriteArrayLists and
 * awaited with waitFor, which runs the paused executor and the looper between checks. Where a
 * library host reads a static popFragment, the test sets it before starting the host.
 */
package com.lorvivo.ShangYouCJ;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrivia.yhlib.Data.Database;
import com.fenrivia.yhlib.Dialog.LoginDialog;
import com.fenrivia.yhlib.Fragment.PopPictureListFragment;
import com.fenrivia.yhlib.PopActivity;
import com.fenrivia.yhlib.PopLoginActivity;
import com.fenrivia.yhlib.PopPictureListActivity;
import com.fenrivia.yhlib.Ui.BaseListView;
import com.fenrivia.yhlib.Ui.ImageUploader;
import com.fenrivia.yhlib.Ui.MyGirdView;
import com.fenrivia.yhlib.Ui.PostButton;
import com.fenrivia.yhlib.Ui.flowLayout.TagFlowLayout;
import com.fenrivia.yhlib.Util.ImageLoaderUtil.DownloadImgUtils;
import com.fenrivia.yhlib.Util.ImageLoaderUtil.ImageLoader;
import com.fenrivia.yhlib.base.AsyClipPhoto;
import com.fenrivia.yhlib.base.AsyImageButton;
import com.fenrivia.yhlib.base.BackgroundMediaPlayer;
import com.fenrivia.yhlib.base.BaseDataModel;
import com.fenrivia.yhlib.base.BroadcastCenter;
import com.fenrivia.yhlib.base.Cache;
import com.fenrivia.yhlib.base.CommonFunction;
import com.fenrivia.yhlib.base.Cookies;
import com.fenrivia.yhlib.base.FlipView;
import com.fenrivia.yhlib.base.HttpTask;
import com.fenrivia.yhlib.base.JSONArrayWheelAdapter;
import com.fenrivia.yhlib.base.RadioService;
import com.fenrivia.yhlib.base.ViewPagerWithTab;
import com.fenrivia.yhlib.base.WheelNumberPiker;
import com.fenrivia.yhlib.base.WheelView;
import com.lorvivo.ShangYouCJ.activity.TestDragActivity;
import com.lorvivo.ShangYouCJ.activity.TestRecyleView;
import com.lorvivo.ShangYouCJ.activity.VDHActivity;
import com.lorvivo.ShangYouCJ.adapter.FlowHistoryAdapter;
import com.lorvivo.ShangYouCJ.entity.JiFenEntity;
import com.lorvivo.ShangYouCJ.fragment.AddAddressFragment;
import com.lorvivo.ShangYouCJ.fragment.CommentDetailFragment;
import com.lorvivo.ShangYouCJ.fragment.JiFenShangChengFragment;
import com.lorvivo.ShangYouCJ.fragment.LoginFragment;
import com.lorvivo.ShangYouCJ.fragment.PictureListFragment;
import com.lorvivo.ShangYouCJ.fragment.ShangPingDetailFragment;
import com.lorvivo.ShangYouCJ.fragment.ShouHuoDiZhiFragment;
import com.lorvivo.ShangYouCJ.utils.ImageLoaderConfig;
import com.lorvivo.ShangYouCJ.view.tabLayout.TabLayout;
import com.lorvivo.ShangYouCJ.viewholder.JiFenShangChengHolder;
import com.lorvivo.ShangYouCJ.viewholder.NewsDetailRelateHolder;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import newsportal.NewsPortalServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The demo screens and the library parts no screen of the app uses (U6-U12), each through one
 * short use of its own classes.
 */
public class LeftoversTest extends AppTestBase {

    @Test
    public void everyActivityOfTheManifestOpens() throws Exception {
        // Reads every activity that the manifest declares. Each is built from its class name
        // through setup, and none may finish itself while starting.
        Application app = RuntimeEnvironment.getApplication();
        for (ActivityInfo activity : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities)
            assertFalse(activity.name, start(Class.forName(activity.name).asSubclass(Activity.class)).isFinishing());
    }

    @Test
    public void dragScreenShowsTenTabsAndADraggedTitleMoves() {
        TestDragActivity activity = start(TestDragActivity.class);
        TabLayout tabs = activity.findViewById(R.id.dragTabLayout);
        // The tab strip and the pager must both hold ten entries, with the last tab labelled
        // "Tab9".
        assertEquals(10, tabs.getTabCount());
        assertEquals("Tab9", tabs.getTabAt(9).getText());
        assertEquals(10, ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter().getCount());

        TestRecyleView strip = activity.findViewById(R.id.recyclerView);
        View first = strip.getChildAt(0);
        View third = strip.getChildAt(2);
        // A drag is a DOWN on the middle of the first cell, then 1000 ms of looper time so the
        // long press takes effect, then MOVEs in 4-pixel steps up to the third cell's right edge,
        // then UP.
        long down = SystemClock.uptimeMillis();
        float y = first.getHeight() / 2f;
        strip.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, first.getWidth() / 2f, y, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        for (int x = first.getWidth() / 2; x <= third.getRight(); x += 4) {
            strip.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
            shadowOf(getMainLooper()).idle();
        }
        strip.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, third.getRight(), y, 0));
        settle();
        // Dragging the first cell past the third moves "Tab0" to index 2 and shifts "Tab1" and
        // "Tab2" forward, while "Tab3" stays in place.
        assertEquals(Arrays.asList("Tab1", "Tab2", "Tab0", "Tab3"), texts(strip).subList(0, 4));
    }

    @Test
    public void vdhScreenShowsTwentyRowsAndARowDrags() {
        VDHActivity activity = start(VDHActivity.class);
        ViewGroup rows = activity.findViewById(R.id.activity_vdh);
        // The screen holds twenty rows, the last labelled "Item 19".
        assertEquals(20, rows.getChildCount());
        assertEquals("Item 19", texts(rows.getChildAt(19)).get(0));

        View row = rows.getChildAt(1);
        int left = row.getLeft(), top = row.getTop();
        long down = SystemClock.uptimeMillis();
        float x = left + 10, y = top + 10;
        // The drag grabs row 1 10 pixels inside its top-left corner. Ten moves of (5, 10) add up
        // to (50, 100), so the row must end 50 pixels right of and 100 pixels below where it
        // began.
        rows.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++)
            rows.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x + i * 5, y + i * 10, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x + 50, y + 100, 0));
        assertEquals(left + 50, row.getLeft());
        assertEquals(top + 100, row.getTop());
    }

    @Test
    public void popLoginActivityPushesTheLoginPageAPageAsksForAndDropsItAfterLogin() {
        // PopLoginActivity shows the static popFragment as its first page, so the field is set
        // before the host starts.
        startMain();
        PopLoginActivity.popFragment = JiFenShangChengFragment.newInstance();
        PopLoginActivity host = start(PopLoginActivity.class);
        ListView products = host.findViewById(R.id.shangcheng_listview);
        waitFor(() -> texts(products).contains("保温杯"));
        for (int i = 0; i < products.getChildCount(); i++)
            if (texts(products.getChildAt(i)).contains("财经笔记本"))
                products.performItemClick(products.getChildAt(i), i, 0);
        waitFor(() -> top(host) instanceof ShangPingDetailFragment);
        // Buy is clicked twice while logged out, and the wait that follows expects the login page
        // on top.
        top(host).getView().findViewById(R.id.btn_buy).performClick();
        top(host).getView().findViewById(R.id.btn_buy).performClick();
        waitFor(() -> top(host) instanceof LoginFragment);
        // logInOn only fills the form and clicks; the wait expects the login page gone, leaving
        // the product detail back on top.
        logInOn(host);
        waitFor(() -> Database.getUser() != null && top(host) instanceof ShangPingDetailFragment);
        // Two back-stack entries remain after login, so no login page is left behind from either
        // click.
        assertEquals(2, host.getFm().getBackStackEntryCount());
        assertFalse(host.isFinishing());
    }

    @Test
    public void popPictureListActivityPushesItsPagesAndOpensOtherPagesInPopLoginActivity() {
        startMain();
        PopPictureListActivity.popFragment = new PicturePage();
        PopPictureListActivity host = start(PopPictureListActivity.class);
        // The title bar's second text is the page's class name, which PicturePage sets as its
        // title.
        assertEquals("PicturePage", texts(host.findViewById(R.id.popcontainer)).get(1));
        // The broadcast pushes a page onto this host, and navTo pushes one more, so three entries
        // are stacked.
        BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPICLISTPAGE, new NextPicturePage());
        settle();
        ((PopPictureListFragment) top(host)).navTo(new PicturePage());
        settle();
        assertEquals(3, host.getFm().getBackStackEntryCount());

        // A NAVIGATETOPAGE page does not go onto this host: the library stores it in
        // PopLoginActivity.popFragment and asks for that activity to start.
        BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE, LoginFragment.newInstance());
        assertTrue(PopLoginActivity.popFragment instanceof LoginFragment);
        PopLoginActivity login = opened(PopLoginActivity.class);
        logInOn(login);
        waitFor(() -> Database.getUser() != null && login.isDestroyed());
        // Logging in on the separate activity leaves the host's three pages untouched. Three back
        // taps then pop them one by one, and the last tap finishes the host.
        assertEquals(3, host.getFm().getBackStackEntryCount());
        for (int i = 3; i > 0; i--) {
            top(host).getView().findViewById(R.id.regoback).performClick();
            shadowOf(getMainLooper()).idle();
        }
        waitFor(host::isDestroyed);
    }

    @Test
    public void popPictureListActivityPushesAPageAfterAnotherOneClosed() {
        startMain();
        PopPictureListActivity.popFragment = new PicturePage();
        PopPictureListActivity host = start(PopPictureListActivity.class);
        PopPictureListActivity.popFragment = new PicturePage();
        PopPictureListActivity other = start(PopPictureListActivity.class);
        // The second host closes first; the broadcast that follows must still push onto the first
        // host, giving two entries.
        top(other).getView().findViewById(R.id.regoback).performClick();
        waitFor(other::isDestroyed);
        BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPICLISTPAGE, new NextPicturePage());
        settle();
        assertEquals(2, host.getFm().getBackStackEntryCount());
    }

    @Test
    public void loginDialogShowsTheLoginForm() {
        // Built with a null second argument; the dialog only has to show its login form.
        LoginDialog dialog = new LoginDialog(startMain(), null);
        dialog.show();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.username));
    }

    @Test
    public void postButtonUploadsItsImageThenPostsItsFormAndReportsBoth() throws Exception {
        MainActivity main = startMain();
        login();
        // A served test image is copied to a local file for the uploader to send.
        File photo = new File(main.getCacheDir(), "photo.png");
        Files.copy(NewsPortalServer.class.getResourceAsStream("img/red.png"), photo.toPath());
        EditText content = new EditText(main);
        content.setText("很好用");
        PostButton button = new PostButton(main, Robolectric.buildAttributeSet().build());
        button.setAction("/Feedback/edit.json");
        button.put("Content", content);
        // The Photo field is an ImageUploader, so its file goes to the head-photo endpoint before
        // the form is posted to the feedback endpoint.
        button.put("Photo", new ImageUploader(main, "/User/uploadHeadPhoto.json", "Photo", photo));
        List<String> reports = new CopyOnWriteArrayList<>();
        button.setOnUploadedListener(new PostButton.OnUploadedListener() {
            @Override
            public Boolean checkBeforeUpload() {
                return true;
            }

            @Override
            public void onFileUploaded(String key, JSONObject jo) {
                // Records the field's key and whether the returned HeadPhoto address lies under
                // the server's upload folder.
                reports.add(key + " " + jo.optString("HeadPhoto").startsWith(server.getHost() + "/img/up"));
            }

            @Override
            public void onUploaded(JSONObject jo) {
                reports.add("form");
            }

            @Override
            public Boolean onUploadedFail() {
                reports.add("failed");
                return false;
            }
        });
        button.performClick();
        waitFor(() -> reports.size() == 2);
        // The file report must come before the form report, and no failure may be reported.
        assertEquals(Arrays.asList("Photo true", "form"), reports);
    }

    @Test
    public void postButtonSendsAFormWithNoOptionChecked() {
        MainActivity main = startMain();
        // The group's one button stays unchecked, and the form must still reach the server as a
        // single feedback row.
        RadioGroup kind = new RadioGroup(main);
        kind.addView(new RadioButton(main));
        PostButton button = new PostButton(main, Robolectric.buildAttributeSet().build());
        button.setAction("/Feedback/edit.json");
        button.put("Content", "很好用");
        button.put("Kind", kind);
        button.performClick();
        waitFor(() -> server.feedback().size() == 1);
    }

    @Test
    public void mediaPlayerPlaysPausesAndStopsASoundTheServerServes() throws Exception {
        String url = server.getHost() + "/img/tone.wav";
        // The host's player does not decode: it is told the length of the served file.
        HttpURLConnection wav = (HttpURLConnection) new URL(url).openConnection();
        // Reads the 44-byte header of a canonical WAV file. Offset 40 holds the data size in bytes
        // and offset 28 the byte rate. Milliseconds equal data bytes times 1000 divided by byte
        // rate; for instance, 88200 bytes at 44100 bytes/s gives 2000 ms. The long multiplication
        // keeps the product from overflowing an int.
        byte[] header = new byte[44];
        new DataInputStream(wav.getInputStream()).readFully(header);
        ByteBuffer fields = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url),
                new ShadowMediaPlayer.MediaInfo((int) (fields.getInt(40) * 1000L / fields.getInt(28)), 0));

        List<BackgroundMediaPlayer.STATUS> states = new CopyOnWriteArrayList<>();
        BackgroundMediaPlayer player = new BackgroundMediaPlayer();
        player.setListener(states::add);
        player.play(url);
        waitFor(() -> states.contains(BackgroundMediaPlayer.STATUS.PLAY));
        // The first bare play() pauses and the second resumes. The STOP in the five expected
        // states is reported without stop() being called, after the sound has played through its
        // length.
        player.play();
        player.play();
        waitFor(() -> states.size() == 5);
        assertEquals(Arrays.asList(BackgroundMediaPlayer.STATUS.BUFFER, BackgroundMediaPlayer.STATUS.PLAY,
                BackgroundMediaPlayer.STATUS.PAUSE, BackgroundMediaPlayer.STATUS.PLAY,
                BackgroundMediaPlayer.STATUS.STOP), states);
        player.stop();
        // After stop(), the player holds no MediaPlayer.
        assertNull(player.getPlayer());
    }

    @Test
    public void mediaPlayerWithASeekBarMakesNoPlayerAfterStop() {
        // Stopped before anything plays; settling must not create a player later.
        BackgroundMediaPlayer player = new BackgroundMediaPlayer(new SeekBar(start(Activity.class)));
        player.stop();
        settle();
        assertNull(player.getPlayer());
    }

    @Test
    public void radioServiceLoopsUntilDestroyed() throws Exception {
        // Started with flags 0 and start id 1. Its loop thread is found by a class name that
        // begins with the service's class name, then must end within 5 s of destroy.
        ServiceController<RadioService> service = Robolectric.buildService(RadioService.class).create().startCommand(0, 1);
        Thread loop = null;
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getClass().getName().startsWith(RadioService.class.getName()))
                loop = t;
        assertTrue(loop.isAlive());
        service.destroy();
        loop.join(5000);
        assertFalse(loop.isAlive());
    }

    @Test
    public void gridLoadsOnePageOfTheSizeItAsksFor() {
        MainActivity main = startMain();
        MyGirdView grid = new MyGirdView(main, Robolectric.buildAttributeSet().build());
        Map<String, Object> para = new HashMap<>();
        // The classId whose seeded news the grid lists; the first title of the first page is
        // checked below.
        para.put("ClassId", "a2e67bd8e16a4f458cc35148b629e27e");
        grid.setPara(para);
        grid.setViewHolder(new NewsDetailRelateHolder(main));
        grid.setPageSize(2);
        // The action is set last, after the parameters, holder and page size; the adapter is then
        // awaited, and it must hold two cells whose views carry the holder as tag.
        grid.setAction("/News/listNewsInfoPublishByClass.json");
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("央行下调存款准备金率", grid.getDataSource().get(0).getValue("Title"));
        View cell = grid.getAdapter().getView(1, null, grid);
        assertTrue(cell.getTag() instanceof NewsDetailRelateHolder);
    }

    @Test
    public void aGridBuiltWithAStyleShowsItsPageAndAddsTheNext() {
        MainActivity main = startMain();
        // The constructor that takes a style, here 0, must load the same way as the two-argument
        // one.
        MyGirdView grid = new MyGirdView(main, Robolectric.buildAttributeSet().build(), 0);
        Map<String, Object> para = new HashMap<>();
        para.put("ClassId", "a2e67bd8e16a4f458cc35148b629e27e");
        grid.setPara(para);
        grid.setViewHolder(new NewsDetailRelateHolder(main));
        grid.setPageSize(2);
        grid.setAction("/News/listNewsInfoPublishByClass.json");
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // The grid was given this same map, so adding page 2 to it makes load() fetch the next
        // page. The next page's two rows are added to the first two, for four.
        para.put("page", 2); // the server answers page 2
        grid.load();
        waitFor(() -> grid.getAdapter().getCount() == 4);
    }

    @Test
    public void tabbedPagerShowsThePageOfTheCheckedTab() {
        Activity activity = start(Activity.class);
        ViewPagerWithTab pager = new ViewPagerWithTab(activity);
        TextView news = new TextView(activity), events = new TextView(activity);
        // The tab titles and the pages are paired by index.
        pager.setDataSource(new String[]{"新闻", "活动"}, new View[]{news, events});
        activity.setContentView(pager);
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("新闻", "活动"), texts(pager.getTabs()));
        pager.getTabs().getChildAt(1).performClick();
        shadowOf(getMainLooper()).idle();
        // The pager is the events view's parent; clicking the second tab must make item 1 current.
        assertEquals(1, ((ViewPager) events.getParent()).getCurrentItem());
    }

    @Test
    public void flipViewTurnsToItsBackOnATap() {
        Activity activity = start(Activity.class);
        FlipView card = new FlipView(activity, Robolectric.buildAttributeSet().build());
        TextView back = new TextView(activity), front = new TextView(activity);
        // The first child added is the back, hidden once laid out; a tap turns the card so the
        // back shows and the front hides, and the wait covers the turn.
        card.addView(back);
        card.addView(front);
        activity.setContentView(card);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, back.getVisibility());
        card.performClick();
        waitFor(() -> back.getVisibility() == View.VISIBLE && front.getVisibility() == View.GONE);
    }

    @Test
    public void numberPickerShowsAndReportsItsDigits() {
        Activity activity = start(Activity.class);
        // Three digit wheels. setValue(42) gives two reports, 40 and then 42, rather than only the
        // final value.
        WheelNumberPiker picker = new WheelNumberPiker(activity, 3);
        List<Integer> reported = new ArrayList<>();
        picker.setOnChangeListener(reported::add);
        activity.setContentView(picker);
        picker.setValue(42);
        assertEquals(42, picker.getValue());
        assertEquals(Arrays.asList(40, 42), reported);
        shadowOf(getMainLooper()).idle();

        // Child 2 is the units wheel. Dragging it up 45 pixels in five 9-pixel moves turns the
        // units digit from 2 to 3, so the value and the last report become 43.
        View lastWheel = ((ViewGroup) picker.getChildAt(2)).getChildAt(0);
        long down = SystemClock.uptimeMillis();
        float x = lastWheel.getWidth() / 2f, y = lastWheel.getHeight() / 2f;
        lastWheel.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++)
            lastWheel.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 50, MotionEvent.ACTION_MOVE, x, y - i * 9, 0));
        lastWheel.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, x, y - 45, 0));
        assertEquals(43, picker.getValue());
        assertEquals(Integer.valueOf(43), reported.get(reported.size() - 1));
    }

    @Test
    public void jsonWheelShowsTheChosenFieldsOfEachItem() throws Exception {
        JSONArray cities = new JSONArray("[{\"code\":\"01\",\"name\":\"上海\"},{\"code\":\"02\",\"name\":\"北京\"}]");
        // With field names, an item is the fields joined in order, so item 1 is "02" plus "北京".
        // With a count in place of names, the item is the element's JSON text.
        JSONArrayWheelAdapter adapter = new JSONArrayWheelAdapter(cities, new String[]{"code", "name"});
        WheelView wheel = new WheelView(start(Activity.class), null, 0);
        wheel.setAdapter(adapter);
        wheel.setCurrentItem(1);
        assertEquals("02北京", adapter.getItem(wheel.getCurrentItem()));
        assertEquals(cities.getString(1), new JSONArrayWheelAdapter(cities, 2).getItem(1));
        assertEquals(2, adapter.getItemsCount());
    }

    @Test
    public void httpTaskPostsAFormAndGetsAndCachesAFile() {
        List<Object> answers = new CopyOnWriteArrayList<>();
        // The login form sends the password as its MD5, and success is read from the user name in
        // the answer's data.
        List<NameValuePair> form = Arrays.asList(new BasicNameValuePair("UserName", ACCOUNT),
                new BasicNameValuePair("Password", CommonFunction.MD5(PASSWORD)));
        HttpTask.IPostCallback post = new HttpTask.IPostCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                answers.add(json.optJSONObject("data").optString("UserName"));
            }

            @Override
            public void onPrePost() {
            }

            @Override
            public void onFail(String errMsg) {
                answers.add("failed");
            }
        };
        new HttpTask(server.getHost() + "/User/login.json", form, post).execute();
        String image = server.getHost() + "/img/red.png";
        new HttpTask(image, new HttpTask.IGetCallback() {
            @Override
            public void onSuccess(byte[] binaryData) {
                answers.add(binaryData.length);
            }

            @Override
            public void onPrePost() {
            }

            @Override
            public void onFail(String errMsg) {
                answers.add("failed");
            }
        }).execute();
        waitFor(() -> answers.size() == 2);
        assertEquals("财经读者", answers.get(0));
        // The image GET passes its bytes to the callback and also caches them, so the cached
        // length must match.
        assertEquals(Cache.getInstance().getbinaryCache(image).length, answers.get(1));
        // A body that is not the portal's JSON is a failure.
        new HttpTask(image, form, post).execute();
        waitFor(() -> answers.size() == 3);
        assertEquals("failed", answers.get(2));
    }

    @Test
    public void aBoundRowFollowsItsModel() throws Exception {
        JiFenShangChengHolder row = new JiFenShangChengHolder(start(Activity.class));
        BaseDataModel product = BaseDataModel.getModelByJson(JiFenEntity.class,
                new JSONObject("{\"Guid\":\"p1\",\"ProductName\":\"财经笔记本\",\"ProductPrice\":\"200\",\"PhotoUrl\":\"\"}"));
        row.setData(product);
        assertEquals("财经笔记本", ((TextView) row.getView().findViewById(R.id.tv_name)).getText().toString());
        // Changing the model and calling notifyChanged rebinds the row without another setData.
        product.setValue("ProductName", "定制雨伞");
        product.notifyChanged();
        assertEquals("定制雨伞", ((TextView) row.getView().findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void cookiesKeepTheLastValueOfEachName() {
        Cookies cookies = new Cookies();
        // Pairs are split on ';'. A later value for SESSIONID replaces the earlier one, and theme
        // is kept. The output order is not fixed, so the two sides are compared as sets.
        cookies.setCookie("SESSIONID=1;theme=night");
        cookies.setCookie("SESSIONID=2");
        assertEquals(new TreeSet<>(Arrays.asList("SESSIONID=2", "theme=night")),
                new TreeSet<>(Arrays.asList(cookies.toString().split(";"))));
    }

    @Test
    public void clipPhotoDrawsTheMaskOverThePhotoIntoAFile() {
        Activity activity = start(Activity.class);
        // The photo is fully transparent and the mask solid red, both 40 by 30; the file written
        // must keep the width and show red at the centre.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        Bitmap mask = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        mask.eraseColor(Color.RED);
        String dir = activity.getCacheDir().getAbsolutePath() + "/";
        new AsyClipPhoto(activity.getContentResolver(), photo, mask).execute(dir, "clip.png");
        waitFor(() -> new File(dir + "clip.png").exists());
        Bitmap clipped = BitmapFactory.decodeFile(dir + "clip.png");
        assertEquals(40, clipped.getWidth());
        assertEquals(Color.RED, clipped.getPixel(20, 15));
    }

    @Test
    public void imageButtonShowsAFileDecodedToItsWidth() throws Exception {
        Activity activity = start(Activity.class);
        File file = new File(activity.getCacheDir(), "big.png");
        // A 200 by 100 image shown in a 50 by 50 button must be decoded down to the button's
        // 50-pixel width.
        Bitmap big = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        big.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
        AsyImageButton button = new AsyImageButton(activity);
        activity.setContentView(button, new ViewGroup.LayoutParams(50, 50));
        button.fromFile(file.getAbsolutePath());
        waitFor(() -> button.getDrawable() instanceof BitmapDrawable);
        assertEquals(50, ((BitmapDrawable) button.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void imageLoaderAndDownloadShowAServedImageInAView() {
        Activity activity = start(Activity.class);
        String url = server.getHost() + "/img/teal.png";
        ImageView view = new ImageView(activity);
        // The loader runs three threads and takes the newest request first. The test waits until
        // the view shows a bitmap, then downloads the same address directly.
        ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(url, view, true);
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
        assertNotNull(DownloadImgUtils.downloadImgByUrl(url, new ImageView(activity)));
    }

    @Test
    public void imageLoaderConfigDisplaysAServedImage() {
        MainActivity main = startMain();
        ImageView view = new ImageView(main);
        List<Bitmap> loaded = new CopyOnWriteArrayList<>();
        // Displays through the configured image loader and waits for its completion callback. The
        // address must then be reported as cached.
        ImageLoaderConfig.displayImageUrl(server.getHost() + "/img/green.png", view, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View v, Bitmap bitmap) {
                loaded.add(bitmap);
            }
        });
        waitFor(() -> !loaded.isEmpty());
        assertTrue(view.getDrawable() instanceof BitmapDrawable);
        assertTrue(ImageLoaderConfig.isImageUrlCached(server.getHost() + "/img/green.png"));
    }

    @Test
    public void historyTagsShowTheirKeywords() {
        Activity activity = start(Activity.class);
        TagFlowLayout tags = new TagFlowLayout(activity);
        // The adapter's keywords become the layout's tags, in order.
        tags.setAdapter(new FlowHistoryAdapter(activity, Arrays.asList("基金", "股票")));
        assertEquals(Arrays.asList("基金", "股票"), texts(tags));
    }

    @Test
    public void addressPickerOpensTheNewAddressPage() {
        startMain();
        // The address page is reached with a session, and its add button pushes the new-address
        // page inside the same PopActivity.
        login();
        BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE, ShouHuoDiZhiFragment.newInstance());
        PopActivity page = openedPage();
        page.findViewById(R.id.btAddAddress).performClick();
        waitFor(() -> top(page) instanceof AddAddressFragment);
    }

    @Test
    public void galleryOpensItsComments() {
        MainActivity main = startMain();
        BaseListView home = main.findViewById(R.id.main_content_listview);
        // Home rows arrive from the server. The loop finds the first row whose Layout value is
        // "2", then offsets by the header count to get the list position.
        waitFor(() -> home.getDataSource() != null && home.getDataSource().size() > 0);
        int row = 0;
        while (!"2".equals(home.getDataSource().get(row).getValue("Layout")))
            row++;
        row += home.getHeaderViewsCount();
        home.performItemClick(home.getAdapter().getView(row, null, home), row, row);
        PopActivity page = openedPage();
        waitFor(() -> top(page) instanceof PictureListFragment);
        page.findViewById(R.id.rlGengDuoPingLun).performClick();
        waitFor(() -> top(page) instanceof CommentDetailFragment);
        // The comment page sets up its list on a thread of its own, so the test settles before the
        // base class tears down.
        settle(); // the comment page sets its list up from a thread of its own
    }

    /** A page of PopPictureListActivity: the title bar alone, titled with its class. */
    public static class PicturePage extends PopPictureListFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Uses the library's inflating overload with the title-bar layout only, then titles
            // the page with its simple class name, which the tests read as the bar's second text.
            View view = onCreateView(inflater, container, savedInstanceState, R.layout.view_title_bar);
            setTitle(getClass().getSimpleName());
            return view;
        }

        @Override
        public void setId(String id) {
        }

        @Override
        public BaseDataModel getItem() {
            return null;
        }
    }

    /**
     * A subclass only so that it is a different page class from PicturePage.
     */
    public static class NextPicturePage extends PicturePage {
    }

    /**
     * Fills the seeded account into whichever page shows the login form and clicks login; callers
     * wait for the result themselves.
     */
    private void logInOn(Activity page) {
        ((EditText) page.findViewById(R.id.username)).setText(ACCOUNT);
        ((EditText) page.findViewById(R.id.password)).setText(PASSWORD);
        page.findViewById(R.id.login).performClick();
    }

    /** The activity of the given class that was last asked to start, created. */
    private <T extends Activity> T opened(Class<T> cls) {
        Intent intent;
        // Drains the recorded start requests and discards those for other classes. The first match
        // is created through start(), so it is torn down with the rest. fail() throws, so the null
        // return is never reached.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
            if (cls.getName().equals(intent.getComponent().getClassName()))
                return start(cls);
        fail(cls + " was not started");
        return null;
    }

    private static Fragment top(FragmentActivity host) {
        // The most recently added fragment is taken as the visible page, as in the drawer tests.
        List<Fragment> pages = host.getSupportFragmentManager().getFragments();
        return pages.get(pages.size() - 1);
    }
}
