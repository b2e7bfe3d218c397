/*
 * Reaches 税务资讯 from Home through news() and checks its three tabs: index 0 is reminders, 1 is
 * notices and 2 is service halls. It covers paging, refresh and failure on the reminder list, and
 * rows opening articles through PolicyTest.openRow. It also covers the fixed hall list and leaving
 * by the back button or the back key. Finally, a push notification click must go through the
 * manifest's receiver to open the same screen.
 */
package com.renbetor.tax;

import static com.renbetor.tax.PolicyTest.article;
import static com.renbetor.tax.PolicyTest.openRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renbetor.tax.home.Home;
import com.renbetor.tax.push.PushMessageReceiver;
import com.renbetor.tax.swzx.SWZXActivity;
import com.renbetor.tax.zcfg.ZCFGContent;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 税务资讯: reminders, notices and service halls in tabs; a push notification click opens it. */
public class NewsTest extends AppTest {

    static Activity news() throws Exception {
        return click(start(Home.class), R.id.swzx);
    }

    @Test
    public void reminderRowOpensItsArticle() throws Exception {
        ListView list = tab(news(), 0).findViewById(R.id.listView1);
        // The first page holds ten reminders, and a footer tap adds the remaining two, giving 12.
        waitFor(() -> rows(list) == 10);
        assertEquals("4月份纳税申报期提醒", article(list, 1).getTitle());
        assertTrue(openRow(list, 1) instanceof ZCFGContent);
    }

    @Test
    public void refreshAfterLoadMoreStartsPagingAgain() throws Exception {
        Activity reminder = tab(news(), 0);
        ListView list = reminder.findViewById(R.id.listView1);
        waitFor(() -> rows(list) == 10);
        tapFooter(reminder);
        waitFor(() -> rows(list) == 12);
        // A pull-down reloads from the first page, so the list drops back from 12 to 10 rows.
        pullDown(list);
        waitFor(() -> rows(list) == 10);
        tapFooter(reminder); // page 2 again, not page 3
        waitFor(() -> rows(list) == 12);
    }

    @Test
    public void reminderRowsReachTheListOnlyThroughTheMainThread() throws Exception {
        Activity reminder = tab(news(), 0);
        ListView list = reminder.findViewById(R.id.listView1);
        assertEquals(0, rowsAtReport(list));
        waitFor(() -> rows(list) == 10);
        tapFooter(reminder);
        // Right after the footer tap, the count reported is still the ten rows already shown; the
        // two new rows arrive only at the following wait.
        assertEquals(10, rowsAtReport(list));
        waitFor(() -> rows(list) == 12);
    }

    @Test
    public void failedRefreshKeepsTheRowsShownForTapsAndLoadMore() throws Exception {
        Activity reminder = tab(news(), 0);
        ListView list = reminder.findViewById(R.id.listView1);
        waitFor(() -> rows(list) == 10);
        // The server is stopped only after the first page is shown, so the refresh fails while ten
        // rows are on screen.
        serverDown();
        pullDown(list);
        waitFor(() -> "暂无信息！".equals(ShadowToast.getTextOfLatestToast()));
        startServer();
        // Row 10, the last one shown before the failed refresh, must still open its own article.
        // The footer must then still add page two for 12 rows.
        assertTrue(openRow(list, 10) instanceof ZCFGContent);
        tapFooter(reminder);
        waitFor(() -> rows(list) == 12);
    }

    @Test
    public void notificationTabListsItsOwnCategory() throws Exception {
        ListView list = tab(news(), 1).findViewById(R.id.listView1);
        waitFor(() -> rows(list) == 2);
        assertEquals("关于办税服务厅调整办公时间的公告", article(list, 1).getTitle());
    }

    /**
     * The view found by id is cast to TextView, so this helper only reads text fields of a
     * rendered row.
     */
    static String field(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void hallsTabListsTheShippedHalls() throws Exception {
        ListView list = tab(news(), 2).findViewById(R.id.poilist);
        // The halls are read straight from the adapter with no wait, so all seven are present as
        // soon as the tab opens. Index 6 is the last hall.
        assertEquals(7, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("江东省地方税务局直属分局办税服务厅", field(first, R.id.namecontent));
        assertEquals("东州市人民中路168号", field(first, R.id.addresscontent));
        assertEquals("0570-86120101", field(first, R.id.phonecontent));
        assertEquals("310001", field(first, R.id.zipcodecontent));
        View last = list.getAdapter().getView(6, null, list);
        assertEquals("云水县地方税务局办税服务厅", field(last, R.id.namecontent));
        assertEquals("315600", field(last, R.id.zipcodecontent));
    }

    @Test
    public void backButtonAndBackKeyReturnHome() throws Exception {
        Activity group = news();
        group.findViewById(R.id.backButton).performClick();
        // The back button and the back key must each start Home as the next activity and finish
        // the tab group.
        assertTrue(next() instanceof Home);
        assertTrue(group.isFinishing());

        Activity again = news();
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(next() instanceof Home);
        assertTrue(again.isFinishing());
    }

    @Test
    public void pushNotificationClickOpensNews() throws Exception {
        Intent click = new Intent("com.baidu.android.pushservice.action.notification.CLICK");
        // Only the manifest's receiver is registered: the test registers none of its own.
        List<BroadcastReceiver> receivers = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(click);
        assertEquals(1, receivers.size());
        assertTrue(receivers.get(0) instanceof PushMessageReceiver);
        RuntimeEnvironment.getApplication().sendBroadcast(click);
        // idle lets the broadcast be delivered and its receiver run before next() asks for the
        // activity it started.
        idle();
        Activity news = next();
        assertTrue(news instanceof SWZXActivity);
        assertEquals("税务资讯", title(news));
    }
}
