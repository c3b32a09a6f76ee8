package com.lorvivo.ShangYouCJ;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.widget.EditText;

import com.fenrivia.yhlib.Data.Database;
import com.fenrivia.yhlib.PopActivity;
import com.fenrivia.yhlib.base.BroadcastCenter;
import com.lorvivo.ShangYouCJ.fragment.LoginFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import newsportal.NewsPortalServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Starts the stub server for each test, points the app at it, and runs the main looper and the
 * app's background requests until a condition holds.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected NewsPortalServer server;
    private PausedExecutorService background;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    /** The account the stub server's seed holds. */
    protected static final String ACCOUNT = "13800138000";
    protected static final String PASSWORD = "123456";

    @Before
    public void startServer() {
        PopActivity.popFragment = null;
        server = NewsPortalServer.start(0);
        System.setProperty("newsportal.host", server.getHost());
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    /**
     * Pages finish setting up from short delays; those run while the pages are still there.
     * Every activity is then destroyed, whatever the test left behind, so none of them takes the
     * next test's broadcasts.
     */
    @After
    public void stopServer() {
        try {
            waitFor(() -> false, 600);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        for (int i = controllers.size() - 1; i >= 0; i--) {
            try {
                if (!controllers.get(i).get().isDestroyed())
                    controllers.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        PopActivity.popFragment = null;
        background.shutdownNow();
        server.stop();
    }

    protected <T extends Activity> T start(Class<T> cls) {
        ActivityController<T> controller = Robolectric.buildActivity(cls).setup();
        controllers.add(controller);
        settle();
        return controller.get();
    }

    protected MainActivity startMain() {
        return start(MainActivity.class);
    }

    /**
     * The PopActivity that the last NAVIGATETOPAGE started, created with its first page.
     */
    protected PopActivity openedPage() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !PopActivity.class.getName().equals(intent.getComponent().getClassName()))
            fail("no page was opened: " + intent);
        ActivityController<PopActivity> controller = Robolectric.buildActivity(PopActivity.class, intent).setup();
        controllers.add(controller);
        settle();
        return controller.get();
    }

    /**
     * Logs in with the seeded account through the login page, as a user would.
     */
    protected void login() {
        BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE, LoginFragment.newInstance());
        PopActivity page = openedPage();
        ((EditText) page.findViewById(R.id.username)).setText(ACCOUNT);
        ((EditText) page.findViewById(R.id.password)).setText(PASSWORD);
        page.findViewById(R.id.login).performClick();
        waitFor(() -> Database.getUser() != null && page.isDestroyed());
    }

    /**
     * Runs the looper and the background work until nothing is left to do for a moment.
     */
    protected void settle() {
        waitFor(() -> false, 1500);
    }

    protected void waitFor(Callable<Boolean> condition) {
        if (!waitFor(condition, 30000))
            fail("condition not met in time");
    }

    private boolean waitFor(Callable<Boolean> condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        try {
            do {
                background.runAll();
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
                // As Android does, a finished activity is destroyed.
                for (ActivityController<?> controller : controllers)
                    if (controller.get().isFinishing() && !controller.get().isDestroyed())
                        controller.pause().stop().destroy();
                if (condition.call())
                    return true;
                Thread.sleep(20);
            } while (System.currentTimeMillis() < end);
            return false;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A finger tap, which a view that is not clickable ignores. */
    protected static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * The texts of the visible TextViews under root, top to bottom.
     */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }

    /**
     * DbHelper keeps one instance for the process; each test gets its own, over the database in
     * its own data folder, so no local rows (search history, messages) pass from test to test.
     */
    @Before
    public void freshLocalDatabase() throws Exception {
        java.lang.reflect.Field instance = com.lorvivo.ShangYouCJ.utils.DbHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Pauses and resumes the activity, as Android does when a page opened over it has closed.
     */
    protected void returnTo(Activity activity) {
        for (ActivityController<?> controller : controllers)
            if (controller.get() == activity)
                controller.pause().resume();
        settle();
    }

    /**
     * Closes the screen at once, as the back key does, before what it sent has been answered.
     */
    protected void leave(Activity activity) {
        activity.finish();
        for (ActivityController<?> controller : controllers)
            if (controller.get() == activity)
                controller.pause().stop().destroy();
    }

    /**
     * Closes every screen, as when the app is left, and starts it again over the same stored data.
     */
    protected MainActivity restart() {
        for (ActivityController<?> controller : controllers)
            controller.get().finish();
        settle();
        return startMain();
    }
}
