package com.renbetor.tax;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import taxserver.TaxServer;

/** Runs the app under Robolectric against the stand-in server, started anew for each test on a free port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static HttpServer server;

    @Before
    public void startServer() throws Exception {
        if (server != null) {
            server.stop(0);
        }
        server = TaxServer.start(0);
        System.setProperty("tax.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Points the app at a port where nothing listens. */
    static void serverDown() {
        System.setProperty("tax.server", "http://127.0.0.1:9");
    }

    /** Points the app at a server that answers every request with status 500. */
    static void serverFails() throws IOException {
        server.stop(0);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        System.setProperty("tax.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Starts the activity that the app asked for last, as the system would. */
    static Activity next() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Activity click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        idle();
        return next();
    }

    static Activity tab(Activity group, int index) {
        ((TabHost) group.findViewById(R.id.tabgroup)).setCurrentTab(index);
        idle();
        return ((ActivityGroup) group).getLocalActivityManager().getCurrentActivity();
    }

    static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        field.requestFocus();
        shadowOf(activity).setCurrentFocus(field); // Robolectric keeps the focus it reports apart from the views'
        field.setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String title(Activity activity) {
        return text(activity, R.id.title);
    }

    /** Pulls the list down from its top and lets go, as a user refreshes it. */
    static void pullDown(View list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 100; y <= 400; y += 100) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 400, 0));
    }

    /** Taps the list's footer, as a user loads more. */
    static void tapFooter(Activity activity) {
        ((View) activity.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
    }

    /** Rows the list has been told about, XListView's header and footer left out: what the user sees. */
    static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Whether the list's footer offers to load more. */
    static boolean loadMoreOn(ListView list) {
        return list.findViewById(R.id.xlistview_footer_content).getVisibility() == View.VISIBLE;
    }

    /** Picks entry n of the type popup that the button opens. */
    static void pick(Activity activity, int button, int n) {
        activity.findViewById(button).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ListView) popup.findViewById(R.id.typelist)).performItemClick(null, n, n);
    }

    /**
     * Waits, without running the main looper, until a worker has posted its report to it, and
     * gives the rows that the list's adapter holds then: a worker must leave them to the main thread.
     */
    static int rowsAtReport(ListView list) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount() : adapter.getCount();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The workers sleep a second, then report through a Handler: run the main looper until done. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
            idle();
        }
    }
}
