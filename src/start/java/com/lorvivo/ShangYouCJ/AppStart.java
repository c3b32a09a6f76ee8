/*
 * Runs the app end to end under Robolectric against a local stub server and prints the visible
 * text of each guide page and then of the home screen. The server's host goes into a system
 * property before any activity is built. AsyncTask work is routed to a paused executor, and run()
 * alternately drains it and advances the main looper, so background results reach the UI only
 * while run is pumping. The home screen is printed once a list shows data rows, or after a minute.
 */
package com.lorvivo.ShangYouCJ;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvivo.ShangYouCJ.activity.GuidePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import newsportal.NewsPortalServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the stub server, opens the launcher activity under
 * Robolectric, and prints what the guide screen and then the home screen show.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Holds AsyncTask work until runAll, so that run can interleave it with main-looper time in a
     * fixed order.
     */
    private final PausedExecutorService background = new PausedExecutorService();

    @Test
    public void start() throws Exception {
        NewsPortalServer server = NewsPortalServer.start(0);
        System.setProperty("newsportal.host", server.getHost());
        // Must come before any activity is built, so the tasks those activities start land in
        // background.
        ShadowPausedAsyncTask.overrideExecutor(background);
        try {
            Activity guide = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
            run(1000);
            ViewPager pages = guide.findViewById(R.id.guidePageViewPager);
            System.out.println("Server: " + server.getHost());
            for (int i = 0; i < pages.getAdapter().getCount(); i++) {
                pages.setCurrentItem(i);
                run(300);
                print("Guide page " + (i + 1) + " of " + pages.getAdapter().getCount(), guide);
            }

            guide.findViewById(R.id.btGoToHome).performClick();
            // The click only records the start intent, because Robolectric does not launch the
            // next activity; the test builds MainActivity from that intent itself.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            long end = System.currentTimeMillis() + 60000;
            // The home list loads asynchronously, so this polls in 200 ms steps for up to 60 s of
            // wall time.
            while (!hasRows(main.getWindow().getDecorView()) && System.currentTimeMillis() < end)
                run(200);
            // A further second after rows appear lets pending tasks and looper work finish before
            // printing.
            run(1000);
            print("Home screen", main);
        } finally {
            background.shutdownNow();
            server.stop();
        }
    }

    private void run(long millis) throws InterruptedException {
        // Bounded by wall time. Each pass runs queued tasks, moves the looper's clock 100 ms and
        // sleeps 20 ms for real threads, so run(1000) makes at most about 50 passes.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            background.runAll();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * Whether a list on the screen shows rows besides its header.
     */
    private static boolean hasRows(View view) {
        // getCount includes header and footer views, so a count above 2 is taken as at least one
        // data row.
        if (view instanceof ListView && ((ListView) view).getCount() > 2)
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (hasRows(((ViewGroup) view).getChildAt(i)))
                    return true;
        return false;
    }

    private static void print(String heading, Activity activity) {
        System.out.println("== " + heading + " ==");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden view's whole subtree is skipped, including text inside gone groups.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
